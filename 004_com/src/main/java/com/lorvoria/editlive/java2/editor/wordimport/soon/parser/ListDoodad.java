/*
 * View of a doodad that collects item doodads into its own list.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.parser;

public interface ListDoodad {
    void add(Doodad doodad);
    DoodadList get();
}
