/*
 * Mutable attribute set kept in an insertion-ordered map, with the resolve parent also held in a
 * field. Adding or removing StyleConstants.ResolveAttribute updates both the field and the map
 * entry. getAttribute looks in the map first and then falls back to the parent, while isDefined,
 * getAttributeCount and isEmpty see only local entries. Bulk and containment work goes to helper
 * classes, which call back into addAttribute, removeAttribute and getAttribute.
 */
package com.lorvoria.editlive.java2.editor.attributes.map;

import com.lorvoria.collections.immutable.AttributePair;
import com.lorvoria.editlive.java2.editor.attributelist.AttributeCopier;
import com.lorvoria.editlive.java2.editor.attributes.readonly.ImmutableAttributeSet;
import com.lorvoria.editlive.util.core.NullChecks;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

import static com.lorvoria.editlive.java2.editor.attributes.equality.AttributeSetEquality.equalAttributes;
import static com.lorvoria.editlive.java2.editor.attributes.css.AttributePairs.toPairs;
import static com.lorvoria.editlive.java2.editor.attributes.util.AttributeSetUtils.containsAll;
import static com.lorvoria.editlive.java2.editor.attributes.util.AttributeSetUtils.hasValue;
import static com.lorvoria.editlive.java2.editor.attributes.util.AttributeSetUtils.removeAll;
import static com.lorvoria.editlive.java2.editor.attributes.util.AttributeSetUtils.setResolveAttribute;
import static java.util.Collections.enumeration;

public class MapAttributeSet implements MutableAttributeSet {


    // ====================================================================
    // Instance Variables
    // ====================================================================

    private Map<Object, Object> attributes = new LinkedHashMap<Object, Object>(1);

    /** cache of the resolving parent for quick access. */
    private AttributeSet resolveParent;


    // ====================================================================
    // Interface MutableAttributeSet
    // ====================================================================

    public void addAttribute(Object key, Object value) {
        NullChecks.checkNotNull(key);
        NullChecks.checkNotNull(value);

        if (key == StyleConstants.ResolveAttribute) {
            // A value that is not an AttributeSet throws ClassCastException before the map is
            // touched, so a failed call leaves the set unchanged.
            resolveParent = (AttributeSet) value;
        }
        attributes.put(key, value);
    }

    public void addAttributes(AttributeSet attributes) {
        // The copy is done by the attributelist package's AttributeCopier, not the filter-package
        // class of the same name.
        AttributeCopier.copyAttributes(this, attributes);
    }

    public void removeAttribute(Object key) {
        if (key == StyleConstants.ResolveAttribute) {
            resolveParent = null;
        }
        attributes.remove(key);
    }

    public void removeAttributes(AttributeSet attributes) {
        for (AttributePair pair : toPairs(attributes)) {
            // Keys are removed by name only, so a key is removed even when its value differs from
            // the one in the argument.
            removeAttribute(pair.getKey());
        }
    }

    public void removeAttributes(Enumeration<?> names) {
        removeAll(this, names);
    }

    public void setResolveParent(AttributeSet parent) {
        // The helper routes the call through addAttribute, so the cached field and the map entry
        // change together.
        setResolveAttribute(this, parent);
    }

    public AttributeSet getResolveParent() {
        return resolveParent;
    }

    public boolean containsAttribute(Object name, Object value) {
        // always check resolve parent specially.
        if (name == StyleConstants.ResolveAttribute && resolveParent != null) {
            // With no parent set, the call falls through to hasValue, whose getAttribute returns
            // the null field, so the result is false.
            return resolveParent.equals(value);
        }
        // hasValue uses getAttribute, so an inherited value counts. For example, a parent holding
        // bold=TRUE makes containsAttribute(bold, TRUE) true without any local entry.
        return hasValue(this, name, value);
    }

    public boolean containsAttributes(AttributeSet attributes) {
        return containsAll(this, attributes);
    }

    public AttributeSet copyAttributes() {
        MapAttributeSet copy = new MapAttributeSet();
        // The copy gets its own map, so later additions or removals here do not show in it. The
        // ImmutableAttributeSet wrapper makes every mutator on the copy throw.
        copy.addAttributes(this);
        return new ImmutableAttributeSet(copy);
    }

    public Object getAttribute(Object key) {
        if (key == StyleConstants.ResolveAttribute) {
            return resolveParent;
        }
        Object attribute = attributes.get(key);
        // Null can only mean there is no local entry. The lookup then asks the parent, which may
        // fall back further up its own chain.
        if (attribute == null) {
            // check if there is anything in the resolve parent...
            return (resolveParent == null) ? null : resolveParent.getAttribute(key);
        }
        return attribute;
    }

    public int getAttributeCount() {
        // The ResolveAttribute entry counts too: one attribute plus a parent gives a count of 2.
        return attributes.size();
    }

    public Enumeration<?> getAttributeNames() {
        return enumeration(attributes.keySet());
    }

    public boolean isDefined(Object key) {
        return attributes.containsKey(key);
    }

    public boolean isEqual(AttributeSet attr) {
        // The sets are equal when the counts match and every pair of attr is found here. Because
        // lookup goes through getAttribute, values inherited from the parent can satisfy the
        // match.
        return (
            (getAttributeCount() == attr.getAttributeCount())
                    && (containsAttributes(attr))
        );
    }


    // ====================================================================
    // Publics
    // ====================================================================

    public String toString() {
        return String.valueOf(this.attributes);
    }

    public int hashCode() {
        // The hash is computed from local entries only.
        return attributes.hashCode();
    }

    public boolean equals(Object o) {
        return (o instanceof AttributeSet)
            && (equalAttributes((AttributeSet) o, this));
    }

    public final void clear() {
        // The field and the map are cleared together so the cached parent cannot outlive its map
        // entry.
        this.resolveParent = null;
        this.attributes.clear();
    }

    public final boolean isEmpty() {
        return this.attributes.isEmpty();
    }
}
