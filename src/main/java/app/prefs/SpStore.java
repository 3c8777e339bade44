/*
 * Typed static access to a private preferences file named by StringDecoder, with no key constants
 * of its own. Strings are written with apply, while ints and booleans are written with commit,
 * which blocks until the file is saved.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.text.StringDecoder;

public class SpStore {

    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(StringDecoder.decode("", ""),
            Context.MODE_PRIVATE);
    }

    public static synchronized String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static synchronized void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static synchronized int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static synchronized void putInt(Context context, String key, int value) {
        // Unlike putInt in the other stores, this one commits synchronously; the returned success
        // flag is dropped.
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static synchronized boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static synchronized void putBooleanCommit(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

}
