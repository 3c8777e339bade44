/*
 * Records each uncaught exception before handing it on to the handler that was the default when
 * this object was built. On a crash it bumps a stored counter and sends a message and a formatted
 * stack-trace report through Logger. It then matches the exception class, message, thread name and
 * stack frames against strings from StringDecoder.a, and on a match calls AdConfig.markFirstLaunch
 * or writes false to boolean preferences. A random session id is stored once in its own
 * SharedPreferences and attached to every crash message.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.BobyTrackerPrefs;
import app.text.StringDecoder;

import simple.babytracker.newbornfeeding.babycare.ads.AdConfig;

import java.util.Random;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private Context appContext;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * The current default handler is captured here, so the object must be built before it is
     * installed as the default, or it would delegate to itself. A session id is generated only
     * when none is stored, so the same id is kept across launches.
     */
    public CrashReporter(Context context) {
        this.appContext = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (getCrashSession(context).equals("")) {
            saveCrashSession(context, "" + new Random().nextLong());
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(StringDecoder.a("", ""), 0);
    }

    public static String getCrashSession(Context context) {
        return getPrefs(context).getString(StringDecoder.a("", ""), "");
    }

    public static void saveCrashSession(Context context, String value) {
        getPrefs(context).edit().putString(StringDecoder.a("", ""), value).apply();
    }

    public int getCrashCount(Context context) {
        return getPrefs(context).getInt(StringDecoder.a("", ""), 0);
    }

    public void saveCrashCount(Context context, int count) {
        getPrefs(context).edit().putInt(StringDecoder.a("", ""), count).apply();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Stored 0 saves 1000, and stored 1000 saves 1001. The message below uses crashCount + 1,
        // so the first crash reports 1 while 1000 is stored.
        int crashCount = getCrashCount(this.appContext);
        // The stored counter starts at 1000 and is incremented from there
        saveCrashCount(this.appContext, crashCount >= 1000 ? crashCount + 1 : 1000);
        Context context = this.appContext;
        Logger.reportMessage(context, StringDecoder.a("", "") + (crashCount + 1) + "\n\n" + getCrashSession(this.appContext));

        StackTraceElement[] stackTrace = throwable.getStackTrace();
        String exceptionClassName = "" + throwable.getClass().getName();
        if (this.appContext != null) {
            // The report holds the class name and the localized message, then one line per frame.
            // The loop starts at index 1, so the top frame is not listed.
            String report = StringDecoder.a("", "") + exceptionClassName + StringDecoder.a("", "") + throwable.getLocalizedMessage() + StringDecoder.a("", "");
            if (stackTrace != null && stackTrace.length >= 1) {
                for (int i = 1; i < stackTrace.length; i++) {
                    report = report + StringDecoder.a("", "") + stackTrace[i].getClassName() + StringDecoder.a("", "") + stackTrace[i].getLineNumber() + StringDecoder.a("", "") + stackTrace[i].getMethodName() + " \r\n";
                }
            }
            Logger.reportText(this.appContext, report);
        }

        // Every frame is tested, so one crash can call markFirstLaunch several times when several
        // frames match.
        if (exceptionClassName.equals(StringDecoder.a("", "")) || exceptionClassName.equals(StringDecoder.a("", ""))) {
            for (StackTraceElement element : stackTrace) {
                String className = "" + element.getClassName();
                if (className.contains(StringDecoder.a("", ""))
                        && element.getMethodName().equals(StringDecoder.a("", ""))
                        && element.getLineNumber() == 172) {
                    AdConfig.markFirstLaunch(this.appContext);
                }
                if (className.contains(StringDecoder.a("", ""))) {
                    AdConfig.markFirstLaunch(this.appContext);
                }
                if (className.contains(StringDecoder.a("", ""))) {
                    AdConfig.markFirstLaunch(this.appContext);
                }
                if (className.contains(StringDecoder.a("", ""))) {
                    AdConfig.markFirstLaunch(this.appContext);
                }
            }
        } else if (exceptionClassName.equals(StringDecoder.a("", ""))) {
            if (("" + throwable.getMessage()).contains(StringDecoder.a("", ""))) {
                AdConfig.markFirstLaunch(this.appContext);
            }
        } else if (exceptionClassName.equals(StringDecoder.a("", ""))) {
            for (StackTraceElement element : stackTrace) {
                ("" + element.getClassName()).contains(StringDecoder.a("", ""));
            }
        }

        // Concatenating with "" turns a null message into the text "null", so contains never
        // throws here.
        if (("" + throwable.getMessage()).contains(StringDecoder.a("", ""))) {
            AdConfig.markFirstLaunch(this.appContext);
        }

        if (thread.getName() != null && thread.getName().contains(StringDecoder.a("", ""))) {
            AdConfig.markFirstLaunch(this.appContext);
        }

        // This scan runs for every exception class, not only the ones matched above.
        for (StackTraceElement element : stackTrace) {
            String className = "" + element.getClassName();
            if (className.contains(StringDecoder.a("", "")) || className.contains(StringDecoder.a("", ""))) {
                BobyTrackerPrefs.putBoolean(this.appContext, StringDecoder.a("", ""), false);
            }
            if (className.contains(StringDecoder.a("", ""))) {
                BobyTrackerPrefs.putBoolean(this.appContext, StringDecoder.a("", ""), false);
            }
        }

        if (("" + throwable.getMessage()).contains(StringDecoder.a("", ""))) {
            BobyTrackerPrefs.putBoolean(this.appContext, StringDecoder.a("", ""), false);
        }

        // Delegation comes last, so the default handling still runs after the crash has been
        // recorded.
        this.defaultHandler.uncaughtException(thread, throwable);
    }
}
