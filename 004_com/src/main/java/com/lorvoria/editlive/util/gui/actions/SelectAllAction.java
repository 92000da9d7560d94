/*
 * Swing action that selects all text in the bound component; it overrides the inherited selection
 * check so it stays enabled even with nothing selected.
 */
package com.lorvoria.editlive.util.gui.actions;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

public class SelectAllAction extends TextComponentAction {
	private static final long serialVersionUID = -1844073090482282976L;

	public SelectAllAction(String defaultText, JTextComponent parent) {
		super(defaultText, parent);
	}

	public void actionPerformed(ActionEvent e) {
		parent.selectAll();
	} 
	
	public boolean isEnabled() {
		return true;
	}
}
