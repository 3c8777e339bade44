// Stand-in for the maker's crash-report helper (not served): hands exceptions and log lines to
// Firebase Crashlytics, which is served.
package reporting;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class CrashReporter {

    private CrashReporter() {
    }

    /** Records a non-fatal exception; with {@code alsoLog} it is written to the log under the tag too. */
    public static void recordException(Throwable throwable, String tag, boolean alsoLog) {
        if (alsoLog) {
            Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
        }
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public static void log(String message) {
        try {
            FirebaseCrashlytics.getInstance().log(message);
        } catch (IllegalStateException e) {
            // FirebaseApp is not initialised (no google-services configuration): nothing records it
        }
    }
}
