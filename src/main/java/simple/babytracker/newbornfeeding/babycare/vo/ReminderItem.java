/*
 * A reminder set for an hour and minute on chosen weekdays, tied to a baby event type.
 * shouldShowInTime checks a given instant against it; equals, clone and toString cover its fields.
 */
package simple.babytracker.newbornfeeding.babycare.vo;

import android.content.Context;
import android.text.TextUtils;

import app.text.StringDecoder;

import java.util.Calendar;

import app.util.DateTimeUtils;

public class ReminderItem {

    public String reminderId;
    public String message;
    /**
     * -1 means unset. Calendar hours run 0–23, so an unset hour or minute never matches in
     * shouldShowInTime.
     */
    public int hour = -1;
    public int minute = -1;
    public int second = 0;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: index 0 is Sunday and index 6 is Saturday.
     */
    public boolean[] repeat = new boolean[7];
    public boolean isSelected;
    public int babyEventType; // 選擇的baby事件

    /**
     * Compares every field except second; the repeat arrays must have equal length and match day
     * by day.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof ReminderItem)) {
            return false;
        }

        ReminderItem that = ((ReminderItem) object);

        if (!TextUtils.equals(that.reminderId, this.reminderId)) {
            return false;
        }

        if (that.hour != this.hour) {
            return false;
        }

        if (that.minute != this.minute) {
            return false;
        }

        if (that.babyEventType != this.babyEventType) {
            return false;
        }

        if (that.isSelected != this.isSelected) {
            return false;
        }

        if (!TextUtils.equals(that.message, this.message)) {
            return false;
        }

        if (that.repeat.length != this.repeat.length) {
            return false;
        }

        for (int i = 0; i < this.repeat.length; i++) {
            if (this.repeat[i] != that.repeat[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches on weekday, hour and minute only, ignoring seconds. For example, an alert on a
     * Monday at 08:30 gives DAY_OF_WEEK 2, so index 1, and it shows if hour is 8, minute is 30 and
     * repeat[1] is true. A repeat array shorter than the weekday index throws, and the catch
     * returns false.
     */
    public boolean shouldShowInTime(Context context, long alertTime) {
        try {
            Calendar currentTime = DateTimeUtils.newCalendar();
            currentTime.setTimeInMillis(alertTime);
            int currentDay = currentTime.get(Calendar.DAY_OF_WEEK) - 1;
            int hour24 = currentTime.get(Calendar.HOUR_OF_DAY);
            int minute = currentTime.get(Calendar.MINUTE);

            boolean shouldShow = this.hour == hour24 && this.minute == minute && this.repeat[currentDay];
            return shouldShow;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String toString() {
        // Counts the selected weekdays; the summary shows that count rather than which days.
        int j = 0;
        for (boolean b : repeat) {
            if (b) {
                j++;
            }
        }

        String s = StringDecoder.decode("", "") + hour +
                StringDecoder.decode("", "") + minute +
                StringDecoder.decode("", "") + isSelected +
                StringDecoder.decode("", "") + babyEventType +
                StringDecoder.decode("", "") + j;
        return s;
    }

    /**
     * The repeat array is cloned, so changing days on the copy leaves the original alone. second
     * is not copied and stays 0.
     */
    @Override
    public ReminderItem clone() {
        ReminderItem reminderItem = new ReminderItem();
        reminderItem.hour = this.hour;
        reminderItem.minute = this.minute;
        reminderItem.babyEventType = this.babyEventType;
        reminderItem.reminderId = this.reminderId;
        reminderItem.isSelected = this.isSelected;
        reminderItem.message = this.message;
        reminderItem.repeat = this.repeat.clone();
        return reminderItem;
    }
}
