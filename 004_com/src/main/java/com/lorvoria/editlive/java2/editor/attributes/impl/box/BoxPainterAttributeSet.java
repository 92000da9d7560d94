/*
 * Wraps another AttributeSet so that the CSS background-image and background-color keys look
 * absent: for those two keys getAttribute returns null and isDefined returns false. Counts, name
 * enumeration and containment checks are not overridden, so they still pass through to the
 * delegate and can report these keys.
 */
package com.lorvoria.editlive.java2.editor.attributes.impl.box;

import com.lorvoria.editlive.java2.editor.attributes.impl.delegate.DelegatingAttributeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;

/*
 * An AttributeSet that hides the background image and background color attributes of its delegate.
 */
public class BoxPainterAttributeSet extends DelegatingAttributeSet {
    public BoxPainterAttributeSet(AttributeSet delegate) {
        super(delegate);
    }

    public Object getAttribute(Object key) {
        if (ignore(key)) return null;
        return delegate.getAttribute(key);
    }

    public boolean isDefined(Object key) {
        return !(ignore(key)) && delegate.isDefined(key);
    }

    private boolean ignore(Object key) {
        return key == CSS.Attribute.BACKGROUND_IMAGE || key == CSS.Attribute.BACKGROUND_COLOR;
    }
}
