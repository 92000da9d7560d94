/*
 * Growable list of doodads backed by an ArrayList and kept in insertion order. get casts each
 * stored entry back to Doodad and throws for an index out of range.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.parser;

import java.util.ArrayList;
import java.util.List;

public final class DefaultDoodadList implements DoodadList {
    private final List list;

    public DefaultDoodadList() {
        list = new ArrayList();
    }

    public int size() {
        return list.size();
    }

    public void add(Doodad doodad) {
        list.add(doodad);
    }

    public Doodad get(int index) {
        return (Doodad) list.get(index);
    }
}
