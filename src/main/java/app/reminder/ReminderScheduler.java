/*
 * Schedules and cancels reminder deliveries through exact alarms and jobs, and posts the
 * notification when a reminder is due. scheduleAllReminders is the entry point: it cancels what
 * the previous run scheduled, expands the saved reminders through ReminderUtils, and uses each
 * item's list index as its request code. It then stores the new item count and adds two daily
 * checks. scheduleAtTime turns one item and time into a broadcast alarm (request code 100 plus
 * index), a job (id jobIdBase plus index), or both, depending on two NotificationHelper flags.
 * Cancellation relies on the stored count, so it has to run before that count is overwritten.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.core.app.NotificationCompat;

import app.babycare.BabyEventUtils;
import app.text.StringDecoder;

import java.util.Calendar;
import java.util.List;

import app.prefs.AppPrefs;

import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.Logger;
import app.util.NotificationHelper;

import simple.babytracker.newbornfeeding.babycare.MainActivity;
import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.receiver.ReminderReceiver;
import simple.babytracker.newbornfeeding.babycare.service.ReminderJobService;
import simple.babytracker.newbornfeeding.babycare.vo.ReminderItem;

public class ReminderScheduler {
    /**
     * Intent action strings, resolved once when the class loads; reminderAction is the one
     * scheduleAllReminders passes to every alarm intent and job bundle.
     */
    public static final String alarmAction = StringDecoder.decode("", "");
    public static final String jobAction = StringDecoder.decode("", "");
    public static final String reminderAction = StringDecoder.decode("",
            "");
    /**
     * Job ids are jobIdBase plus the item index, e.g. 1000 + 3 = 1003, and cancelJobs rebuilds the
     * same ids from the stored count. Changing this value between scheduling and cancelling leaves
     * the earlier jobs uncancelled.
     */
    public static int jobIdBase = 1000;
    /**
     * Shared by the channel created in notifyReminder and by the builder, so posted notifications
     * land in that channel.
     */
    private static final String REMINDER_CHANNEL_ID = "reminder";

    /**
     * Used only by the instance methods; the static scheduling methods take their own Context.
     */
    private final Context context;

    public ReminderScheduler(Context context) {
        this.context = context;
    }

    // Posts the notification of a reminder that is due: the event name as title, the reminder's message as text.
    public void notifyReminder(long time, int babyEventType, String message) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; creating one again with the same id updates it
        // instead of adding a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(REMINDER_CHANNEL_ID, context.getString(R.string.reminder), NotificationManager.IMPORTANCE_HIGH));
        }
        // The fixed request code 1003 with FLAG_UPDATE_CURRENT makes every reminder notification
        // share one PendingIntent that opens MainActivity; recent Android versions require a
        // mutability flag such as FLAG_IMMUTABLE.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1003, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, REMINDER_CHANNEL_ID)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(context.getString(BabyEventUtils.getTitleRes(babyEventType)))
                .setContentText(message)
                .setWhen(time > 0 ? time : System.currentTimeMillis())
                .setShowWhen(true)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        // The id is 2000 plus the event type, e.g. type 8 gives 2008, so a newer reminder of the
        // same type replaces the one still showing.
        notificationManager.notify(2000 + babyEventType, builder.build());
    }

    // The debug menu's test notification: a reminder due now.
    public void schedule(long time, int babyEventType, String message) {
        notifyReminder(time, babyEventType, message);
    }

    /**
     * Day is a Calendar DAY_OF_WEEK value (1 = Sunday … 7 = Saturday) that maps to repeat[day -
     * 1]. If no flag is set, every day counts as repeating. A day outside the array throws, is
     * caught, and yields false.
     */
    public static boolean isDayRepeating(int day, boolean[] repeat) {

        if (ReminderUtils.hasAnyTrue(repeat) == false) {
            return true;
        }
        try {
            return repeat[day - 1];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Cancels alarms with request codes 100 to 100 + count - 1, where count is the value stored by
     * the last scheduleAllReminders. The intent is built with reminderAction and placeholder
     * extras; AlarmManager matches by Intent.filterEquals, which ignores extras, so the action,
     * target and request code are enough. When count is 0 nothing is cancelled.
     */
    private static void cancelAlarms(Context c, String action) {

        try {
            int count = AppPrefs.getInt(c, StringDecoder.decode("", ""), 0);

            for (int requestCode = 0; requestCode < count; requestCode++) {

                PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 100 + requestCode,
                        createReminderIntent(c, ReminderScheduler.reminderAction, -1, -1, 0L, "", ""),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                AlarmManager alarmManager = (AlarmManager) c.getSystemService(StringDecoder.decode("", ""));
                alarmManager.cancel(pendingIntent);
            }
        } catch (Exception e) {
            Logger.logError(StringDecoder.decode("", "") + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Both paths are cancelled because scheduleAtTime may have used either or both.
     */
    public static void cancelAllReminders(Context c, String action) {

        cancelAlarms(c, action);
        cancelJobs(c, action);
    }

    /**
     * Rebuilds job ids jobIdBase to jobIdBase + count - 1 from the same stored count as
     * cancelAlarms; cancelling an id with no pending job does nothing.
     */
    private static void cancelJobs(Context c, String key) {

        try {
            JobScheduler jobScheduler = (JobScheduler) c.getSystemService(StringDecoder.decode("", ""));

            int count = AppPrefs.getInt(c, StringDecoder.decode("", ""), 0);
            for (int requestCode = 0; requestCode < count; requestCode++) {
                jobScheduler.cancel(jobIdBase + requestCode);
            }

        } catch (Exception e) {
            Logger.logError(StringDecoder.decode("", "") + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds an explicit broadcast intent for ReminderReceiver. putReminderInIntent leaves out the
     * event type when it is negative and the time when it is 0 or less.
     */
    public static Intent createReminderIntent(Context c, String action, int requestCode, int babyEventType, long time, String message, String reminderId) {
        Intent intent = new Intent(c, ReminderReceiver.class);
        intent.setPackage(StringDecoder.decode("", ""));
        intent.setAction(action);
        ReminderUtils.putReminderInIntent(intent, requestCode, babyEventType, time, message, reminderId);
        return intent;
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_app_gray;
    }

    /**
     * Time is either epoch milliseconds or one of the markers 11L and 23L; any resolved time
     * before now is dropped. Negative request codes, as used for the daily checks, give alarm
     * request codes 99 and 98 and job ids 999 and 998.
     */
    public static void scheduleAtTime(Context c, String action, int requestCode, long time, long now, ReminderItem item) {

        Logger.logError(StringDecoder.decode("", "") + time);

        Calendar cal = DateTimeUtils.newCalendar();
        // time values 11 and 23 stand for a daily check at a random minute in that hour
        if (time == 11L) {
            int minutes = AppUtils.randomInt(60);
            // If the current hour is already 11, this run schedules nothing. Otherwise, at 10:05
            // with minute 37 the target is 11:37 today; at 14:00 that time has passed, so it moves
            // to 11:37 tomorrow.
            if (cal.get(Calendar.HOUR_OF_DAY) == 11) {
                return;
            }
            Calendar targetCal = DateTimeUtils.newCalendar();
            targetCal.set(Calendar.HOUR_OF_DAY, 11);
            targetCal.set(Calendar.MINUTE, minutes);
            targetCal.set(Calendar.SECOND, 0);
            targetCal.set(Calendar.MILLISECOND, 0);
            time = targetCal.getTimeInMillis();

            if (time < System.currentTimeMillis() || cal.get(Calendar.HOUR_OF_DAY) == 11) {

                Calendar nextDayCal = Calendar.getInstance();
                nextDayCal.setTimeInMillis(time);
                nextDayCal.add(Calendar.DAY_OF_MONTH, 1);
                time = nextDayCal.getTimeInMillis();
            }
        } else if (time == 23L) {

            // Mirrors the 11 branch for hour 23, but compares against now.
            int minutes = AppUtils.randomInt(60);

            if (cal.get(Calendar.HOUR_OF_DAY) == 23) {
                return;
            }

            Calendar targetCal = DateTimeUtils.newCalendar();
            targetCal.set(Calendar.HOUR_OF_DAY, 23);
            targetCal.set(Calendar.MINUTE, minutes);
            targetCal.set(Calendar.SECOND, 0);
            targetCal.set(Calendar.MILLISECOND, 0);
            time = targetCal.getTimeInMillis();

            if (time < now || cal.get(Calendar.HOUR_OF_DAY) == 23) {

                Calendar nextDayCal = Calendar.getInstance();
                nextDayCal.setTimeInMillis(time);
                nextDayCal.add(Calendar.DAY_OF_MONTH, 1);
                time = nextDayCal.getTimeInMillis();
            }
        }

        // This check also keeps the job latency time - now non-negative.
        if (time < now) {
            return;
        }
        // The alarm path runs only while NotificationHelper.active is set; with both flags set,
        // the same reminder is delivered twice.
        if (NotificationHelper.active) {

            // 100 + requestCode must match what cancelAlarms rebuilds, and it is also stored as
            // the request code extra. A null item (a daily check) gets event type -1, so that
            // extra is omitted.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 100 + requestCode,
                    item == null ?
                            createReminderIntent(c, action, 100 + requestCode, -1, time, "", "") :
                            createReminderIntent(c, action, 100 + requestCode, item.babyEventType, time, item.message, item.reminderId),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) c.getSystemService(StringDecoder.decode("", ""));

            try {
                // Fires at the exact time even in Doze. An exception here, such as a
                // SecurityException when exact alarms are not permitted, is logged, and the job
                // path below still runs.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                Logger.logError(StringDecoder.decode("", "") + (100 + requestCode));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(StringDecoder.decode("", ""), e);
            }
        }

        if (NotificationHelper.visible) {

            ComponentName serviceName = new ComponentName(c, ReminderJobService.class);

            JobScheduler jobScheduler = (JobScheduler) c.getSystemService(StringDecoder.decode("", ""));

            // Index 4 gives 1004; the daily check -1 gives 999.
            int jobId = jobIdBase + requestCode;

            PersistableBundle data = new PersistableBundle();
            if (item == null) {
                ReminderUtils.putReminderInBundle(data, action, -1, jobId, time, "", "");
            } else {
                ReminderUtils.putReminderInBundle(data, action, item.babyEventType, jobId, time, item.message, item.reminderId);
            }

            // The job is allowed to run from time - now until 10 s later, e.g. 1,800,000 to
            // 1,810,000 ms for a reminder 30 minutes away. It needs some network connection, and
            // scheduling an id that already exists replaces that job.
            JobInfo info = new JobInfo.Builder(jobId, serviceName).setExtras(data)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(time - now)
                    .setOverrideDeadline(time - now + 10000L)
                    .build();
            try {
                jobScheduler.schedule(info);
                Logger.logError(StringDecoder.decode("", "") + jobId);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(StringDecoder.decode("", ""), e);
            }
        }
    }

    /**
     * Places the item at its hour, minute and second today. If that has passed, it tries tomorrow;
     * otherwise it uses today. Either way, the target weekday has to repeat. Example: item 08:00,
     * now Friday 09:00 (day 6); the time has passed, so day 7 is checked, and Saturday 08:00 is
     * scheduled if repeat[6] is set or no flag is.
     */
    private static void scheduleNextOccurrence(Context c, String action, int requestCode, long now, ReminderItem item) {

        Calendar cal = DateTimeUtils.newCalendar();
        // The weekday is read before the time fields are overwritten; changing the time of day
        // does not change it.
        int day = cal.get(Calendar.DAY_OF_WEEK);

        cal.set(Calendar.HOUR_OF_DAY, item.hour);
        cal.set(Calendar.MINUTE, item.minute);
        cal.set(Calendar.SECOND, item.second);
        long time = cal.getTimeInMillis();

        if (time < now) {

            // today's time has passed: check whether the next day (Saturday wraps to Sunday) repeats
            if (isDayRepeating(day % 7 + 1, item.repeat)) {

                Calendar nextDayCal = Calendar.getInstance();
                nextDayCal.setTimeInMillis(time);
                nextDayCal.add(Calendar.DAY_OF_MONTH, 1);
                scheduleAtTime(c, action, requestCode, nextDayCal.getTimeInMillis(), now, item);
            }
        } else if (isDayRepeating(day, item.repeat)) {

            scheduleAtTime(c, action, requestCode, time, now, item);
        }
    }

    public static void scheduleAllReminders(Context c) {

        // Has to come before the count is overwritten below, because cancellation reads the
        // previous count. If the item list shrinks from 5 to 3, indices 3 and 4 are still
        // cancelled here.
        cancelAllReminders(c, ReminderScheduler.reminderAction);
        long now = System.currentTimeMillis();

        List<ReminderItem> reminders = ReminderUtils.buildReminderItems(c);
        for (int i = 0; i < reminders.size(); i++) {
            ReminderItem item = reminders.get(i);
            scheduleNextOccurrence(c, ReminderScheduler.reminderAction, i, now, item);
        }

        // The two daily checks are not counted. Scheduling them again reuses the same request code
        // and job id, which replaces the earlier alarm and job.
        AppPrefs.putInt(c, StringDecoder.decode("", ""), reminders.size());

        scheduleAtTime(c, ReminderScheduler.reminderAction, -1, 11L, now, null);
        scheduleAtTime(c, ReminderScheduler.reminderAction, -2, 23L, now, null);
    }

}
