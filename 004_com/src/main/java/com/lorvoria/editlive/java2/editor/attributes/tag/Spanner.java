package com.lorvoria.editlive.java2.editor.attributes.tag;

import javax.swing.text.AttributeSet;

/**
 * Used to interrogate to see if a given attribute is
 * proper or not. It will be if it's defined in a child SPAN
 */
public interface Spanner {

    /**
     * Returns whether k is defined in the SPAN set that s holds.
     */
    public boolean contains(AttributeSet s, Object k);
}
