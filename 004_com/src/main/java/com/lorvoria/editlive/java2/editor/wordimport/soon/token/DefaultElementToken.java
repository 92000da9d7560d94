/*
 * Immutable token for an element, holding a nesting level and a symbol fixed at construction;
 * getType always reports Token.ELEMENT, so a caller can branch on the type code before casting to
 * ElementToken.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.token;

public final class DefaultElementToken implements Token, ElementToken {
    private final int level;
    private final String symbol;

    public DefaultElementToken(final int level, final String symbol) {
        this.level = level;
        this.symbol = symbol;
    }

    public int getType() {
        return Token.ELEMENT;
    }

    public int getLevel() {
        return level;
    }

    public String getSymbol() {
        return symbol;
    }
}
