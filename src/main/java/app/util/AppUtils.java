/*
 * Static helpers for app shutdown, dialog dismissal, number rounding and formatting, free-storage
 * lookup, integer preferences and notification or alarm permission checks. Preference keys,
 * patterns and intent actions are fetched from StringDecoder.a at each call rather than held in
 * constants. Helpers that talk to the system, such as getAvailableSpace, canScheduleAlarms and
 * openNotificationSettings, catch exceptions and return or fall back to a default instead of
 * throwing.
 */
package app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.prefs.BobyTrackerPrefs;
import app.text.StringDecoder;

import simple.babytracker.newbornfeeding.babycare.ads.BannerAds;
import simple.babytracker.newbornfeeding.babycare.ads.InlineAdLoader;
import simple.babytracker.newbornfeeding.babycare.ads.NativeAdLoader;

import java.math.BigDecimal;
import java.util.Random;
import android.view.WindowManager;

public class AppUtils {

    /**
     * Releases the banner, inline and native ad loaders for this activity first and then finishes
     * every activity tracked by ActivityStackManager. A null activity skips both steps.
     */
    public static void finishAdsAndActivities(Activity activity) {
        if (activity == null) {
            return;
        }
        BannerAds.Companion.getInstance().release(activity);
        InlineAdLoader.holder.getInstance().release(activity);
        NativeAdLoader.holder.getInstance().release(activity);
        ActivityStackManager.getInstance().finishAllSafely();
    }

    public static void dismissDialog(DialogFragment dialog) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissFragment(DialogFragment fragment) {
        try {
            if (fragment != null) {
                fragment.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounding mode 4 is ROUND_HALF_UP, so 2.5 becomes 3 and -2.5 becomes -3. new
     * BigDecimal(double) keeps the exact binary value, so a double stored slightly below .5 rounds
     * down.
     */
    public static long roundToLong(double value) {
        return new BigDecimal(value).setScale(0, 4).longValue();
    }

    /**
     * Going through the float's decimal text avoids its binary error: 2.5f becomes "2.5" and
     * rounds half up to 3. intValue wraps values outside the int range.
     */
    public static int roundToInt(float value) {
        return new BigDecimal(value + "").setScale(0, 4).intValue();
    }

    /**
     * Multiplies the float's decimal text by a factor from StringDecoder.a, truncates the product
     * to an int and keeps its last digit. A negative product gives a result from -9 to 0.
     */
    public static int computeCheckDigit(float value) {
        return new BigDecimal(value + "").multiply(new BigDecimal(StringDecoder.a("", ""))).intValue() % 10;
    }

    /**
     * Performs exactly the same computation as computeCheckDigit.
     */
    public static int computeCheckDigitAlt(float value) {
        return new BigDecimal(value + "").multiply(new BigDecimal(StringDecoder.a("", ""))).intValue() % 10;
    }

    /**
     * Only values 0 to 9 get the prefix from StringDecoder.a. Negative values and values of 10 or
     * more are printed unchanged.
     */
    public static String formatTwoDigits(int value) {
        return (value >= 10 || value < 0) ? value + "" : StringDecoder.a("", "") + value;
    }

    /**
     * Available bytes on the data partition are divided by 1024 twice, giving mebibytes. Any Error
     * or Exception from StatFs yields 0.
     */
    public static float getAvailableSpace() {
        try {
            return (((float) new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes()) / 1024.0f) / 1024.0f;
        } catch (Error e) {
            e.printStackTrace();
            return 0.0f;
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    /**
     * Below 10, including negative values, the result keeps one decimal rounded half up, so 3.25f
     * gives "3.3". At 10 and above it goes through roundToInt, so 12.5f gives "13".
     */
    public static String formatFloat(float value) {
        if (value < 10.0f) {
            return new BigDecimal(value).setScale(1, 4).floatValue() + "";
        }
        return roundToInt(value) + "";
    }

    /**
     * bound must be positive or nextInt throws. A new Random is created on every call.
     */
    public static int randomInt(int bound) {
        return new Random().nextInt(bound);
    }

    /**
     * Returns 4000 when nothing is stored under the key.
     */
    public static int getDefaultPrefInt(Context context) {
        return BobyTrackerPrefs.getInt(context, StringDecoder.a("", ""), 4000);
    }

    /**
     * The default depends on the unit setting: 5000 when UnitUtils reports metric, 5001 otherwise.
     */
    public static int getTierPrefInt(Context context) {
        return BobyTrackerPrefs.getInt(context, StringDecoder.a("", ""), UnitUtils.isMetric(context) ? 5000 : 5001);
    }

    public static void saveFirstInt(Context context, int value) {
        BobyTrackerPrefs.putInt(context, StringDecoder.a("", ""), value);
    }

    public static void saveSecondInt(Context context, int value) {
        BobyTrackerPrefs.putInt(context, StringDecoder.a("", ""), value);
    }

    /**
     * An empty pattern returns false without touching input. Otherwise input must be non-null and
     * must match the whole pattern.
     */
    public static boolean matchesPattern(String input) {
        String pattern = StringDecoder.a("", "");
        return !TextUtils.isEmpty(pattern) && input.matches(pattern);
    }

    /**
     * Below Android 12 (API S) no exact-alarm check exists, so true is returned. A failure during
     * the check also reports true.
     */
    public static boolean canScheduleAlarms(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return ((AlarmManager) context.getSystemService(StringDecoder.a("", ""))).canScheduleExactAlarms();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Any exception is reported as notifications being disabled.
     */
    public static boolean areNotificationsEnabled(Context context) {
        try {
            return androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Switching the window to SOFT_INPUT_STATE_ALWAYS_VISIBLE makes the keyboard show for the
     * field that just took focus.
     */
    public static void focusInputField(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * On Android O and later the intent gets an action plus package-name and uid extras. Below O
     * it carries only the extras and no action. If starting it throws, a second intent with a
     * package URI is tried.
     */
    public static void openNotificationSettings(Context context) {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(StringDecoder.a("", ""));
                intent.putExtra(StringDecoder.a("", ""), context.getPackageName());
                intent.putExtra(StringDecoder.a("", ""), context.getApplicationInfo().uid);
            } else {
                intent.putExtra(StringDecoder.a("", ""), context.getPackageName());
                intent.putExtra(StringDecoder.a("", ""), context.getApplicationInfo().uid);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Fall back to the generic app details screen
            try {
                Intent fallbackIntent = new Intent();
                fallbackIntent.setAction(StringDecoder.a("", ""));
                fallbackIntent.setData(Uri.fromParts(StringDecoder.a("", ""), context.getPackageName(), null));
                context.startActivity(fallbackIntent);
            } catch (Exception fallbackError) {
                e.printStackTrace();
            }
        }
    }
}
