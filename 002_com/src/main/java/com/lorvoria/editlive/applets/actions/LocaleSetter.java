/*
 * Sets the locale from the setLocale parameter when one is given, and always reports the resulting
 * locale on standard error.
 */
package com.lorvoria.editlive.applets.actions;

import com.lorvoria.editlive.applets.parameters.ParameterSource;
import com.lorvoria.editlive.applets.keys.ParameterKey;
import com.lorvoria.editlive.languages.LanguageHolder;

public final class LocaleSetter implements ParameterAction {
    private static final ParameterKey LOCALE_KEY = ParameterKey.setLocale;

    private final LanguageHolder languages;

    /**
     * Each setter made here owns its own new LanguageHolder.
     */
    public LocaleSetter() {
        this(new LanguageHolder());
    }

    private LocaleSetter(LanguageHolder languages) {
        this.languages = languages;
    }
    
    public final void apply(ParameterSource params) {
        // A parameter that is present sets the locale.
        final String locale = params.getParameter(LOCALE_KEY.getKey());
        if (locale != null) {
            System.err.println("Setting locale to " + locale);
            languages.setLocale(locale);
        }
        // Printed in both cases, so an absent parameter shows the locale already in effect.
        System.err.println("Locale: " + languages.getLocale().toString());
    }
}
