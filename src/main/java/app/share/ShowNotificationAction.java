/*
 * Debug menu tap action that schedules a reminder through ReminderScheduler, using the tapped
 * view's context and the current time.
 */
package app.share;

import android.view.View;

import app.reminder.ReminderScheduler;
import app.text.StringDecoder;

import kotlin.jvm.internal.Intrinsics;

public final class ShowNotificationAction  extends DebugMenu.ClickItemBase {
    ShowNotificationAction() {
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode("", ""));

        // The current time, 12 and an empty string are passed to schedule unchanged.
        new ReminderScheduler(view.getContext()).schedule(System.currentTimeMillis(), 12, "");
    }
}
