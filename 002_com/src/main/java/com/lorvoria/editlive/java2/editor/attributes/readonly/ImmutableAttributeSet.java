/*
 * Read-only wrapper that still implements MutableAttributeSet. Every query, along with hashCode
 * and equals, goes to the wrapped set, and every mutator throws an UnsupportedOperationException
 * built by one shared helper. Nothing is copied, so changes made to the wrapped set elsewhere show
 * through, and getAttributes hands back that wrapped object itself.
 */
package com.lorvoria.editlive.java2.editor.attributes.readonly;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * Provide an immutable view on a specified {@link AttributeSet}.  This class
 * makes no copies of the passed {@link AttributeSet}, it simply delegates
 * all the operations that are unmodifying to an inner {@link javax.swing.text.AttributeSet}.
 * Other operations that oeprate by modifying, i.e. {@link #addAttribute(Object,Object)}
 * are set to be unsupported.
 */
public final class ImmutableAttributeSet implements AttributeSetSource,
        MutableAttributeSet {

    // ====================================================================
    // Instance Variables
    // ====================================================================

    private AttributeSet delegate;


    // ====================================================================
    // Constructors
    // ====================================================================

    public ImmutableAttributeSet(AttributeSet delegate) {
        this.delegate = delegate;
    }


    // ====================================================================
    // Interface AttributeSet
    // ====================================================================

    // BEGIN -- returning delegate's values ------------------------------------

    public final int getAttributeCount() {
        return delegate.getAttributeCount();
    }

    public final boolean isDefined(Object attrName) {
        return delegate.isDefined(attrName);
    }

    public final boolean isEqual(AttributeSet attr) {
        return delegate.isEqual(attr);
    }

    public final AttributeSet copyAttributes() {
        // The delegate's copy is returned unwrapped, so whether it can be changed depends on the
        // delegate. A MapAttributeSet delegate, for example, returns its own
        // ImmutableAttributeSet.
        return delegate.copyAttributes();
    }

    public final Object getAttribute(Object key) {
        return delegate.getAttribute(key);
    }

    public final Enumeration getAttributeNames() {
        return delegate.getAttributeNames();
    }

    public final boolean containsAttribute(Object name, Object value) {
        return delegate.containsAttribute(name, value);
    }

    public final boolean containsAttributes(AttributeSet attributes) {
        return delegate.containsAttributes(attributes);
    }

    public final AttributeSet getResolveParent() {
        // The parent is not wrapped, so a mutable parent can still be changed through the returned
        // reference.
        return delegate.getResolveParent();
    }

    // END -- returning delegate's values --------------------------------------

    // BEGIN -- unsupported attributes -----------------------------------------

    public final void addAttribute(Object name, Object value) {
        // Writes fail at the call instead of being silently dropped; the same applies to each
        // mutator below.
        throw unsupported();
    }

    public final void addAttributes(AttributeSet attributes) {
        throw unsupported();
    }

    public final void removeAttribute(Object name) {
        throw unsupported();
    }

    public final void removeAttributes(Enumeration names) {
        throw unsupported();
    }

    public final void removeAttributes(AttributeSet attributes) {
        throw unsupported();
    }

    public final void setResolveParent(AttributeSet parent) {
        throw unsupported();
    }
    // END -- unsupported attributes -------------------------------------------

    public final int hashCode() {
        // Hash and equality both come from the delegate, so two wrappers around the same set agree
        // on both.
        return delegate.hashCode();
    }

    public final boolean equals(Object obj) {
        // The call is made on the delegate with obj, so this wrapper equals whatever its delegate
        // considers equal.
        return delegate.equals(obj);
    }

    public final String toString() {
        // The result ends with a tab after the closing bracket. A MapAttributeSet delegate prints
        // its map inside the brackets.
        return "Immutable[" + delegate.toString() + "]\t";
    }


    // ====================================================================
    // Interface AttributeSetSource
    // ====================================================================

    public final AttributeSet getAttributes() {
         // The wrapped object itself is returned, not a copy, so callers can reach the original
         // set.
         return delegate;
    }


    // ====================================================================
    // Privates
    // ====================================================================

    private static RuntimeException unsupported() {
        // The exception is returned rather than thrown, so each mutator's own throw statement ends
        // it; a new instance is made per call.
        return new UnsupportedOperationException("This AttributeSet is immutable");
    }
}
