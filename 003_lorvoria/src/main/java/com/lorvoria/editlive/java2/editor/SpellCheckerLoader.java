/*
 * Resolves a dictionary URL for the locale, config and dictionary name, passing the supported
 * language codes and en_us to the locator. It then looks for a spell checker cached under that URL
 * in EditorPane.spellCheckers. When none is found, SpellCheckerTask loads one through this
 * loader's SpellerLoader. A non-null result is stored under the URL and returned wrapped in a
 * Maybe.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.editlive.spelling.SpellerLoader;
import com.lorvoria.editlive.util.LanguageCodes;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Validation;
import com.lorvoria.spellcheck.DictionaryUrlResolver;

import java.util.Locale;

final class SpellCheckerLoader extends Supplier {

    private Locale locale;
    private ConfigItem config;
    private String dictionaryName;
    final SpellerLoader loader;

    SpellCheckerLoader(Locale locale, ConfigItem config, String dictionaryName, SpellerLoader loader) {
        this.locale = locale;
        this.config = config;
        this.dictionaryName = dictionaryName;
        this.loader = loader;
    }

    @Override
    public final Object get() {
        final Validation url = DictionaryUrlResolver.locateDictionary(LanguageCodes.SUPPORTED, "en_us")
                .resolveLocalizedUrl(locale, config, dictionaryName);

        // flatMap gives an empty Validation both when no URL was resolved and when nothing is
        // cached for it. Either way, the result comes from SpellCheckerTask.
        final SpellChecker spellChecker = (SpellChecker) url
                .flatMap(new UrlSpellCheckerResolver())
                .orElse(new SpellCheckerTask(this));

        // If loading failed, the task returns null; nothing is cached and the Maybe is empty. When
        // no URL was resolved, the checker is stored under a null key.
        if (spellChecker != null) {
            EditorPane.spellCheckers.put(url.getOrDefault(null), spellChecker);
        }

        return Maybe.fromNullable(spellChecker);
    }
}
