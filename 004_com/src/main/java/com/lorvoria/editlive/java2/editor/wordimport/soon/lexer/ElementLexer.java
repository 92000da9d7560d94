/*
 * Builds an element token from one run of list-marked content.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.lexer;

import com.lorvoria.editlive.java2.editor.wordimport.soon.token.Token;

public interface ElementLexer {
    Token element(String content);
}
