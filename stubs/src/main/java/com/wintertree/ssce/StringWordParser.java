/*
 * Stand-in for the spelling engine (commercial, not served): splits a text into words. A word is
 * a run of letters and digits, with apostrophes inside it, and hyphens inside it unless hyphenated
 * words are split. The cursor always stands at the start of the next word (or at the end).
 */
package com.wintertree.ssce;

import com.wintertree.util.UniCharacter;

import java.util.NoSuchElementException;

public class StringWordParser {

    private final String text;
    private final boolean splitHyphenated;
    private int cursor;

    public StringWordParser(String text, boolean splitHyphenatedWords) {
        this.text = text;
        this.splitHyphenated = splitHyphenatedWords;
        setCursor(0);
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int position) {
        cursor = Math.max(0, Math.min(position, text.length()));
        while (cursor < text.length() && !UniCharacter.isLetterOrDigit(text.charAt(cursor))) {
            cursor++;
        }
    }

    public boolean hasMoreElements() {
        return cursor < text.length();
    }

    public String nextWord() throws NoSuchElementException {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        int start = cursor;
        int end = start;
        while (end < text.length()) {
            char c = text.charAt(end);
            boolean joiner = UniCharacter.isApostrophe(c) || c == '-' && !splitHyphenated;
            if (UniCharacter.isLetterOrDigit(c)
                    || joiner && end + 1 < text.length() && UniCharacter.isLetterOrDigit(text.charAt(end + 1))) {
                end++;
            } else {
                break;
            }
        }
        setCursor(end);
        return text.substring(start, end);
    }
}
