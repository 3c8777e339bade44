/*
 * Date and time helpers: day and week boundaries, same-day, week, month and year tests, and the
 * text for durations, ages and elapsed times built from localized unit strings. The week-aware
 * methods get their calendars from newCalendar, which reads the current user from SessionState
 * through getFirstDayOfWeekSetting, so their results depend on that user's setting. The formatters
 * build SimpleDateFormat objects from StringDecoder patterns, in the locale of the context's
 * resources or one chosen by LocaleUtils.
 */
package app.util;

import java.time.LocalDate;
import java.time.Period;

import android.content.Context;
import android.text.format.DateFormat;

import app.text.StringDecoder;

import app.babycare.SessionState;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import simple.babytracker.newbornfeeding.babycare.vo.UserVo;
import simple.babytracker.newbornfeeding.babycare.R;

public class DateTimeUtils {
   public static int daysBetween(Date d1, Date d2) {
      // Both instants are first cut to local midnight, so only the calendar days count: Mon 23:00
      // to Tue 01:00 gives 1, and Tue to Mon gives -1.
      long m1 = dayStartMillis(d1.getTime());
      long m2 = dayStartMillis(d2.getTime());
      // Rounding rather than truncating keeps a 23- or 25-hour daylight-saving day counted as one
      // day.
      double dd = Math.round((double)(m2 - m1) * 1.0D / 8.64E7D);
      return (int)dd;
   }

   public static String formatDuration(long durationSeconds) {
      return formatDurationOptions(durationSeconds, false);
   }

   public static String formatDurationOptions(long durationSeconds, boolean appendSeconds) {
      // With appendSeconds false and under an hour, two values are passed (minutes, seconds), e.g.
      // 125 s gives 2 and 5; otherwise three (hours, minutes, seconds), e.g. 3725 s gives 1, 2 and
      // 5. appendSeconds true forces the three-value form even under an hour.
      return !appendSeconds && isLessThanOneHour(durationSeconds * 1000L) ? String.format(Locale.getDefault(), StringDecoder.decode("", ""), new Object[]{durationSeconds / 60L, durationSeconds % 60L}) : String.format(Locale.getDefault(), StringDecoder.decode("", ""), new Object[]{durationSeconds / 3600L, durationSeconds % 3600L / 60L, durationSeconds % 60L});
   }

   public static Calendar newCalendar() {
      Calendar cal = Calendar.getInstance();
      cal.setFirstDayOfWeek(getFirstDayOfWeekSetting());
      // Seven minimal days makes week 1 the first full week of the year; the days before it belong
      // to the last week of the year before, which affects WEEK_OF_YEAR in isSameWeek.
      cal.setMinimalDaysInFirstWeek(7);
      return cal;
   }

   public static int daysInMonth(int year, int month) {
      // month is zero-based like Calendar.MONTH (1 is February); a value outside 0..11 throws
      // ArrayIndexOutOfBoundsException.
      int[] ml = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
      // February gets one extra day in leap years
      if (month == 1) {
         // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
         if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            return ml[month] + 1;
         }
      }

