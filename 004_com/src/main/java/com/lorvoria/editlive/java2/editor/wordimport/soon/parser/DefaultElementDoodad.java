/*
 * Doodad wrapping one list-element token and reporting type ELEMENT. The parser creates one for
 * each item and adds it to a list doodad.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.parser;

import com.lorvoria.editlive.java2.editor.wordimport.soon.token.Token;

public class DefaultElementDoodad implements Doodad, ElementDoodad {
    private final Token token;

    public DefaultElementDoodad(Token token) {
        this.token = token;
    }

    public int getType() {
        return ELEMENT;
    }

    public Token getToken() {
        return token;
    }
}
