package com.lorvoria.editlive.java2.editor;

import javax.swing.JToggleButton;

class EditorToolbar$2 extends JToggleButton {
	private final EditorToolbar toolbar;

	EditorToolbar$2(EditorToolbar toolbar0) {
		super();
		this.toolbar = toolbar0;
	}

	/**
	 * Overridden so a selection set in code, as addItem does, also updates the border.
	 */
	public void setSelected(boolean isSelected) {
    super.setSelected(isSelected);
    // the border is painted exactly while the button is selected
    setBorderPainted(isSelected);
  }
}
