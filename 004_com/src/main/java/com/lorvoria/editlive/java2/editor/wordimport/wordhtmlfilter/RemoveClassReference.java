package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * This class has a Replace method for class attributes that name one of
 * the Word classes whose style definition an earlier step removed: the
 * attribute and the white space written before it are removed.
 */
public class RemoveClassReference {

	private static final char[] CLASS = "class=".toCharArray();

	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		if (in.removeableClasses.length == 0 || !in.match(CLASS)) return false;
		char before = in.getChar(in.curPos - 1);
		if (before != ' ' && before != '\t' && before != '\r' && before != '\n') return false;
		if (!in.findTagStart(in.curPos)) return false;
		in.cursor = in.curPos + CLASS.length - 1;
		if (!in.findAttr()) return false;
		int length = in.attrValueEnd - in.attrValueStart;
		for (int i = 0; i < in.removeableClasses.length; i++) {
			char[] name = in.removeableClasses[i];
			if (name.length == length && in.match(in.attrValueStart, name)) {
				out.trimWhite();
				in.curPos = in.cursor = in.attrEnd;
				return true;
			}
		}
		return false;
	}
}
