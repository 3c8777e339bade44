package app.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's remote configuration as kept on the device: values stored under their keys in one
 * preferences file. A key that holds no value reads as the default the caller gives.
 */
public class AppConfigStore {

    private static final String PREFS_NAME = "remote_config";
    private static final String KEY_REVIEW_CONFIG = "review_config";
    private static final String KEY_AD_CONFIG = "ad_config";

    private static AppConfigStore instance;
    private static Context appContext;

    private AppConfigStore() {
    }

    public static SharedPreferences getPreferences(Context context) {
        appContext = context.getApplicationContext();
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    /** The review-prompt settings, a JSON object, or "" when none are kept. */
    public static String getConfigJson(Context context) {
        return getString(context, KEY_REVIEW_CONFIG, "");
    }

    /** The ad settings, a JSON object, or "" when none are kept. */
    public static String getAdConfig(Context context) {
        return getString(context, KEY_AD_CONFIG, "");
    }

    /** The store; a null context uses the one the store was last opened with. */
    public static synchronized AppConfigStore getInstance(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        if (instance == null) {
            instance = new AppConfigStore();
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return appContext == null ? defValue : getString(appContext, key, defValue);
    }
}
