package com.lorvoria.editlive.languages;

import java.util.Locale;

/**
 * Gives access to the editor's language setting, which {@link Languages} keeps.
 */
public final class LanguageHolder {

    public void setLocale(final String locale) {
        Languages.setLocale(locale);
    }

    public Locale getLocale() {
        return Languages.getLocale();
    }
}
