/*
 * Common token contract; getType returns one of the END, TEXT or ELEMENT codes declared here.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.token;

public interface Token {
    int END = 0;
    int TEXT = 1;
    int ELEMENT = 2;

    int getType();
}
