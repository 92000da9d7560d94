/*
 * Compares two iterators of Attr pairwise with ComparisonUtils.areEqual and reports equality only
 * when both run out together, so a shorter or longer second sequence gives false.
 */
package com.lorvoria.editlive.java2.editor.attributes.adapter;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.util.core.ComparisonUtils;

import java.util.Iterator;

public final class IteratorEquals {

    public IteratorEquals() {}

    public boolean eq(Iterator i1, Iterator i2) {
        while (i1.hasNext()) {
            if (!i2.hasNext()) return false;
            Attr left = (Attr) i1.next();
            Attr right = (Attr) i2.next();
            if (!ComparisonUtils.areEqual(left, right)) return false;
        }
        return !i2.hasNext();
    }

}
