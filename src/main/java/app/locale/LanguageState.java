/*
 * Holds a mutable copy of the supported languages, so edits never reach ALL_LANGUAGES, and a
 * volatile selection key that starts empty.
 */
package app.locale;

import java.util.ArrayList;

public final class LanguageState {
    private ArrayList<LanguageItem> languages = new ArrayList<>(SupportedLanguages.ALL_LANGUAGES);
    private volatile String selection = "";

    public final String getSelection() {
        return this.selection;
    }

    public final ArrayList<LanguageItem> getLanguages() {
        return this.languages;
    }
}
