/*
 * Chooses the app's display language and builds matching contexts and date formats. A language
 * index, read from preferences and cached in a static field, selects a position in languageCodes
 * and getLanguageNames. When that index is missing or out of range, getLanguageIndex derives one
 * from the current locale, and getLocaleForIndex falls back to the system locale. wrapContext
 * applies the chosen locale, and optionally a fixed font scale, to a context's configuration. The
 * four format methods each pick a SimpleDateFormat pattern from a locale's language code.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import app.prefs.BobyTrackerPrefs;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocaleUtils {

    /**
     * The position in this array is the language index used throughout. getLanguageNames,
     * detectLanguageIndex and getLocaleForIndex all depend on the same order, so a new language
     * must go at the same position in each.
     */
    public static final String[] languageCodes = new String[]{"en", "nl", "fr", "de", "it", "ja", "ko", "pt", "ru", "es", "sv", "zh-rCN", "zh-rTW"};
    /**
     * -2 means preferences have not been read yet. -1 is the default read back when no choice was
     * saved.
     */
    private static int languageIndex = -2;
    /**
     * Held weakly, so this cache alone does not keep a Locale alive.
     */
    private static WeakReference<Locale> cachedLocale;

    /**
     * Returns a context whose configuration carries the chosen locale. A null context is returned
     * as is.
     */
    public static Context wrapContext(Context context) {
        if (context == null) {
            return context;
        }
        // If the stored index is outside 0..12, this is the system locale.
        Locale locale = getLocaleForIndex(context);
        resolveCachedLocale(locale);
        Configuration configuration = context.getResources().getConfiguration();
        int sdkInt = Build.VERSION.SDK_INT;
        configuration.setLocale(locale);
        // Unless the preference says to follow the device font size (default true), the text scale
        // is forced to 1.0.
        if (!BobyTrackerPrefs.getBoolean(
                context,
                "font_size_is_follow_your_device_setting",
                true)) {
            configuration.fontScale = 1.0f;
        }
        // Below API 26 the resources are updated directly and the same context is returned. From
        // 26 on, a new context is built from the configuration, and the original is returned if
        // that throws.
        if (sdkInt < 26) {
            try {
                context.getResources().updateConfiguration(configuration, null);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            return context;
        }
        try {
            return context.createConfigurationContext(configuration);
        } catch (Exception e) {
            e.printStackTrace();
            return context;
        }
    }

    /**
     * Returns the stored index when it lies in 0..12; otherwise it returns the index matching the
     * current locale. For example, the default -1 with a French configuration gives 2.
     */
    public static int getLanguageIndex(Context context) {
        int index = loadLanguageIndex(context);
        if (index < 0 || index >= languageCodes.length) {
            return detectLanguageIndex(context);
        }
        return index;
    }

    /**
     * Returns the native name at the same index. The guard falls back to English, names[0], for an
     * index outside the array.
     */
    public static String getLanguageName(Context context) {
        int index = getLanguageIndex(context);
        String[] names = getLanguageNames();
        if (index >= 0 && index < names.length) {
            return names[index];
        }
        return names[0];
    }

    /**
     * Returns the first locale of the context's configuration. Any exception, such as one from a
     * null context, falls back to the JVM default locale.
     */
    public static Locale getCurrentLocale(Context context) {
        try {
            return context.getResources().getConfiguration().getLocales().get(0);
        } catch (Exception e) {
            return Locale.getDefault();
        }
    }

    /**
     * Maps the current locale's language code to its position in languageCodes. Chinese also needs
     * the country: zh_CN gives 11 and zh_TW gives 12. Chinese with any other country, and every
     * unlisted language, gives 0 (English).
     */
    public static int detectLanguageIndex(Context context) {
        Locale locale = getCurrentLocale(context);
        String countryCode = locale.getCountry().toLowerCase();
        String languageCode = locale.getLanguage().toLowerCase();
        if ("en".equals(languageCode)) {
            return 0;
        }
        if ("nl".equals(languageCode)) {
            return 1;
        }
        if ("fr".equals(languageCode)) {
            return 2;
        }
        if ("de".equals(languageCode)) {
            return 3;
        }
        if ("it".equals(languageCode)) {
            return 4;
        }
        if ("ja".equals(languageCode)) {
            return 5;
        }
        if ("ko".equals(languageCode)) {
            return 6;
        }
        if ("pt".equals(languageCode)) {
            return 7;
        }
        if ("ru".equals(languageCode)) {
            return 8;
        }
        if ("es".equals(languageCode)) {
            return 9;
        }
        if ("sv".equals(languageCode)) {
            return 10;
        }
        if ("zh".equals(languageCode)) {
            if (countryCode.equals("cn")) {
                return 11;
            }
            if (countryCode.equals("tw")) {
                return 12;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Reads the preference only while the cache holds -2. After that the cached value is returned
     * without rereading. If the read throws, -2 is left in place, and getLanguageIndex treats it
     * like any out-of-range index. The key must match the one in saveLanguageIndex.
     */
    public static int loadLanguageIndex(Context context) {
        try {
            if (languageIndex == -2) {
                languageIndex = BobyTrackerPrefs.getInt(context, "langage_index", -1);
            }
        } catch (Exception e) {
        }
        return languageIndex;
    }

    /**
     * Each name is written in its own language, in the same order as languageCodes. A new array is
     * built on every call.
     */
    public static String[] getLanguageNames() {
        return new String[]{"English", "Nederlands", "Français", "Deutsch", "Italiano", "日本語", "한국어", "Português", "Русский", "Español", "Svenska", "简体中文", "繁體中文"};
    }

    /**
     * Builds a month-only pattern from the language code. Most languages use the abbreviated month
     * name, MMM. Korean, Japanese and Chinese use the numeric month followed by their month
     * character. Polish and Bulgarian use two-digit MM, Slovak uses M, and Czech uses M with a
     * dot.
     */
    public static SimpleDateFormat getMonthFormat(Context context, Locale locale) {
        String language = locale.getLanguage();
        String formatPattern;
        if (language.equals("en")) {
            formatPattern = "MMM";
        } else if (language.equals("fr")) {
            formatPattern = "MMM";
        } else if (language.equals("it")) {
            formatPattern = "MMM";
        } else if (language.equals("de")) {
            formatPattern = "MMM";
        } else if (language.equals("es")) {
            formatPattern = "MMM";
        } else if (language.equals("ko")) {
            formatPattern = "M월";
        } else if (language.equals("ja")) {
            formatPattern = "M月";
        } else if (language.equals("th")) {
            formatPattern = "MMM";
        } else if (language.equals("zh")) {
            formatPattern = "M月";
        } else if (language.equals("ar")) {
            formatPattern = "MMM";
        } else if (language.equals("ru")) {
            formatPattern = "MMM";
        } else if (language.equals("in")) {
            formatPattern = "MMM";
        } else if (language.equals("tr")) {
            formatPattern = "MMM";
        } else if (language.equals("pt")) {
            // Portuguese is split by country: PT gets a two-digit month and other countries get
            // the abbreviated name. Concatenating with an empty string turns a null country into
            // text instead of throwing.
            formatPattern = ("" + locale.getCountry()).equals("PT") ? "MM" : "MMM";
        } else if (language.equals("el")) {
            formatPattern = "MMM";
        } else if (language.equals("sr")) {
            formatPattern = "MMM";
        } else if (language.equals("bg")) {
            formatPattern = "MM";
        } else if (language.equals("uk")) {
            formatPattern = "MMM";
        } else if (language.equals("fa")) {
            formatPattern = "MMM";
        } else if (language.equals("nl")) {
            formatPattern = "MMM";
        } else if (language.equals("pl")) {
            formatPattern = "MM";
        } else if (language.equals("sk")) {
            formatPattern = "M";
        } else if (language.equals("da")) {
            formatPattern = "MMM";
        } else if (language.equals("hu")) {
            formatPattern = "MMM";
        } else if (language.equals("ro")) {
            formatPattern = "MMM";
        } else if (language.equals("my")) {
            formatPattern = "MMM";
        } else if (language.equals("sq")) {
            formatPattern = "MMM";
        } else if (language.equals("vi")) {
            formatPattern = "MMM";
        } else if (language.equals("mk")) {
            formatPattern = "MMM";
        } else if (language.equals("hr")) {
            formatPattern = "MMM";
        } else if (language.equals("hi")) {
            formatPattern = "MMM";
        } else if (language.equals("iw")) {
            formatPattern = "MMM";
        } else if (language.equals("ur")) {
            formatPattern = "MMM";
        } else if (language.equals("sv")) {
            formatPattern = "MMM";
        } else if (language.equals("cs")) {
            formatPattern = "M.";
        } else if (language.equals("nb")) {
            formatPattern = "MMM";
        } else {
            // Both branches give MMM, so Finnish and every unlisted language get the abbreviated
            // month name.
            formatPattern = language.equals("fi") ? "MMM" : "MMM";
        }
        // A new formatter is built on each call, so callers never share one SimpleDateFormat,
        // which is not thread-safe.
        return new SimpleDateFormat(formatPattern, locale);
    }

    /**
     * Builds a day-and-month pattern. Languages differ mainly in order (d MMM or MMM d) and in a
     * dot after the day. Unlisted languages get the English order MMM d, and Finnish gets d. MMM.
     */
    public static SimpleDateFormat getMonthDayFormat(Context context, Locale locale) {
        String language = locale.getLanguage();
        String formatPattern;
        if (language.equals("en")) {
            formatPattern = "MMM d";
        } else if (language.equals("fr")) {
            formatPattern = "d MMM";
        } else if (language.equals("it")) {
            formatPattern = "d MMM";
        } else if (language.equals("de")) {
            formatPattern = "d. MMM";
        } else if (language.equals("es")) {
            formatPattern = "d MMM";
        } else if (language.equals("ko")) {
            formatPattern = "M월 d일";
        } else if (language.equals("ja")) {
            formatPattern = "M月d日";
        } else if (language.equals("th")) {
            formatPattern = "d MMM";
        } else if (language.equals("zh")) {
            formatPattern = "M月d日";
        } else if (language.equals("ar")) {
            formatPattern = "d MMM";
        } else if (language.equals("ru")) {
            formatPattern = "d MMM";
        } else if (language.equals("in")) {
            formatPattern = "d MMM";
        } else if (language.equals("tr")) {
            formatPattern = "d MMM";
        } else if (language.equals("pt")) {
            // The quotes make SimpleDateFormat print de as literal text. Locale pt_BR gives d 'de'
            // MMM, and pt_PT gives d/MM.
            formatPattern = ("" + locale.getCountry()).equals("PT") ? "d/MM" : "d 'de' MMM";
        } else if (language.equals("el")) {
            formatPattern = "d MMM";
        } else if (language.equals("sr")) {
            formatPattern = "d. MMM";
        } else if (language.equals("bg")) {
            formatPattern = "d.MM";
        } else if (language.equals("uk")) {
            formatPattern = "d MMM";
        } else if (language.equals("fa")) {
            formatPattern = "d MMM";
        } else if (language.equals("nl")) {
            formatPattern = "d MMM";
        } else if (language.equals("pl")) {
            formatPattern = "d.MM";
        } else if (language.equals("sk")) {
            formatPattern = "d. M";
        } else if (language.equals("da")) {
            formatPattern = "d. MMM";
        } else if (language.equals("hu")) {
            formatPattern = "MMM d.";
        } else if (language.equals("ro")) {
            formatPattern = "d MMM";
        } else if (language.equals("my")) {
            formatPattern = "d MMM";
        } else if (language.equals("sq")) {
            formatPattern = "d MMM";
        } else if (language.equals("vi")) {
            formatPattern = "d MMM";
        } else if (language.equals("mk")) {
            formatPattern = "d MMM";
        } else if (language.equals("hr")) {
            formatPattern = "d. MMM";
        } else if (language.equals("hi")) {
            formatPattern = "d MMM";
        } else if (language.equals("iw")) {
            formatPattern = "d MMM";
        } else if (language.equals("ur")) {
            formatPattern = "d MMM";
        } else if (language.equals("sv")) {
            formatPattern = "d MMM";
        } else if (language.equals("cs")) {
            formatPattern = "d. M.";
        } else if (language.equals("nb")) {
            formatPattern = "d. MMM";
        } else {
            formatPattern = language.equals("fi") ? "d. MMM" : "MMM d";
        }
        return new SimpleDateFormat(formatPattern, locale);
    }

    /**
     * Builds a month-and-year pattern. Korean, Japanese, Chinese and Hungarian put the year first.
     * Russian, Polish, Bulgarian and Portuguese for PT use numeric months. Finnish and Czech use
     * the month number with a dot, and unlisted languages get MMM yyyy.
     */
    public static SimpleDateFormat getMonthYearFormat(Context context, Locale locale) {
        String language = locale.getLanguage();
        String formatPattern;
        if (language.equals("en")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("fr")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("it")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("de")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("es")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("ko")) {
            formatPattern = "yyyy년 M월";
        } else if (language.equals("ja")) {
            formatPattern = "yyyy年M月";
        } else if (language.equals("th")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("zh")) {
            formatPattern = "yyyy年M月";
        } else if (language.equals("ar")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("ru")) {
            formatPattern = "MM.yyyy";
        } else if (language.equals("in")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("tr")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("pt")) {
            // With the country check, pt_BR gives MMM 'de' yyyy and pt_PT gives MM/yyyy.
            formatPattern = ("" + locale.getCountry()).equals("PT") ? "MM/yyyy" : "MMM 'de' yyyy";
        } else if (language.equals("el")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("sr")) {
            formatPattern = "MMM yyyy.";
        } else if (language.equals("bg")) {
            // Text in single quotes is printed literally after the year. The same applies to
            // Macedonian below and to Russian, Bulgarian and Macedonian in the full date.
            formatPattern = "MM.yyyy 'г.'";
        } else if (language.equals("uk")) {
            formatPattern = "MM yyyy";
        } else if (language.equals("fa")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("nl")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("pl")) {
            formatPattern = "MM.yyyy";
        } else if (language.equals("sk")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("da")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("hu")) {
            formatPattern = "yyyy. MMM";
        } else if (language.equals("ro")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("my")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("sq")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("vi")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("mk")) {
            formatPattern = "MMM yyyy 'г.'";
        } else if (language.equals("hr")) {
            formatPattern = "MMM yyyy.";
        } else if (language.equals("hi")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("iw")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("ur")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("sv")) {
            formatPattern = "MMM yyyy";
        } else if (language.equals("cs")) {
            formatPattern = "M. yyyy";
        } else if (language.equals("nb")) {
            formatPattern = "MMM yyyy";
        } else {
            formatPattern = language.equals("fi") ? "M. yyyy" : "MMM yyyy";
        }
        return new SimpleDateFormat(formatPattern, locale);
    }

    /**
     * Builds a full date pattern with day, month and year. Unlisted languages get the English form
     * MMM d, yyyy, and Finnish gets d. MMM yyyy. Turkish and Vietnamese pad the day to two digits
     * with dd.
     */
    public static SimpleDateFormat getFullDateFormat(Context context, Locale locale) {
        String language = locale.getLanguage();
        String formatPattern;
        if (language.equals("en")) {
            formatPattern = "MMM d, yyyy";
        } else if (language.equals("fr")) {
            formatPattern = "d MMM yyyy";
        } else if (language.equals("it")) {
            formatPattern = "d MMM yyyy";
        } else if (language.equals("de")) {
            formatPattern = "d. MMM yyyy";
        } else if (language.equals("es")) {
            formatPattern = "d MMM yyyy";
        } else if (language.equals("ko")) {
            formatPattern = "yyyy년 M월 d일";
        } else if (language.equals("ja")) {
            formatPattern = "yyyy年M月d日";
        } else if (language.equals("th")) {
            formatPattern = "d MMM yyyy";
        } else if (language.equals("zh")) {
            formatPattern = "yyyy年M月d日";
        } else if (language.equals("ar")) {
            // This comma is the Arabic comma, which the Urdu pattern below uses too.
            formatPattern = "d MMM، yyyy";
        } else if (language.equals("ru")) {
            formatPattern = "d MMM yyyy 'г.'";
        } else if (language.equals("in")) {
            formatPattern = "d MMM yyyy";
        } else if (language.equals("tr")) {
            formatPattern = "dd MMM yyyy";
        } else if (language.equals("pt")) {
            // Locale pt_BR gives d 'de' MMM 'de' yyyy, and pt_PT gives the numeric d/MM/yyyy.
            formatPattern = ("" + locale.getCountry()).equals("PT") ? "d/MM/yyyy" : "d 'de' MMM 'de' yyyy";
        } else if (language.equals("el")) {
            formatPattern = "d MMM yyyy";
        } else if (language.equals("sr")) {
            formatPattern = "d. MMM yyyy.";
        } else if (language.equals("bg")) {
            formatPattern = "d.MM.yyyy 'г.'";
        } else if (language.equals("uk")) {
            formatPattern = "d MMM yyyy";
        } else if (language.equals("fa")) {
            formatPattern = "d MMM yyyy";
        } else if (language.equals("nl")) {
            formatPattern = "d MMM yyyy";
        } else if (language.equals("pl")) {
            formatPattern = "d.MM.yyyy";
        } else if (language.equals("sk")) {
            formatPattern = "d. M. yyyy";
        } else if (language.equals("da")) {
            formatPattern = "d. MMM yyyy";
        } else if (language.equals("hu")) {
            formatPattern = "yyyy. MMM d.";
        } else if (language.equals("ro")) {
            formatPattern = "d MMM yyyy";
        } else if (language.equals("my")) {
            formatPattern = "d MMM yyyy";
        } else if (language.equals("sq")) {
            formatPattern = "d MMM yyyy";
        } else if (language.equals("vi")) {
            formatPattern = "dd MMM, yyyy";
        } else if (language.equals("mk")) {
            formatPattern = "d MMM yyyy 'г.'";
        } else if (language.equals("hr")) {
            formatPattern = "d. MMM yyyy.";
        } else if (language.equals("hi")) {
            formatPattern = "d MMM yyyy";
        } else if (language.equals("iw")) {
            formatPattern = "d MMM yyyy";
        } else if (language.equals("ur")) {
            formatPattern = "d MMM، yyyy";
        } else if (language.equals("sv")) {
            formatPattern = "d MMM yyyy";
        } else if (language.equals("cs")) {
            formatPattern = "d. M. yyyy";
        } else if (language.equals("nb")) {
            formatPattern = "d. MMM yyyy";
        } else {
            formatPattern = language.equals("fi") ? "d. MMM yyyy" : "MMM d, yyyy";
        }
        return new SimpleDateFormat(formatPattern, locale);
    }

    /**
     * Turns the cached index into a Locale. Unlike getLanguageIndex, it does not detect a language
     * from the configuration, so -1, -2 or any value above 12 yields the system locale. A null
     * context gives null.
     */
    public static Locale getLocaleForIndex(Context context) {
        if (context == null) {
            return null;
        }
        switch (loadLanguageIndex(context)) {
            case 0:
                return Locale.ENGLISH;
            case 1:
                return new Locale("nl");
            case 2:
                return new Locale("fr");
            case 3:
                // German and both Chinese entries use country-specific constants (de_DE, zh_CN,
                // zh_TW). Every other index uses a language-only locale.
                return Locale.GERMANY;
            case 4:
                return new Locale("it");
            case 5:
                return new Locale("ja");
            case 6:
                return new Locale("ko");
            case 7:
                return new Locale("pt");
            case 8:
                return new Locale("ru");
            case 9:
                return new Locale("es");
            case 10:
                return new Locale("sv");
            case 11:
                return Locale.SIMPLIFIED_CHINESE;
            case 12:
                return Locale.TAIWAN;
            default:
                // A system language of ms is replaced by a locale with language my. Any other
                // system locale, including null, is returned unchanged.
                Locale systemLocale = getSystemLocale();
                if (systemLocale != null && TextUtils.equals(systemLocale.getLanguage(), "ms")) {
                    return new Locale("my");
                }
                return systemLocale;
        }
    }

    /**
     * Reads the device-wide configuration rather than the app's own, so a locale set on an app
     * context does not affect it. Both Exception and Error fall back to the JVM default.
     */
    public static Locale getSystemLocale() {
        try {
            return Resources.getSystem().getConfiguration().locale;
        } catch (Exception e) {
            e.printStackTrace();
            return Locale.getDefault();
        } catch (Error e) {
            e.printStackTrace();
            return Locale.getDefault();
        }
    }

    /**
     * Returns true only for fr, it, de, pt and es in the context's configuration. Any failure
     * while reading it gives false.
     */
    public static boolean isRomanceLanguage(Context context) {
        try {
            String language = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
            return language.equals("fr") || language.equals("it") || language.equals("de") || language.equals("pt") || language.equals("es");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only when the context's configuration language is ru. Any failure, such as a
     * null context, gives false.
     */
    public static boolean isRussian(Context context) {
        try {
            return context.getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("ru");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sets the static cache before writing the preference, so loadLanguageIndex returns the new
     * value at once without reading preferences again.
     */
    public static void saveLanguageIndex(Context context, int index) {
        languageIndex = index;
        BobyTrackerPrefs.putIntCommit(context, "langage_index", index);
    }

    /**
     * Keeps the last locale seen in a weak reference. A non-null locale that is a different object
     * from the cached one replaces the cache and is returned. A null locale returns the cached
     * one; if that is also gone, the JVM default is cached and returned. The comparison is by
     * identity, so an equal but distinct Locale still replaces the cache.
     */
    private static Locale resolveCachedLocale(Locale locale) {
        Locale cached = cachedLocale != null ? cachedLocale.get() : null;
        Locale resolved;
        if (cached != locale && locale != null) {
            cachedLocale = new WeakReference<>(locale);
            resolved = locale;
        } else {
            resolved = cached;
        }
        if (resolved == null) {
            resolved = Locale.getDefault();
            cachedLocale = new WeakReference<>(resolved);
        }
        return resolved;
    }
}
