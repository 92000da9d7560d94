package com.lorvoria.editlive.languages;

import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

/**
 * Strings that are missing.
 */
public class LanguagesTest {

    @After
    public void resetLanguages() {
        Languages.reset();
    }

    @Test
    public void aMissingStringWithParametersAndNoFallbackIsNull() {
        Languages.setFallbackToEnglish(false);
        assertNull(Languages.getString(999999, "x"));
    }
}
