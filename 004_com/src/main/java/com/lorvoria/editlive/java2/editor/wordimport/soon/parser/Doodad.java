/*
 * Parse tree node tagged by a type code: TOKEN is 1, ELEMENT is 2 and LIST is 3.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.parser;

public interface Doodad {
    int TOKEN = 1;
    int ELEMENT = 2;
    int LIST = 3;

    int getType();
}
