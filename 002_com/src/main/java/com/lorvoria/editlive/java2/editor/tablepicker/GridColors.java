/*
 * Picks the grid outline and selection fill colors once, when the class loads, from the Swing
 * look-and-feel defaults, with fixed fallbacks.
 */
package com.lorvoria.editlive.java2.editor.tablepicker;

import java.awt.Color;

import javax.swing.UIManager;

public final class GridColors {
    /**
     * Color for the grid squares
     */
    public static final Color gridColor;
    /**
     * Color for the grid squares when selected
     */
    public static final Color selectionColor;

    static {
        final Color configuredGrid;
        // A missing or pure white table grid color falls back to gray, so the outlines are never
        // drawn in white.
        gridColor = (configuredGrid = UIManager.getColor("Table.gridColor")) != null && !configuredGrid.equals(Color.white) ? configuredGrid : Color.gray;

        final Color configuredSelection;
        selectionColor = (configuredSelection = UIManager.getColor("Table.selectionBackground")) == null ? Color.white : configuredSelection;
    }
}
