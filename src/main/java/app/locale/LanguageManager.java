/*
 * Decides which supported language the app presents and whether its script runs right to left. A
 * lazily created LanguageState supplies the language list and the stored selection key, and
 * lookups scan that list in order, by key or by a locale's language and country.
 * getCurrentLanguage tries the key and defaults to English; when the key is empty it instead
 * matches the locale named by the language_country string resource. currentLocale starts as the
 * first system locale and is overwritten by resolveLocale.
 */
package app.locale;

import android.content.Context;
import android.os.LocaleList;
import android.text.TextUtils;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import v8.f_2;

public final class LanguageManager {
    public static final LanguageManager instance = new LanguageManager();
    /**
     * Created on the first getState call; Kotlin's default lazy is synchronized, so all callers
     * share one state.
     */
    private static final Lazy<LanguageState> stateHolder = LazyKt.lazy(LanguageManager::createState);
    private static Locale currentLocale;

    static {
        // Takes the first entry of the user's preferred locale list; checkNotNull throws if it is
        // null, which fails class initialization.
        Locale locale = LocaleList.getDefault().get(0);
        Intrinsics.checkNotNull(locale);
        currentLocale = locale;
    }

    private LanguageManager() {
    }

    /**
     * Returns the first item in list order whose key equals str, or null. next is reset before
     * each hasNext test, so an exhausted scan yields null rather than the last item.
     */
    private LanguageItem findByLanCountry(String str) {
        LanguageItem next;
        LanguageItem it2;
        Iterator<LanguageItem> it = getState().getLanguages().iterator();
        do {
            next = null;
            if (!it.hasNext()) {
                break;
            }
            next = it.next();
            it2 = next;
        } while (!it2.matchesLanCountry(str));
        LanguageItem obj = next;
        return obj;
    }

    /**
     * Both language and country must match, and an empty country only matches an empty one. For
     * example, pt_BR finds PORTUGUESE_BRAZIL, pt finds PORTUGUESE, and fr_CA finds nothing.
     */
    private LanguageItem findByLocale(Locale locale) {
        LanguageItem next;
        LanguageItem item;
        Iterator<LanguageItem> it = getState().getLanguages().iterator();
        do {
            next = null;
            if (!it.hasNext()) {
                break;
            }
            next = it.next();
            item = next;
        } while (!Intrinsics.areEqual(locale.getLanguage(), item.getLocale().getLanguage()) || !Intrinsics.areEqual(locale.getCountry(), item.getLocale().getCountry()));
        LanguageItem obj = next;
        if (obj != null) {
            new StringBuilder().append("findLanguageByLocal local:").append(locale.getLanguage()).append('_').append(locale.getCountry()).append(",result:").append(obj.getName());
        }
        return obj;
    }

    /**
     * Prefers the selected item's locale, otherwise the resource locale, and stores the result in
     * currentLocale.
     */
    private Locale resolveLocale(Context context) {
        LanguageItem findByLanCountry = findByLanCountry(getState().getSelection());
        Locale locale = findByLanCountry != null ? findByLanCountry.getLocale() : null;
        if (locale == null) {
            locale = getSystemLocale(context);
        }
        currentLocale = locale;
        return locale;
    }

    /**
     * Never returns null. For example, with an empty selection and a resource value of pt_BR the
     * result is PORTUGUESE_BRAZIL, while en_US matches no item and English stays.
     */
    public static LanguageItem getCurrentLanguage(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        LanguageManager manager = instance;
        String selection = manager.getState().getSelection();
        new StringBuilder().append("getCurSelLanguage lanSel = ").append(selection);
        LanguageItem findByLanCountry = manager.findByLanCountry(selection);
        if (findByLanCountry == null) {
            findByLanCountry = SupportedLanguages.getEnglish();
        }
        if (Intrinsics.areEqual(selection, "")) {
            // No supported item has an empty key, so resolveLocale falls through to
            // getSystemLocale here.
            LanguageItem findByLocale = manager.findByLocale(manager.resolveLocale(context));
            if (findByLocale != null) {
                findByLanCountry = findByLocale;
            }
        }
        return findByLanCountry;
    }

    private LanguageState getState() {
        return stateHolder.getValue();
    }

    // The resource holds either "language" or "language_country".
    private Locale getSystemLocale(Context context) {
        String language;
        String country;
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        String string = context.getString(R.string.language_country);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        // When this branch is taken, the resulting array gives the language at index 0 and the
        // country at index 1. Otherwise the country is empty, and an empty resource yields en,
        // which matches ENGLISH.
        if (f_2.s(string, "_", false, 2, null)) {
            Collection Z = (Collection) f_2.Z(string, new String[]{"_"}, false, 0, 6, null);
            Object[] emptyObjectArray = new String[0];
            String[] lanCountryRes = (String[]) Z.toArray(emptyObjectArray);
            country = lanCountryRes[1];
            language = lanCountryRes[0];
        } else {
            country = "";
            if (TextUtils.isEmpty(string)) {
                language = "en";
            } else {
                language = string;
            }
        }
        new StringBuilder().append("sys select result language_country:").append(language).append('_').append(country);
        return new Locale(language, country);
    }

    /**
     * Lowercasing with Locale.ENGLISH keeps the result independent of the default locale. hashCode
     * picks a case and equals rules out collisions. Legacy and current codes both count: iw and
     * he, ji and yi.
     */
    public static boolean isRightToLeft(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String language = getCurrentLanguage(context).getLocale().getLanguage();
        Intrinsics.checkNotNullExpressionValue(language, "getLanguage(...)");
        Locale locale = Locale.ENGLISH;
        Intrinsics.checkNotNullExpressionValue(locale, "ENGLISH");
        String lowerCase = language.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        int hashCode = lowerCase.hashCode();
        // Each constant is a two-letter code's String hash, 31 times the first char plus the
        // second: for ar, 97 * 31 + 114 = 3121.
        if (hashCode == 3121) {
            return lowerCase.equals("ar");
        }
        if (hashCode == 3259) {
            return lowerCase.equals("fa");
        }
        if (hashCode == 3325) {
            return lowerCase.equals("he");
        }
        if (hashCode == 3374) {
            return lowerCase.equals("iw");
        }
        if (hashCode == 3391) {
            return lowerCase.equals("ji");
        }
        if (hashCode == 3741) {
            return lowerCase.equals("ur");
        }
        if (hashCode != 3856) {
            return false;
        }
        return lowerCase.equals("yi");
    }

    private static LanguageState createState() {
        return new LanguageState();
    }
}
