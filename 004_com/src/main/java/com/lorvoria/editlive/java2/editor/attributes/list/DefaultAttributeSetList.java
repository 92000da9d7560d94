package com.lorvoria.editlive.java2.editor.attributes.list;

import com.lorvoria.editlive.java2.editor.attributes.add.AddAttribute;
import com.lorvoria.editlive.java2.editor.attributes.add.DefaultAddAttribute;
import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.attribute.DefaultAttr;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.StyleConstants;

/**
 * Default implementation of an AttributeSetList, backed by a linked list
 * that keeps the order in which attributes were added.
 */
public final class DefaultAttributeSetList implements AttributeSetList {

    /**
     * Compared by identity in add.
     */
    private static final StyleConstants NAME = (StyleConstants) StyleConstants.NameAttribute;

    /**
     * The list of Attrs that contain the significant attributes of this set.
     */
    private final List list = new LinkedList();

    /**
     * The object that provides the intelligence to find all the current values of an
     * AttributeSet.
     */
    private final Scavenger scavenger = new DefaultScavenger();

    /**
     * Adds new attributes to the list.
     */
    private final AddAttribute add = new DefaultAddAttribute(list);

    public Attr[] contents() {
        return (Attr[]) list.toArray(new Attr[list.size()]);
    }

    public void add(Object k, Object v) {
        // Only one name entry is kept, so any earlier one is cleared from both the list and the
        // scavenger.
        if (k == NAME)
            remove(NAME);
        add.add(k, v);
        scavenger.add(k, v);
    }

    public void remove(Object key) {
        // Iterates over a copy so that removing from the list inside the loop is allowed.
        Attr[] attrs = contents();
        for (int i = 0; i < attrs.length; i++) {
            Attr attr = attrs[i];
            if (attr.k().equals(key))
                list.remove(attr);
        }
        scavenger.remove(key);
    }

    public void remove(Object k, Object v) {
        Attr attr = new DefaultAttr(k, v);
        // List.remove drops only the first equal entry.
        list.remove(attr);
        scavenger.remove(k, v);
    }

    public int size() {
        return list.size();
    }

    public boolean contains(Object key) {
        // A key whose latest value is null counts as absent.
        return get(key) != null;
    }

    public Object get(Object key) {
        // Answers with the most recently added value, not the first one in the list.
        return scavenger.get(key);
    }

    public boolean contains(Object key, Object value) {
        Attr attr = new DefaultAttr(key, value);
        return list.contains(attr);
    }

    public String toString() {
        return new StringBuffer().append("DefaultAttributeSetList[").append(list).append(']').toString();
    }

    public int hashCode() {
        return list.hashCode();
    }

    /**
     * Order-sensitive, and accepts any AttributeSetList implementation.
     */
    public boolean equals(Object o) {
        if (!(o instanceof AttributeSetList))
            return false;
        Attr[] c1 = contents();
        Attr[] c2 = ((AttributeSetList) o).contents();
        return Arrays.equals(c1, c2);
    }
}
