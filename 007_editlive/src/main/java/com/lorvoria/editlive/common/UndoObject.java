/*
 * Holds one undo entry: either a description with start and end offsets, or, through the second
 * constructor, a whole HTML page with its caret state. Both forms share one string field, so
 * getHTML and getDescription return the same text.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.java2.editor.caret.ECaret.CaretState;

public class UndoObject {
	private int start;
	private int end;
	private String description;
	private CaretState caretState;
	
	public UndoObject(String description, int start, int end) {
		this.start = start;
		this.end = end;
		this.description = description;
	}

	/**
	 * A page state for undo: the whole HTML and the caret where it stood.
	 */
	public UndoObject(String html, CaretState caretState) {
		this(html, 0, 0);
		// Offsets are zero in this form, and caretState stays null in the other.
		this.caretState = caretState;
	}

	public String getHTML() {
		return description;
	}

	public CaretState getCaretState() {
		return caretState;
	}

	public String getDescription() {
		return description;
	}
	
	public int getStart() {
		return start;
	}
	
	public int getEnd() {
		return end;
	}
	
}
