/*
 * Maps each marker style to its list tag name and to closeTag, which holds attribute text placed
 * inside the opening tag and is empty for plain lists.
 */
package com.lorvoria.paste.lists;

public enum ListStyle {
	NO_TYPE("", ""),
	UNORDERED("ul", ""),
	SQUARE("ul", " type=\"square\""),
	CIRCLE("ul", " type=\"circle\""),
	NUMERIC("ol", ""),
	UPPER_ROMAN("ol", " type=\"I\""),
	LOWER_ROMAN("ol", " type=\"i\""),
	UPPER_ALPHA("ol", " type=\"A\""),
	LOWER_ALPHA("ol", " type=\"a\"");
	
	String closeTag;
	String tagName;
	ListStyle (String tagName, String closeTag) {
		this.closeTag = closeTag;
		this.tagName = tagName;
	}
}
