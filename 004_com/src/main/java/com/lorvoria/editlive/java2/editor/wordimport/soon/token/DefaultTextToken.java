/*
 * Immutable token carrying a run of text; getType always reports Token.TEXT, so a caller can
 * identify it before casting to TextToken.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.token;

public final class DefaultTextToken implements Token, TextToken {
    private final String text;

    public DefaultTextToken(final String text) {
        this.text = text;
    }

    public int getType() {
        return Token.TEXT;
    }

    public String getText() {
        return text;
    }
}
