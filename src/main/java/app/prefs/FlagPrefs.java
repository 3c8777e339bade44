/*
 * Keeps int and boolean settings in one private preferences file named through StringDecoder. The
 * ten KEY constants are decoded once at class load and passed back in as keys. Getters fall back
 * to defValue for absent keys. Setters use apply, so reads in the same process see new values at
 * once while the disk write happens later.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.text.StringDecoder;

public class FlagPrefs {

    public static final String KEY_A = StringDecoder.decode("", "");
    public static final String KEY_B = StringDecoder.decode("", "");
    public static final String KEY_C = StringDecoder.decode("", "");
    public static final String KEY_D = StringDecoder.decode("", "");
    public static final String KEY_E = StringDecoder.decode("", "");
    public static final String KEY_F = StringDecoder.decode("", "");
    public static final String KEY_G = StringDecoder.decode("", "");
    public static final String KEY_H = StringDecoder.decode("", "");
    public static final String KEY_I = StringDecoder.decode("", "");
    public static final String KEY_J = StringDecoder.decode("", "");

    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(StringDecoder.decode("", ""),
            Context.MODE_PRIVATE);
    }

    public static synchronized int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static synchronized void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Types must match per key: a value stored with putInt and read here makes SharedPreferences
     * throw ClassCastException.
     */
    public static synchronized boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static synchronized void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

}
