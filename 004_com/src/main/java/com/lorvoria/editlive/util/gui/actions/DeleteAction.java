/*
 * Swing action that deletes the selected text without touching the clipboard; replacing the
 * selection with null removes it, and enablement needs a selection.
 */
package com.lorvoria.editlive.util.gui.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

public class DeleteAction extends TextComponentAction {
	private static final long serialVersionUID = -7572940702481979607L;

	public DeleteAction(String defaultText, JTextComponent parent) {
		super(defaultText, parent);
	}

	public void actionPerformed(ActionEvent e) {
		parent.replaceSelection(null);
	} 
}
