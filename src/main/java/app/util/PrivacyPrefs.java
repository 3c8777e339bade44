/*
 * Answers an ad-policy check, a region check and a language check from values in BobyTrackerPrefs
 * and AppConfigStore, read under keys from StringDecoder.a. Results are cached in static fields
 * after the first non-empty read, so later changes to the stored values go unseen for the rest of
 * the process. loadConsent also refreshes consentGiven, and checkAdPolicy calls it on every call.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.config.AppConfigStore;
import app.prefs.BobyTrackerPrefs;
import app.text.StringDecoder;

public class PrivacyPrefs {
    private static int cachedState = 0;
    private static String cachedFirstValue = null;
    private static String cachedSecondValue = null;
    private static boolean consentGiven = false;
    private static int pendingState = 0;

    public static final String[] allowedRegions = {
            StringDecoder.a("", ""),
            StringDecoder.a("", "")
    };
    public static final String prefKeyConsent = StringDecoder.a("", "");
    public static final String prefKeyRegion = StringDecoder.a("", "");
    public static final String prefKeyLanguage = StringDecoder.a("", "");
    public static final String expectedValue = StringDecoder.a("", "");
    public static final String prefKeyCountry = StringDecoder.a("", "");
    public static final String prefKeyStatus = StringDecoder.a("", "");
    public static final String[] allowedLanguages = {
            StringDecoder.a("", ""),
            StringDecoder.a("", "")
    };

    public static boolean loadConsent(Context context) {
        consentGiven = BobyTrackerPrefs.getBoolean(context, StringDecoder.a("", ""), false);
        return consentGiven;
    }

    /**
     * A null context returns true. When loadConsent is true, a flag defaulting to true is read
     * fresh each time and nothing is cached. Otherwise the stored value defaults to deniedValue: a
     * match or any unknown value caches 2 and returns true, and a consentValue match caches 1 and
     * returns false.
     */
    public static boolean checkAdPolicy(Context context) {
        if (context == null) {
            return true;
        }
        if (loadConsent(context)) {
            return BobyTrackerPrefs.getBoolean(context, StringDecoder.a("", ""), true);
        }
        // 1 = denied, 2 = allowed; 0 = not resolved yet
        if (cachedState > 0) {
            return cachedState != 1;
        }
        String consentValue = StringDecoder.a("", "");
        String deniedValue = StringDecoder.a("", "");
        String stored = AppConfigStore.getString(context, prefKeyConsent, deniedValue);
        if (TextUtils.equals(deniedValue, stored)) {
            cachedState = 2;
            return true;
        } else if (TextUtils.equals(consentValue, stored)) {
            cachedState = 1;
            return false;
        } else {
            cachedState = 2;
            return true;
        }
    }

    /**
     * A null context returns false. An empty stored value counts as allowed, but the cache check
     * treats empty as unset, so the store is read again on every call until a non-empty value
     * appears. A non-empty value is cached and compared with expectedValue.
     */
    public static boolean isRegionAllowed(Context context) {
        if (context == null) {
            return false;
        }
        if (!TextUtils.isEmpty(cachedSecondValue)) {
            return TextUtils.equals(cachedSecondValue, expectedValue);
        }
        cachedSecondValue = AppConfigStore.getString(context, prefKeyCountry, "");
        return TextUtils.isEmpty(cachedSecondValue) || TextUtils.equals(cachedSecondValue, expectedValue);
    }

    /**
     * Uses the same caching as isRegionAllowed, but accepts either expectedValue or a second
     * string from StringDecoder.a.
     */
    public static boolean isLanguageAllowed(Context context) {
        if (context == null) {
            return false;
        }
        if (!TextUtils.isEmpty(cachedFirstValue)) {
            return TextUtils.equals(cachedFirstValue, expectedValue)
                    || TextUtils.equals(cachedFirstValue, StringDecoder.a("", ""));
        }
        cachedFirstValue = AppConfigStore.getString(context, prefKeyLanguage, "");
        return TextUtils.isEmpty(cachedFirstValue)
                || TextUtils.equals(cachedFirstValue, expectedValue)
                || TextUtils.equals(cachedFirstValue, StringDecoder.a("", ""));
    }
}
