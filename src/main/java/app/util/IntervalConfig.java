/*
 * Reads string values from AppConfigStore and turns them into two polling intervals and two on/off
 * flags, keeping the results in static caches. When NotificationHelper reports its feature on, the
 * interval getters return fixed short values and neither read nor fill their caches. Interval
 * caches use -1 for "not loaded" and the feature flag uses 0. resetCache clears only the flag
 * state and the prompt counter, so once loaded, the interval values stay for the life of the
 * process.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.config.AppConfigStore;
import app.text.StringDecoder;

public class IntervalConfig {
    final public static String featureKey = StringDecoder.decode("", "");
    final public static String enabledValue = StringDecoder.decode("", "");
    final public static String defaultValue = StringDecoder.decode("", "");
    final public static String extraKey = StringDecoder.decode("", "");
    final public static String extraValue = StringDecoder.decode("", "");
    private static final String shortIntervalKey = StringDecoder.decode("", "");
    private static final String intervalKey = StringDecoder.decode("", "");

    private static final String enabledKey = StringDecoder.decode("", "");
    private static final String secondaryKey = StringDecoder.decode("", "");
    private static final String secondaryValue = StringDecoder.decode("", "");
    /**
     * 0 means not read yet, 1 means on and -1 means off.
     */
    private static int cachedState = 0;
    private static int promptCount = 0;
    /**
     * A failed read leaves -1 in place, so the next call tries again.
     */
    private static long cachedShortIntervalMs = -1;
    private static long cachedLongIntervalMs = -1;


    public static void resetCache() {
        cachedState = 0;
        promptCount = 0;
    }

    public static long getIntervalMs(Context context) {

        if (NotificationHelper.isFeatureEnabled(context)) {
            // A fixed 2-minute interval (120000 ms).
            return 120000L;
        }
        if (cachedLongIntervalMs == -1) {
            try {
                AppConfigStore repo = AppConfigStore.getInstance(null);
                String val = repo.getString(intervalKey, StringDecoder.decode("", ""));
                // An empty value gives 30 minutes (1800000 ms). A non-numeric value throws inside
                // the try, which leaves the cache at -1.
                cachedLongIntervalMs = TextUtils.isEmpty(val) ? 1800000L : Long.parseLong(val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A parsed negative value other than -1, such as "-5", is cached and never read again, yet
        // callers still get the 30-minute fallback.
        return (cachedLongIntervalMs >= 0) ? cachedLongIntervalMs : 1800000L;

    }


    public static long getShortIntervalMs(Context context) {

        if (NotificationHelper.isFeatureEnabled(context)) {
            Logger.logDebug(StringDecoder.decode("", ""));
            // A fixed 1-minute short interval (60000 ms).
            return 60000L;
        }

        if (cachedShortIntervalMs == -1) {
            try {
                AppConfigStore s = AppConfigStore.getInstance(null);
                String val = s.getString(shortIntervalKey, StringDecoder.decode("", ""));
                cachedShortIntervalMs = TextUtils.isEmpty(val) ? 1800000L : Long.parseLong(val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Logs the value that is about to be returned, applying the same fallback.
        Logger.logDebug(StringDecoder.decode("", "") + (cachedShortIntervalMs < 0 ? 1800000L : cachedShortIntervalMs));
        return (cachedShortIntervalMs >= 0) ? cachedShortIntervalMs : 1800000L;

    }

    public static boolean isEnabled(Context context) {
        try {
            AppConfigStore s = AppConfigStore.getInstance(null);
            String val = s.getString(enabledKey, IntervalConfig.defaultValue);
            // The config value is read first, but while the session check is on, only the
            // guide-shown state decides the result.
            if (NotificationHelper.isSessionEnabled(context)) {
                return NotificationHelper.isGuideShown(context);
            } else {
                // Otherwise the result is true only on an exact match with enabledValue. Any
                // exception falls through to false.
                return (TextUtils.isEmpty(val)) ? false : TextUtils.equals(IntervalConfig.enabledValue, val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean isFeatureOn() {
        // The value is read once. An exception leaves 0, so the next call retries, and a resolved
        // value stays until resetCache.
        if (cachedState == 0) {
            try {
                AppConfigStore s = AppConfigStore.getInstance(null);
                String val = s.getString(featureKey, IntervalConfig.defaultValue);
                cachedState = TextUtils.equals(IntervalConfig.enabledValue, val) ? 1 : -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedState == 1;
    }
}
