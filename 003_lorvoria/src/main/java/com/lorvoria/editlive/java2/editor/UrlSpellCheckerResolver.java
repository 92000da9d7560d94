/*
 * Looks up a cached SpellChecker for a URL in EditorPane.spellCheckers and wraps it in a
 * Validation. When none is cached, the Validation is empty, which SpellCheckerLoader answers by
 * loading a checker.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Validation;

import java.net.URL;

final class UrlSpellCheckerResolver implements Function {

    @Override
    public final Object apply(Object u) {
        SpellChecker spellChecker = (SpellChecker) EditorPane.spellCheckers.get((URL) u);

        if (spellChecker == null) {
            return Validation.empty();
        } else {
            return Validation.of(spellChecker);
        }
    }
}
