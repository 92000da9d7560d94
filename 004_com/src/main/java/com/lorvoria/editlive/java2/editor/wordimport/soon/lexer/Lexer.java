/*
 * Token stream in which peek reads the next token without consuming it and skip consumes it.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.lexer;

import com.lorvoria.editlive.java2.editor.wordimport.soon.token.Token;

public interface Lexer {
    Token peek();
    void skip();
}
