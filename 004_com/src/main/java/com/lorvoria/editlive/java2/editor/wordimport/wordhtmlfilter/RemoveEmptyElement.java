/*
 * Removes an inline element whose start tag is directly followed by its own end tag, such as <b
 * class=x></b>. The rule works at a '<' at curPos. Candidate names are looked up by their first
 * letter and must end at a non-alphanumeric character, so "b" does not match "body". Nothing is
 * written; on success curPos moves past the end tag.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class RemoveEmptyElement {

	private static final IndexedStrings REMOVABLE = new IndexedStrings(new String[] {
		"font", "span", "b", "i", "u", "sub", "sup", "em", "strong", "samp", "acronym", "cite",
		"code", "dfn", "kbd", "tt", "s", "ins", "del", "var"
	});

	public boolean Replace(ReadBuffer in) {
		// check start tag
		int pos = in.curPos+1;
		char c = in.getChar(pos);
		
		// Names starting above 127 are rejected before the 128-entry table is indexed. Matching is
		// case-sensitive, so only lowercase tags qualify.
		if (c > 127) return false;
		char[][] tags = REMOVABLE.data[c];
		if (tags == null) return false;
		int m;
		// Each candidate in the bucket is tried in turn; m == tags.length means none matched.
		for (m = 0; m < tags.length && !(in.match(pos, tags[m]) && nameEnds(in, pos+tags[m].length)); m++); 
		if (m == tags.length) return false;
		
		char[] tag = tags[m];
		in.cursor = pos+tag.length;
		
		if (!in.find('>')) return false;
		// pos is the character right after the start tag's '>'. Any content there, even
		// whitespace, keeps the element.
		pos = in.cursor+1;
		
		// check end tag
		if (in.buf[pos++] != '<' || in.buf[pos++] != '/') return false;
		
		// The end tag must name the same element, so <span></span> matches but <span></font> does
		// not.
		if (! in.match(pos, tag) || !nameEnds(in, pos+tag.length)) return false;

		in.cursor = pos+tag.length;
		if (!in.find('>')) return false;
		
		in.setPos(in.cursor+1);
				
		return true; 
	}	

	private static boolean nameEnds(ReadBuffer in, int pos) {
		return !Character.isLetterOrDigit(in.getChar(pos));
	}

}
