/*
 * Removes entries from an AttributeSetList. shallow drops the top-level entries keyed k whose
 * value equals the set that types.set finds for k in where. deep strips k from every nested
 * mutable set that defines it, and removes any entry that this leaves empty.
 */
package com.lorvoria.editlive.java2.editor.attributes.tree;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.list.AttributeSetList;
import com.lorvoria.editlive.java2.editor.attributes.type.AttributeTypes;
import com.lorvoria.editlive.java2.editor.attributes.type.DefaultAttributeTypes;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * A way to get at an attribute tree: useful for attribute servicing.
 */
public final class DefaultAttributeSetRemover implements AttributeSetRemover {

    private final AttributeTypes types = new DefaultAttributeTypes();

    public void shallow(AttributeSetList t, AttributeSet where, Object k) {
        AttributeSet seek = types.set(where, k); // the set held under k
        Attr [] ts = t.contents();
        remove(t, ts, seek, k);
    }

    private void remove(AttributeSetList t, Attr [] get, AttributeSet seek, Object k) {
        for (Attr ts: get) if (ts.k().equals(k) && ts.v().equals(seek)) t.remove(ts);
    }

    public void deep(AttributeSetList t, Object k) {
        Attr [] ts = t.contents();
        for (Attr tv: ts) removeNested(t, tv, k, tv.v());
    }

    private void removeNested(AttributeSetList t, Attr tv, Object k, Object v) {
        if (v instanceof MutableAttributeSet) {
            MutableAttributeSet ma = (MutableAttributeSet) v;
            if (ma.isDefined(k)) {
                ma.removeAttribute(k);
                // The nested set is changed in place, so every holder of it sees the removal.
                // Example: an entry holding {color, size} loses color and stays; a later deep call
                // for size empties it, and the entry is removed.
                if (ma.getAttributeCount()==0) t.remove(tv.k(), tv.v());
            }
        }
    }
}
