package com.lorvoria.editlive.java2.editor.tablepicker;

import com.lorvoria.editlive.graphics.GraphicsUtil;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.fp.func.BiConsumer;
import com.lorvoria.geom.IntRect;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Manages the drawing and state of the table size grid for {@link TablePickerPopup}.
 */
public final class TableSizeGrid {
    /**
     * Cell pitch is 24 px: a 20 px box plus a 4 px gap. The constants below give the box size, the
     * trailing gap trimmed from the size, and the 27 px label strip under the grid.
     */
    public static final int rowHeight = 24;
    public static final int colWidth = 24;
    public static final int rowGap = 3;
    public static final int colGap = 3;
    /**
     * Height of the label strip at the bottom of the popup. It is reserved in computeSize and
     * skipped when painting boxes.
     */
    public static final int space = 27;
    public static final int boxSize = 20;
    public static final int minCols = 5;
    public static final int minRows = 4;
    /**
     * Upper limits on how far the grid can grow or be selected, whatever the pointer position.
     */
    public static final int maxCols = 20;
    public static final int maxRows = 40;

    private final boolean leftToRight;
    private final SizeState sizes;

    public TableSizeGrid(final boolean leftToRight) {
        sizes = new SizeState();
        this.leftToRight = leftToRight;
    }

    /**
     * Draws one box per 24 px cell across the popup, above the label strip, and shades the boxes
     * inside the current selection.
     */
    public final void paintGrid(final Graphics g, final int width, final int height) {
        for (int x = 0; x < width; x += colWidth) {
            for (int y = 0; y < height - space; y += rowHeight) {
                // Note that this is a case of messing with LTR and RTL:
                // On an RTL page, we want to start on the right:
                final IntRect box = IntRect.of(leftToRight ? x : width - x - colWidth + 4 - 1, y, boxSize, boxSize);
                // x / colWidth is a zero-based cell index while selectedCols is a count, so
                // selecting 3 columns shades indexes 0 to 2.
                if (x / colWidth < sizes.selectedCols && y / rowHeight < sizes.selectedRows) {
                    GraphicsUtil.fillBounds(g, box, GridColors.selectionColor);
                }

                GraphicsUtil.drawRect(g, box.getX(), box.getY(), box.getWidth(), box.getHeight(), GridColors.gridColor);
            }
        }
    }    

    // True when the point lies past the edge the grid grows towards (right for LTR, left for RTL).
    private boolean isPastGridEdge(final java.awt.Point p, final int width) {
        if (leftToRight) {
            return p.x >= width;
        } else {
            return p.getX() < 0;
        }
    }

    // True when the point lies in the label strip at the bottom of the popup.
    public static boolean isInLabelArea(final java.awt.Point p, final int height) {
        return p.y >= height - space;
    }

    /**
     * Returns the 1-based column count up to the pointer. In RTL it is measured from the right
     * edge. For example, LTR x=50 gives 50/24+1 = 3.
     */
    private int columnAt(final java.awt.Point p, final int width) {
        if (leftToRight) {
            return (p.x / colWidth) + 1;
        } else {
            return ((width - p.x) / colWidth) + 1;
        }
    }

    /**
     * The popup grows only when the pointer is past the grid's growing edge or in the label strip.
     * The selection follows the pointer on every call, capped at maxCols and maxRows.
     */
    public final void updateFromPoint(final TablePickerPopup popup, final java.awt.Point pointInPopup, final int width, final int height) {
        if (isPastGridEdge(pointInPopup, width) || isInLabelArea(pointInPopup, height)) {
            if (isPastGridEdge(pointInPopup, width)) {
                sizes.shownCols = Math.min(columnAt(pointInPopup, width), maxCols);
            }
            if (isInLabelArea(pointInPopup, height)) {
                sizes.shownRows = Math.min((pointInPopup.y / rowHeight) + 1, maxRows);
            }

            // Computes the new size before moving, because the RTL shift below needs both the old
            // and new widths.
            final Dimension newSize = computeSize();
            popup.setPreferredSize(newSize);

            // Rewrite the location in RTL mode to make the popup grow to the left
            if (!leftToRight) {
                final java.awt.Point loc = popup.getLocationOnScreen();
                final Dimension size = popup.getSize();
                loc.translate(-(newSize.width - size.width), 0);

                popup.setLocation(loc);
            }

            // pack() applies the new preferred size, which the popup's min and max sizes are
            // pinned to.
            popup.revalidate();
            popup.pack();
        }

        sizes.selectedCols = Math.min(columnAt(pointInPopup, width), maxCols);
        sizes.selectedRows = Math.min((pointInPopup.y / rowHeight) + 1, maxRows);
    }

    /**
     * Uses whichever is larger, shown or selected, then drops the trailing gap and adds the label
     * strip. For example, 5 columns and 4 rows give 5*24-3 = 117 by 4*24-3+27 = 120.
     */
    public final Dimension computeSize() {
        final int rows = Math.max(sizes.shownRows, sizes.selectedRows);
        final int cols = Math.max(sizes.shownCols, sizes.selectedCols);
        return new Dimension((cols * colWidth) - colGap, (rows * rowHeight) - rowGap + space);
    }

    /**
     * Rows come first in the text, while selectSize passes columns first.
     */
    public final String sizeLabel() {
        if (sizes.selectedRows > 0 && sizes.selectedCols > 0) {
            return sizes.selectedRows + " x " + sizes.selectedCols + ' ' + Languages.getString(1102);
        } else {
            return Languages.getString(29);
        }
    }

    /**
     * Passes (cols, rows) only when both are positive, so an empty selection commits nothing.
     */
    public final void selectSize(final BiConsumer<Integer, Integer> consumer) {
        final int cols = sizes.selectedCols;
        final int rows = sizes.selectedRows;
        if (cols > 0 && rows > 0) {
            consumer.accept(cols, rows);
        }
    }

    /**
     * Restores the constructor state: no selection and the minimum 5x4 grid.
     */
    public final void resetSize() {
        sizes.selectedRows = 0;
        sizes.selectedCols = 0;
        sizes.shownRows = minRows;
        sizes.shownCols = minCols;
    }

    static final class SizeState {
        // The number of rows visible in the popup
        public int shownRows;
        // The number of columns visible in the popup
        public int shownCols;
        // The number of selected rows
        public int selectedRows;
        // The number of selected columns
        public int selectedCols;

        public SizeState() {
            shownRows = minRows;
            shownCols = minCols;
            selectedRows = 0;
            selectedCols = 0;
        }
    }
}
