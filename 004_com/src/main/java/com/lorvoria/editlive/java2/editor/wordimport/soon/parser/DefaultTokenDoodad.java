/*
 * Doodad wrapping one text token and reporting type TOKEN. The parser creates one for each text
 * token in the top-level list.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.parser;

import com.lorvoria.editlive.java2.editor.wordimport.soon.token.Token;

public class DefaultTokenDoodad implements Doodad, TokenDoodad {
    private final Token token;

    public DefaultTokenDoodad(Token token) {
        this.token = token;
    }

    public int getType() {
        return TOKEN;
    }

    public Token getToken() {
        return token;
    }
}
