/*
 * Loads a spelling engine with default settings through the owning loader's SpellerLoader and
 * prepares it with EditorPane.prepareSpellChecker.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.editlive.java2.editor.spell.engine.SpellerDefaults;
import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.editlive.spelling.SpellerLoaderException;
import com.lorvoria.functional.function.Supplier;

final class SpellCheckerTask extends Supplier {

    private SpellCheckerLoader owner;

    SpellCheckerTask(SpellCheckerLoader owner) {
        this.owner = owner;
    }

    private SpellChecker loadSpellChecker() {
        try {
            return EditorPane.prepareSpellChecker(owner.loader.load(SpellerDefaults.create()));
        } catch (SpellerLoaderException e) {
            EditorPane.log.error("Failed to load spelling engine", e);
            return null;
        }
    }

    @Override
    public final Object get() {
        return loadSpellChecker();
    }
}
