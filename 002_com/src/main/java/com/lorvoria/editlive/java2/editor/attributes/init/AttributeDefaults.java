/*
 * Stores an empty MapAttributeSet under a key only when the set has no entry for it, so existing
 * values are never replaced.
 */
package com.lorvoria.editlive.java2.editor.attributes.init;

import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;

import javax.swing.text.MutableAttributeSet;

public final class AttributeDefaults {

    public static void ensureDefined(MutableAttributeSet as, Object key) {
        if (!as.isDefined(key)) {
            as.addAttribute(key, new MapAttributeSet());
        }
    }
}
