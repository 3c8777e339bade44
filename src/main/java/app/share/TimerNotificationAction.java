/*
 * Debug menu tap action that resets stored app data through AppDataCleaner and then asks
 * TimerNotificationDialogActivity to reload its audio files in the background.
 */
package app.share;

import android.app.Activity;
import android.view.View;

import app.text.StringDecoder;
import app.util.AppDataCleaner;

import kotlin.jvm.internal.Intrinsics;

import simple.babytracker.newbornfeeding.babycare.dialog.TimerNotificationDialogActivity;

public final class TimerNotificationAction  extends DebugMenu.ClickItemBase{
    private final Activity activity;

    TimerNotificationAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode("", ""));

        // The reset runs first, so the reload starts from cleared data; both calls use the stored
        // activity, not the view's context.
        AppDataCleaner.reset(activity);
        TimerNotificationDialogActivity.reloadAudioFilesInBackground(activity);
    }
}
