/*
 * Finds the first index where two Attr arrays differ and returns the elements of comparison from
 * that index on.
 */
package com.lorvoria.editlive.java2.editor.attributes.array.diff;

import com.lorvoria.editlive.java2.editor.attributes.array.core.Arr;
import com.lorvoria.editlive.java2.editor.attributes.array.core.DefaultArr;
import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;

public final class DefaultArrayDiffer implements ArrayDiffer {

    final Arr arr;

    public DefaultArrayDiffer() {
        this.arr = new DefaultArr();
    }

    public Attr[] diff(Attr[] base, Attr[] comparison) {
        int i = first(base, comparison);
        return arr.tail(comparison, i);
    }

    public int first(Attr[] base, Attr[] comparison) {
        final int min = Math.min(base.length, comparison.length);
        // Pairs are matched with equals from index zero; when one array is a prefix of the other
        // the shorter length is returned, so base [a,b] and comparison [a,b,c] give 2 and diff
        // returns [c].
        for (int i = 0; i < min; i++) {
            if (!base[i].equals(comparison[i])) return i;
        }
        return min;
    }

}
