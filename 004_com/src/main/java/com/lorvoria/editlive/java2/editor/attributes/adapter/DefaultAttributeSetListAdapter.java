/*
 * Presents an AttributeSetList as a Swing MutableAttributeSet, forwarding lookups, counts and
 * single-key edits straight to the list. Bulk additions go through an AttributeSets helper, and
 * most bulk removals and containment checks go through a common mutable set built around this
 * adapter. The resolve parent is read from the list under StyleConstants.ResolveAttribute, and
 * getAttribute falls back to it when a key is absent locally. Equality compares backing lists
 * directly when the other side also exposes one, and otherwise defers to an attribute-set
 * comparison.
 */
package com.lorvoria.editlive.java2.editor.attributes.adapter;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.equals.AttributeSetEquals;
import com.lorvoria.editlive.java2.editor.attributes.equals.DefaultAttributeSetEquals;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.immutable.ImmutableAttributeSet;
import com.lorvoria.editlive.java2.editor.attributes.impl.common.CommonMutableAttributeSet;
import com.lorvoria.editlive.java2.editor.attributes.list.AttributeSetList;
import com.lorvoria.editlive.java2.editor.attributes.list.AttributeSets;
import com.lorvoria.editlive.java2.editor.attributes.list.DefaultAttributeSetList;
import com.lorvoria.editlive.java2.editor.attributes.list.DefaultAttributeSets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * This class adapts an AttributeSetList to implement the MutableAttributeSet interface and therefore bridges
 * the gap between the two components.
 */
public final class DefaultAttributeSetListAdapter implements AttributeSetListAdapter {

    /**
     * <code>asl</code> is non-final since some methods do replacements on it.
     */
    private AttributeSetList asl;

    private final AttributeSetEquals eq;

    private final AttributeSetFactory asf;

    private final AttributeSets util;

    private final MutableAttributeSet common;

    public DefaultAttributeSetListAdapter(AttributeSetList asl) {
        this.eq = new DefaultAttributeSetEquals();
        this.asf = new DefaultAttributeSetFactory();
        this.util = new DefaultAttributeSets();
        // Receives this adapter itself rather than the list, at a point where asl has not been
        // assigned yet.
        this.common = new CommonMutableAttributeSet(this);

        this.asl = asl;
    }

    public int hashCode() {
        // Hashes by the backing list alone, which matches the list comparison that equals uses for
        // other list-backed sets.
        return asl.hashCode();
    }

    public void addAttribute(Object name, Object value) {
        asl.add(name, value);
    }

    public void addAttributes(AttributeSet attributes) {
        util.add(this, attributes);
    }

    public void removeAttributes(AttributeSet attributes) {
        // Removing this set from itself swaps in a fresh empty list instead of removing names
        // while reading them from the same set; the old list object is left as it was for anyone
        // who obtained it from asl().
        if (attributes == this)
            asl = new DefaultAttributeSetList();
        else
            common.removeAttributes(attributes);
    }

    public void setResolveParent(AttributeSet parent) {
        common.setResolveParent(parent);
    }

    // From the AttributeSet interface
    public boolean isEqual(AttributeSet attr) {
        return equals(attr);
    }

    public boolean equals(Object o) {
        if (!(o instanceof AttributeSet)) return false;

        // Two list-backed sets compare their lists directly; any other AttributeSet falls back to
        // the comparison in eq.
        if (o instanceof AslAccessor) return asl.equals(((AslAccessor)o).asl());

        final AttributeSet that = (AttributeSet) o;
        return eq.eq(this, that);
    }

    public String toString() {
        return new StringBuffer().append("DefaultAttributeSetListAdapter[").append(asl).append(']').toString();
    }

    public int getAttributeCount() {
        return asl.size();
    }

    public boolean isDefined(Object attrName) {

        // Only the local list is checked, so a key reachable only through the resolve parent
        // reports false here even though getAttribute finds it.
        return asl.contains(attrName);
    }

    public Enumeration getAttributeNames() {
        Attr[] attrs_ = asl.contents();
        List result = new ArrayList();
        // Keys may repeat in the list, so duplicates are dropped while first-occurrence order is
        // kept; for example keys a, b, a enumerate as a, b.
        for (Attr attr : attrs_) {
            Object k = attr.k();
            if (!result.contains(k)) result.add(k);
        }

        return Collections.enumeration(result);
    }

    public Object getAttribute(Object key) {

        // The local lookup comes first, so a key stored in this list wins over the same key in the
        // parent.
        if (asl.contains(key))
            return asl.get(key);

        AttributeSet parent = getResolveParent();

        if (parent == null) {
            return null;
        }

        return parent.getAttribute(key);
    }

    public boolean containsAttribute(Object name, Object value) {
        // Matches only local pairs; the resolve parent is not consulted.
        return asl.contains(name, value);
    }

    public void removeAttribute(Object name) {
        asl.remove(name);
    }

    public void removeAttributes(Enumeration names) {
        common.removeAttributes(names);
    }

    public AttributeSetList asl() {
        return asl;
    }

    public AttributeSet copyAttributes() {
        // The result is a clone from the factory wrapped in an ImmutableAttributeSet, not this
        // adapter itself.
        MutableAttributeSet clone = asf.clone(this);
        return new ImmutableAttributeSet(clone);
    }

    public AttributeSet getResolveParent() {
        // The parent is an ordinary list entry keyed by StyleConstants.ResolveAttribute; the cast
        // throws ClassCastException if that entry holds anything other than an AttributeSet.
        return (AttributeSet) asl.get(StyleConstants.ResolveAttribute);
    }

    public boolean containsAttributes(AttributeSet attributes) {
        return common.containsAttributes(attributes);
    }

}
