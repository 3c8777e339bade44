/*
 * Keeps the reminder list as a JSON array in AppPrefs and converts it for scheduling and display.
 * loadReminders reads the list, seeding five defaults when nothing is stored, and saveReminders
 * writes it. The edit helpers reload the full list, match entries by reminderId, and save it back.
 * buildReminderItems expands selected entries into ReminderItems: reminderType 1 gives one daily
 * time, and reminderType 2 gives one item per interval across 24 hours. The put and read helpers
 * use matching extras keys on Intents and bundles, so a receiver or job can rebuild the reminder;
 * rescheduleAll hands off to ReminderScheduler.
 */
package app.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.text.TextUtils;

import app.text.StringDecoder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.AppPrefs;

import app.util.DateTimeUtils;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.ReminderItem;
import simple.babytracker.newbornfeeding.babycare.vo.ReminderListItemVo;

public class ReminderUtils {

    /**
     * Public mutable set of four event type codes, filled once when the class loads.
     */
    public static Set<Integer> validEventTypes;

    static {
        validEventTypes = new HashSet<>();

        validEventTypes.add(8);
        validEventTypes.add(16);
        validEventTypes.add(17);
        validEventTypes.add(1);
    }

    /**
     * An empty array yields false, and a null array throws NullPointerException. isDayRepeating
     * treats an all-false array as every day.
     */
    public static boolean hasAnyTrue(boolean[] nums) {
        for (boolean num : nums) {
            if (num) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first entry whose reminderId matches, even if it does not qualify, so later
     * duplicates are never checked. Saves and returns true only when an entry was actually
     * unselected. TextUtils.equals counts two nulls as equal.
     */
    public static boolean deselectReminder(Context context, String reminderId) {
        List<ReminderListItemVo> list = loadReminders(context);
        int index = -1;

        for (int i = 0; i < list.size(); i++) {
            ReminderListItemVo item = list.get(i);
            if (TextUtils.equals(item.reminderId, reminderId)) {
                // Only one-time fixed reminders without repeat days get deselected
                if (item.isSelected && (item.reminderType == 1) && !hasAnyTrue(item.repeat)) {
                    item.isSelected = false;
                    index = i;
                }
                break;
            }
        }

        if (index >= 0) {
            saveReminders(context, list);
            return true;
        }
        return false;
    }

    /**
     * An unselected interval reminder (type 2) at 09:00 every 2 hours with no repeat days. Each
     * call draws a new random UUID, so the defaults get distinct ids, and buildReminderItems skips
     * them until they are selected.
     */
    private static ReminderListItemVo createDefaultReminder(int eventType) {
        ReminderListItemVo item = new ReminderListItemVo();
        item.reminderId = UUID.randomUUID().toString();
        item.hour = 9;
        item.minute = 0;
        item.isSelected = false;
        item.reminderType = 2;
        item.babyEventType = eventType;
        item.repeat = new boolean[]{false, false, false, false, false, false, false};
        item.message = "";
        item.mInterValHours = 2;
        return item;
    }

    /**
     * Removes only the first entry with vo's id, and saves only when one matched; null arguments
     * are ignored.
     */
    public static void deleteReminder(Context c, ReminderListItemVo vo) {

        if (c == null || vo == null) {
            return;
        }

        List<ReminderListItemVo> list = loadReminders(c);
        int index = -1;

        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).reminderId, vo.reminderId)) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            list.remove(index);
            saveReminders(c, list);
        }
    }

    public static ReminderBundleData readBundleData(BaseBundle b) {
        return new ReminderBundleData(b);
    }

    public static ReminderIntentData readIntentData(Intent b) {
        return new ReminderIntentData(b);
    }

    /**
     * Returns empty for null inputs and for type 1. mInterValHours must be positive, since zero
     * makes the division throw. The slots are selMinutes plus multiples of the interval, starting
     * below zero: 09:00 every 2 h gives 540 - (4 + 1) * 120 = -60. At 10:30 (630) the loop steps
     * -60, 60, …, 660, which is 11:00. At 23:30 it reaches 1500, which becomes tomorrow 01:00.
     */
    public static String describeReminderTime(Context c, ReminderListItemVo vo) {

        if (c == null || vo == null || vo.reminderType == 1) {
            return "";
        }

        Calendar cal = DateTimeUtils.newCalendar();
        int minutesNow = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

        int selMinutes = vo.hour * 60 + vo.minute;
        int intervalMinutes = vo.mInterValHours * 60;
        int minutesTarget = selMinutes - ((selMinutes / intervalMinutes) + 1) * intervalMinutes;

        // advance to the first interval slot after the current time
        while (minutesNow >= minutesTarget) {
            minutesTarget += vo.mInterValHours * 60;
        }

        StringBuilder sb = new StringBuilder();
        // Past midnight, the text is prefixed with tomorrow's weekday, or with day and month when
        // tomorrow falls in another year.
        if (minutesTarget >= 24 * 60) {

            cal.add(Calendar.DAY_OF_YEAR, 1);
            if (DateTimeUtils.isSameYear(cal.getTime(), new Date())) {

                sb.append(DateTimeUtils.getWeekdayFormat(c).format(cal.getTime()));

            } else {

                sb.append(DateTimeUtils.getDayMonthFormat(c).format(cal.getTime()));

            }
            sb.append(" ");

            minutesTarget %= 24 * 60;
        }
        // Only the hour and minute of this calendar are formatted; the day prefix above carries
        // the date.
        Calendar calSel = DateTimeUtils.newCalendar();
        calSel.set(Calendar.HOUR_OF_DAY, minutesTarget / 60);
        calSel.set(Calendar.MINUTE, minutesTarget % 60);

        return c.getString(R.string.txt_next_reminder) + " " + sb.toString() + DateTimeUtils.getTimeFormat(c).format(calSel.getTime());
    }

    /**
     * Unselected entries, types other than 1 and 2, and intervals of 0 or less produce no items.
     * Example: 09:00 every 8 h gives 09:00, 17:00 and 01:00 (1500 minutes, hour 25 minus 24).
     * nextMinutes stays below 48 hours, so subtracting 24 once is enough. The interval items share
     * the entry's repeat array, since it is assigned, not copied.
     */
    public static List<ReminderItem> buildReminderItems(Context c) {

        List<ReminderItem> list = new ArrayList<>();
        List<ReminderListItemVo> voList = loadReminders(c);

        for (ReminderListItemVo voItem : voList) {

            ReminderItem item = new ReminderItem();

            item.isSelected = voItem.isSelected;
            item.message = voItem.message;

            if (item.isSelected == false) {
                continue;
            }
            item.repeat = voItem.repeat;
            item.babyEventType = voItem.babyEventType;
            item.reminderId = voItem.reminderId;

            if (voItem.reminderType == 1) {

                item.hour = voItem.hour;
                item.minute = voItem.minute;

                list.add(item);

            } else if (voItem.reminderType == 2) {

                if (voItem.mInterValHours > 0) {

                    int selMinutes = voItem.hour * 60 + voItem.minute;

                    int startMinutes = (selMinutes);
                    int endMinutes = startMinutes + 24 * 60;

                    int intervalMinutes = voItem.mInterValHours * 60;
                    int nextMinutes = startMinutes;

                    // one item per interval over the next 24 hours
                    while (nextMinutes < endMinutes) {

                        ReminderItem itemInterval = new ReminderItem();
                        itemInterval.isSelected = true;

                        itemInterval.repeat = item.repeat;
                        itemInterval.babyEventType = item.babyEventType;
                        itemInterval.reminderId = item.reminderId;
                        itemInterval.message = item.message;

                        itemInterval.hour = nextMinutes / 60;
                        if (itemInterval.hour >= 24) {
                            itemInterval.hour -= 24;
                        }
                        itemInterval.minute = nextMinutes % 60;

                        list.add(itemInterval);
                        nextMinutes += intervalMinutes;
                    }
                }
            }
        }

        return list;
    }

    /**
     * If nothing is stored, five defaults (event types 3, 8, 1, 7 and 19) are saved right away, so
     * later loads return the same ids. If the JSON is malformed, the error is caught and the
     * entries parsed before it are returned; storage is left untouched.
     */
    public static List<ReminderListItemVo> loadReminders(Context c) {

        String json = AppPrefs.getString(c, StringDecoder.decode("", ""), "");

        List<ReminderListItemVo> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {

            list.add(createDefaultReminder(3));
            list.add(createDefaultReminder(8));
            list.add(createDefaultReminder(1));
            list.add(createDefaultReminder(7));
            list.add(createDefaultReminder(19));

            saveReminders(c, list);
            return list;

        }

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                ReminderListItemVo item = new ReminderListItemVo();
                item.init(jsonObject);

                list.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return list;
    }

    /**
     * The argument order is event type, then request code, unlike putReminderInIntent.
     * ReminderScheduler passes the job id as the request code and the action as the first string.
     */
    public static void putReminderInBundle(BaseBundle x, String action, int babyEventType, int requestCode, long time, String message, String reminderId) {
        x.putString(StringDecoder.decode("", ""), action);
        x.putLong(StringDecoder.decode("", ""), time);
        x.putInt(StringDecoder.decode("", ""), babyEventType);
        x.putInt(StringDecoder.decode("", ""), requestCode);
        x.putString(StringDecoder.decode("", ""), message);
        x.putString(StringDecoder.decode("", ""), reminderId);
    }

    /**
     * Missing values read back as defaults: ReminderIntentData gives 0 for an omitted event type
     * or time, so an event type of -1 arrives as 0.
     */
    public static void putReminderInIntent(Intent intent, int requestCode, int babyEventType, long time, String message, String reminderId) {
        if (babyEventType >= 0) {
            intent.putExtra(StringDecoder.decode("", ""), babyEventType);
        }

        if (time > 0) {
            intent.putExtra(StringDecoder.decode("", ""), time);
        }
        intent.putExtra(StringDecoder.decode("", ""), requestCode);
        intent.putExtra(StringDecoder.decode("", ""), message);
        intent.putExtra(StringDecoder.decode("", ""), reminderId);

    }

    /**
     * Replaces the whole stored array with the toJson of every entry; null arguments are ignored.
     */
    public static void saveReminders(Context c, List<ReminderListItemVo> list) {

        if (c == null || list == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (ReminderListItemVo item : list) {
            jsonArray.put(item.toJson());
        }

        AppPrefs.putString(c, StringDecoder.decode("", ""), jsonArray.toString());
    }

    /**
     * If an entry with the same reminderId exists, vo.assignment(item) is applied to it and
     * nothing is appended; otherwise vo is appended. The list is saved in both cases.
     */
    public static void saveReminder(Context c, ReminderListItemVo vo) {

        if (c == null || vo == null) {
            return;
        }

        List<ReminderListItemVo> list = loadReminders(c);

        boolean isFound = false;

        for (ReminderListItemVo item : list) {
            if (TextUtils.equals(item.reminderId, vo.reminderId)) {

                vo.assignment(item);
                isFound = true;
                break;
            }
        }

        if (isFound == false) {
            list.add(vo);
        }

        saveReminders(c, list);
    }

    /**
     * None of the edit helpers here call this, so callers reschedule after saving.
     */
    public static void rescheduleAll(Context c) {
        ReminderScheduler.scheduleAllReminders(c);
    }

    /**
     * Reads back what putReminderInBundle wrote; tag holds the action. Missing numbers read as 0
     * and missing strings as null.
     */
    public static class ReminderBundleData {
        public String tag;
        public long time;
        public int babyEventType;
        public int requestCode;
        public String message;
        public String reminderId;

        public ReminderBundleData(BaseBundle b) {

            tag = b.getString(StringDecoder.decode("", ""));
            time = b.getLong(StringDecoder.decode("", ""), 0L);
            babyEventType = b.getInt(StringDecoder.decode("", ""), 0);
            requestCode = b.getInt(StringDecoder.decode("", ""), 0);
            message = b.getString(StringDecoder.decode("", ""));
            reminderId = b.getString(StringDecoder.decode("", ""));
        }
    }

    /**
     * Reads the putReminderInIntent extras. A missing request code reads as -1, unlike 0 in the
     * bundle version; missing time and event type read as 0. The action stays on the Intent
     * itself.
     */
    public static class ReminderIntentData {

        public long time;
        public int babyEventType;
        public String message;
        public int requestCode;
        public String reminderId;

        public ReminderIntentData(Intent b) {

            time = b.getLongExtra(StringDecoder.decode("", ""), 0L);
            babyEventType = b.getIntExtra(StringDecoder.decode("", ""), 0);
            message = b.getStringExtra(StringDecoder.decode("", ""));
            requestCode = b.getIntExtra(StringDecoder.decode("", ""), -1);
            reminderId = b.getStringExtra(StringDecoder.decode("", ""));
        }
    }


}
