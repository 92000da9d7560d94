package com.lorvoria.editlive.java2.editor.attributes.list;

import javax.swing.text.AttributeSet;

/**
 * Describes the interface for a translator from AttributeSets to
 * AttributeSetLists.
 */
public interface AttributeSetListFactory {

    /**
     * Copies the set into a new list-backed set.
     */
    AttributeSetList convert(AttributeSet as);

    /**
     * Works only on a set that is already list-backed.
     */
    AttributeSetList asl(AttributeSet as);
}
