/*
 * Robolectric tests for the ground rules the screens depend on: the Application's first and second
 * start, DateTimeUtils calendar math and age, time-ago and duration texts, UnitUtils conversions
 * and unit-aware formatting, and LocaleUtils language choice and date patterns. The
 * first-day-of-week, unit and age-notation rules are read from the global SessionState current
 * user, so every test that sets one saves the previous user first and restores it in a finally
 * block. The saved language index is likewise global preference state, and it is reset to -1 (no
 * saved choice) afterwards. Tests are otherwise independent and need no call order.
 */
package simple.babytracker.newbornfeeding.babycare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.babycare.SessionState;
import app.config.AppConfig;
import app.util.CrashReporter;
import app.util.DateTimeUtils;
import app.util.ListenerRegistry;
import app.util.LocaleUtils;
import app.util.UnitUtils;
import core.UserIdStore;
import simple.babytracker.newbornfeeding.babycare.base.BaseApp;
import simple.babytracker.newbornfeeding.babycare.vo.UserVo;

/** The Application's start, and the date, unit and language rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoundationsTest {

    /**
     * The application instance Robolectric built from the manifest, shared by every test so that
     * preferences and resources are the real app's.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a local-time-zone instant for test dates; month is 1-based here and shifted to
     * Calendar's 0-based month, and clear() zeroes seconds and millis so each instant is exact.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    /**
     * Builds a profile carrying only the three settings these rules read: unit (0 metric, 1
     * imperial), age notation (1 weeks) and first day of week (0 Sunday, 1 Monday, 2 Saturday).
     */
    private static UserVo user(int unit, int ageNotation, int firstDayOfWeek) {
        UserVo u = new UserVo();
        u.unit = unit;
        u.ageNotation = ageNotation;
        u.firstDayOfWeek = firstDayOfWeek;
        return u;
    }

    /**
     * Returns a context whose resources report the given locale, standing in for a device set to
     * that language without changing the shared application.
     */
    private Context inLocale(Locale locale) {
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(locale);
        return app.createConfigurationContext(config);
    }

    @Test
    public void appStartsFromManifestAndKeepsItsUserId() {
        assertTrue(app instanceof BaseApp);
        // Kept so the handler installed by the first start can be put back after the second
        // onCreate below installs one again.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashReporter);
        // The preferences file name is the package name.
        assertEquals(app.getPackageName(), AppConfig.prefsName);
        assertEquals(LocaleUtils.getLocaleForIndex(app), LocaleUtils.getCurrentLocale(app));
        // First run: an id is generated and kept. Its digest algorithm name is hidden (""), so
        // MessageDigest fails and the generated id is "" (code as given).
        SharedPreferences prefs = app.getSharedPreferences("bobytracker_sp", 0);
        // The id key exists after the very first start, so the second start below takes the
        // keep-existing branch.
        assertTrue(prefs.contains("fire_base_user_id"));
        assertEquals("", prefs.getString("fire_base_user_id", null));

        // A second start keeps the id it finds and hands it to the core module.
        prefs.edit().putString("fire_base_user_id", "user-1").commit();
        // The finally block restores the first start's handler so later tests see the same global
        // default.
        try {
            ((BaseApp) app).onCreate();
            assertEquals("user-1", prefs.getString("fire_base_user_id", null));
            assertEquals("user-1", UserIdStore.INSTANCE.getUserId());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void calendarDaysAndWeeks() {
        // The month argument is 0-based here: 1 is February and 3 is April.
        assertEquals(29, DateTimeUtils.daysInMonth(2024, 1));
        assertEquals(28, DateTimeUtils.daysInMonth(2023, 1));
        // 1900 is divisible by 100 but not by 400, so it is not leap; 2000 is divisible by 400, so
        // it is.
        assertEquals(28, DateTimeUtils.daysInMonth(1900, 1));
        assertEquals(29, DateTimeUtils.daysInMonth(2000, 1));
        assertEquals(30, DateTimeUtils.daysInMonth(2024, 3));
        // whole days between calendar days, by date, not by 24 h spans; signed by order
        Date lateEvening = new Date(at(2024, 2, 28, 23, 50));
        Date earlyMorning = new Date(at(2024, 3, 1, 0, 10));
        // 2024 is leap, so Feb 28 to Mar 1 spans Feb 29: two date changes, although only 24 h 20
        // min pass.
        assertEquals(2, DateTimeUtils.daysBetween(lateEvening, earlyMorning));
        assertEquals(-2, DateTimeUtils.daysBetween(earlyMorning, lateEvening));
        // Two calendar days apart is not near.
        assertFalse(DateTimeUtils.isNearDate(lateEvening, earlyMorning));
        // A null second date gives false rather than throwing.
        assertFalse(DateTimeUtils.isSameDay(lateEvening, null));

        // the week starts on the user's first day: Sunday (default), Monday (1) or Saturday (2)
        UserVo before = SessionState.getCurrentUser();
        // 2024-05-15 is a Wednesday and 2024-05-19 the following Sunday.
        try {
            Date wednesday = new Date(at(2024, 5, 15, 12, 0));
            Date sunday = new Date(at(2024, 5, 19, 12, 0));
            SessionState.setCurrentUser(null);
            // With no profile the week runs Sunday May 12 to Saturday May 18.
            assertTrue(DateTimeUtils.isSameDay(new Date(at(2024, 5, 12, 0, 0)), DateTimeUtils.getWeekStart(wednesday)));
            assertTrue(DateTimeUtils.isSameDay(new Date(at(2024, 5, 18, 0, 0)), DateTimeUtils.getWeekEnd(wednesday)));
            SessionState.setCurrentUser(user(0, 0, 1));
            // Monday start: Sunday May 19 belongs to the week beginning Monday May 13, which also
            // holds Wednesday May 15.
            assertTrue(DateTimeUtils.isSameDay(new Date(at(2024, 5, 13, 0, 0)), DateTimeUtils.getWeekStart(sunday)));
            assertTrue(DateTimeUtils.isSameWeek(wednesday, sunday));
            SessionState.setCurrentUser(user(0, 0, 2));
            // Saturday start: Wednesday May 15's week begins Saturday May 11 and ends Friday May
            // 17, so Sunday May 19 falls in the next week.
            assertTrue(DateTimeUtils.isSameDay(new Date(at(2024, 5, 11, 0, 0)), DateTimeUtils.getWeekStart(wednesday)));
            assertFalse(DateTimeUtils.isSameWeek(wednesday, sunday));
        } finally {
            // Restores whatever profile earlier code had set, since the current user is shared by
            // all tests.
            SessionState.setCurrentUser(before);
        }
    }

    @Test
    public void babyAgeTexts() {
        UserVo before = SessionState.getCurrentUser();
        try {
            SessionState.setCurrentUser(null); // default notation: years / months / days
            // Arguments are (now, birth): Jan 10 to Mar 10 is 2 months, then Mar 10 to Mar 25 is
            // 15 days; the earlier clock hour on Mar 25 does not take a day off.
            assertEquals("2 " + app.getString(R.string.unit_months) + " 15 " + app.getString(R.string.unit_days),
                    DateTimeUtils.formatTimeSpan(app, at(2024, 3, 25, 9, 0), at(2024, 1, 10, 18, 0)));
            // A count of 1 uses the singular unit strings.
            assertEquals("1 " + app.getString(R.string.unit_month) + " 1 " + app.getString(R.string.unit_day),
                    DateTimeUtils.formatTimeSpan(app, at(2024, 3, 1, 9, 0), at(2024, 1, 31, 9, 0)));
            // Feb 1 2022 to Mar 1 2024 is 2 years 1 month; the zero day count is left out.
            assertEquals("2 " + app.getString(R.string.unit_years) + " 1 " + app.getString(R.string.unit_month),
                    DateTimeUtils.formatTimeSpan(app, at(2024, 3, 1, 9, 0), at(2022, 2, 1, 9, 0)));
            // A birth after now yields the not-born-yet text instead of a span.
            assertEquals(app.getString(R.string.not_born_yet),
                    DateTimeUtils.formatTimeSpan(app, at(2024, 3, 1, 9, 0), at(2024, 3, 3, 9, 0)));
            // Weeks notation: Jan 1 to Jan 16 is 15 calendar days, shown as 2 weeks 1 day.
            SessionState.setCurrentUser(user(0, 1, 0)); // weeks notation
            assertEquals("2 " + app.getString(R.string.unit_weeks) + " 1 " + app.getString(R.string.unit_day),
                    DateTimeUtils.formatTimeSpan(app, at(2024, 1, 16, 8, 0), at(2024, 1, 1, 20, 0)));
        } finally {
            SessionState.setCurrentUser(before);
        }
    }

    @Test
    public void timeAgoAndDurationTexts() {
        // Read once so both expected ages are measured from the same now.
        long now = System.currentTimeMillis();
        String h = app.getString(R.string.unit_hour_short);
        // 90 min 20 s ago shows 1 h 30 min; seconds are dropped, each part ends with a space, and
        // the whole is placed into the ago format string.
        assertEquals(app.getString(R.string.time_ago_format, "1" + h + " 30" + app.getString(R.string.unit_mins) + " "),
                DateTimeUtils.formatTimeAgo(app, new Date(), now - (90 * 60 + 20) * 1000L));
        // 3 d 5 h 1 min ago shows days and hours only; the minute does not appear.
        assertEquals(app.getString(R.string.time_ago_format, "3" + app.getString(R.string.unit_day_short) + " 5" + h + " "),
                DateTimeUtils.formatTimeAgo(app, new Date(), now - (3 * 86400 + 5 * 3600 + 60) * 1000L));
        // a time on a later day has no "ago" text
        long later = now + 2 * 86400000L;
        // An instant two days ahead, compared with a same-day now, produces an empty string.
        assertEquals("", DateTimeUtils.formatTimeAgo(app, new Date(later), later));
        String min = app.getString(R.string.unit_min_short);
        // 2 h 5 min 40 s is written as hours and minutes, with the 40 s dropped.
        assertEquals("2" + h + " 5" + min + " ", DateTimeUtils.formatDurationText(app, (2 * 3600 + 5 * 60 + 40) * 1000L));
    }

    @Test
    public void unitConversions() {
        // 3.5 kg is about 7.716 lb, which rounds to 7.72 at two decimals.
        assertEquals(7.72f, UnitUtils.roundToDecimals(UnitUtils.kgToPound(3.5f), 2), 0f);
        assertEquals(3.5f, UnitUtils.poundToKg(UnitUtils.kgToPound(3.5f)), 1e-5f);
        assertEquals(98.6f, UnitUtils.celsiusToFahrenheit(37f), 1e-4f);
        assertEquals(-40f, UnitUtils.fahrenheitToCelsius(-40f), 1e-4f);
        assertEquals(37f, UnitUtils.fahrenheitToCelsius(UnitUtils.celsiusToFahrenheit(37f)), 1e-4f);
        // One inch is exactly 2.54 cm; the neighbouring checks confirm each conversion pair
        // inverts within float tolerance.
        assertEquals(1f, UnitUtils.cmToInch(2.54f), 1e-5f);
        assertEquals(50f, UnitUtils.inchToCm(UnitUtils.cmToInch(50f)), 1e-4f);
        // a bottle entered in fl oz (picker) is stored in ml and shown back as entered
        assertEquals(4f, UnitUtils.mlToFluidOunce(UnitUtils.fluidOunceToMl2(4f)), 1e-4f);
        // half-up on the decimal text, not on the binary float
        assertEquals(2.35f, UnitUtils.roundToDecimals(2.345f, 2), 0f);
        // 0.05 at one decimal rounds up to 0.1.
        assertEquals(0.1f, UnitUtils.roundToDecimals(0.05f, 1), 0f);
    }

    @Test
    public void unitTextsFollowTheUsersUnit() {
        UserVo before = SessionState.getCurrentUser();
        try {
            SessionState.setCurrentUser(null); // no profile: metric
            // Metric precision differs by kind: weight keeps two decimals (3.456 to 3.46), volume
            // none (120.4 to 120), temperature one (37.04 to 37.0).
            assertEquals("3.46", UnitUtils.formatWeight(app, 3.456f));
            assertEquals("120", UnitUtils.formatVolume(app, 120.4f));
            assertEquals("37.0", UnitUtils.formatTemperature(app, 37.04f));
            assertEquals(app.getString(R.string.kg_unit), UnitUtils.getWeightUnit(app));
            assertEquals(app.getString(R.string.ml_unit), UnitUtils.getVolumeUnit(app));
            SessionState.setCurrentUser(user(1, 0, 0));
            // Imperial converts before formatting: 3.5 kg to 7.72 lb.
            assertEquals("7.72", UnitUtils.formatWeight(app, 3.5f));
            // 120 ml is about 4.06 fl oz, shown with one decimal as 4.1; 50 cm is about 19.69 in,
            // shown as 19.7.
            assertEquals("4.1", UnitUtils.formatVolume(app, 120f));
            assertEquals("98.6", UnitUtils.formatTemperature(app, 37f));
            assertEquals("19.7", UnitUtils.formatLength(app, 50f));
            assertEquals(app.getString(R.string.pound_unit), UnitUtils.getWeightUnit(app));
            assertEquals(app.getString(R.string.fahrenheit_unit), UnitUtils.getTemperatureUnit(app));
            assertEquals(app.getString(R.string.inch_unit), UnitUtils.getLengthUnit(app));
        } finally {
            SessionState.setCurrentUser(before);
        }
    }

    @Test
    public void languageChoice() {
        // no saved choice: from the device language; unsupported languages and zh-HK get English
        assertEquals(0, LocaleUtils.detectLanguageIndex(inLocale(Locale.US)));
        // Each supported language maps to a fixed index: 0 English, 3 German, 7 Brazilian
        // Portuguese, 9 Spanish, 11 simplified and 12 traditional Chinese.
        assertEquals(3, LocaleUtils.detectLanguageIndex(inLocale(Locale.GERMANY)));
        assertEquals(7, LocaleUtils.detectLanguageIndex(inLocale(new Locale("pt", "BR"))));
        assertEquals(11, LocaleUtils.detectLanguageIndex(inLocale(Locale.SIMPLIFIED_CHINESE)));
        assertEquals(12, LocaleUtils.detectLanguageIndex(inLocale(Locale.TAIWAN)));
        // The region decides for Chinese: zh-HK maps to English, not to index 12.
        assertEquals(0, LocaleUtils.detectLanguageIndex(inLocale(new Locale("zh", "HK"))));
        assertEquals(0, LocaleUtils.detectLanguageIndex(inLocale(new Locale("pl", "PL"))));
        try {
            // a saved choice wins, and the wrapped context of every screen uses it
            LocaleUtils.saveLanguageIndex(app, 3);
            // The saved index overrides the device language.
            assertEquals(3, LocaleUtils.getLanguageIndex(inLocale(Locale.US)));
            assertEquals("Deutsch", LocaleUtils.getLanguageName(app));
            // wrapContext applies the saved choice, so a US-locale context reports Germany.
            assertEquals(Locale.GERMANY, LocaleUtils.getCurrentLocale(LocaleUtils.wrapContext(inLocale(Locale.US))));
            // a saved index out of range falls back to the device language
            LocaleUtils.saveLanguageIndex(app, 20);
            // Index 20 is outside the table, so detection from the es-ES device gives Spanish (9).
            assertEquals(9, LocaleUtils.getLanguageIndex(inLocale(new Locale("es", "ES"))));
        } finally {
            // -1 clears the saved choice so other tests start from detection.
            LocaleUtils.saveLanguageIndex(app, -1);
        }
        // date patterns by language; Portuguese differs between Portugal and Brazil
        assertEquals("MMM d", LocaleUtils.getMonthDayFormat(app, Locale.US).toPattern());
        assertEquals("MMM", LocaleUtils.getMonthFormat(app, new Locale("hu")).toPattern());
        // Portugal and Brazil share the language but get different month-day patterns.
        assertEquals("d/MM", LocaleUtils.getMonthDayFormat(app, new Locale("pt", "PT")).toPattern());
        assertEquals("d 'de' MMM", LocaleUtils.getMonthDayFormat(app, new Locale("pt", "BR")).toPattern());
        assertEquals("d. MMM yyyy", LocaleUtils.getFullDateFormat(app, Locale.GERMANY).toPattern());
        // An unknown language falls back to the US-style pattern.
        assertEquals("MMM d, yyyy", LocaleUtils.getFullDateFormat(app, new Locale("xx")).toPattern());
    }

    /** The day log's listener registry removes every kind of listener a key holds, even without a snapshot one. */
    @Test
    public void listenerRegistryRemovesEachKindOfAKey() {
        // An array, because lambdas can only change state through an effectively final reference;
        // each listener records that it was called when the key's listeners were removed.
        boolean[] removed = new boolean[2];
        Object key = new Object();
        ListenerRegistry.getInstance().addQueryListener(key, () -> removed[0] = true);
        ListenerRegistry.getInstance().addDocumentListener(key, () -> removed[1] = true);
        ListenerRegistry.getInstance().removeAllListeners(key);
        assertTrue(removed[0]);
        assertTrue(removed[1]);
    }
}
