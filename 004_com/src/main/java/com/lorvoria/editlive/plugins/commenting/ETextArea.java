package com.lorvoria.editlive.plugins.commenting;

import java.awt.ComponentOrientation;
import java.awt.Insets;

import javax.swing.JTextArea;

/** A simple extension of JTextArea that uses the border insets instead of the default insets. */
class ETextArea extends JTextArea {

	/** Returns <code>getBorder().getBorderInsets(this)</code>, with 6 added to the right inset in right to left orientation.
	 * Without a border the superclass insets are returned.
	 */
	public Insets getInsets() {
		// Unlike the superclass, the margin is not added to the border insets.
		if (getBorder() != null) {
			Insets borderInsets = getBorder().getBorderInsets(this);
			if (getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT) {
				// extra room on the right hand side in right to left orientation
				borderInsets.right += 6;
			}
			return borderInsets;
		} else {
			return superGetInsets();
		}
	}
	
	/**
	 * Superclass insets, used only when there is no border.
	 */
	Insets superGetInsets() {
		return super.getInsets();
	}
}
