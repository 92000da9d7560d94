/*
 * Set of characters held in a 256-entry boolean table; characters at or above 256 are dropped when
 * the set is built and are never reported as members.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public final class CharMap {
	
	final boolean[] map = new boolean[256];
	
	CharMap(String s) {
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) < 256) map[s.charAt(i)] = true;
	}
	
	boolean contains(char c) {
		return (c < 256) && (map[c]);
	}
}
