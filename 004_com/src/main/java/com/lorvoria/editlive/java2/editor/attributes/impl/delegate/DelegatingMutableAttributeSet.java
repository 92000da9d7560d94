/*
 * Adds the six MutableAttributeSet mutators to the read-only forwarding wrapper, passing each
 * straight to the wrapped mutable set, so every change made through the wrapper lands in that set
 * and is seen by both the wrapper's queries and any other holder of the set.
 */
package com.lorvoria.editlive.java2.editor.attributes.impl.delegate;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/*
 * An MutableAttributeSet that delegates everything to a referenced implementation.
 */
public class DelegatingMutableAttributeSet extends DelegatingAttributeSet implements MutableAttributeSet {
    /**
     * Holds the same object as the inherited delegate, but typed as MutableAttributeSet so the
     * mutators need no cast; inside this class it hides the inherited field.
     */
    private final MutableAttributeSet delegate;

    public DelegatingMutableAttributeSet(MutableAttributeSet delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    public void removeAttribute(Object name) {
        delegate.removeAttribute(name);
    }

    public void removeAttributes(Enumeration names) {
        delegate.removeAttributes(names);
    }

    public void addAttributes(AttributeSet attributes) {
        delegate.addAttributes(attributes);
    }

    public void removeAttributes(AttributeSet attributes) {
        delegate.removeAttributes(attributes);
    }

    public void setResolveParent(AttributeSet parent) {
        delegate.setResolveParent(parent);
    }

    public void addAttribute(Object name, Object value) {
        delegate.addAttribute(name, value);
    }
}
