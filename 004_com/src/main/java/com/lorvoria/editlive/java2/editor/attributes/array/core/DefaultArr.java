/*
 * Copies base from index from through its end into a new array; from equal to the length gives an
 * empty array.
 */
package com.lorvoria.editlive.java2.editor.attributes.array.core;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;

public final class DefaultArr implements Arr {

    public DefaultArr() {
    }

    public Attr[] tail(Attr[] base, int from) {
        int len = base.length - from;
        Attr[] result = new Attr[len];
        System.arraycopy(base, from, result, 0, len);
        return result;
    }
}
