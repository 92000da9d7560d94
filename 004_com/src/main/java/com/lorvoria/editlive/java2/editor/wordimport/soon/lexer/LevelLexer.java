/*
 * Reads a nesting level number from one run of content.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.lexer;

public interface LevelLexer {
    int level(String content);
}
