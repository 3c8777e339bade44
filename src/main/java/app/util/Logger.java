/*
 * Writes log lines prefixed with the calling method, file and line, splitting long text into
 * chunks, and forwards exceptions and messages to a crash reporter. Each logging entry point first
 * captures its caller from a fresh stack trace into static fields. writeChunked then builds every
 * line from those fields through buildMessage, so the capture must happen before the write.
 * Nothing is written unless the flag read by isLoggingEnabled is set. The LogWriter passed in
 * decides what each chunk is written with.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.text.StringDecoder;

public class Logger {

    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Caller details are shared by all calls. recordCaller sets them and buildMessage reads them.
     */
    private static String callerMethod;
    private static String callerFile;
    private static int callerLine;

    /**
     * Prefixes msg with the recorded caller method, file and line, joined by decoded separators.
     */
    private static String buildMessage(String msg) {
        return callerMethod + StringDecoder.decode("", "") + callerFile + StringDecoder.decode("", "") + callerLine + StringDecoder.decode("", "") + msg;
    }

    public static void logDebug(String msg) {
        recordCaller(new Throwable().getStackTrace());
        writeChunked(msg, new LogWriter() {
            @Override
            public void write(String tag, String message) {
            }
        });
    }

    /**
     * Writes at error level through Log.e, under the shared tag.
     */
    public static void logError(String msg) {
        recordCaller(new Throwable().getStackTrace());
        writeChunked(msg, new LogWriter() {
            @Override
            public void write(String tag, String message) {
                Log.e(tag, message);
            }
        });
    }

    /**
     * Attaches e to each chunk it writes, so a long message logs the throwable once per chunk.
     */
    public static void logException(String msg, final Exception e) {
        recordCaller(new Throwable().getStackTrace());
        writeChunked(msg, new LogWriter() {
            @Override
            public void write(String tag, String message) {
                Log.e(tag, message, e);
            }
        });
    }

    /**
     * Index 0 is the logging method that created the Throwable, so index 1 is the code that called
     * it.
     */
    private static void recordCaller(StackTraceElement[] elements) {
        callerFile = elements[1].getFileName();
        callerMethod = elements[1].getMethodName();
        callerLine = elements[1].getLineNumber();
    }

    private static boolean isLoggingEnabled() {
        return NotificationHelper.enabled;
    }

    /**
     * A null exception is skipped and never reaches the crash reporter.
     */
    public static void reportException(Context context, Exception e) {
        if (e == null) {
            return;
        }
        reporting.CrashReporter.recordException(e, StringDecoder.decode("", ""), true);
    }

    /**
     * A null or empty message is skipped.
     */
    public static void reportMessage(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        reporting.CrashReporter.log(msg);
    }

    public static void reportText(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        reporting.CrashReporter.log(text);
    }

    /**
     * Sends the event to BabyEventLogger first, then writes it at error level behind a decoded
     * prefix.
     */
    public static void logEvent(Context context, String event) {
        BabyEventLogger.logLongMessage(context, StringDecoder.decode("", ""), event);
        recordCaller(new Throwable().getStackTrace());
        writeChunked(StringDecoder.decode("", "") + event, new LogWriter() {
            @Override
            public void write(String tag, String message) {
                Log.e(tag, message);
            }
        });
    }

    /**
     * Splits text longer than 4000 characters into 4000-character pieces, each with its own caller
     * prefix. For example, a 9000-character message gives pieces 0–4000, 4000–8000 and 8000–9000.
     * When logging is enabled, a null msg throws on length().
     */
    private static void writeChunked(String msg, LogWriter writer) {
        if (!isLoggingEnabled()) {
            return;
        }
        if (msg.length() > 4000) {
            for (int i = 0; i < msg.length(); i += 4000) {
                if (i + 4000 < msg.length()) {
                    writer.write(TAG, buildMessage(msg.substring(i, i + 4000)));
                } else {
                    writer.write(TAG, buildMessage(msg.substring(i, msg.length())));
                }
            }
            return;
        }
        writer.write(TAG, buildMessage(msg));
    }

    /**
     * A callback that receives the tag and a finished line, one call per chunk.
     */
    interface LogWriter {
        void write(String tag, String message);
    }
}
