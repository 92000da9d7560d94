/*
 * Swing action that copies the bound text component's selection to the clipboard, enabled through
 * the inherited check only while text is selected.
 */
package com.lorvoria.editlive.util.gui.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

public class CopyAction extends TextComponentAction {
	private static final long serialVersionUID = -510337399811001366L;

	public CopyAction(String defaultText, JTextComponent parent) {
		super(defaultText, parent);
	}

	public void actionPerformed(ActionEvent e) {
		parent.copy();
	} 
}
