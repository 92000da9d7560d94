/*
 * Presents an AttributeSetList as a Swing MutableAttributeSet and forwards reads and writes to the
 * list it holds. The store field is its only state. Lookups that find nothing locally fall back to
 * the resolve parent, which the store keeps as its resolve value. Equality compares stores
 * directly when the other side also exposes a store, and otherwise compares attribute by
 * attribute.
 */
package com.lorvoria.editlive.java2.editor.attributes.adapters;

import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.collections.immutable.AttributePair;
import com.lorvoria.editlive.java2.editor.attributelist.AttributeCopier;
import com.lorvoria.editlive.java2.editor.attributelist.AttributeSetList;
import com.lorvoria.editlive.java2.editor.attributes.equality.AttributeSetEquality;
import com.lorvoria.editlive.java2.editor.attributes.readonly.ImmutableAttributeSet;
import com.lorvoria.editlive.java2.editor.attributes.util.AttributeSetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class ListAttributeSetAdapter implements ImmutableAttributeSource, MutableAttributeSet {
    private AttributeSetList store;

    public ListAttributeSetAdapter(AttributeSetList store) {
        this.store = store;
    }

    public final int hashCode() {
        return store.hashCode();
    }

    public final void addAttribute(Object name, Object value) {
        store.addAttribute(name, value);
    }

    public final void addAttributes(AttributeSet attributes) {
        AttributeCopier.copyAttributes(this, attributes);
    }

    public final void removeAttributes(AttributeSet attributes) {
        // Replacing the store clears this set without removing names while enumerating its own
        // names. The old list object itself is left unchanged.
        if (attributes == this) {
            store = new AttributeSetList();
        } else {
            AttributeSetUtils.removeAll(this, attributes.getAttributeNames());
        }
    }

    public final void setResolveParent(AttributeSet parent) {
        AttributeSetUtils.setResolveAttribute(this, parent);
    }

    public final boolean isEqual(AttributeSet attributes) {
        return equals(attributes);
    }

    public boolean equals(Object o) {
        if (!(o instanceof AttributeSet)) {
            return false;
        }

        // Sets that expose a store are compared list to list, which matches hashCode, since it
        // also delegates to the store.
        if (o instanceof ImmutableAttributeSource) {
            return store.equals(((ImmutableAttributeSource) o).getStore());
        } else {
            return AttributeSetEquality.equalAttributes(this, (AttributeSet) o);
        }
    }

    public final String toString() {
        return new StringBuilder("DefaultAttributeSetListAdapter[").append(store).append(']').toString();
    }

    public final int getAttributeCount() {
        return store.getAttributeSetCount();
    }

    public final boolean isDefined(Object attrName) {
        // Only the local store is checked here: unlike getAttribute, this does not consult the
        // resolve parent.
        return store.getAttribute(attrName) != null;
    }

    public final Enumeration<Object> getAttributeNames() {
        AttributePair[] pairs = store.getAttributeSetArray();
        List<Object> keys = new ArrayList<Object>(pairs.length);
        for (final AttributePair pair : pairs) {
            final Object key = pair.getKey();
            // The pair array can hold a key more than once, so each key is listed once, in order
            // of first appearance. For example, pairs (a,1),(b,2),(a,3) give names a, b.
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        return Collections.enumeration(keys);
    }

    public final Object getAttribute(Object key) {
        Object value = store.getAttribute(key);
        // A missing local value falls back to the resolve parent, whose own getAttribute may
        // resolve further. With no parent, the result is null.
        if (null == value) {
            AttributeSet parent = getResolveParent();
            if (null == parent) {
                return null;
            }
            return parent.getAttribute(key);
        }
        return value;
    }

    public final boolean containsAttribute(Object name, Object value) {
        return store.containsAttribute(name, value);
    }

    public final void removeAttribute(Object name) {
        store.removeAttribute(name);
    }

    public final void removeAttributes(Enumeration<?> names) {
        AttributeSetUtils.removeAll(this, names);
    }

    public AttributeSetList getStore() {
        return store;
    }

    public final AttributeSet copyAttributes() {
        // Clones this set through the factory, then wraps the clone in a read-only set.
        MutableAttributeSet attrs = DefaultAttributeSetFactory.instance().clone(this);
        return new ImmutableAttributeSet(attrs);
    }

    public final AttributeSet getResolveParent() {
        // The resolve parent is stored as the store's resolve value. The cast throws
        // ClassCastException if that value is not an AttributeSet.
        return (AttributeSet) store.getResolveValue();
    }

    public boolean containsAttributes(AttributeSet other) {
        return AttributeSetUtils.containsAll(this, other);
    }
}
