/*
 * Passes the setLocale parameter to a LanguageManager when the parameter exists. When it is
 * absent, the current locale is left untouched.
 */
package com.lorvoria.editlive.applets.parameters.handlers;

import com.lorvoria.editlive.applet.parameters.Parameters;
import com.lorvoria.editlive.languages.DefaultLanguageManager;
import com.lorvoria.editlive.languages.LanguageManager;

public class LocaleParamHandler implements ParamHandler {

    private static final String PARAM_NAME = "setLocale";

    private final LanguageManager languageManager;

    /**
     * The no-argument form builds its own DefaultLanguageManager; the other constructor lets
     * callers supply a different manager.
     */
    public LocaleParamHandler() {
        this(new DefaultLanguageManager());
    }

    public LocaleParamHandler(LanguageManager languageManager) {
        this.languageManager = languageManager;
    }

    /** {@inheritDoc} */
    public void handle(Parameters parameters) {
        // Tests exists rather than comparing get with null, so presence alone decides.
        if (parameters.exists(PARAM_NAME)) {
            languageManager.setLocale(parameters.get(PARAM_NAME));
        }
    }
}
