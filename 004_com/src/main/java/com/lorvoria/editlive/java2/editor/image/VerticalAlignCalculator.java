package com.lorvoria.editlive.java2.editor.image;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * The vertical alignment of an image in its line, from the HTML align attribute or else the CSS
 * vertical-align: 0 for the top, 0.5 for the middle, 1 (sitting on the baseline) otherwise.
 */
public class VerticalAlignCalculator {

    public float calculate(AttributeSet elementAttributes, AttributeSet viewAttributes) {
        Object align = elementAttributes.getAttribute(HTML.Attribute.ALIGN);
        if (align == null && viewAttributes != null) {
            align = viewAttributes.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
        }
        if (align == null) {
            return 1.0f;
        }
        String value = align.toString().trim().toLowerCase();
        if (value.equals("top") || value.equals("texttop") || value.equals("text-top")) {
            return 0.0f;
        }
        if (value.equals("middle") || value.equals("absmiddle") || value.equals("center")) {
            return 0.5f;
        }
        return 1.0f;
    }
}
