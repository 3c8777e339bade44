/*
 * Describes one selectable language as a display name, a lookup key and a Locale, each required to
 * be non-null. The key is only compared by exact, case-sensitive equality, so callers must pass it
 * in the form used at construction, such as "es-rMX", and never "es_MX" or "ES-RMX". toString
 * joins all three fields for logging.
 */
package app.locale;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class LanguageItem {
    private String name;
    private final String lanCountry;
    private final Locale locale;

    public LanguageItem(String _name, String lanCountry, Locale locale) {
        Intrinsics.checkNotNullParameter(_name, "_name");
        Intrinsics.checkNotNullParameter(lanCountry, "lanCountry");
        Intrinsics.checkNotNullParameter(locale, "locale");
        this.name = _name;
        this.lanCountry = lanCountry;
        this.locale = locale;
    }

    public final Locale getLocale() {
        return this.locale;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean matchesLanCountry(String lanCountry) {
        Intrinsics.checkNotNullParameter(lanCountry, "lanCountry");
        return Intrinsics.areEqual(this.lanCountry, lanCountry);
    }

    @Override
    public String toString() {
        return "name:" + getName() + ",lanCountry:" + this.lanCountry + ",locale:" + this.locale;
    }
}
