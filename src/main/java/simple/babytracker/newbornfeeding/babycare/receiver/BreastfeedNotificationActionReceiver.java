package simple.babytracker.newbornfeeding.babycare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import simple.babytracker.newbornfeeding.babycare.service.BreastfeedNotificationService;

/**
 * Receives the left/right/both buttons of the ongoing nursing notification and hands the action
 * to BreastfeedNotificationService, which switches the stopwatch side through
 * NursingCountdownManager and redraws the notification.
 */
public class BreastfeedNotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, BreastfeedNotificationService.class).setAction(intent.getAction()));
    }
}
