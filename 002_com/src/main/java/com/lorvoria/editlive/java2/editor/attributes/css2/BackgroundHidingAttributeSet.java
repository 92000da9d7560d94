/*
 * Wraps another attribute set and makes the CSS background-image and background-color attributes
 * look absent to getAttribute and isDefined. All other calls reach the wrapped set through
 * DelegatingAttributeSet.
 */
package com.lorvoria.editlive.java2.editor.attributes.css2;

import com.lorvoria.editlive.java2.editor.attributes.delegate.DelegatingAttributeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;

public final class BackgroundHidingAttributeSet extends DelegatingAttributeSet {

    public BackgroundHidingAttributeSet(AttributeSet delegate) {
        super(delegate);
    }

    public final Object getAttribute(Object key) {
        if (isBackground(key)) {
            return null;
        }
        return delegate.getAttribute(key);
    }

    public final boolean isDefined(Object key) {
        return isBackground(key) ? false : delegate.isDefined(key);
    }

    private static boolean isBackground(Object attributeKey) {
        // Identity comparison is enough because CSS.Attribute values are shared constants.
        return (attributeKey == CSS.Attribute.BACKGROUND_IMAGE ||
                attributeKey == CSS.Attribute.BACKGROUND_COLOR);
    }
}
