package com.lorvoria.editlive.java2.editor.view.toolbar;

import java.awt.Dimension;

import javax.swing.JToolBar;

/**
 * The editor's tool bar. With optimiseResize its preferred width is no wider than its parent, so
 * a narrow container does not keep it from shrinking.
 */
public class EditorToolBar extends JToolBar {
    private final boolean optimiseResize;

    public EditorToolBar(boolean optimiseResize) {
        this.optimiseResize = optimiseResize;
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (optimiseResize && getParent() != null && getParent().getWidth() > 0) {
            d.width = Math.min(d.width, getParent().getWidth());
        }
        return d;
    }
}
