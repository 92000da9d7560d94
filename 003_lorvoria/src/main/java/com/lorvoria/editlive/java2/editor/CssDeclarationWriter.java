/*
 * Turns one CSS attribute of a set into an inline style fragment such as " color: red;". It
 * returns an empty string when no check is requested or when any nested HTML.Tag attribute set
 * already defines that attribute.
 */
package com.lorvoria.editlive.java2.editor;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class CssDeclarationWriter {
    static String buildStyleDeclaration(AttributeSet attributes, Object attribute, boolean costlyCheck) {
        String declaration = "";
        boolean needed;
        // With costlyCheck false nothing is examined and the empty string is returned.
        if (costlyCheck) {
            Enumeration attributeNames = attributes.getAttributeNames();
            needed = true;
            while (attributeNames.hasMoreElements()) {
                Object name = attributeNames.nextElement();
                if ((name instanceof HTML.Tag)) {
                    Object listAttributes = attributes.getAttribute(name);
                    if ((listAttributes instanceof AttributeSet)) {
                        if ( ((AttributeSet)listAttributes).isDefined(attribute)) {
                            needed = false;
                            break;
                        }
                    }
                }
            }
            if (needed) {
                String value = attributes.getAttribute(attribute).toString();
                // A font family list that contains a space is quoted with single quotes through
                // CssUtils.
                if (attribute == CSS.Attribute.FONT_FAMILY) {
                    if (value.indexOf(' ') >= 0) {
                        value = CssUtils.quoteFontNames(value, "'");
                    }
                }
                declaration = value;
                if (declaration != null) {
                    // Example: FONT_SIZE with value 12pt gives " font-size: 12pt;", with a leading
                    // space for appending.
                    return " " + attribute + ": " + declaration + ';';
                }
            }
        }
        return declaration;
    }
}
