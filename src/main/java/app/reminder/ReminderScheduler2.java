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

public class ReminderScheduler2 {
    public static final String alarmAction = StringDecoder.decode("", "");
    public static final String jobAction = StringDecoder.decode("", "");
    public static final String reminderAction = StringDecoder.decode("",
            "");
    public static int jobIdBase = 1000;
    private static final String REMINDER_CHANNEL_ID = "reminder";

    private final Context context;

    public ReminderScheduler2(Context context) {
        this.context = context;
    }

    // Posts the notification of a reminder that is due: the event name as title, the reminder's message as text.
    public void notifyReminder(long time, int babyEventType, String message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(REMINDER_CHANNEL_ID, context.getString(R.string.reminder), NotificationManager.IMPORTANCE_HIGH));
        }
        PendingIntent pi = PendingIntent.getActivity(context, 1003, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, REMINDER_CHANNEL_ID)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(context.getString(BabyEventUtils.getTitleRes(babyEventType)))
                .setContentText(message)
                .setWhen(time > 0 ? time : System.currentTimeMillis())
                .setShowWhen(true)
                .setContentIntent(pi)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        nm.notify(2000 + babyEventType, b.build());
    }

    // The debug menu's test notification: a reminder due now.
    public void schedule(long time, int babyEventType, String message) {
        notifyReminder(time, babyEventType, message);
    }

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

    private static void cancelAlarms(Context c, String action) {

        try {
            int count = AppPrefs.getInt(c, StringDecoder.decode("", ""), 0);

            for (int requestCode = 0; requestCode < count; requestCode++) {

                PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 100 + requestCode,
                        createReminderIntent(c, ReminderScheduler2.reminderAction, -1, -1, 0L, "", ""),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                AlarmManager mAlarmManager = (AlarmManager) c.getSystemService(StringDecoder.decode("", ""));
                mAlarmManager.cancel(pendingIntent);
            }
        } catch (Exception e) {
            Logger.logError(StringDecoder.decode("", "") + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void cancelAllReminders(Context c, String action) {

        cancelAlarms(c, action);
        cancelJobs(c, action);
    }

    private static void cancelJobs(Context c, String key) {

        try {
            JobScheduler tm = (JobScheduler) c.getSystemService(StringDecoder.decode("", ""));

            int count = AppPrefs.getInt(c, StringDecoder.decode("", ""), 0);
            for (int requestCode = 0; requestCode < count; requestCode++) {
                tm.cancel(jobIdBase + requestCode);
            }

        } catch (Exception e) {
            Logger.logError(StringDecoder.decode("", "") + e.getMessage());
            e.printStackTrace();
        }
    }

    public static Intent createReminderIntent(Context c, String action, int requestCode, int babyEventType, long time, String message, String reminderId) {
        Intent i = new Intent(c, ReminderReceiver.class);
        i.setPackage(StringDecoder.decode("", ""));
        i.setAction(action);
        ReminderUtils.putReminderInIntent(i, requestCode, babyEventType, time, message, reminderId);
        return i;
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_app_gray;
    }

    public static void scheduleAtTime(Context c, String action, int requestCode, long time, long now, ReminderItem item) {

        Logger.logError(StringDecoder.decode("", "") + time);

        Calendar cal = DateTimeUtils.newCalendar();
        // time values 11 and 23 stand for a daily check at a random minute in that hour
        if (time == 11L) {
            int minutes = AppUtils.randomInt(60);
            if (cal.get(Calendar.HOUR_OF_DAY) == 11) {
                return;
            }
            Calendar c2 = DateTimeUtils.newCalendar();
            c2.set(Calendar.HOUR_OF_DAY, 11);
            c2.set(Calendar.MINUTE, minutes);
            c2.set(Calendar.SECOND, 0);
            c2.set(Calendar.MILLISECOND, 0);
            time = c2.getTimeInMillis();

            if (time < System.currentTimeMillis() || cal.get(Calendar.HOUR_OF_DAY) == 11) {

                Calendar cal2 = Calendar.getInstance();
                cal2.setTimeInMillis(time);
                cal2.add(Calendar.DAY_OF_MONTH, 1);
                time = cal2.getTimeInMillis();
            }
        } else if (time == 23L) {

            int minutes = AppUtils.randomInt(60);

            if (cal.get(Calendar.HOUR_OF_DAY) == 23) {
                return;
            }

            Calendar Cal = DateTimeUtils.newCalendar();
            Cal.set(Calendar.HOUR_OF_DAY, 23);
            Cal.set(Calendar.MINUTE, minutes);
            Cal.set(Calendar.SECOND, 0);
            Cal.set(Calendar.MILLISECOND, 0);
            time = Cal.getTimeInMillis();

            if (time < now || cal.get(Calendar.HOUR_OF_DAY) == 23) {

                Calendar cal2 = Calendar.getInstance();
                cal2.setTimeInMillis(time);
                cal2.add(Calendar.DAY_OF_MONTH, 1);
                time = cal2.getTimeInMillis();
            }
        }

        if (time < now) {
            return;
        }
        if (NotificationHelper.active) {

            PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 100 + requestCode,
                    item == null ?
                            createReminderIntent(c, action, 100 + requestCode, -1, time, "", "") :
                            createReminderIntent(c, action, 100 + requestCode, item.babyEventType, time, item.message, item.reminderId),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager mAlarmManager = (AlarmManager) c.getSystemService(StringDecoder.decode("", ""));

            try {
                mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                Logger.logError(StringDecoder.decode("", "") + (100 + requestCode));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(StringDecoder.decode("", ""), e);
            }
        }

        if (NotificationHelper.visible) {

            ComponentName serviceName = new ComponentName(c, ReminderJobService.class);

            JobScheduler tm = (JobScheduler) c.getSystemService(StringDecoder.decode("", ""));

            int mJobId = jobIdBase + requestCode;

            PersistableBundle data = new PersistableBundle();
            if (item == null) {
                ReminderUtils.putReminderInBundle(data, action, -1, mJobId, time, "", "");
            } else {
                ReminderUtils.putReminderInBundle(data, action, item.babyEventType, mJobId, time, item.message, item.reminderId);
            }

            JobInfo info = new JobInfo.Builder(mJobId, serviceName).setExtras(data)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(time - now)
                    .setOverrideDeadline(time - now + 10000L)
                    .build();
            try {
                tm.schedule(info);
                Logger.logError(StringDecoder.decode("", "") + mJobId);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(StringDecoder.decode("", ""), e);
            }
        }
    }

    private static void scheduleNextOccurrence(Context c, String action, int requestCode, long now, ReminderItem item) {

        Calendar cal = DateTimeUtils.newCalendar();
        int day = cal.get(Calendar.DAY_OF_WEEK);

        cal.set(Calendar.HOUR_OF_DAY, item.hour);
        cal.set(Calendar.MINUTE, item.minute);
        cal.set(Calendar.SECOND, item.second);
        long time = cal.getTimeInMillis();

        if (time < now) {

            // today's time has passed: check whether the next day (Saturday wraps to Sunday) repeats
            if (isDayRepeating(day % 7 + 1, item.repeat)) {

                Calendar cal2 = Calendar.getInstance();
                cal2.setTimeInMillis(time);
                cal2.add(Calendar.DAY_OF_MONTH, 1);
                scheduleAtTime(c, action, requestCode, cal2.getTimeInMillis(), now, item);
            }
        } else if (isDayRepeating(day, item.repeat)) {

            scheduleAtTime(c, action, requestCode, time, now, item);
        }
    }

    public static void scheduleAllReminders(Context c) {

        cancelAllReminders(c, ReminderScheduler2.reminderAction);
        long now = System.currentTimeMillis();

        List<ReminderItem> list = ReminderUtils.buildReminderItems(c);
        for (int i = 0; i < list.size(); i++) {
            ReminderItem item = list.get(i);
            scheduleNextOccurrence(c, ReminderScheduler2.reminderAction, i, now, item);
        }

        AppPrefs.putInt(c, StringDecoder.decode("", ""), list.size());

        scheduleAtTime(c, ReminderScheduler2.reminderAction, -1, 11L, now, null);
        scheduleAtTime(c, ReminderScheduler2.reminderAction, -2, 23L, now, null);
    }

}
