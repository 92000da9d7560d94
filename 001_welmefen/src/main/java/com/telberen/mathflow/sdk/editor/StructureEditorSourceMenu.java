/*
 * Builds the source-editor menu for a structure editor hosted in a frame, dialog or applet, and
 * overrides the inherited File menu setup. Each constructor stores its owner in one field and
 * leaves the other two null. When Exit is chosen, its item checks those fields to decide whose OK
 * handler to run.
 */
package com.telberen.mathflow.sdk.editor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import welmefen.sourceeditor.SourceEditorMenu;
import welmefen.sourceeditor.SourceEditorUtil;

public class StructureEditorSourceMenu extends SourceEditorMenu 
{
	/**
	 * Only the field matching the constructor used is set; the other two stay null.
	 */
	protected StructureEditorFrame ownerFrame;
	protected StructureEditorDialog ownerDialog;
	protected StructureEditorApplet ownerApplet;

	public StructureEditorSourceMenu(SourceEditorUtil sourceEditorUtil, StructureEditorFrame owner)
	{
		super(sourceEditorUtil);
		this.ownerFrame = owner;
	}

	public StructureEditorSourceMenu(SourceEditorUtil sourceEditorUtil, StructureEditorDialog owner)
	{
		super(sourceEditorUtil);
		this.ownerDialog = owner;
	}

	public StructureEditorSourceMenu(SourceEditorUtil sourceEditorUtil, StructureEditorApplet owner)
	{
		super(sourceEditorUtil);
		this.ownerApplet = owner;
	}

	// File menu with New and Exit; Exit runs the OK action of the owner frame, or of the dialog otherwise
	protected void makeFileMenu()
	{
		fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);

		// New is looked up by name from the shared editor util, so its behaviour comes from there;
		// only label, Ctrl+N and mnemonic are set here.
		JMenuItem newMenuItem = new JMenuItem(editorUtil.getActionByName("New"));
		newMenuItem.setText("New");
		newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
		newMenuItem.setMnemonic(KeyEvent.VK_N);
		fileMenu.add(newMenuItem);

		fileMenu.addSeparator();
		
		JMenuItem exitMenuItem = new JMenuItem(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// The frame is checked first, so its OK handler runs whenever a frame owner
				// exists.
				if(ownerFrame != null) ownerFrame.okButtonActionPerformed();
				else if(ownerDialog != null) ownerDialog.okButtonActionPerformed();
			}
		});
		exitMenuItem.setText("Exit");
		exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
		exitMenuItem.setMnemonic(KeyEvent.VK_X);
		fileMenu.add(exitMenuItem);
	}
}
