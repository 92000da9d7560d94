package com.lorvoria.editlive.java2.editor.attributes.filter.engine;

import javax.swing.text.AttributeSet;

/**
 * Rewrites every attribute of a set through a Morpher. Unlike filtering, no attribute is dropped,
 * though its key may change.
 */
public interface AttributeSetMorpherFu {

    /**
     * TERMINOLOGY
     * morph:  turn every attribute from one form to another.
     * 
     * ACTION
     *      <ul>
     *      <li>returns a new MutableAttributeSet built from a deep copy
     *          of the original's attributes
     *      <li>where each attribute has been morphed into a new form
     *          via the Morpher
     *      </ul>
     *      
     * POST
     *      <ul>
     *      <li>returned AttributeSet not a reference of original 
     *      <li>morphed MutableAttributeSet returned
     *      </ul>
     */
    public AttributeSet morph(AttributeSet a, Morpher f);
}
