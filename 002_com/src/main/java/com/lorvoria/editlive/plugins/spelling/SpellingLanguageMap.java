/*
 * Holds a fixed, unmodifiable map from locales to short speller language keys. It is built once,
 * at class initialization, from locale strings parsed by LocaleUtils.
 */
package com.lorvoria.editlive.plugins.spelling;

import com.lorvoria.either.Pair;
import com.lorvoria.editlive.util.core.LocaleUtils;
import com.lorvoria.fn.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public final class SpellingLanguageMap {
    /**
     * Pairs the parsed locale with its key so that Maps.fromPairs can build the map.
     */
    private static Pair<Locale, String> localeEntry(String localeString, String key) {
        return Pair.of(LocaleUtils.toLocale(localeString), key);
    }

    /**
     * Several locales share a key: en_AU, en_BR and en_GB all map to "en_br". pt and pt_PT map to
     * different keys, so a lookup needs the exact Locale.
     */
    @SuppressWarnings("unchecked")
    public static final Map<Locale, String> languageCodes = Collections.unmodifiableMap(Maps.fromPairs(Arrays.asList(
            localeEntry("da", "da"), localeEntry("de", "ge"), localeEntry("en_AU", "en_br"), localeEntry("en_BR", "en_br"),
            localeEntry("en_GB", "en_br"), localeEntry("es", "sp"), localeEntry("fi", "fi"),
            localeEntry("fr", "fr"), localeEntry("it", "it"), localeEntry("nb", "no"), localeEntry("nl", "du"), localeEntry("pt", "pb"),
            localeEntry("pt_PT", "po"), localeEntry("sv", "sw")
    )));
}
