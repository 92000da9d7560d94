/*
 * Deletes a named attribute, written as the name directly followed by '=', from inside a tag,
 * along with any whitespace already written in front of it.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class RemoveAttributeByName {

	private final char[]  m_AttrStart;
	
	RemoveAttributeByName(String attrName) {
		m_AttrStart = new StringBuffer().append(attrName).append('=').toString().toCharArray();
	}
	
	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		if (!in.match(m_AttrStart)) return false;
		// findTagStart moves the cursor to '<', so the next line puts it back on this attribute's
		// '='.
		if (!in.findTagStart(in.curPos)) return false;
		in.cursor = in.curPos + m_AttrStart.length -1;
		if (!in.findAttr()) return false;
		// Trailing whitespace in the output belongs to the removed attribute.
		out.trimWhite();
		in.curPos = in.cursor = in.attrEnd;
		return true;
	}
}
