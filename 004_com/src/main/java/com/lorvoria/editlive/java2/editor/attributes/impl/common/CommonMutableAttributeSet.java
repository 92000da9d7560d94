/*
 * Supplies a few MutableAttributeSet operations written only in terms of another set's
 * getAttribute, addAttribute and removeAttribute, so an owning set can forward to it instead of
 * repeating them. The owner passes itself as ref, and these methods call back into it. Only
 * removal by enumeration, setting the resolve parent and the two containment checks are
 * implemented; every other method throws UnsupportedOperationException, so an owner must forward
 * only those four.
 */
package com.lorvoria.editlive.java2.editor.attributes.impl.common;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.contents.AttributeSetContents;
import com.lorvoria.editlive.java2.editor.attributes.contents.DefaultAttributeSetContents;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

/*
 * Shared MutableAttributeSet behaviour, implemented in terms of a referenced set.
 * Operations that are not shared throw UnsupportedOperationException.
 */
public final class CommonMutableAttributeSet implements MutableAttributeSet {

    private final MutableAttributeSet ref;
    private final AttributeSetContents contents = new DefaultAttributeSetContents();

    /*
     * The class implementing this interface, to be used to handle mutable stuff.
     */
    public CommonMutableAttributeSet(MutableAttributeSet ref) {
        this.ref = ref;
    }

    /**
     * Removes names one at a time through ref.removeAttribute, so the owner's own removal rules
     * apply to each, and the enumeration is used up.
     */
    public void removeAttributes(Enumeration names) {
        while (names.hasMoreElements()) {
            final Object name = names.nextElement();
            ref.removeAttribute(name);
        }
    }

    public Object getAttribute(Object key) {
        throw new UnsupportedOperationException();
    }

    /**
     * Stores the parent as an ordinary entry under StyleConstants.ResolveAttribute, which is where
     * the ordered set's getResolveParent reads it back.
     */
    public void setResolveParent(AttributeSet parent) {
        ref.addAttribute(StyleConstants.ResolveAttribute, parent);
    }

    public AttributeSet getResolveParent() {
        throw new UnsupportedOperationException();
    }

    /**
     * A missing key and a null value both give false; a match uses the value's equals, with the
     * stored value as receiver.
     */
    public boolean containsAttribute(Object name, Object value) {
        final Object v = ref.getAttribute(name);
        return v != null && v.equals(value);
    }

    public void removeAttribute(Object name) {
        throw new UnsupportedOperationException();
    }

    public void addAttributes(AttributeSet attributes) {
        throw new UnsupportedOperationException();
    }

    public void removeAttributes(AttributeSet attributes) {
        throw new UnsupportedOperationException();
    }

    public void addAttribute(Object name, Object value) {
        throw new UnsupportedOperationException();
    }

    public int getAttributeCount() {
        throw new UnsupportedOperationException();
    }

    public boolean isDefined(Object attrName) {
        throw new UnsupportedOperationException();
    }

    public Enumeration getAttributeNames() {
        throw new UnsupportedOperationException();
    }

    public AttributeSet copyAttributes() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns false at the first attribute taken by contents.shallow from the argument that ref
     * does not hold with an equal value, and true when none fail.
     */
    public boolean containsAttributes(AttributeSet attributes) {
        final Attr[] attrs = contents.shallow(attributes);
        for (Attr attr : attrs)
            if (!containsAttribute(attr.k(), attr.v()))
                return false;
        return true;
    }

    public boolean isEqual(AttributeSet attr) {
        throw new UnsupportedOperationException();
    }
}
