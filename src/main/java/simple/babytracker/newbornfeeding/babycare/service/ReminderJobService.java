/*
 * Runs a scheduled reminder job by rebuilding a reminder broadcast intent from the job's extras
 * and sending it. Posting the notification and rescheduling are left to whatever receives that
 * broadcast.
 */
package simple.babytracker.newbornfeeding.babycare.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import app.reminder.ReminderScheduler;
import app.reminder.ReminderUtils;
import app.text.StringDecoder;
import app.util.Logger;

public class ReminderJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.logError(StringDecoder.decode("",""));
        ReminderUtils.ReminderBundleData reminderBundleData = ReminderUtils.readBundleData(params.getExtras());
        String tag = reminderBundleData.tag;
        int eventType = reminderBundleData.babyEventType;
        // The bundle's requestCode is passed in the hour argument of createReminderIntent.
        int hour = reminderBundleData.requestCode;
        long time = reminderBundleData.time;
        String message = reminderBundleData.message;
        String reminderId = reminderBundleData.reminderId;
        Intent wakeupIntent = ReminderScheduler.createReminderIntent(this,
                tag, hour, eventType, time, message, reminderId
        );
        try {
            sendBroadcast(wakeupIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false tells JobScheduler that the work finished synchronously, so no
        // jobFinished call follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means the job is not rescheduled if the system stops it early.
        return false;
    }
}
