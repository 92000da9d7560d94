/*
 * Rule triggered at "style=". It confirms that the text is inside a tag, locates the attribute
 * value, and hands the bounds to ProcessStyles. Copying starts at the attribute name, so an
 * attribute whose declarations are all removed can be dropped whole.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class ModifyStyleAttribute extends ModifySingleStyle {
	
	private static final char[] ATTR_START = "style=".toCharArray();

	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		if (!in.match(ATTR_START)) return false;
		
		int start = in.getPos();
		// Scans back for '<' without crossing '>', so "style=" in text between tags is left alone.
		if (! in.findTagStart(start)) return false;
		
		in.cursor = start;
		if (! in.findAttr()) return false;
		return ProcessStyles(in, out, start, in.attrValueStart, in.attrValueEnd, in.attrEnd); 
	}
}
