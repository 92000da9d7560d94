/*
 * Doodad of type LIST that owns its own list of item doodads. add appends to that list, and get
 * returns that same list.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.parser;

public class DefaultListDoodad implements Doodad, ListDoodad {
    public int getType() {
        return LIST;
    }

    private final DefaultDoodadList list;

    public DefaultListDoodad() {
        list = new DefaultDoodadList();
    }

    public void add(Doodad doodad) {
        list.add(doodad);
    }

    public DoodadList get() {
        return list;
    }
}
