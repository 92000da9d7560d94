/*
 * Builds fragments of CSS text for writing style sheets: quoting font lists, emitting a style
 * element's opening and closing tags, fixing selector case and writing one property: value; pair.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.util.core.StringUtils;

import java.util.StringTokenizer;

public class EditorUtilsInstance {
    /**
     * Needs at least one non-comma token in value, since the last two characters are cut off as
     * the trailing separator; for example "Arial,Times New Roman" with a double quote mark gives
     * Arial, "Times New Roman".
     */
    String quoteFonts(String value, String quoteMark) {
	StringBuffer quoted = new StringBuffer();
	for (StringTokenizer tokenizer = new StringTokenizer(value, ","); tokenizer.hasMoreTokens();) {
	    StringBuffer token = new StringBuffer(tokenizer.nextToken());
	    StringUtils.trimWhitespace(token);
	    if (token.indexOf(" ")>=0) {
		token.append(quoteMark);
		token.insert(0, quoteMark);
	    }
	    quoted.append(token).append(", ");
	}
	return quoted.substring(0, quoted.length()-2);
    }

    void writeStyleStartTag(StringBuffer buf, String lineSeparator, boolean addComment) {
	buf.append("<style type=\"text/css\">");
	buf.append(lineSeparator);
	// The opening comment marker is only closed if writeStyleEndTag is called with the same
	// addComment value.
	if (addComment) {
	    buf.append("<!--");
	    buf.append(lineSeparator);
	}
    }

    void writeStyleEndTag(StringBuffer buf, String lineSeparator, boolean addComment) {
	if (addComment) {
	    buf.append("-->");
	    buf.append(lineSeparator);
	}
	buf.append("</style>");
    }

    /**
     * The tag name is the prefix before the first '.', '#', '[' or ':'; with xhtml true and
     * upperCase false, "P.Intro" becomes p.Intro, while ".Intro" has an empty prefix and is
     * returned unchanged.
     */
    String correctCapitalization(String selector, boolean upperCase, boolean xhtml) {
	if (!xhtml) {
	    return selector.toLowerCase();
	}
	int classOffset = selector.indexOf('.');
	int idOffset = selector.indexOf('#');
	int bracketOffset = selector.indexOf('[');
	int pseudoOffset = selector.indexOf(':');

	int endTagName = selector.length();
	if (classOffset >= 0) {
	    endTagName = Math.min(endTagName, classOffset);
	}
	if (idOffset >= 0) {
	    endTagName = Math.min(endTagName, idOffset);
	}
	if (bracketOffset >= 0) {
	    endTagName = Math.min(endTagName, bracketOffset);
	}
	if (pseudoOffset >= 0) {
	    endTagName = Math.min(endTagName, pseudoOffset);
	}
	if (endTagName>0) {
	    String tag = selector.substring(0, endTagName);
	    tag = upperCase? tag.toUpperCase() : tag.toLowerCase();
	    return tag+selector.substring(endTagName);
	}
	return selector;
    }

    void writeOutPropertyValuePair(StringBuffer buf, Object property, String value, String padding) {
	buf.append(padding);
	buf.append(property.toString());
	buf.append(": ");
	String v = property.toString().equalsIgnoreCase("font-family")? EditorUtils.quoteFonts(value, "\""):value;
	buf.append(v);
	buf.append(';');
    }
}
