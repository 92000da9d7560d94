package com.lorvoria.editlive.java2.editor.attributes.sunhack;

import javax.swing.text.AttributeSet;

/**
 * Here to unwrap (boo, hiss) those Sun-specific element wrappers
 * around attribute sets.
 */
public interface LeafElementUnwrapper {

    /**
     * If the attribute set is a Swing document element, returns the
     * attribute set it holds internally; otherwise returns it as is.
     *
     * @param a the abomination.
     * @return as above.
     */
    public AttributeSet unwrap(AttributeSet a);
}
