package com.lorvoria.editlive.java2.editor.wordimport.soon.token;

/**
 * A token representing the end of the document.
 */
public final class EndToken implements Token {
    /**
     * The type is fixed; this class carries no other state.
     */
    public int getType() {
        return Token.END;
    }
}
