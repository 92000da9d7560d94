/*
 * Returns the attribute set held in the private attributes field of a Swing
 * AbstractDocument.AbstractElement, read by reflection. Any other attribute set passes through
 * unchanged, and a null argument fails at getClass.
 */
package com.lorvoria.editlive.java2.editor.attributes.sunhack;

import java.lang.reflect.Field;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;

/**
 * Reflectively unwraps (boo!) attribute sets. Use with care, etc.
 */
public final class DefaultLeafElementUnwrapper implements LeafElementUnwrapper {

    public AttributeSet unwrap(AttributeSet a) {
        if (abstractElementClass().isAssignableFrom(a.getClass())) return sunAttributeClass(a);
        return a;
    }

    private AttributeSet sunAttributeClass(AttributeSet a) {
        try {
            // The field is looked up on AbstractElement itself, so subclass instances are read
            // through that same declared field. Reflection failures are rethrown unchecked as
            // RuntimeException.
            Field f =  abstractElementClass().getDeclaredField("attributes");
            f.setAccessible(true);
            return (AttributeSet) f.get(a);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    static Class abstractElementClass;
    private Class abstractElementClass() {
        if (null==abstractElementClass) abstractElementClass = new AbstractDocument.AbstractElement[0].getClass().getComponentType();
        return abstractElementClass;
    }

}
