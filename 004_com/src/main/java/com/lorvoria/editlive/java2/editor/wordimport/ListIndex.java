/*
 * Holds an index into a document buffer; a negative value means there is no list to process, and
 * findListItemsStartIndexInBuffer scans backwards from the index to the nearest '<'.
 */
package com.lorvoria.editlive.java2.editor.wordimport;

public class ListIndex {

	private int listIndex;

	boolean processList() {
		return listIndex > -1;
	}

	int tagIndex() {
		return listIndex - 1;
	}

	int getIndex() {
		return listIndex;
	}

	void setIndex(int index) {
		listIndex = index;
	}

	int findListItemsStartIndexInBuffer(StringBuffer buffer) {
		int result = listIndex;
		while (buffer.charAt(result) != '<') {
			result--;
		}
		return result;
	}
	
}
