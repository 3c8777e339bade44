/*
 * Debug menu tap action that resets stored app data through AppDataCleaner and then posts
 * notifications through NotificationHelper, once with true and once with false.
 */
package app.share;

import android.app.Activity;
import android.view.View;

import app.text.StringDecoder;
import app.util.AppDataCleaner;
import app.util.NotificationHelper;

import kotlin.jvm.internal.Intrinsics;

public final class ResetAction  extends DebugMenu.ClickItemBase{
    private final Activity activity;

    ResetAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode("", ""));

        // The reset runs before both notification calls, so they run on the freshly cleared data.
        AppDataCleaner.reset(activity);
        NotificationHelper.showNotification(activity, true);
        NotificationHelper.showNotification(activity, false);
    }
}
