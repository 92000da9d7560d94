/*
 * Enumerates the keys of a fixed Attr array in order by advancing a cursor from zero, so a key
 * that occurs twice is returned twice.
 */
package com.lorvoria.editlive.java2.editor.attributes.adapter;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;

import java.util.Enumeration;

/**
 * An enumeration over the keys of an array of Attrs.
 */
public final class AttrEnumeration implements Enumeration {

    private final Attr[] attrs;

    private int i;

    public AttrEnumeration(Attr[] attrs) {
        this.attrs = attrs;
    }

    public boolean hasMoreElements() {
        return i < attrs.length;
    }

    public Object nextElement() {
        return attrs[i++].k();
    }
}
