/*
 * Shared base for actions bound to one text component, holding that component and enabling the
 * action only when its selection is non-empty.
 */
package com.lorvoria.editlive.util.gui.actions;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * A set of actions that all TextComponents have in common
 */
public abstract class TextComponentAction extends TextAction {
	private static final long serialVersionUID = 2185476683633154381L;

    protected final JTextComponent parent;

	public TextComponentAction(String defaultText, JTextComponent parent) {
		super(defaultText);
		this.parent = parent;
	}
	
	public boolean isEnabled() {
		// Example: a selection from 3 to 7 enables the action; a bare caret, where start equals
		// end, disables it.
		return parent.getSelectionEnd() > parent.getSelectionStart();
	}
}
