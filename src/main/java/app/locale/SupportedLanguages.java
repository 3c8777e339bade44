/*
 * Builds the fixed catalogue of 42 supported languages once, in the static initializer, each as a
 * native display name, a lookup key and a Locale. The key and the Locale serve separate lookups in
 * LanguageManager: the key is matched against the stored selection, and the Locale's language and
 * country against the resource locale. ALL_LANGUAGES, assigned last, fixes the order in which
 * LanguageState lists them, and getEnglish exposes the fallback item.
 */
package app.locale;

import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class SupportedLanguages {
    private static final LanguageItem ALBANIAN;
    private static final LanguageItem ARABIC;
    private static final LanguageItem BULGARIAN;
    private static final LanguageItem CROATIAN;
    private static final LanguageItem CZECH;
    private static final LanguageItem DANISH;
    /**
     * Package-private and not final, so code in this package can replace it; LanguageState copies
     * whatever list it holds when a state is created.
     */
    static List<LanguageItem> ALL_LANGUAGES;
    private static final LanguageItem DUTCH;
    private static final LanguageItem ENGLISH;
    private static final LanguageItem FINNISH;
    private static final LanguageItem FRENCH;
    private static final LanguageItem GERMAN;
    private static final LanguageItem GREEK;
    private static final LanguageItem HEBREW;
    private static final LanguageItem HINDI;
    private static final LanguageItem HUNGARIAN;
    private static final LanguageItem INDONESIAN;
    private static final LanguageItem ITALIAN;
    private static final LanguageItem JAPANESE;
    private static final LanguageItem KOREAN;
    private static final LanguageItem LATVIAN;
    private static final LanguageItem MACEDONIAN;
    private static final LanguageItem MALAY;
    private static final LanguageItem NORWEGIAN;
    private static final LanguageItem PERSIAN;
    private static final LanguageItem POLISH;
    private static final LanguageItem PORTUGUESE;
    private static final LanguageItem PORTUGUESE_BRAZIL;
    private static final LanguageItem PORTUGUESE_PORTUGAL;
    private static final LanguageItem ROMANIAN;
    private static final LanguageItem RUSSIAN;
    private static final LanguageItem SERBIAN;
    private static final LanguageItem SIMPLIFIED_CHINESE;
    private static final LanguageItem SLOVAK;
    private static final LanguageItem SPANISH;
    private static final LanguageItem SPANISH_MEXICO;
    private static final LanguageItem SWEDISH;
    private static final LanguageItem THAI;
    private static final LanguageItem TRADITIONAL_CHINESE;
    private static final LanguageItem TURKISH;
    private static final LanguageItem UKRAINIAN;
    private static final LanguageItem URDU;
    private static final LanguageItem VIETNAMESE;

    static {
        // Locale.ENGLISH has an empty country, so only a resource locale of plain en, not en_US or
        // en_GB, matches this item by locale.
        LanguageItem languageItem = new LanguageItem("English", "en", Locale.ENGLISH);
        ENGLISH = languageItem;
        // Most keys are the bare language code. Regional variants join language and region with
        // -r, as in es-rMX, so keys cannot be compared with Locale.toString output such as es_MX.
        LanguageItem languageItem2 = new LanguageItem("Français", "fr", new Locale("fr"));
        FRENCH = languageItem2;
        LanguageItem languageItem3 = new LanguageItem("Italiano", "it", new Locale("it"));
        ITALIAN = languageItem3;
        LanguageItem languageItem4 = new LanguageItem("Deutsch", "de", new Locale("de"));
        GERMAN = languageItem4;
        LanguageItem languageItem5 = new LanguageItem("Español", "es", new Locale("es"));
        SPANISH = languageItem5;
        // Regional items also carry the country in their Locale: es_MX finds this item, while es
        // with an empty country finds SPANISH.
        LanguageItem languageItem6 = new LanguageItem("Español (México)", "es-rMX", new Locale("es", "MX"));
        SPANISH_MEXICO = languageItem6;
        LanguageItem languageItem7 = new LanguageItem("Русский", "ru", new Locale("ru"));
        RUSSIAN = languageItem7;
        // PORTUGUESE has no country, so it matches only a resource value of plain pt; pt_BR and
        // pt_PT go to their own items.
        LanguageItem languageItem8 = new LanguageItem("Português", "pt", new Locale("pt"));
        PORTUGUESE = languageItem8;
        LanguageItem languageItem9 = new LanguageItem("Português (Brasil)", "pt-rBR", new Locale("pt", "BR"));
        PORTUGUESE_BRAZIL = languageItem9;
        // PORTUGUESE_PORTUGAL is built here but listed after NORWEGIAN in ALL_LANGUAGES, so
        // declaration order is not display order.
        LanguageItem languageItem10 = new LanguageItem("Português (Portugal)", "pt-rPT", new Locale("pt", "PT"));
        PORTUGUESE_PORTUGAL = languageItem10;
        LanguageItem languageItem11 = new LanguageItem("Nederlands", "nl", new Locale("nl"));
        DUTCH = languageItem11;
        LanguageItem languageItem12 = new LanguageItem("Svenska", "sv", new Locale("sv"));
        SWEDISH = languageItem12;
        LanguageItem languageItem13 = new LanguageItem("Polski", "pl", new Locale("pl"));
        POLISH = languageItem13;
        LanguageItem languageItem14 = new LanguageItem("日本語", "ja", new Locale("ja"));
        JAPANESE = languageItem14;
        LanguageItem languageItem15 = new LanguageItem("한국어", "ko", new Locale("ko"));
        KOREAN = languageItem15;
        LanguageItem languageItem16 = new LanguageItem("Türkçe", "tr", new Locale("tr"));
        TURKISH = languageItem16;
        LanguageItem languageItem17 = new LanguageItem("Dansk", "da", new Locale("da"));
        DANISH = languageItem17;
        // ARABIC, PERSIAN and URDU use codes that isRightToLeft reports as right to left, as does
        // HEBREW through iw.
        LanguageItem languageItem18 = new LanguageItem("العربية", "ar", new Locale("ar"));
        ARABIC = languageItem18;
        // The key is only in, but the Locale also carries ID, so a resource value of in_ID matches
        // by locale while plain in does not.
        LanguageItem languageItem19 = new LanguageItem("Indonesia", "in", new Locale("in", "ID"));
        INDONESIAN = languageItem19;
        LanguageItem languageItem20 = new LanguageItem("فارسی", "fa", new Locale("fa"));
        PERSIAN = languageItem20;
        // Locale.SIMPLIFIED_CHINESE is zh_CN and Locale.TAIWAN is zh_TW;
        // checkNotNullExpressionValue throws if the platform constant is null.
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        Intrinsics.checkNotNullExpressionValue(locale, "SIMPLIFIED_CHINESE");
        LanguageItem languageItem21 = new LanguageItem("简体中文", "zh-rCN", locale);
        SIMPLIFIED_CHINESE = languageItem21;
        Locale locale2 = Locale.TAIWAN;
        Intrinsics.checkNotNullExpressionValue(locale2, "TAIWAN");
        // Both Chinese items have the language zh, so locale matching depends on the country; a
        // resource value of plain zh matches neither.
        LanguageItem languageItem22 = new LanguageItem("繁體中文", "zh-rTW", locale2);
        TRADITIONAL_CHINESE = languageItem22;
        LanguageItem languageItem23 = new LanguageItem("Latvian", "lv", new Locale("lv"));
        LATVIAN = languageItem23;
        LanguageItem languageItem24 = new LanguageItem("Melayu", "ms", new Locale("ms"));
        MALAY = languageItem24;
        LanguageItem languageItem25 = new LanguageItem("Việt", "vi", new Locale("vi"));
        VIETNAMESE = languageItem25;
        // As with INDONESIAN, the Locale adds a country, so the resource value must be th_TH for a
        // locale match.
        LanguageItem languageItem26 = new LanguageItem("ภาษาไทย", "th", new Locale("th", "TH"));
        THAI = languageItem26;
        LanguageItem languageItem27 = new LanguageItem("Український", "uk", new Locale("uk"));
        UKRAINIAN = languageItem27;
        LanguageItem languageItem28 = new LanguageItem("Български", "bg", new Locale("bg"));
        BULGARIAN = languageItem28;
        LanguageItem languageItem29 = new LanguageItem("Čeština", "cs", new Locale("cs"));
        CZECH = languageItem29;
        LanguageItem languageItem30 = new LanguageItem("E\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac", "el", new Locale("el"));
        GREEK = languageItem30;
        LanguageItem languageItem31 = new LanguageItem("हिंदी", "hi", new Locale("hi"));
        HINDI = languageItem31;
        LanguageItem languageItem32 = new LanguageItem("Hrvatski", "hr", new Locale("hr"));
        CROATIAN = languageItem32;
        LanguageItem languageItem33 = new LanguageItem("Magyar", "hu", new Locale("hu"));
        HUNGARIAN = languageItem33;
        LanguageItem languageItem34 = new LanguageItem("Român", "ro", new Locale("ro"));
        ROMANIAN = languageItem34;
        LanguageItem languageItem35 = new LanguageItem("Српски", "sr", new Locale("sr"));
        SERBIAN = languageItem35;
        // Uses the legacy code iw for both key and Locale; LanguageManager.isRightToLeft treats iw
        // and he alike.
        LanguageItem languageItem36 = new LanguageItem("עברית", "iw", new Locale("iw"));
        HEBREW = languageItem36;
        // Uses nb for both key and Locale, so a resource value of no finds no item by locale.
        LanguageItem languageItem37 = new LanguageItem("Norsk", "nb", new Locale("nb"));
        NORWEGIAN = languageItem37;
        // URDU is built here but placed last in ALL_LANGUAGES.
        LanguageItem languageItem38 = new LanguageItem("اردو", "ur", new Locale("ur"));
        URDU = languageItem38;
        LanguageItem languageItem39 = new LanguageItem("Suomi", "fi", new Locale("fi"));
        FINNISH = languageItem39;
        LanguageItem languageItem40 = new LanguageItem("македонски јазик", "mk", new Locale("mk"));
        MACEDONIAN = languageItem40;
        LanguageItem languageItem41 = new LanguageItem("slovenčina", "sk", new Locale("sk"));
        SLOVAK = languageItem41;
        LanguageItem languageItem42 = new LanguageItem("shqiptare", "sq", new Locale("sq"));
        ALBANIAN = languageItem42;
        // Contains all 42 items once each. listOf returns a read-only list, and every
        // LanguageState copies it into its own ArrayList, so editing a state's list leaves this
        // one intact.
        ALL_LANGUAGES = CollectionsKt.listOf(languageItem, languageItem2, languageItem3, languageItem4, languageItem5, languageItem6, languageItem7, languageItem8, languageItem9, languageItem11, languageItem12, languageItem13, languageItem14, languageItem15, languageItem16, languageItem17, languageItem18, languageItem19, languageItem20, languageItem21, languageItem22, languageItem23, languageItem24, languageItem25, languageItem26, languageItem27, languageItem28, languageItem29, languageItem30, languageItem31, languageItem32, languageItem33, languageItem34, languageItem35, languageItem36, languageItem37, languageItem10, languageItem39, languageItem40, languageItem41, languageItem42, languageItem38);
    }

    /**
     * Returns the item that LanguageManager.getCurrentLanguage falls back to when the stored key
     * matches no item.
     */
    public static LanguageItem getEnglish() {
        return ENGLISH;
    }
}
