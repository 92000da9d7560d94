/*
 * A JPanel that, when built with bordered set to true, gets a one-pixel grey bottom line once a
 * child is added and loses it again when emptied; with false it never changes its border.
 */
package com.lorvoria.editlive.java2.editor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

final class BorderedPanel extends JPanel {
	private boolean bordered;
	
	BorderedPanel(boolean paramBordered) {
	    super();
	    bordered = paramBordered;
	}
	
	@Override
	protected final void addImpl(final Component comp, final Object constraints, final int index) {
	    if (bordered) {
	        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0xC5C5C5)));
	    }
	    super.addImpl(comp, constraints, index);
	}

	@Override
	public final void removeAll() {
	    super.removeAll();
	    if (bordered && getComponentCount() == 0) {
	        setBorder(BorderFactory.createEmptyBorder());
	    }
	}
}
