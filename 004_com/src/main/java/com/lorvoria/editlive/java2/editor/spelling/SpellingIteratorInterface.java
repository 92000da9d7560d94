package com.lorvoria.editlive.java2.editor.spelling;

/**
 * Walks over the misspelt words of a text: next() moves to the next one, and the getters describe it.
 */
public interface SpellingIteratorInterface {

    boolean next();

    int getOffset();

    void setOffset(int offset);

    String getWord();

    String getWordWithoutRemoves();

    int getResult();

    String getAutoCorrectWord();

    void ignoreAll(String word);
}
