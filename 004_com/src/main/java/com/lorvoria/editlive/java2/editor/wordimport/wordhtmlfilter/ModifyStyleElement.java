/*
 * Rewrites a <style>...</style> block. For the duration, the reader's size is cut down to where
 * "</style>" begins, so peek returns 0 there and the inner loop stops at the block's end.
 * ProcessStyleRules tries the removal rules on '@' and '/', and tries the definition rule after a
 * line break; every other character is copied through. If nothing changed, the output is rolled
 * back and the block is left for verbatim copying.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class ModifyStyleElement {

	static final char[] OPEN_STYLE = "<style".toCharArray();
	static final char[] CLOSE_STYLE = "</style>".toCharArray();
	
	static final RemoveWordStyles ruleRemoveWordStyles = new RemoveWordStyles();
	static final RemoveStyleComment ruleRemoveStyleComment = new RemoveStyleComment();
	static final ModifyStyleDefinition ruleModifyStyleDefinition = new ModifyStyleDefinition();

	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		if (!in.match(OPEN_STYLE)) return false;
		
		// start is where "<style" matched, and end lies just past "</style>".
		int start = in.getCursor();
		
		if (!in.find(CLOSE_STYLE)) return false;
		
		
		int end = in.getCursor() + CLOSE_STYLE.length;
		int outPos = out.pos;
		
		
		out.append(OPEN_STYLE, 0, OPEN_STYLE.length);
		
		int realSize = in.getSize();
		// setBuffer also zeroes cursor and curPos, which is why the position is set again right
		// afterwards in every branch.
		in.setBuffer(in.getBuf(), in.getCursor());
		in.setPos(start + OPEN_STYLE.length);

		boolean result = ProcessStyleRules(in, out); 
		
		// The full size must be restored before returning, or later passes would stop at this
		// block.
		in.setBuffer(in.getBuf(), realSize);

		
		if (result) {
			out.append(CLOSE_STYLE, 0, CLOSE_STYLE.length);
			in.setPos(end);
		}
		
		else { 
			out.pos = outPos;
			in.setPos(start);
		}
		return result;
	}
	

	private boolean ProcessStyleRules(ReadBuffer in, WriteBuffer out) {		
		boolean changed = false;
		char previousChar = ' ';

		char c = in.peek();
		while (c != (char)0) {			
			boolean changedNow = false;
			switch (c) {
				case '@': changedNow = ruleRemoveWordStyles.Replace(in); break;
				case '/': changedNow = ruleRemoveStyleComment.Replace(in); break;
			}
			
			// Definitions are tried only at line starts. previousChar starts as ' ', so the text
			// directly after "<style" is never tried.
			if (!changedNow && (previousChar == '\n' || previousChar == '\r')) {
				changedNow = ruleModifyStyleDefinition.Replace(in, out);
			}
			
			if (changedNow) {
				changed = true;
				// previousChar is taken from the output, so a rule that wrote a trailing newline
				// lets the next definition be tried.
				previousChar = out.lastChar();
				// Rules leave curPos at the resume point, and resetCursor brings the cursor back
				// to it before the next peek.
				in.resetCursor();
				c = in.peek();
			} else {
				previousChar = c;
				out.append(c);
				c = in.nextChar();								
			}
			
		}
		return changed;
	}

}
