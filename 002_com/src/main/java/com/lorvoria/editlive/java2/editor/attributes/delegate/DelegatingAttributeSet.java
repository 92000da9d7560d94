/*
 * Forwards every AttributeSet query unchanged to the set given at construction. Subclasses
 * override single methods and inherit the rest, as BackgroundHidingAttributeSet does with
 * getAttribute and isDefined. The wrapper keeps no state of its own and never modifies the wrapped
 * set.
 */
package com.lorvoria.editlive.java2.editor.attributes.delegate;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;

/**
 * Delegates all view to an internal {@link javax.swing.text.AttributeSet}.
 */
public class DelegatingAttributeSet implements AttributeSet {

    // ====================================================================
    // Instance Variables
    // ====================================================================

    protected final AttributeSet delegate;


    // ====================================================================
    // Constructors
    // ====================================================================

    public DelegatingAttributeSet(AttributeSet delegate) {
        // There is no null check, so a null delegate fails only at the first forwarded call.
        this.delegate = delegate;
    }

    public boolean containsAttribute(Object name, Object value) {
        return delegate.containsAttribute(name, value);
    }

    public boolean containsAttributes(AttributeSet attributes) {
        return delegate.containsAttributes(attributes);
    }

    public AttributeSet copyAttributes() {
        // The copy comes straight from the delegate, so overrides in a subclass are not applied to
        // what is returned here.
        return delegate.copyAttributes();
    }

    public int getAttributeCount() {
        return delegate.getAttributeCount();
    }

    public boolean isDefined(Object attrName) {
        return delegate.isDefined(attrName);
    }

    public Enumeration getAttributeNames() {
        return delegate.getAttributeNames();
    }

    public AttributeSet getResolveParent() {
        return delegate.getResolveParent();
    }

    public boolean isEqual(AttributeSet attr) {
        // The comparison is made by the delegate against attr, so subclass overrides take no part
        // in it.
        return delegate.isEqual(attr);
    }

    public Object getAttribute(Object key) {
        return delegate.getAttribute(key);
    }
}
