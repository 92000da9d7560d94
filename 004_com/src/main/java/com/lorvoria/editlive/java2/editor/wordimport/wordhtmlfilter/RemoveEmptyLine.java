/*
 * Consumes the whitespace from the cursor up to the next non-white character, for example blank
 * space after a line break. It returns false if there is none, or if only whitespace runs to the
 * end.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public final class RemoveEmptyLine {

	public boolean Replace(ReadBuffer in) {
		if (!in.skipWhite()) return false;
		if (in.cursor == in.curPos) return false;
		in.curPos = in.cursor; 
		return true;		
	}	

}
