/*
 * Mutable view of one spelling hit, holding its offsets, word, status and suggestions, which
 * subclasses refill as they advance.
 */
package com.lorvoria.editlive.java2.editor.spelling.scan;

import com.lorvoria.either.Option2;

public abstract class SpellingMatch {
    /**
     * Public and overwritten by subclasses on each advance.
     */
    public int start, end;
    protected String word;
    protected Option2<WordStatus> status;
    protected Option2<String> suggestions;
    public final String getWord() { return word; }
    public final Option2<WordStatus> getStatus() { return status; }
    public abstract SpellingMatch next();
    public abstract SpellingMatch learnWord();
    public final Option2<String> getSuggestions() { return suggestions; }
}
