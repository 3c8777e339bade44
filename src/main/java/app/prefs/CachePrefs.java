/*
 * Single-key string store backed by a private preferences file that StringDecoder names; both
 * methods go through getPrefs under the class lock.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.text.StringDecoder;

public class CachePrefs {

    public static final String KEY_A = StringDecoder.decode("", "");

    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(StringDecoder.decode("", ""),
            Context.MODE_PRIVATE);
    }

    public static synchronized String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static synchronized void putString(Context context, String key, String value) {
        // A null value removes the key, since SharedPreferences treats putString with null like
        // remove.
        getPrefs(context).edit().putString(key, value).apply();
    }

}
