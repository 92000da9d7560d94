/*
 * Wraps each key and value in a DefaultAttr and appends it to the shared list unless an equal pair
 * is already there.
 */
package com.lorvoria.editlive.java2.editor.attributes.add;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.attribute.DefaultAttr;

import java.util.List;

/**
 * Appends the attribute unless an equal one is already present.
 */
public final class AddPlain implements AddAttribute{

    private final List list;

    public AddPlain(List list) {
        this.list = list;
    }

    public void add(Object key, Object value) {
        // The DefaultAttr constructor rejects a null key or value before the list is touched.
        Attr attr = new DefaultAttr(key, value);
        if (!list.contains(attr)) {
            list.add(attr);
        }
    }
}
