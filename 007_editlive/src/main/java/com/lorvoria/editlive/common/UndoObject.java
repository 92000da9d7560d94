package com.lorvoria.editlive.common;

/**
 * Holds a description and start and end offsets. It has no setters, so the values are fixed at
 * construction.
 */
public class UndoObject {
	private int start;
	private int end;
	private String description;
	
	public UndoObject(String description, int start, int end) {
		this.start = start;
		this.end = end;
		this.description = description;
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
