/*
 * Drops a whole conditional-comment block: from "<!--[if", through its "]>", up to and including
 * the next "<![endif]-->". If any part is missing it returns false and curPos is unchanged.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class RemoveDownlevel { 

	static final char[] OPEN_START = "<!--[if".toCharArray();
	static final char[] OPEN_END = "]>".toCharArray();
	static final char[] CLOSE = "<![endif]-->".toCharArray();
	
	public boolean Replace(ReadBuffer in) {		
		if (!in.match(OPEN_START)) return false;		
		in.moveCursor(OPEN_START.length);
		if (!in.find(OPEN_END)) return false;		
		in.moveCursor(OPEN_END.length);
		if (!in.find(CLOSE)) return false;
		in.setPos(in.getCursor() + CLOSE.length);				
		return true;		
	}

}
