/*
 * Consumer that takes a chosen replacement string and has the parent's owner spell checker replace
 * the parent's word at its index.
 */
package com.lorvoria.editlive.java2.editor.ah.suggest;

import com.lorvoria.functional.function.Consumer;

final class ReplaceCallback extends Consumer {

    private SuggestionCallback parent;

    ReplaceCallback(SuggestionCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void perform(Object value) {
        String replacement = (String) value;
        parent.owner.spellChecker.replaceWord(parent.index, parent.word, replacement);
    }

}
