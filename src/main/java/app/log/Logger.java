package app.log;

import android.os.Build;
import android.util.Log;

public final class Logger {

    // Tags are cut to 23 characters, the limit before API 26.
    private static String truncateTag(String tagPrefix, String tag) {
        String result = tagPrefix + tag;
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

    public static void logError(String str, String s, Throwable cause) {
        String tag = buildTag(str);
        if (Log.isLoggable(tag, 6)) {
            Log.e(tag, s, cause);
        }
    }

    /**
     * Builds a fully qualified logging tag.
     */
    private static String buildTag(String tag) {
        if (Build.VERSION.SDK_INT < 26) {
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

    public static void info(String str, String str2, Object obj) {
        if (Log.isLoggable(buildTag(str), 4)) {
            String.format(str2, obj);
        }
    }

    public static void warn(String str, String str2, Object obj) {
        String buildTag = buildTag(str);
        if (Log.isLoggable(buildTag, 5)) {
            Log.w(buildTag, String.format(str2, obj));
        }
    }
}
