/*
 * Handles reminder broadcasts. When the action matches the reminder action and the intent carries
 * a reminder id, it posts the reminder notification, updates that reminder through ReminderUtils
 * and refreshes MainActivity and ReminderActivity if they are on the activity stack. Every
 * broadcast with a non-null action, whether or not it matched, then reschedules all reminders on a
 * background thread.
 */
package simple.babytracker.newbornfeeding.babycare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.reminder.ReminderScheduler;
import app.reminder.ReminderUtils;
import app.text.StringDecoder;
import app.util.ActivityStackManager;
import app.util.Logger;

import simple.babytracker.newbornfeeding.babycare.MainActivity;
import simple.babytracker.newbornfeeding.babycare.activity.ReminderActivity;

public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent data) {
        final String action = data.getAction();
        Logger.logError(StringDecoder.decode("", "") + action);
        // A null action exits before the rescheduling at the end, so such broadcasts leave the
        // schedule untouched.
        if (action == null) {
            return;
        }
        ReminderUtils.ReminderIntentData reminderIntentData = ReminderUtils.readIntentData(data);
        int requestCode = reminderIntentData.requestCode;
        String reminderId = reminderIntentData.reminderId;
        Logger.logError(StringDecoder.decode("", "") + requestCode);
        // A null or empty reminder id skips the notification and screen refresh but still falls
        // through to rescheduling.
        if (!TextUtils.isEmpty(reminderId)) {
            if (StringDecoder.decode("", "").equals(action)) {
                long time = reminderIntentData.time;
                int eventType = reminderIntentData.babyEventType;
                String message = reminderIntentData.message;
                Logger.logError(StringDecoder.decode("", "") + time);
                Logger.logError(StringDecoder.decode("", "") + eventType);
                Logger.logError(StringDecoder.decode("", "") + message);
                ReminderScheduler reminderScheduler = new ReminderScheduler(context);
                reminderScheduler.notifyReminder(time, eventType, message);
                // This runs before the screen refreshes below, so the activities reload after the
                // reminder has been updated.
                ReminderUtils.deselectReminder(context, reminderId);
                // Failures while looking up or refreshing the activities are caught here, so they
                // cannot prevent the rescheduling that follows.
                try {
                    MainActivity mainActivity = (MainActivity) ActivityStackManager.getInstance().findActivity(MainActivity.class);
                    if (mainActivity != null) {
                        mainActivity.refreshReminders();
                    }
                    ReminderActivity reminderActivity = (ReminderActivity) ActivityStackManager.getInstance().findActivity(ReminderActivity.class);
                    if (reminderActivity != null) {
                        reminderActivity.refreshFragment();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // scheduleAllReminders runs on a new thread, so onReceive returns without waiting for it
        // to finish.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // 重新计划接下来的事件
                ReminderScheduler.scheduleAllReminders(context);
            }
        }.start();
    }
}
