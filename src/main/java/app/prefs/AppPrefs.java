/*
 * Wraps one private SharedPreferences file, named by StringDecoder, in static typed getters and
 * setters. Each call reopens the file through getPrefs, and callers pass the KEY constants back in
 * as keys.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.text.StringDecoder;

public class AppPrefs {
    public static final String KEY_A = StringDecoder.decode("", "");
    public static final String KEY_B = StringDecoder.decode("", "");
    public static final String KEY_C = StringDecoder.decode("", "");

    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(StringDecoder.decode("", ""),
            Context.MODE_PRIVATE);
    }

    public static synchronized String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static synchronized void putString(Context context, String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getString right after sees the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static synchronized int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static synchronized void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    //Clear SharedPreferences
    public static void clear(Context context) {
        // Not synchronized, so it does not wait on the class lock held by the other methods; the
        // editor drops every key and apply saves the empty file asynchronously.
        getPrefs(context).edit().clear().apply();
    }

}
