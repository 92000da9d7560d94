/*
 * Produces the inline CSS text for one attribute, unless a nested tag attribute set in the same
 * AttributeSet already defines it.
 */
package com.lorvoria.editlive.java2.editor;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class LorvoriaHTMLWriterStaticInstance {
    /**
     * Returns an empty string when addToStyle is false or the key is already set on an inline tag;
     * otherwise returns " key: value;" with a leading space, so several results can be joined
     * directly.
     */
    String getCSSAttributeAsText(AttributeSet from, Object key, boolean addToStyle) {
	String value = "";
	if (addToStyle) {
	    // check whether this attribute is already specified on an inline tag.
	    // If so, don't add it here.
	    boolean shouldApply = checkAppliedStyles(from, key);
	    if (shouldApply) {
		value = from.getAttribute(key).toString();
		value = adjustFontFamilyValue(key, value);
		if (value != null) {
		    value = new StringBuffer().append(" ").append(key).append(": ").append(value).append(';').toString();
		}
	    }
	}
	return value;
    }

    private boolean checkAppliedStyles(AttributeSet from, Object key) {
	for (Enumeration attrNames = from.getAttributeNames(); attrNames.hasMoreElements();) {
	    Object attrName = attrNames.nextElement();
	    if (attrName instanceof HTML.Tag) {
		Object inlineAttrs = from.getAttribute(attrName);
		if (inlineAttrs instanceof AttributeSet) {
		    if (((AttributeSet)inlineAttrs).isDefined(key)) {
			return false;
		    }
		}
	    }
	}
	return true;
    }

    private String adjustFontFamilyValue(Object key, String value) {
	// Compared by identity with the CSS constant, so only that key object, not an equally named
	// string, gets its font names single-quoted.
	if (key==CSS.Attribute.FONT_FAMILY) {
	    // font names containing spaces get quoted
	    if (value.indexOf(' ')>=0) {
		value = EditorUtils.quoteFonts(value, "'");
	    }
	}
	return value;
    }

}
