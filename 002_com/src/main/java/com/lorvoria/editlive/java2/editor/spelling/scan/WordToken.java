/*
 * Immutable token text with its start and end offsets, built only through the of factory.
 */
package com.lorvoria.editlive.java2.editor.spelling.scan;

public final class WordToken {
    public final String text;
    public final int start, end;
    private WordToken(final String text, final int start, final int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }
    public static WordToken of(final String text, final int start, final int end) {
        return new WordToken(text, start, end);
    }
}
