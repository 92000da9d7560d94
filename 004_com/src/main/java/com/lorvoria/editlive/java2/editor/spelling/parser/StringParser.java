package com.lorvoria.editlive.java2.editor.spelling.parser;

import java.util.NoSuchElementException;

/**
 * Splits the text being spell checked into words. The cursor stands at the start of the word that
 * nextWord returns next.
 */
public interface StringParser {

    boolean hasMoreElements();

    String nextWord() throws NoSuchElementException;

    int getCursor();

    void setCursor(int position);

    /**
     * The last word returned, without the parts that track changes marks as removed.
     */
    String getWordWithoutRemoves();

    /**
     * The word returned before the last one.
     */
    String lastWordWithoutRemoves();

    void ignoreAll(String wordToIgnore);

    /**
     * The offset of the parsed text in the document, used to look up removed content.
     */
    void setOffsetOfWordInDocument(int startFrom);
}
