/*
 * Swing action that cuts the bound text component's selection to the clipboard, enabled through
 * the inherited check only while text is selected.
 */
package com.lorvoria.editlive.util.gui.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

public class CutAction extends TextComponentAction {
	private static final long serialVersionUID = -3350491495014329386L;

	public CutAction(String defaultText, JTextComponent parent) {
		super(defaultText, parent);
	}

	public void actionPerformed(ActionEvent e) {
		parent.cut();
	} 
}
