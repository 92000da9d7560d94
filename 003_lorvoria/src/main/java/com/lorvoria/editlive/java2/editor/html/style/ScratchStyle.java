/*
 * Parses one CSS value string through the stylesheet by adding it to a single static set, reading
 * the parsed value back and clearing the set; every caller shares that set.
 */
package com.lorvoria.editlive.java2.editor.html.style;

import com.lorvoria.editlive.java2.editor.OperationStyleSheet;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;

import javax.swing.text.html.CSS;

/**
 * Used to apply singular CSS types to generate their UI-ized current value.
 */
final class ScratchStyle {

    private static final AttributeSetImpl scratch = new AttributeSetImpl();

    public static Object applyAndReadAttribute(OperationStyleSheet ossNeoH, CSS.Attribute attribute, String in) {
        ossNeoH.addCSSAttribute(scratch, attribute, in);
        Object out = scratch.getAttribute(attribute);
        // Clearing leaves the shared set empty again for the next call.
        scratch.clear();
        return out;
    }
}
