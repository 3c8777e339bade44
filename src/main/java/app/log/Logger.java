/*
 * Static helpers that build a "TRuntime."-prefixed tag and check Log.isLoggable for it at the
 * level each method uses: 3 for debug, 4 for info, 5 for warn and 6 for logError. Only warn and
 * logError then write, through Log.w and Log.e.
 */
package app.log;

import android.os.Build;
import android.util.Log;

public final class Logger {

    // Tags are cut to 23 characters, the limit before API 26.
    private static String truncateTag(String tagPrefix, String tag) {
        String result = tagPrefix + tag;
        // Example: "TRuntime." has 9 characters, so a 20-character tag gives 29, which is cut to
        // the first 23.
        if (result.length() > 23) {
            return result.substring(0, 23);
        }
        return result;
    }

    public static void debug(String tag, String message, Object param) {
        if (Log.isLoggable(buildTag(tag), 3)) {
            String.format(message, param);
        }
    }

    public static void logError(String tag, String message, Throwable cause) {
        String fullTag = buildTag(tag);
        if (Log.isLoggable(fullTag, 6)) {
            Log.e(fullTag, message, cause);
        }
    }

    /**
     * Builds a fully qualified logging tag.
     */
    private static String buildTag(String tag) {
        // The tag is truncated only below API 26 (O); on later releases the full prefixed tag is
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return truncateTag("TRuntime.", tag);
        }
        return "TRuntime." + tag;
    }

    /**
     * Variadic version of {@link #debug(String, String, Object)}.
     *
     * @see java.util.Formatter for details on the message format.
     */
    public static void debugVarargs(String tag, String message, Object... args) {
        if (Log.isLoggable(buildTag(tag), 3)) {
            String.format(message, args);
        }
    }

    public static void info(String tag, String message, Object param) {
        if (Log.isLoggable(buildTag(tag), 4)) {
            String.format(message, param);
        }
    }

    public static void warn(String tag, String message, Object param) {
        String fullTag = buildTag(tag);
        if (Log.isLoggable(fullTag, 5)) {
            // String.format throws IllegalFormatException if message does not fit param, and that
            // happens only when WARN is loggable for the tag.
            Log.w(fullTag, String.format(message, param));
        }
    }
}
