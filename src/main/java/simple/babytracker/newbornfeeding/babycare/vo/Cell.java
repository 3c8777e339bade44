/*
 * A calendar cell holding a day, month and year plus gray, today and selected flags. The millis
 * constructor fills the date in the default time zone.
 */
package simple.babytracker.newbornfeeding.babycare.vo;

import java.util.Calendar;

public class Cell {
    public boolean isGray;
    public boolean isToday;
    public boolean isSelected;
    public int day = 0;
    public int month = 0;
    public int year = 0;

    public Cell() {

    }

    /**
     * Clears only the date; isGray, isToday and isSelected keep their values.
     */
    public void reset() {
        day = 0;
        month = 0;
        year = 0;
    }

    public Cell(long timeInMillis) {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(timeInMillis);
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);

        day = currentCalendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so a date in March gives month 2 and one in January gives
        // 0.
        month = currentCalendar.get(Calendar.MONTH);
        year = currentCalendar.get(Calendar.YEAR);
    }
}
