package com.lorvoria.editlive.java2.editor.attributes.adapter;

import com.lorvoria.editlive.java2.editor.attributes.list.AttributeSetList;

/**
 * Exposes a method that returns an <code>AttributeSetList</code> without requiring a cast to the implementation
 * class.
 */
public interface AslAccessor {
    /**
     * Lets equals compare two list-backed sets by their lists, without casting to a concrete
     * class.
     */
    public AttributeSetList asl();

}