      return ml[month];
   }

   public static long dayStartMillis(long timestamp) {
      // The first day of the week does not matter for cutting to midnight, so a plain Calendar is
      // used here.
      return truncateToDay(Calendar.getInstance(), timestamp);
   }

   public static long dayEndMillis(Date date) {
      // Gives the last millisecond of the day, 23:59:59.999.
      return getDayBoundaryMillis(date, Boolean.valueOf(false));
   }

   public static long nextMidnightMillis(Date timestamp) {
      Calendar calendar = newCalendar();
      calendar.setTime(timestamp);
      // Hour 24 is accepted by the lenient Calendar and rolls over, so 10:30 on one day gives
      // 00:00:00.000 of the next.
      calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 24, 0, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      return calendar.getTime().getTime();
   }

   public static int minutesOfDay(long timestamp) {
      Calendar calendar = newCalendar();
      calendar.setTimeInMillis(timestamp);
      // 14:35 gives 14 * 60 + 35 = 875.
      return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
   }

   public static Date combineDateAndTime(Date date, Date time) {
      Calendar c = newCalendar();
      c.setTime(date);
      Calendar time_c = newCalendar();
      time_c.setTime(time);
      // Only hour, minute and second are copied; the milliseconds of date are kept.
      c.set(Calendar.HOUR_OF_DAY, time_c.get(Calendar.HOUR_OF_DAY));
      c.set(Calendar.MINUTE, time_c.get(Calendar.MINUTE));
      c.set(Calendar.SECOND, time_c.get(Calendar.SECOND));
      return c.getTime();
   }

   public static long dayStartMillisOf(Date date) {
      return getDayBoundaryMillis(date, Boolean.valueOf(true));
   }

   public static int getFirstDayOfWeekSetting() {
      int firstWeekDaySetting = getUserFirstDayOfWeek();
      // Maps the user's setting to Calendar constants: 1 gives MONDAY (2), 2 gives SATURDAY (7),
      // and any other value, including 0, gives SUNDAY (1).
      return firstWeekDaySetting != 1 ? (firstWeekDaySetting != 2 ? 1 : 7) : 2;
   }

   public static int getUserFirstDayOfWeek() {
      UserVo currentUser = SessionState.getCurrentUser();
      // No current user gives 0 (Sunday); a negative setting is clamped to 0.
      return currentUser != null ? Math.max(currentUser.firstDayOfWeek, 0) : 0;
   }

   public static String[] getWeekdayNames(Context context) {
      int firstDay = getUserFirstDayOfWeek();
      String[] weekdayNames = context.getResources().getStringArray(R.array.week_day_names);
      // The seven names are rotated in place: left by one for setting 1 and right by one for
      // setting 2, following the same setting values as getFirstDayOfWeekSetting; the array needs
      // at least seven entries.
      if (firstDay == 1) {
         String firstDayName = weekdayNames[0];
         System.arraycopy(weekdayNames, 1, weekdayNames, 0, 6);
         weekdayNames[6] = firstDayName;
      } else if (firstDay == 2) {
         String lastDayName = weekdayNames[6];
         System.arraycopy(weekdayNames, 0, weekdayNames, 1, 6);
         weekdayNames[0] = lastDayName;
      }

      return weekdayNames;
   }

   public static long truncateToDay(Calendar cal, Long timeInMillis) {
      // A null time means now; the passed calendar is changed, and its time zone decides where
      // midnight falls.
      if (timeInMillis == null) {
         cal.setTimeInMillis(System.currentTimeMillis());
      } else {
         cal.setTimeInMillis(timeInMillis.longValue());
      }

      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      return cal.getTimeInMillis();
   }

   public static boolean is24HourFormat(Context mContext) {
      boolean is24H = false;

      // Any exception from the platform call is taken as the 12-hour clock.
      try {
         is24H = DateFormat.is24HourFormat(mContext);
         return is24H;
      } catch (Exception e) {
         return is24H;
      }
   }

   public static boolean isSameDay(Date d1, Date d2) {
      // Either date null gives false; otherwise the year and the day of the year must both match.
      if (d1 != null && d2 != null) {
         Calendar cal1 = newCalendar();
         cal1.setTime(d1);
         Calendar cal2 = newCalendar();
         cal2.setTime(d2);
         return cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR) ? false : cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
      } else {
         return false;
      }
   }

   public static boolean isSameMonth(Date d1, Date d2) {
      // Unlike isSameDay there is no null guard, so both dates must be given.
      Calendar cal1 = newCalendar();
      cal1.setTime(d1);
      Calendar cal2 = newCalendar();
      cal2.setTime(d2);
      return cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR) ? false : cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
   }

   public static boolean isSameWeek(Date d1, Date d2) {
      Calendar cal1 = newCalendar();
      // Both dates are first moved to the midnight that starts their week, so two days of one week
      // end up on the same date and so share YEAR and WEEK_OF_YEAR.
      cal1.setTime(getWeekStartMidnight(d1));
      Calendar cal2 = newCalendar();
      cal2.setTime(getWeekStartMidnight(d2));
      return cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR) ? false : cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR);
   }

   public static boolean isSameYear(Date d1, Date d2) {
      if (d1 != null && d2 != null) {
         Calendar cal1 = newCalendar();
         cal1.setTime(d1);
         Calendar cal2 = newCalendar();
         cal2.setTime(d2);
         return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
      } else {
         return false;
      }
   }

   public static boolean isLessThanOneHour(long timeInMillis) {
      // 3,599,999 ms is 3599 s and gives true; 3,600,000 ms gives false.
      return timeInMillis / 1000L < 3600L;
   }

   public static long truncateToMinute(long timeInMillis) {
      // Drops seconds and milliseconds: 125,999 ms gives 120,000.
      return timeInMillis / 60000L * 60000L;
   }

   public static long normalizeTime(long timeInMillis) {
      // Rounds to whole seconds with AppUtils.roundToLong on the value in seconds, then scales
      // back to milliseconds.
      return AppUtils.roundToLong(timeInMillis / 1000.0) * 1000L;
   }

   public static long getDayBoundaryMillis(Date date, Boolean isBeginning) {
      Calendar calendar = newCalendar();
      calendar.setTime(date);
      // true gives 00:00:00.000 of the day, false gives 23:59:59.999.
      if (isBeginning.booleanValue()) {
         calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
         calendar.set(Calendar.MILLISECOND, 0);
      } else {
         calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
         calendar.set(Calendar.MILLISECOND, 999);
      }

      return calendar.getTime().getTime();
   }

   public static String formatElapsed(long startTimeMillis, long endTimeMillis, boolean showMinutes) {
      long elapsed = (endTimeMillis - startTimeMillis) / 1000L;
      // With showMinutes false, under a minute shows seconds only, and under an hour shows minutes
      // and seconds.
      if (!showMinutes && elapsed < 60L) {
         return elapsed + StringDecoder.decode("", "");
      } else if (!showMinutes && elapsed < 3600L) {
         return elapsed / 60L + StringDecoder.decode("", "") + elapsed % 60L + StringDecoder.decode("", "");
      } else {
         // From an hour on, or whenever showMinutes is true, whole minutes are counted between the
         // minute-cut times, so 10:00:30 to 11:15:10 gives 10:00 to 11:15, that is 75 min, shown
         // as 1 and 15.
         long st = truncateToMinute(startTimeMillis);
         long mins = (truncateToMinute(endTimeMillis) - st) / 1000L / 60L;
         return mins / 60L + StringDecoder.decode("", "") + mins % 60L + StringDecoder.decode("", "");
      }
   }

   public static String formatDateTime(Context context, Date timestamp) {
      // Today shows the time only, this year adds month and day, and older dates add the full
      // date.
      if (isSameDay(timestamp, new Date())) {
         return getTimeFormat(context).format(timestamp);
      } else if (isSameYear(timestamp, new Date())) {
         return LocaleUtils.getMonthDayFormat(context, LocaleUtils.getCurrentLocale(context)).format(timestamp) + " " + getTimeFormat(context).format(timestamp);
      } else {
         return LocaleUtils.getFullDateFormat(context, LocaleUtils.getCurrentLocale(context)).format(timestamp) + " " + getTimeFormat(context).format(timestamp);
      }
   }

   public static String formatHourMinute(int hour, int minute) {
      // Hours and minutes from 0 to 9 get a prefix string; 10 and above are shown as they are.
      return (hour > 9 ? "" + hour : StringDecoder.decode("", "") + hour) + StringDecoder.decode("", "") + (minute > 9 ? "" + minute : StringDecoder.decode("", "") + minute);
   }

   public static String[] getDayHourLabels(Context context) {
      String[] labels = new String[2];
      try {
         SimpleDateFormat fmt = new SimpleDateFormat(StringDecoder.decode("", ""), LocaleUtils.getLocaleForIndex(context));
         // The hour is set on today's date while the other fields keep their current values; the
         // two labels are for 06 and 20 o'clock.
         Calendar cal = Calendar.getInstance();
         cal.setTime(new Date());
         cal.set(Calendar.HOUR_OF_DAY, 6);
         labels[0] = fmt.format(cal.getTime());
         cal.set(Calendar.HOUR_OF_DAY, 20);
         labels[1] = fmt.format(cal.getTime());
      } catch (Exception e) {
         // Any failure, such as a pattern the locale cannot format, gives the fallback labels.
         labels[0] = StringDecoder.decode("", "");
         labels[1] = StringDecoder.decode("", "");
      }
      return labels;
   }

   public static String formatTimeSpanSince(Context context, long since) {
      // Age from since up to now.
      return formatTimeSpan(context, System.currentTimeMillis(), since);
   }

   public static String formatTimeSpan(Context context, long after, long since) {
      // since later than after on another day gives the not-born text; on the same day the code
      // goes on and the counts come out as zero.
      if (!isSameDay(new Date(since), new Date(after)) && since > after) {
         return context.getString(R.string.not_born_yet);
      } else {
         Calendar afterCal = newCalendar();
         afterCal.setTimeInMillis(after);
         Calendar sinceCal = newCalendar();
         sinceCal.setTimeInMillis(since);
         if (SessionState.isAgeNotationDefault(context)) {
            // The default notation compares calendar dates only, so times of day are dropped
            // before Period.between.
            LocalDate afterLocalDate = LocalDate.of(afterCal.get(Calendar.YEAR), afterCal.get(Calendar.MONTH) + 1, afterCal.get(Calendar.DAY_OF_MONTH));
            LocalDate sinceLocalDate = LocalDate.of(sinceCal.get(Calendar.YEAR), sinceCal.get(Calendar.MONTH) + 1, sinceCal.get(Calendar.DAY_OF_MONTH));
            Period period = Period.between(sinceLocalDate, afterLocalDate);
            // Under one year shows months and days, otherwise years and months, so 1 year 3 months
            // 10 days shows as 1 year 3 months; each unit is singular only when its count is
            // exactly 1.
            return period.getYears() <= 0 ? period.getMonths() + " " + context.getString(period.getMonths() == 1 ? R.string.unit_month : R.string.unit_months) + " " + period.getDays() + " " + context.getString(period.getDays() == 1 ? R.string.unit_day : R.string.unit_days) : period.getYears() + " " + context.getString(period.getYears() == 1 ? R.string.unit_year : R.string.unit_years) + " " + period.getMonths() + " " + context.getString(period.getMonths() == 1 ? R.string.unit_month : R.string.unit_months);
         } else {
            // Absolute day difference, so argument order does not matter: 17 days gives 2 weeks
            // and 3 days.
            int since_diff_days = daysBetweenAbsolute(afterCal.getTime(), sinceCal.getTime());
            return since_diff_days / 7 + " " + context.getString(since_diff_days / 7 == 1 ? R.string.unit_week : R.string.unit_weeks) + " " + since_diff_days % 7 + " " + context.getString(since_diff_days % 7 == 1 ? R.string.unit_day : R.string.unit_days);
         }
      }
   }

   public static int daysBetweenAbsolute(Date d1, Date d2) {
      return Math.abs(daysBetween(d1, d2));
   }

   public static Date getWeekEnd(Date selectedDay) {
      Calendar cal = newCalendar();
      // The week start keeps the time of day of selectedDay, so the end has that same time six
      // days later.
      cal.setTime(getWeekStart(selectedDay));
      cal.add(Calendar.DAY_OF_YEAR, 6);
      return cal.getTime();
   }

   public static Date getWeekStart(Date selectedDay) {
      Calendar cal = newCalendar();
      cal.setTime(selectedDay);
      int firstDay = getFirstDayOfWeekSetting();
      // DAY_OF_WEEK runs from Sunday (1) to Saturday (7).
      int currentDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
      int daysToSubtract;
      if (firstDay == 2) {
         // Monday start: Sunday goes back 6 days, other days go back day - 2, so Wednesday (4)
         // goes back 2.
         daysToSubtract = currentDayOfWeek == 1 ? 6 : currentDayOfWeek - 2;
      } else if (firstDay == 1) {
         daysToSubtract = currentDayOfWeek - 1;
      } else {
         if (firstDay != 7) {
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
            return cal.getTime();
         }

         // Saturday start: Saturday stays, other days go back by their number, so Sunday (1) goes
         // back 1 and Friday (6) goes back 6.
         daysToSubtract = currentDayOfWeek == 7 ? 0 : currentDayOfWeek;
      }

      cal.add(Calendar.DAY_OF_MONTH, -daysToSubtract);
      long millis = cal.getTimeInMillis();
      return new Date(millis);
   }

   public static Date getWeekStartMidnight(Date selectedDay) {
      Calendar cal = newCalendar();
      cal.setTime(selectedDay);
      // Zeroing the time first makes the result the midnight that starts the week; the day
      // counting below is the same as in getWeekStart.
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      int firstDay = getFirstDayOfWeekSetting();
      int currentDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
      int daysToSubtract;
      if (firstDay == 2) {
         daysToSubtract = currentDayOfWeek == 1 ? 6 : currentDayOfWeek - 2;
      } else if (firstDay == 1) {
         daysToSubtract = currentDayOfWeek - 1;
      } else {
         if (firstDay != 7) {
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
            return cal.getTime();
         }

         daysToSubtract = currentDayOfWeek == 7 ? 0 : currentDayOfWeek;
      }

      cal.add(Calendar.DAY_OF_MONTH, -daysToSubtract);
      long millis = cal.getTimeInMillis();
      return new Date(millis);
   }

   public static long elapsedMillisRounded(long start, long end, boolean showSeconds) {
      long elapsed = (end - start) / 1000L;
      long unroundedSeconds;
      // Numeric twin of formatElapsed in milliseconds: under a minute and under an hour both give
      // the whole seconds elapsed.
      if (!showSeconds && elapsed < 60L) {
         unroundedSeconds = elapsed * 1000L;
      } else if (!showSeconds && elapsed < 3600L) {
         unroundedSeconds = elapsed / 60L * 60L + elapsed % 60L;
         unroundedSeconds *= 1000L;
      } else {
         // From an hour on, the minute-cut difference is used and seconds are dropped: 10:00:30 to
         // 11:15:10 gives 75 min, that is 4,500,000 ms.
         long st = truncateToMinute(start);
         long mins = (truncateToMinute(end) - st) / 1000L / 60L;
         unroundedSeconds = mins / 60L * 3600L + mins % 60L * 60L;
         unroundedSeconds *= 1000L;
      }

      return unroundedSeconds;
   }

   public static SimpleDateFormat getTimeOnlyFormat(Context context) {
      Locale currentLocale = context.getResources().getConfiguration().locale;
      return new SimpleDateFormat(StringDecoder.decode("", ""), currentLocale);
   }

   public static SimpleDateFormat getTimeFormat(Context context) {
      // Chooses between two patterns by the device's 24-hour setting; getDateOnlyFormat and
      // getMonthDayFormat below choose the same way.
      return is24HourFormat(context) ? new SimpleDateFormat(StringDecoder.decode("", ""), context.getResources().getConfiguration().locale) : new SimpleDateFormat(StringDecoder.decode("", ""), context.getResources().getConfiguration().locale);
   }

   public static SimpleDateFormat getDateOnlyFormat(Context context) {
      return is24HourFormat(context) ? new SimpleDateFormat(StringDecoder.decode("", ""), context.getResources().getConfiguration().locale) : new SimpleDateFormat(StringDecoder.decode("", ""), context.getResources().getConfiguration().locale);
   }

   public static SimpleDateFormat getMonthDayFormat(Context context) {
      return is24HourFormat(context) ? new SimpleDateFormat(StringDecoder.decode("", ""), context.getResources().getConfiguration().locale) : new SimpleDateFormat(StringDecoder.decode("", ""), context.getResources().getConfiguration().locale);
   }

   public static String formatDurationText(Context context, long durationMillis) {
      String result = "";

      try {
         // A zero duration gives a fixed text with both hour and minute labels.
         if (durationMillis == 0L) {
            result = result + StringDecoder.decode("", "") + context.getString(R.string.unit_hour_short) + StringDecoder.decode("", "") + context.getString(R.string.unit_min_short) + " ";
            return result;
         } else {
            long durationSeconds = durationMillis / 1000L;
            long hours;
            if (durationSeconds < 60L) {
               result = result + StringDecoder.decode("", "") + context.getString(R.string.unit_min_short) + " ";
            } else if (durationSeconds < 3600L) {
               hours = durationSeconds / 60L;
               // Under an hour, the count of minutes, held in hours, goes after the hour label:
               // 125,000 ms is 125 s and puts 2 before the minute label.
               result = result + StringDecoder.decode("", "") + context.getString(R.string.unit_hour_short) + " " + hours + context.getString(R.string.unit_min_short) + " ";
            } else {
               hours = durationSeconds / 3600L;
               // 5,400,000 ms is 5400 s, which gives 1 hour and (5400 - 3600) / 60 = 30 min.
               long mins = (durationSeconds - 3600L * hours) / 60L;
               result = result + hours + context.getString(R.string.unit_hour_short) + " " + mins + context.getString(R.string.unit_min_short) + " ";
            }

            return result;
         }
      } catch (Exception e) {
         // Any exception, such as a missing resource, gives an empty string.
         e.printStackTrace();
         return "";
      }
   }

   public static SimpleDateFormat getMonthFormat(Context context) {
      // Each of these four returns the LocaleUtils format named in its call, whatever the method's
      // own name, in the locale of the resources' configuration.
      return LocaleUtils.getMonthFormat(context, context.getResources().getConfiguration().locale);
   }

   public static SimpleDateFormat getWeekdayFormat(Context context) {
      return LocaleUtils.getMonthDayFormat(context, context.getResources().getConfiguration().locale);
   }

   public static SimpleDateFormat getYearFormat(Context context) {
      return LocaleUtils.getMonthYearFormat(context, context.getResources().getConfiguration().locale);
   }

   public static SimpleDateFormat getDayMonthFormat(Context context) {
      return LocaleUtils.getFullDateFormat(context, context.getResources().getConfiguration().locale);
   }

   public static String formatTimeAgo(Context context, Date date, long timestamp) {
      try {
         long current_time = System.currentTimeMillis();
         long diffInMillis = current_time - timestamp;
         // A time in the future gives an empty string only when date is not today; a future time
         // today is counted by its absolute distance.
         if (!isSameDay(new Date(), date) && diffInMillis < 0L) {
            return "";
         }

         // Months count as 30 days and years as 365, so 100,000 s falls in the days range and
         // gives 1 d and (100,000 - 86,400) / 3600 = 3 h.
         long diffInSeconds = Math.abs(diffInMillis) / 1000L;
         String timeString;
         if (diffInSeconds < 60L) {
            timeString = StringDecoder.decode("", "") + context.getString(R.string.unit_min) + " ";
         } else if (diffInSeconds < 3600L) {
            timeString = diffInSeconds / 60L + context.getString(R.string.unit_mins) + " ";
         } else if (diffInSeconds < 86400L) {
            long hours = diffInSeconds / 3600L;
            long minutes = (diffInSeconds - 3600L * hours) / 60L;
            timeString = hours + context.getString(R.string.unit_hour_short) + " " + minutes + context.getString(R.string.unit_mins) + " ";
         } else if (diffInSeconds < 604800L) {
            long days = diffInSeconds / 86400L;
            long hours = (diffInSeconds - 86400L * days) / 3600L;
            timeString = days + context.getString(R.string.unit_day_short) + " " + hours + context.getString(R.string.unit_hour_short) + " ";
         } else if (diffInSeconds < 2592000L) {
            long weeks = diffInSeconds / 604800L;
            long days = (diffInSeconds - 604800L * weeks) / 86400L;
            timeString = weeks + context.getString(R.string.unit_week_short) + " " + days + context.getString(R.string.unit_day_short) + " ";
         } else if (diffInSeconds < 31536000L) {
            long months = diffInSeconds / 2592000L;
            long days = (diffInSeconds - 2592000L * months) / 86400L;
            timeString = months + context.getString(R.string.unit_month_short) + " " + days + context.getString(R.string.unit_day_short) + " ";
         } else if (diffInSeconds < 34128000L) {
            long days = (diffInSeconds - 31536000L) / 86400L;
            timeString = StringDecoder.decode("", "") + context.getString(R.string.unit_year_short) + " " + days + context.getString(R.string.unit_day_short) + " ";
         } else {
            long years = diffInSeconds / 31536000L;
            long months = (diffInSeconds - 31536000L * years) / 2592000L;
            timeString = years + context.getString(R.string.unit_year_short) + " " + months + context.getString(R.string.unit_month_short) + " ";
         }

         // The unit text is put into the time_ago_format string.
         return context.getString(R.string.time_ago_format, timeString);
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }

   public static String formatDateKey(Calendar calendar) {
      // MONTH is zero-based, hence + 1; month and day are not padded.
      return calendar.get(Calendar.YEAR) + StringDecoder.decode("", "") + (calendar.get(Calendar.MONTH) + 1) + StringDecoder.decode("", "") + calendar.get(Calendar.DAY_OF_MONTH);
   }

   public static boolean isOnOrAfterDay(Date date, Date day) {
      // Compares day starts, so the times of day are ignored.
      return dayStartMillisOf(date) >= dayStartMillisOf(day);
   }

   public static boolean isNearDate(Date d1, Date d2) {
      // True when the two calendar days are at most one apart, whatever the times, e.g. yesterday
      // 23:59 and today; two days apart gives false.
      return daysBetweenAbsolute(d1, d2) <= 1;
   }
}
