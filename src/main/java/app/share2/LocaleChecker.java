/*
 * Reports whether the configured locale's language, lowercased, equals any of four decoded
 * strings.
 */
package app.share2;

import android.content.Context;

import app.text.StringDecoder;

public class LocaleChecker {
    public static boolean isRtl(Context context) {
        // toLowerCase() here uses the default locale, not the configured one.
        String lang = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        return lang.equals(StringDecoder.decode("","")) ||
               lang.equals(StringDecoder.decode("","")) ||
               lang.equals(StringDecoder.decode("","")) ||
               lang.equals(StringDecoder.decode("",""));
    }
}
