/*
 * Removes attributes whose names carry a one-letter namespace prefix from o, v, w, x or p, such as
 * o:..., when whitespace comes before them and they sit inside a tag. The checks run at curPos:
 * the colon first, then the prefix letter, then the preceding whitespace. Only then do findTag and
 * findAttr confirm a complete attribute. Reading resumes at attrEnd, and trailing output
 * whitespace is trimmed.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public final class RemoveBadNamespaceAttribute {

    private static final CharMap MY_NAMESPACES = new CharMap("ovwxp");
    private static final CharMap WHITE = new CharMap(" \t\r\n");
	
	public boolean Replace(ReadBuffer in, WriteBuffer out) {
		char[] buf = in.getBuf();

		int pos = in.curPos;
		
		// match :
		if (buf[pos+1] != ':') return false;

		// match 1 char namespace
		if (!MY_NAMESPACES.contains(buf[pos])) return false;

		// match white before attribute
		if (!WHITE.contains(buf[pos-1])) return false;
		
		// match full attribute
        if (!in.findTag()) return false;
        // findTag leaves the cursor where it was, so findAttr searches for '=' from there.
        if (!in.findAttr()) return false;

		// kill attr
        in.setPos(in.attrEnd);
        out.trimWhite();
		return true;		
	}

}
