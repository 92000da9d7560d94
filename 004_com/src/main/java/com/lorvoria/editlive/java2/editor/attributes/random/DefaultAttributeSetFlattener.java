/*
 * Flattens an attribute set into a fresh set obtained from asf.ordered(). contents.deep first
 * breaks the input into an Attr array, and each entry is then handled in array order. Entries that
 * inline.tag accepts have their v() merged into the nested set that inline.set returns for their
 * k() inside the result. Every other entry is copied across through helper.add. The collaborators
 * are created per instance, and this class reads none of their state back.
 */
package com.lorvoria.editlive.java2.editor.attributes.random;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.contents.AttributeSetContents;
import com.lorvoria.editlive.java2.editor.attributes.contents.DefaultAttributeSetContents;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.help.AttributeHelper;
import com.lorvoria.editlive.java2.editor.attributes.help.AttributeSetNulls;
import com.lorvoria.editlive.java2.editor.attributes.help.DefaultAttributeHelper;
import com.lorvoria.editlive.java2.editor.attributes.help.DefaultAttributeSetNulls;
import com.lorvoria.editlive.java2.editor.attributes.type.AttributeTypes;
import com.lorvoria.editlive.java2.editor.attributes.type.DefaultAttributeTypes;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * Given an attribute set, flattens and orders it into something that can
 * be used.
 */
public final class DefaultAttributeSetFlattener implements AttributeSetFlattener {

    private final AttributeSetNulls nulls = new DefaultAttributeSetNulls();
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();
    private final AttributeSetContents contents = new DefaultAttributeSetContents();
    private final AttributeTypes inline = new DefaultAttributeTypes();
    private final AttributeHelper helper = new DefaultAttributeHelper();

    /**
     * Builds the flattened attributes into an ordered attribute set, keeping
     * the order in which they are listed.
     *
     * @param a    An attribute set item
     * @return such above
     */
    public MutableAttributeSet ordered(AttributeSet a) {
        Attr [] ca = contents.deep(a);
        return ordered(ca);
    }

    private MutableAttributeSet ordered(Attr [] a) {
        MutableAttributeSet r = asf.ordered();
        for (Attr ts: a) if (inline.tag(ts)) flatten(r, ts);
            else straight(r, ts);
        return r;
    }

    private void straight(MutableAttributeSet r, Attr a) {
        helper.add(r, a);
    }

    private void flatten(MutableAttributeSet r, Attr a) {
        final Object k = a.k();
        // The cast relies on every entry accepted by inline.tag holding an AttributeSet as v();
        // any other value throws ClassCastException here.
        final AttributeSet b = (AttributeSet) a.v();
        // denull is applied to r before inline.set fetches the nested set, so that lookup sees r
        // as it stands after denulling for k.
        nulls.denull(r, k);
        MutableAttributeSet s = inline.set(r, k);
        s.addAttributes(b);
    }
}
