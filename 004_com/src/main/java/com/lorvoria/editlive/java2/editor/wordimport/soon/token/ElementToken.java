/*
 * Read-only access to an element token's level and symbol.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.token;

public interface ElementToken {
    int getLevel();

    String getSymbol();
}
