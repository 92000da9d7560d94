package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * This class has a Replace method for namespace declarations
 * (xmlns="..." and xmlns:o="...") inside a tag: the attribute and the
 * white space written before it are removed.
 */
public class RemoveNamespace {

	private static final char[] XMLNS = "xmlns".toCharArray();

	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		if (!in.match(XMLNS)) return false;
		char before = in.getChar(in.curPos - 1);
		if (before != ' ' && before != '\t' && before != '\r' && before != '\n') return false;
		char after = in.getChar(in.curPos + XMLNS.length);
		if (after != ':' && after != '=') return false;
		if (!in.findTagStart(in.curPos)) return false;
		in.cursor = in.curPos;
		if (!in.findAttr()) return false;
		out.trimWhite();
		in.curPos = in.cursor = in.attrEnd;
		return true;
	}
}
