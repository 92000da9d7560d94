/*
 * Checks the static Languages settings: the interface language taken from a locale, and null for
 * an unknown string id when the English fallback is off.
 */
package com.lorvoria.editlive.languages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

/**
 * The interface language chosen from the configured locale, and strings that are missing.
 */
public class LanguagesTest {

    /**
     * Languages keeps its settings in static state, so each test resets it to stop locale and
     * fallback from reaching later tests.
     */
    @After
    public void resetLanguages() {
        Languages.reset();
    }

    @Test
    public void aLocaleWithACountryReportsItsLanguage() {
        Languages.setLocale("de_CH");
        // Only the language part of de_CH is reported; the country is dropped.
        assertEquals("de", Languages.getUserInterfaceLanguage());
    }

    @Test
    public void aMissingStringWithParametersAndNoFallbackIsNull() {
        Languages.setFallbackToEnglish(false);
        assertNull(Languages.getString(999999, "x"));
    }
}
