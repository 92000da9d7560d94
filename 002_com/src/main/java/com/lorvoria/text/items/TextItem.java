/*
 * Describes a labelled text item with a settable width and a visibility flag.
 */
package com.lorvoria.text.items;

public interface TextItem {
	int getWidth();
	void setWidth(int width);
	String getLabel();
	boolean isVisible();
}
