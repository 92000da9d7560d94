/*
 * Extracts the list symbol text from one run of content.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.lexer;

public interface SymbolLexer {
    String symbol(String content);
}
