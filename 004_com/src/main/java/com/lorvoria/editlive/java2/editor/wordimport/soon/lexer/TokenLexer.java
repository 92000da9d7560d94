/*
 * Turns one measured run of content into a single token.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.lexer;

import com.lorvoria.editlive.java2.editor.wordimport.soon.token.Token;

public interface TokenLexer {
    Token tokenise(String content);
}
