/*
 * Helpers that check whether a package can be looked up and start activities, including an Intent
 * whose data names the calling package, with failures swallowed.
 */
package app.share2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import app.text.StringDecoder;

public class AppUtils {
    /**
     * Any Exception or Error from the lookup leaves info null, so the package counts as missing:
     * the name is logged and false is returned.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo info = null;
        try {
            // 8192: also match packages that are not fully installed
            info = context.getPackageManager().getPackageInfo(packageName, 8192);
        } catch (Exception | Error ignored) {

        }
        if (info == null) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + packageName);
            return false;
        } else {
            return true;
        }
    }

    /**
     * A null context is a no-op, and any Throwable from startActivity is swallowed, so callers
     * cannot tell whether anything opened.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (Throwable ignore) {

        }
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(StringDecoder.decode("", ""));
        // NEW_TASK lets a non-Activity context start it; NO_HISTORY and EXCLUDE_FROM_RECENTS keep
        // the opened screen out of the back stack and the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setData(Uri.fromParts(StringDecoder.decode("", ""), context.getPackageName(), null));
        startActivitySafely(context, intent);
    }
}
