/*
 * String storage over a private preferences file named by StringDecoder, with generic getString
 * and putString plus methods for an account id and a user token. The generic methods lock the
 * class, but the account and token methods do not. Those methods catch any exception, print its
 * stack trace and, for reads, return an empty string.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.text.StringDecoder;

public class TrackerPrefs {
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
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * Same as putString, but commit writes synchronously and blocks the caller until the file is
     * saved.
     */
    public static synchronized void putStringCommit(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * Takes the value before the Context, the reverse of putString; the key is decoded by
     * StringDecoder on each call.
     */
    public static void saveAccountId(String account_id, Context context) {
        try {
            getPrefs(context).edit().putString(StringDecoder.decode("", ""), account_id).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAccountId(Context context) {
        try {
            // contains is checked first so a missing key yields an empty string explicitly;
            // getSharedPreferences returns the same instance for a name, so calling getPrefs twice
            // reopens nothing new.
            if (getPrefs(context).contains(StringDecoder.decode("", ""))) {
                return getPrefs(context).getString(StringDecoder.decode("", ""), "");
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public static void saveUserToken(String user_token, Context context) {
        try {
            getPrefs(context).edit().putString(StringDecoder.decode("", ""), user_token).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUserToken(Context context) {
        try {
            if (getPrefs(context).contains(StringDecoder.decode("", ""))) {
                return getPrefs(context).getString(StringDecoder.decode("", ""), "");
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

}
