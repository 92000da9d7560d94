/*
 * Consumer holding a suggestion owner, document index and word; given a SpellingScanner, it calls
 * findNext once, then passes a ReplaceCallback for this word to runSome on its suggestions.
 */
package com.lorvoria.editlive.java2.editor.ah.suggest;

import com.lorvoria.editlive.java2.editor.spelling.scan.SpellingScanner;
import com.lorvoria.functional.function.Consumer;

final class SuggestionCallback extends Consumer {

    final SuggestionSupport.SuggestionOwner owner;
    final int index;
    final String word;

    SuggestionCallback(SuggestionSupport.SuggestionOwner owner, int index, String word) {
        this.owner = owner;
        this.index = index;
        this.word = word;
    }

    @Override
    public final void perform(Object value) {
        SpellingScanner set = (SpellingScanner) value;
        set.findNext();
        set.getSuggestions().runSome(new ReplaceCallback(this));
    }
}
