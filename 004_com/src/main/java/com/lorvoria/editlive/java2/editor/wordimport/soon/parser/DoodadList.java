/*
 * Indexed sequence of doodads that offers only size, add and get.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.parser;

public interface DoodadList {
    int size();
    void add(Doodad doodad);
    Doodad get(int index);
}
