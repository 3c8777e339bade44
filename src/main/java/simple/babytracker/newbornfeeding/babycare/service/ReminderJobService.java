package simple.babytracker.newbornfeeding.babycare.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import reminder.ReminderAlarmHelper;
import app.reminder.ReminderUtils;
import app.text.StringDecoder;
import app.util.Logger;

public class ReminderJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.logError(StringDecoder.decode("",""));
        ReminderUtils.ReminderBundleData reminderBundleData = ReminderUtils.readBundleData(params.getExtras());
        String tag = reminderBundleData.tag;
        int eventType = reminderBundleData.eventType;
        int hour = reminderBundleData.hour;
        long time = reminderBundleData.time;
        String message = reminderBundleData.message;
        String reminderId = reminderBundleData.reminderId;
        Intent wakeupIntent = ReminderAlarmHelper.createReminderIntent(this,
                tag, eventType, hour, time, message, reminderId
        );
        try {
            sendBroadcast(wakeupIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
