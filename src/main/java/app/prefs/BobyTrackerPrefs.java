/*
 * Static typed access to the private preferences file "bobytracker_sp", with every method
 * synchronized on the class. Plain setters write with apply, which saves to disk asynchronously.
 * The Commit variants use commit, which blocks until the write finishes and whose success result
 * is dropped.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class BobyTrackerPrefs {

    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("bobytracker_sp",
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
        getPrefs(context).edit().putInt(key, value).apply();
    }

    /**
     * commit blocks the calling thread until the file is written, and callers cannot learn whether
     * that write succeeded.
     */
    public static synchronized void putIntCommit(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static synchronized boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static synchronized void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static synchronized void putBooleanCommit(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * The Long default is unboxed for SharedPreferences.getLong, so a null defValue throws
     * NullPointerException; the result is boxed again on return.
     */
    public static synchronized Long getLong(Context context, String key, Long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    /**
     * value is unboxed the same way, so a null value throws before anything is written.
     */
    public static synchronized void putLong(Context context, String key, Long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

}
