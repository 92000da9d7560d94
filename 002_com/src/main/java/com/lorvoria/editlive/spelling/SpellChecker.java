package com.lorvoria.editlive.spelling;

/**
 * A loaded dictionary as the editor's spell checking asks it about words.
 */
public interface SpellChecker {

    /**
     * True when the dictionary accepts the word.
     */
    boolean correct(String word);

    /**
     * The dictionary's replacement for a word it corrects on its own, or null.
     */
    String autoCorrect(String word);

    /**
     * Adds the word, so that it is accepted from now on.
     */
    void addWord(String word);
}
