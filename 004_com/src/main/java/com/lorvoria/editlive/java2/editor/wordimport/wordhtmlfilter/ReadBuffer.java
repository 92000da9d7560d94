/*
 * Character-array reader shared by the filter rules. curPos marks where the caller resumes and
 * copies from. cursor is a scratch position that match, find and peek read and that rules move
 * freely. The find, findAny and skipWhite methods leave cursor on the hit when they succeed and
 * unchanged when they miss, so rules can chain searches and read offsets with getCursor. findTag
 * and findAttr store the bounds they find in fields for the rule to read afterwards. size can be
 * smaller than buf.length, because arrays are reused between passes.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

final class ReadBuffer {

	char[] buf;
	int size;
	/**
	 * Start of the input not yet consumed; rules move it past what they replace.
	 */
	int curPos;
	int cursor; //points to the char the iterator will read on the next call
		
	/**
	 * Set by findTag: tagStart on the '<' and tagEnd on the '>' around the cursor.
	 */
	int tagStart;
	int tagEnd;
	
	/**
	 * Set by findAttr: attrStart just past '='; the value bounds exclude quotes; attrEnd is one
	 * past the closing quote, or on the terminator for unquoted values.
	 */
	int attrStart;
	int attrValueStart;
	int attrValueEnd;
	int attrEnd;
	
	char[][] removeableClasses = new char[0][];
	
	ReadBuffer(String s) {
		buf = new char[s.length()];
		s.getChars(0, s.length(), buf, 0);			
		size = s.length();
		cursor = 0;
		curPos = 0;
	}
	
	/**
	 * Cursor and curPos are reset to 0, so callers must reposition afterwards.
	 */
	void setBuffer(char[] newBuf, int newsize) {
		buf = newBuf;
		size = newsize;
		cursor = 0;
		curPos = 0;
	}
	
	/**
	 * Compares from the mask's last character backwards. It fails early if that character would
	 * fall at or past size. For example, with size 10 and a 3-char mask, pos 7 is checked and pos
	 * 8 fails at once. The mask must be non-empty.
	 */
	boolean match(int pos, char[] mask) {
		int mPos = mask.length-1;
		pos += mPos;
		
		if (pos >= size) return false;
			
		do {
			if (mask[mPos--] != buf[pos--]) 
				return false;						
		} while (mPos >= 0);		
		return true;	
	}

	boolean match(char[] mask) {		
		int mPos = mask.length-1;
		int pos = cursor+mPos;			
		
		if (pos >= size) return false;
		
		do {
			if (mask[mPos--] != buf[pos--]) return false;						
		} while (mPos >= 0);
			
		return true;	
	}
	
	public int getPos() {
		return curPos;
	}
	
	public void setPos(int pos) {
		this.cursor = pos;
		this.curPos = pos;		
	}
	
	boolean find(char[] mask) {		 
		return find(mask, size);
	}
		
	/**
	 * The whole match must end before beforePos. With beforePos 10 and a 3-char mask, start
	 * offsets 0 through 7 are tried.
	 */
	boolean find(char[] mask, int beforePos) {
		int mLen = mask.length;
			
		int p;
		int searchTo = beforePos - mask.length + 1;
		for (p = cursor; p < searchTo; p++) {			
			int mPos = 0;
			while (mPos < mLen && mask[mPos] == buf[p+mPos]) mPos++;
			if (mPos == mLen) {
				cursor = p;
				return true;
			}
		}		
		return false;
	}
	
	public boolean find(char c) {
		for (int p = cursor; p < size; p++) {
			if (buf[p] == c) {
				cursor = p;
				return true;
			}
		}
		return false;
	}

	/**
	 * beforePos is exclusive.
	 */
	public boolean find(char c, int beforePos) {
		for (int p = cursor; p < beforePos; p++) {
			if (buf[p] == c) {
				cursor = p;
				return true;
			}
		}
		return false;
	}
	
	public boolean findAny(char[] chars, int beforePos) {
		int cl = chars.length;
		for (int p = cursor; p < beforePos; p++) {
			for (int c = 0; c < cl; c++) 
				if (chars[c] == buf[p]) {					
					cursor = p;
					return true;
				}
		}
		return false;
	}		
	
	public boolean findAny(char[] chars) {
		return findAny(chars, size);
	 }
	
	/**
	 * Characters at or above 256 never match.
	 */
	public boolean findAny(CharMap chars) {
		for (int p = cursor; p < size; p++) {
			if (chars.contains(buf[p])) {
				cursor = p;
				return true;		
			}
		}
		return false;
	}

	
	/**
	 * Searches for the slice mask[mStart, mStart+mLen) anywhere up to size.
	 */
	public boolean find(char[] mask, int mStart, int mLen) {
		int p;		
		int searchTo = size - mLen + 1;
		for (p = cursor; p < searchTo; p++) {
			int mPos = 0;
			while (mPos < mLen && mask[mStart+mPos] == buf[p+mPos]) mPos++;
			if (mPos == mLen) {
				cursor = p;
				return true;
			}
		}		
		return false;
		
	}

	
	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public char[] getBuf() {
		return buf;
	}

	public int getSize() {				
		return size;
	}

	public void resetCursor() {
		cursor = curPos;		
	}

	public char getChar(int pos) {
		return buf[pos];		
	}

	/**
	 * Returns 0 at or past size; the loops use this as the end-of-input marker.
	 */
	public final char peek() {
		return cursor >= size ? 0 : buf[cursor];
	}

	/**
	 * Unlike peek(), this has no bounds check.
	 */
	public char peek(int offset) {
		return buf[cursor+offset];		
	}

	/**
	 * Returns the new cursor, so it can be used inside an assignment.
	 */
	public int moveCursor(int offset) {
		cursor += offset;		
		return cursor;
	}

	/**
	 * Whitespace here is space, tab, CR and LF. If only whitespace remains up to size, it returns
	 * false.
	 */
	public boolean skipWhite() {
		for (int p = cursor; p < size; p++) {			
			char c = buf[p]; 
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				cursor = p;
				return true;
			}				
		}
		return false;
	}

	/**
	 * Scans backwards from pos inclusive. Meeting '>' first means pos lies between tags.
	 */
	public boolean findTagStart(int pos) {
		while (pos >= 0) {
			if (buf[pos] == '>') return false;			
			if (buf[pos] == '<') {
				cursor = pos;
				return true;
			}						
			pos--;
		}		
		return false;
	}	
	
	/**
	 * Looks backwards from the cursor for '<' and forwards for '>'. It fails if '>' comes before
	 * '<' on the way back, or '<' before '>' on the way forward. The cursor itself is not moved.
	 */
	public boolean findTag() {
		tagStart = cursor;
		while (tagStart >=0) {
			if (buf[tagStart] == '>') return false;			
			if (buf[tagStart] == '<') break;									
			tagStart--;
		}
		if (tagStart < 0) return false;
				
		tagEnd = cursor;
		while (tagEnd < size) {			
			if (buf[tagEnd] == '<') return false;
			if (buf[tagEnd] == '>') return true;
			tagEnd++;			
		}
		return false;
	}

	/**
	 * Finds the first '=' from the cursor, failing if '>' comes first. For example, with
	 * style="a:b"> the value is a:b and attrEnd is just past the second quote.
	 */
	public boolean findAttr() {		
		int p = cursor;
		while (p < size) {
			if (buf[p] == '>') return false;
			if (buf[p] == '=') break;
			p++;
		}		
		if (p == size) return false;
		p++;
		
		attrStart = p;
		char q = buf[p];
		
		// A quoted value must close before any '>'. On success, only this branch moves the cursor,
		// to the value's start.
		if (q == '\"' || q == '\'') {
			p++;
			attrValueStart = p;
						
			while (p < size) {
				if (buf[p] == '>') return false;
				if (buf[p] == q) break;
				p++;
			}
			
			if (p == size) return false;			
			attrValueEnd = p;			
			attrEnd = p+1;
			cursor = attrValueStart;			
			return true;						
		} else { // no quotes
			// An unquoted value ends at '>' or whitespace. It fails if neither appears before
			// size.
			attrValueStart = attrStart; 
			while (p < size) {
				if (buf[p] == '>' || buf[p] == ' ' || buf[p] == '\t' || buf[p] == '\r' || buf[p] == '\n') break;
				p++;
			}
			if (p == size) return false;
			attrEnd = p;
			attrValueEnd = p;						
			return true;
		}				
	}

	public boolean matchAny(int pos, char[][] masks) {
		for (int i = 0; i < masks.length; i++) {			
			if (match(pos,masks[i])) return true;
		}
		return false;
	}

	/**
	 * Advances curPos and cursor together and returns 0 past the end.
	 */
	public final char nextChar() {
		curPos++;
		cursor = curPos;
		return curPos >= size ? 0 : buf[cursor];
	}


	/**
	 * Grows the array by one and copies the name out of buf, so it survives later buffer swaps.
	 */
	public void addRemoveableClass(int classNameOffset, int classNameLength) {
		char[][] bkp = removeableClasses;
		int l = bkp.length;
		removeableClasses = new char[l+1][];
		if (l != 0) System.arraycopy(bkp, 0, removeableClasses, 0, l);
		removeableClasses[l] = new char[classNameLength];
		System.arraycopy(buf, classNameOffset, removeableClasses[l], 0, classNameLength);
	}
	
}
