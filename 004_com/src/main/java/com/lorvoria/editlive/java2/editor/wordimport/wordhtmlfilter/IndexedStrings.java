/*
 * Buckets strings by their first character into 128 slots, so a lookup returns only the candidates
 * starting with that character. Strings that start at or above 128 share slot 0.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public final class IndexedStrings {
	
	final char[][][] data = new char[128][][];
	
	
	IndexedStrings(String[] arr) {
		for (int i = 0; i < arr.length; i++) {			 
			char[] str = arr[i].toCharArray();
			// An empty string has no str[0] and throws here.
			char c = str[0];
			if (c >= 128) c = 0;			
			// Each addition copies the bucket into an array one slot larger.
			if (data[c] == null) data[c] = new char[][] {str};
			else {
				char[][] tmp = data[c];
				int l = tmp.length;
				data[c] = new char[l + 1][];
				System.arraycopy(tmp, 0, data[c], 0, l);
				data[c][l] = str;
			}
		}
	}
	
	char[][] getStrings(char c) {
		if (c >= 128) c = 0;
		return data[c];
	}
}
