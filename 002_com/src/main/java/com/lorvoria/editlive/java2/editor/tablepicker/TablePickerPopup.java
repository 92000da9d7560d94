/*
 * Shows a popup grid where the user sweeps out a table size with the mouse, then passes the chosen
 * columns and rows to the consumer given at construction. A TableSizeGrid holds the shown and
 * selected sizes. Mouse moves and drags feed the pointer position to it, refresh the label and
 * repaint. The mouse listeners are attached just before the popup becomes visible and removed as
 * it becomes invisible. Hiding clears the selection and shrinks the popup back to its minimum size
 * for the next showing.
 */
package com.lorvoria.editlive.java2.editor.tablepicker;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.fp.func.BiConsumer;
import com.lorvoria.gui.ComponentSupport;
import com.lorvoria.components.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;

import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

/**
 * Popup menu for picking a table size.
 */
public final class TablePickerPopup extends JPopupMenu {
    /**
     * Read once when the class loads and used only as the starting label; later text comes from
     * the grid.
     */
    private static final String emptyLabel = Languages.getString(29);

    private final TableSizeGrid grid;

    // The label at the bottom of the popup
    private String label;

    private final MouseListener clickListener;
    private final MouseMotionAdapter motionListener;

    public TablePickerPopup(final BiConsumer<Integer, Integer> sizeConsumer) {
        label = emptyLabel;
        // The listeners read the grid field when events arrive, which is only after the
        // constructor has assigned it.
        motionListener = new MouseMotionAdapter() {
            public final void mouseDragged(final MouseEvent e) {
                // Dragging has no label-area check, so dragging below the grid or past its edge
                // lets updateFromPoint add rows or columns.
                grid.updateFromPoint(TablePickerPopup.this, e.getPoint(), getWidth(), getHeight());
                updateLabel();
                repaint();
            }

            public final void mouseMoved(final MouseEvent e) {
                // Hovering over the label strip clears the selection instead of growing the grid.
                if (TableSizeGrid.isInLabelArea(e.getPoint(), getHeight())) {
                    resetGrid();
                } else {
                    grid.updateFromPoint(TablePickerPopup.this, e.getPoint(), getWidth(), getHeight());
                    updateLabel();
                }
                repaint();
            }
        };

        ComponentFactory.configure(this);
        grid = new TableSizeGrid(getComponentOrientation().isLeftToRight());
        setLayout(new BorderLayout());
        // At the minimum of 5 columns and 4 rows this is 5*24-3 = 117 by 4*24-3+27 = 120 pixels.
        setPreferredSize(grid.computeSize());

        clickListener = new MouseAdapter() {
            // Release and click both report the size, so a press-drag-release and a plain click
            // each choose it; the isVisible check skips reporting once the popup is hidden.
            public final void mouseClicked(final MouseEvent e) {
                if (isVisible()) {
                    grid.selectSize(sizeConsumer);
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }
            }

            public final void mouseReleased(final MouseEvent e) {
                if (isVisible()) {
                    grid.selectSize(sizeConsumer);
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }
            }

            public final void mouseExited(final MouseEvent e) {
                resetGrid();
            }

            public final void mousePressed(final MouseEvent e) {
                // A press on the label strip closes the popup and consumes the event; the later
                // release then sees the popup hidden and reports nothing.
                if (TableSizeGrid.isInLabelArea(e.getPoint(), getHeight())) {
                    setVisible(false);
                    e.consume();
                }
            }
        };
    }

    protected final void firePopupMenuWillBecomeInvisible() {
        super.firePopupMenuWillBecomeInvisible();
        // Removing the listeners here keeps a hidden popup from reacting to mouse events.
        removeMouseListener(clickListener);
        removeMouseMotionListener(motionListener);
    }

    protected final void firePopupMenuWillBecomeVisible() {
        addMouseListener(clickListener);
        addMouseMotionListener(motionListener);
        super.firePopupMenuWillBecomeVisible();
    }

    public final void setVisible(final boolean b) {
        if (!b) {
            // Resetting before hiding makes the next showing start with no selection at the
            // minimum size.
            resetGrid();
            setPreferredSize(grid.computeSize());
        }
        super.setVisible(b);
    }

    public final Dimension getMinimumSize() {
        // Minimum and maximum follow the preferred size so layouts cannot stretch or squeeze the
        // grid.
        return getPreferredSize();
    }

    public final Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public final void paintComponent(final Graphics g) {
        super.paintComponent(g);

        final FontMetrics metrics = g.getFontMetrics();
        final Rectangle2D bounds = metrics.getStringBounds(label, g);

        final int stringWidth = (int) bounds.getWidth();
        final int stringHeight = (int) bounds.getHeight();

        final int basePointX = (getWidth() - stringWidth) / 2;
        // The label is centered horizontally in the bottom strip; with height 120 and string
        // height 15 the baseline is 120-(27-15) = 108.
        final int basePointY = getHeight() - (TableSizeGrid.space - stringHeight);

        g.setColor(getForeground());
        ComponentSupport.applyRenderingHints(g);
        g.drawString(label, basePointX, basePointY);

        // The grid only draws rows above the label strip, so it does not cover the label.
        grid.paintGrid(g, getWidth(), getHeight());
    }

    private void resetGrid() {
        grid.resetSize();
        updateLabel();
    }

    /**
     * Update the {@link #label} to show the current dimensions of the table.
     * If the user hasn't explicitly selected a size, shows a generic label.
	 */
    private void updateLabel() {
        label = grid.sizeLabel();
    }
}
