package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/**
 * This class has a Replace method for Word's uplevel conditional sections,
 * &lt;![if ...]&gt; ... &lt;![endif]&gt;: the markers are removed and the
 * content between them, meant for other browsers, is kept.
 */
public class RemoveUplevel {

	static final char[] OPEN_START = "<![if".toCharArray();
	static final char[] OPEN_END = "]>".toCharArray();
	static final char[] CLOSE = "<![endif]>".toCharArray();

	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		if (in.match(CLOSE)) {
			in.setPos(in.curPos + CLOSE.length);
			return true;
		}
		if (!in.match(OPEN_START)) return false;
		in.moveCursor(OPEN_START.length);
		if (!in.find(OPEN_END)) return false;
		in.setPos(in.getCursor() + OPEN_END.length);
		return true;
	}
}
