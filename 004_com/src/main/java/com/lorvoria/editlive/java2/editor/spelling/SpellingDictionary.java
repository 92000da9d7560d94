package com.lorvoria.editlive.java2.editor.spelling;

/**
 * Checks single words. After a check, getResult holds the engine's result bits and
 * getAutoCorrectWord the replacement it offers.
 */
public interface SpellingDictionary {

    boolean check(String wordToCheck);

    int getResult();

    String getAutoCorrectWord();

    void ignoreAll(String word);

    boolean isSplittingHyphonatedWords();
}
