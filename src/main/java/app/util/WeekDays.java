/*
 * Builds seven consecutive day items from a starting instant, creating each through a
 * caller-supplied factory so subclasses of DayItem can carry extra fields. Items are kept in order
 * and also indexed by a key from DateTimeUtils.formatDateKey. getItemAt rebuilds that key from a
 * timestamp to look items up.
 */
package app.util;

import android.content.Context;

import simple.babytracker.newbornfeeding.babycare.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeekDays<T extends WeekDays.DayItem> {
    private List<T> items = new ArrayList<>();
    private Map<String, T> itemsByKey = new HashMap<>();

    public interface ItemFactory<M>{
        M create();
    }

    public static class DayItem{
        /**
         * 日期
         */
        public String label;

        /**
         * 未来的日期
         */
        public boolean isFuture;

        /**
         * 该日期是否为今日
         */
        public boolean isToday;

        /**
         * 日期键
         */
        public String key;
    }


    public WeekDays(Context context, boolean todayFormatted, long startDate, ItemFactory<T> factory){
        // Null arguments leave both collections empty rather than throwing.
        if(context == null || factory == null){
            return;
        }

        Date now = new Date();
        long dayStart = DateTimeUtils.dayStartMillisOf(now);

        String todayText = context.getString(R.string.today);

        DateFormat format = DateTimeUtils.getTimeOnlyFormat(context);

        Calendar calendar = DateTimeUtils.newCalendar();
        calendar.setTimeInMillis(startDate);

        for (int i = 0; i < 7; i++) {
            String label = format.format(calendar.getTime());

            long timeDate = DateTimeUtils.dayStartMillisOf(calendar.getTime());
            T item = factory.create();
            item.isToday = DateTimeUtils.isSameDay(now, calendar.getTime());
            // The label becomes the today text only when todayFormatted is set; isToday is set
            // either way.
            if(todayFormatted && item.isToday){
                item.label = todayText;
            }else{
                item.label = label;
            }
            // The test is strictly after today's start, so today is not future but tomorrow is.
            item.isFuture = (timeDate > dayStart);
            item.key = DateTimeUtils.formatDateKey(calendar);

            items.add(item);
            itemsByKey.put(item.key, item);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    public List<T> getItems() {
        return items;
    }

    public Map<String, T> getItemsByKey() {
        return itemsByKey;
    }

    /**
     * Any time within one of the seven days yields that day's key; a day outside them returns
     * null.
     */
    public T getItemAt(long dateTimestamp){
        Calendar calendar = DateTimeUtils.newCalendar();
        calendar.setTimeInMillis(dateTimestamp);
        String dateKey = DateTimeUtils.formatDateKey(calendar);
        T item = getItemsByKey().get(dateKey);
        return item;
    }
}
