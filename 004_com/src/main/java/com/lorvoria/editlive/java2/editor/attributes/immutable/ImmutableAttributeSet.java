/*
 * Presents any AttributeSet as a read-only MutableAttributeSet. Every query, including hashCode
 * and equals, is passed unchanged to the wrapped set. Each mutating method throws
 * ImmutableException instead of changing anything. as() returns the wrapped set itself, so callers
 * can reach it directly.
 */
package com.lorvoria.editlive.java2.editor.attributes.immutable;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class ImmutableAttributeSet implements MutableAttributeSet, AsAccessor {

    /**
     * The wrapper keeps the reference it was given and copies nothing, so changes made through any
     * direct holder of this set show through the wrapper.
     */
    final AttributeSet delegate;

    public ImmutableAttributeSet(final AttributeSet delegate) {
        this.delegate = delegate;
    }

    public int getAttributeCount() {
        return delegate.getAttributeCount();
    }

    public boolean isDefined(final Object attrName) {
        return delegate.isDefined(attrName);
    }

    public boolean isEqual(final AttributeSet attr) {
        return delegate.isEqual(attr);
    }

    /**
     * The copy is returned exactly as the wrapped set makes it, without this wrapper around it.
     */
    public AttributeSet copyAttributes() {
        return delegate.copyAttributes();
    }

    public Object getAttribute(final Object key) {
        return delegate.getAttribute(key);
    }

    public Enumeration getAttributeNames() {
        return delegate.getAttributeNames();
    }

    public boolean containsAttribute(final Object name, final Object value) {
        return delegate.containsAttribute(name, value);
    }

    public boolean containsAttributes(final AttributeSet attributes) {
        return delegate.containsAttributes(attributes);
    }

    public AttributeSet getResolveParent() {
        return delegate.getResolveParent();
    }

    /**
     * Every mutator throws before it touches the delegate, so callers that expect a working
     * MutableAttributeSet must be ready for this unchecked exception.
     */
    public void addAttribute(final Object name, final Object value) {
        throw new ImmutableException();
    }

    public void addAttributes(final AttributeSet attributes) {
        throw new ImmutableException();
    }

    public void removeAttribute(final Object name) {
        throw new ImmutableException();
    }

    public void removeAttributes(final Enumeration names) {
        throw new ImmutableException();
    }

    public void removeAttributes(final AttributeSet attributes) {
        throw new ImmutableException();
    }

    public void setResolveParent(final AttributeSet parent) {
        throw new ImmutableException();
    }

    public int hashCode() {
        return delegate.hashCode();
    }

    /**
     * Because obj is passed on unchanged, this wrapper counts as equal to whatever its delegate
     * counts as equal.
     */
    public boolean equals(final Object obj) {
        return delegate.equals(obj);
    }

    public String toString() {
        return new StringBuffer().append("Immutable[").append(delegate.toString()).append("]\t").toString();
    }

    public AttributeSet as() {
        return delegate;
    }
}
