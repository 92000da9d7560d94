/*
 * A mutable attribute set that stores entries in a LinkedHashMap, so names enumerate in insertion
 * order. Single adds and removes, lookups and counts act on the map directly. Bulk adds and
 * removes go through a DefaultAttributeSets helper, while removal by enumeration, resolve-parent
 * setting and containment checks go through a CommonMutableAttributeSet that calls back into this
 * instance. The resolve parent is kept as an ordinary map entry, so it counts toward
 * getAttributeCount and appears in getAttributeNames.
 */
package com.lorvoria.editlive.java2.editor.attributes.impl.ordered;

import com.lorvoria.editlive.java2.editor.attributes.equals.AttributeSetEquals;
import com.lorvoria.editlive.java2.editor.attributes.equals.DefaultAttributeSetEquals;
import com.lorvoria.editlive.java2.editor.attributes.immutable.ImmutableAttributeSet;
import com.lorvoria.editlive.java2.editor.attributes.impl.common.CommonMutableAttributeSet;
import com.lorvoria.editlive.java2.editor.attributes.list.AttributeSets;
import com.lorvoria.editlive.java2.editor.attributes.list.DefaultAttributeSets;
import com.lorvoria.editlive.util.core.ArrayEnumeration;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * *Mutable* equivalent for JDK's SimpleAttributeSet. Backs itself with {@link LinkedHashMap} to
 * garantee strict ordered content.
 * @see com.lorvoria.editlive.java2.editor.attributes.impl.ordered.UnmergableAttributeSet
 */
public class OrderedAttributeSet implements MutableAttributeSet {

    private final AttributeSets sets = new DefaultAttributeSets();
    private final AttributeSetEquals equals = new DefaultAttributeSetEquals();
    /**
     * Re-adding an existing name replaces its value without moving it, because LinkedHashMap keeps
     * the first insertion position.
     */
    final Map map = new LinkedHashMap();
    /**
     * Receives this as its ref, so its methods read and write this set's map through the public
     * methods.
     */
    private final MutableAttributeSet common = new CommonMutableAttributeSet(this);

    /**
     * Name and value are both checked before the map is touched, so a rejected call leaves the set
     * unchanged.
     */
    public void addAttribute(Object name, Object value) {
        pop(name);
        pop(value);
        map.put(name, value);
    }

    /**
     * Delegated to sets.add with this as the target; copyAttributes relies on it to fill the new
     * set.
     */
    public void addAttributes(AttributeSet attributes) {
        sets.add(this, attributes);
    }

    public void removeAttribute(Object name) {
        map.remove(name);
    }

    public void removeAttributes(AttributeSet attributes) {
        sets.remove(this, attributes);
    }

    public void removeAttributes(Enumeration names) {
        common.removeAttributes(names);
    }

    public void setResolveParent(AttributeSet parent) {
        common.setResolveParent(parent);
    }

    /**
     * Returns null when no parent entry has been set.
     */
    public AttributeSet getResolveParent() {
        return (AttributeSet) map.get(StyleConstants.ResolveAttribute);
    }

    public boolean containsAttribute(Object name, Object value) {
        return common.containsAttribute(name, value);
    }

    public boolean containsAttributes(AttributeSet attributes) {
        return common.containsAttributes(attributes);
    }

    /**
     * Fills a new ordered set with its own map and wraps it in ImmutableAttributeSet, so later
     * adds or removes on this set do not reach the copy.
     */
    public AttributeSet copyAttributes() {
        OrderedAttributeSet copy = new OrderedAttributeSet();
        copy.addAttributes(this);
        return new ImmutableAttributeSet(copy);
    }

    /**
     * Local entries win, and containsKey is tested first so only a missing key falls through to
     * the parent, which may in turn ask its own parent. For example, with local {bold} and parent
     * {italic}, asking for italic returns the parent's value, yet isDefined(italic) is false.
     */
    public Object getAttribute(Object key) {
        if (map.containsKey(key)) return map.get(key);
        AttributeSet parent = getResolveParent();
        if (parent == null) return null;
        return parent.getAttribute(key);
    }

    /**
     * Counts only local entries, including any resolve-parent entry, never those inherited from
     * the parent.
     */
    public int getAttributeCount() {
        return map.size();
    }

    /**
     * Copies the keys into an array first, so changes to the map cannot disturb an enumeration in
     * progress; removeAttributes(getAttributeNames()) on this same set depends on that.
     */
    public Enumeration getAttributeNames() {
        Set set = map.keySet();
        Object[] names = set.toArray(new Object[set.size()]);
        return new ArrayEnumeration(names);
    }

    public boolean isDefined(Object attrName) {
        return map.containsKey(attrName);
    }

    /**
     * Needs equal counts and every attribute of the argument matched here, so order is ignored:
     * {a=1,b=2} equals {b=2,a=1}.
     */
    public boolean isEqual(AttributeSet set) {
        return getAttributeCount() == set.getAttributeCount() && containsAttributes(set);
    }

    public String toString() {
        return String.valueOf(map);
    }

    public int hashCode() {
        return map.hashCode();
    }

    public boolean equals(Object o) {
        return o instanceof AttributeSet && equals.eq((AttributeSet)o, this);
    }

    // Null names and values are rejected.
    private void pop(Object item) {
        if (item == null) throw new IllegalArgumentException();
    }
}
