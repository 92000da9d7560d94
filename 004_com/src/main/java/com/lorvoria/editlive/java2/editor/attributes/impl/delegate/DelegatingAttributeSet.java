/*
 * Implements AttributeSet by forwarding each of its nine methods unchanged to the set given at
 * construction, so subclasses override only the queries they want to change and inherit the rest.
 * No state is kept besides that reference, and every result, including copies and name
 * enumerations, is exactly what the delegate returns.
 */
package com.lorvoria.editlive.java2.editor.attributes.impl.delegate;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;

/*
 * An AttributeSet that delegates everything to a referenced implementation.
 */
public class DelegatingAttributeSet implements AttributeSet {

    /**
     * Protected so subclasses can call the wrapped set directly, as the background-hiding subclass
     * does.
     */
    protected final AttributeSet delegate;

    public DelegatingAttributeSet(AttributeSet delegate) {
        this.delegate = delegate;
    }

    public boolean containsAttribute(Object name, Object value) {
        return delegate.containsAttribute(name, value);
    }

    public boolean containsAttributes(AttributeSet attributes) {
        return delegate.containsAttributes(attributes);
    }

    public AttributeSet copyAttributes() {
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
        return delegate.isEqual(attr);
    }

    public Object getAttribute(Object key) {
        return delegate.getAttribute(key);
    }
}
