package com.lorvoria.editlive.java2.editor.spelling.tokens;

/**
 * Walks the words of a text in order for the spell check scanner.
 */
public interface WordTokenizer {

    boolean hasNext();

    /**
     * The start of the word that next gives.
     */
    int offset();

    /**
     * Moves on to the next word and gives its text.
     */
    String next();

    /**
     * The word that next gave last, as it is checked.
     */
    String currentWord();

    /**
     * The word before the current one, or null at the start; and where it starts.
     */
    String previousWord();

    int previousOffset();

    /**
     * Continues from the first word at or after the offset.
     */
    void seek(int offset);
}
