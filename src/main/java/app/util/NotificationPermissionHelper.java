/*
 * Decides whether to show the Android 13+ notification permission prompt and counts each prompt in
 * preferences. canRequest is true only on API 33 or later, while notifications are disabled and
 * the stored counter is still zero. requestPermission shows the system dialog and increments that
 * counter, so after one prompt canRequest stays false for as long as the stored count persists.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import app.prefs.BobyTrackerPrefs;
import app.text.StringDecoder;

public class NotificationPermissionHelper {

    private static final String countKey = StringDecoder.decode("", "");
    private static boolean isNotificationGranted(Context context) {
        return androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
    private static int getDenialCount(Context context) {
        return BobyTrackerPrefs.getInt(context,
                countKey, 0);
    }
    public static void incrementDenialCount(Context context) {
        int count = getDenialCount(context);
        BobyTrackerPrefs.putInt(context, countKey, count + 1);
    }
    private static Boolean isAndroid13OrLater() {
        return Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.TIRAMISU; // Android 13+
    }
    public static Boolean canRequest(Context context) {
        return isAndroid13OrLater()
                && neverDenied(context)
                && !isNotificationGranted(context);
    }
    /**
     * Uses request code 1002; the counter rises as soon as the dialog is requested, before and
     * regardless of the user's answer.
     */
    public static void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{StringDecoder.decode("", "")}, 1002);
        incrementDenialCount(activity);
    }
    /**
     * A key that was never written reads as 0 through getDenialCount's default, so a fresh install
     * counts as never denied.
     */
    private static Boolean neverDenied(Context context) {
        return getDenialCount(context) < 1;
    }
}
