/*
 * Three vertical positions, from TOP through MIDDLE to BOTTOM.
 */
package com.lorvoria.editlive.java2.editor.css;

/**
 * Vertical alignment.
 */
public enum VerticalAlignment {

	TOP,
	
	MIDDLE,
	
	BOTTOM,;
}
