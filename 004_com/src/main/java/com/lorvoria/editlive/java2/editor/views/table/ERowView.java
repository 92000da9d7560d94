/*
 * Lays out and paints one table row whose children are cell views, taking horizontal positions and
 * widths from the enclosing ETableView's column offsets and spans rather than from its own box
 * layout. loadChildren makes cell views for cell elements and searches wrapper elements for cells
 * nested inside them. Wrappers with no cells get hidden views. Cells spanning several rows get
 * their height from the table's multi-row span during minor-axis layout and are left out of the
 * row's own minimum and preferred height. rowIndex and the multi-row flag are set through public
 * setters and must be current before layout and painting read them.
 */
package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.views.EViewUtilities;
import com.lorvoria.editlive.java2.editor.views.HiddenView;
import com.lorvoria.editlive.java2.editor.views.InsetBlockView;
import com.lorvoria.editlive.java2.editor.views.ViewWithInsideAllocation;
import com.lorvoria.editlive.java2.editor.views.background.BackgroundPainter;
import com.lorvoria.editlive.util.core.Ferret;
import com.lorvoria.editlive.util.gui.ViewUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class ERowView extends InsetBlockView implements Ferret, ViewWithInsideAllocation {

    /**
     * Columns marked through fillCol and read by isColFilled; the painting clip loop also bounds
     * its column scan by this set's length.
     */
    private BitSet filledCols = new BitSet();
    /**
     * Row position within the table, used as the first row of a row-span range in layoutMinorAxis
     * and to find the earlier row in preferenceChanged.
     */
    private int rowIndex = 0;
    private int viewIndex = 0;
    private BackgroundPainter _background;

    public ERowView(Element el, int axis) {
        super(el, axis);
        _background = new BackgroundPainter(this);
    }

    /**
     * When true, painting clips the background to occupied columns and height changes are also
     * pushed to an earlier row.
     */
    private boolean _hasMultiRowCells = false;

    private ViewUtils viewUtils = new ViewUtils();

    /**
     * Updates the borders of all cells in this row.
     */
    public void updateBorders() {
        // Calls the superclass preferenceChanged directly, so both axes are re-laid out without
        // this class's override that notifies an earlier row.
        updateBorders(this);
        super.preferenceChanged(null, true, true);
    }

    /**
     * Recurses into non-cell children so cells wrapped in other views still get their borders
     * refreshed; recursion stops at each cell, so views nested inside a cell are not visited.
     */
    private void updateBorders(View view) {
        for (int i = 0; i < view.getViewCount(); i++) {
            if (view.getView(i) instanceof ECellView) {
                ECellView cell = (ECellView)view.getView(i);
                cell.updateBorders();
            } else {
                updateBorders(view.getView(i));
            }
        }
    }

    public void setRowIndex(int idx) {
        rowIndex = idx;
    }

    public void setViewIndex(int idx) {
        viewIndex = idx;
    }

    public int getViewIndex() {
        return viewIndex;
    }

    public boolean isColFilled(int index) {
        return filledCols.get(index);
    }

    public void fillCol(int index) {
        filledCols.set(index);
    }

    public void clearFilledColumns() {
        // Replaces the set rather than clearing it; any marks made earlier are dropped.
        filledCols = new BitSet();
    }

    public void replace(int offset, int length, View[] views) {
        super.replace(offset, length, views);
        // Invalidate grid
        View parent = getParent();
        // Changed children make the table's cached grid stale; only a direct ETableView parent is
        // told, although getTableViewParent itself would search further up.
        if (parent instanceof ETableView) {
            getTableViewParent().invalidateGrid();
        }

    }

    /**
     * Each cell is placed at its column's offset, so row children line up with table columns
     * whatever their order. Non-cell children named by an ETag get only a span, the summed width
     * of the cells inside them, and keep the offset passed in; other children are left untouched.
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        int ncells = getViewCount();
        int[] columnSpans = getTableViewParent().getColumnSpans();
        int[] columnOffsets = getTableViewParent().getColumnOffsets();

        for (int cell = 0; cell < ncells; cell++) {
            View child = getView(cell);
            if (child instanceof ECellView) {
                ECellView cv = (ECellView)child;
                int col = cv.getColIndex();
                offsets[cell] = columnOffsets[col];
                spans[cell] = getSpanForCell(columnSpans, columnOffsets, cv);
            } else if (child.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) instanceof ETag) {
                spans[cell] = calculateSpanForCustomTag(child, columnSpans, columnOffsets);
            }
        }
    }

    /**
     * For a cell covering several columns the width runs from its first column's start to its last
     * column's end, gaps included. Example: offsets {0,50,110}, spans {48,58,40}, a cell at column
     * 0 covering 2 gives 50+58-0 = 108. If the last column lies past the table, the single column
     * span is kept.
     */
    private int getSpanForCell(int[] columnSpans, int[] columnOffsets, ECellView cv) {
        int col = cv.getColIndex();
        int span = columnSpans[col];
        int colSpan = ETableView.getColumnsOccupied(cv);
        if (colSpan > 1) {
            int n = columnSpans.length;
            int lastOccupiedColumn = col + colSpan - 1;
            if (lastOccupiedColumn < n) {
                span = columnOffsets[lastOccupiedColumn] + columnSpans[lastOccupiedColumn] - columnOffsets[col];
            }
        }
        return span;
    }

    /**
     * Sums the widths of cells among the view's children, recursing into non-cell children while
     * the view being summed carries an ETag name.
     */
    private int calculateSpanForCustomTag(View child, int[] columnSpans, int[] columnOffsets) {
        int currSpan = 0;
        for (int i = 0; i < child.getViewCount(); i++) {
            View subChild = child.getView(i);
            if (subChild instanceof ECellView) {
                ECellView cv = (ECellView)subChild;
                currSpan += getSpanForCell(columnSpans, columnOffsets, cv);
            } else if (child.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) instanceof ETag) {
                currSpan += calculateSpanForCustomTag(subChild, columnSpans, columnOffsets);
            }
        }

        return currSpan;
    }

    /**
     * Walks up through all ancestors, so rows wrapped in other views still reach the table;
     * returns null when there is none, and callers that dereference it would then throw
     * NullPointerException.
     */
    private ETableView getTableViewParent() {
        View parent = getParent();
        while (parent != null && !(parent instanceof ETableView)) {
            parent = parent.getParent();
        }

        return (ETableView)parent;
    }

    /**
     * After normal layout, a cell spanning several rows is stretched to the combined height of
     * rows rowIndex to the end of its span, capped at the last row. Example: rowIndex 3, rowSpan
     * 4, 5 rows gives row1 = min(6, 4) = 4, covering rows 3 and 4.
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);

        int ncells = getViewCount();
        ETableView parent = getTableViewParent();
        for (int cell = 0; cell < ncells; cell++) {
            View cv = getView(cell);
            int rowSpan = ETableView.getRowsOccupied(cv);
            if (rowSpan > 1) {
                int row0 = rowIndex;
                int row1 = Math.min(rowIndex+rowSpan-1, parent.getRowCount()-1);
                spans[cell] = parent.getMultiRowSpan(row0, row1);
            }
        }
    }

    public float getMinimumSpan(int axis) {
        float value;
        // The table's total column minimum is used only when the direct parent is the table;
        // otherwise box requirements apply.
        if ((axis == View.X_AXIS) && getParent() instanceof ETableView) {
            ETableView parent = getTableViewParent();
            value = parent.getTotalColumnRequirements().minimum;
        } else {
            value = super.getMinimumSpan(axis);
        }
        return value;
    }

    public float getMaximumSpan(int axis) {
        float value;
        if (axis == View.X_AXIS) {
            // An unbounded width lets the row stretch to any table width.
            value = Integer.MAX_VALUE;
        } else {
            value = super.getMaximumSpan(axis);
        }
        return value;
    }

    public float getPreferredSpan(int axis) {
        float value;
        if (axis == View.X_AXIS) {
            // Unlike getMinimumSpan, the table is found by searching all ancestors, not just the
            // direct parent.
            ETableView parent = getTableViewParent();
            value = parent.getTotalColumnRequirements().preferred;
        } else {
            value = super.getPreferredSpan(axis);
        }
        return value;
    }

    /**
     * Row height is the largest child requirement. Cells spanning several rows add only to the
     * maximum, so their height does not inflate this row's minimum or preferred height.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        long min = 0;
	long pref = 0;
	long max = 0;

        int n = getViewCount();
	for (int i = 0; i < n; i++) {
	    View v = getView(i);
            int rowSpan = ETableView.getRowsOccupied(v);
            if (rowSpan > 1) {
                max = Math.max((int)v.getMaximumSpan(axis), max);
            } else {
                min = Math.max((int)v.getMinimumSpan(axis), min);
                pref = Math.max((int)v.getPreferredSpan(axis), pref);
                max = Math.max((int)v.getMaximumSpan(axis), max);
            }
	}
	// A new requirements object is centred; a passed-in one keeps its alignment.
	if (r == null) {
	    r = new SizeRequirements();
            r.alignment = 0.5f;
	}
	r.preferred = (int) pref;
	r.minimum = (int) min;
	r.maximum = (int) max;
	return r;
    }

    public void preferenceChanged(View child, boolean width, boolean height) {
        super.preferenceChanged(child, width, height);
        // A cell spanning down from an earlier row depends on this row's height, so a height
        // change here also marks that earlier row view as changed.
        if (_hasMultiRowCells && height) {
            ETableView parent = getTableViewParent();
            for (int i = rowIndex -1; i >= 0; i--) {
                View rv = parent.getView(rowIndex-1);
                if (rv != null) {
                    if (rv instanceof ERowView) {
                        rv.preferenceChanged(null, false, true);
                    }
                    return;
                }
            }
        }
    }

    public int getResizeWeight(int axis) {
        // Equal weight on both axes lets box layout resize every row when the table's space
        // changes.
        return 1;
    }

    public void paint(Graphics g, Shape a) {
        // The background is painted under a clip limited to occupied columns, then the original
        // clip is restored before children paint so cell content is not cut off.
        java.awt.Shape clip = g.getClip();
        setClipToCellBoundsInRow(g, a);
        _background.paint(g, a);
        g.setClip(clip);
        super.paint(g, a);
    }

    /**
     * Builds a union of rectangles over runs of adjacent columns covered by this row's cells, so
     * column slots left for cells coming down from earlier rows are not painted with this row's
     * background. Example: cells in column 0 and columns 2 to 3 with column 1 empty give two
     * rectangles. Without multi-row cells the clip is left unchanged.
     */
    private void setClipToCellBoundsInRow(Graphics g, Shape a) {
        if (_hasMultiRowCells) {
            Area clipArea = new Area();
            BitSet filledColumns = new BitSet();
            for (int i = 0; i < getViewCount(); i++) {
                View view = getView(i);
                if (view instanceof ECellView) {
                    ECellView cell = (ECellView)view;
                    int colIndex = cell.getColIndex();
                    for (int j = colIndex; j < colIndex + ETableView.getColumnsOccupied(cell) ; j++) {
                        filledColumns.set(j);
                    }
                }
            }
            Rectangle rowBounds = viewUtils.convertToRectangle(a);
            int firstFilledCell = -1;
            // A run opens at the first covered column and closes at the next uncovered one; a run
            // still open at the end is closed after the loop.
            for (int i = 0;i < filledCols.length(); i++) {
                if (filledColumns.get(i) && firstFilledCell == -1) {
                    firstFilledCell = i;
                } else if (!filledColumns.get(i) && firstFilledCell > -1) {
                    //create the allocation for the last cells.
                    int lastFilledCell = i - 1;
                    addAllocationForViews(clipArea, rowBounds, firstFilledCell, lastFilledCell);
                    firstFilledCell = -1;
                }
            }
            if (firstFilledCell >= 0) {
                addAllocationForViews(clipArea, rowBounds, firstFilledCell, filledCols.length() - 1);
            }

            g.setClip(clipArea);
        }
    }

    /**
     * The rectangle runs from the first column's left edge to the last column's right edge at full
     * row height, with column offsets shifted by the row's x.
     */
    private void addAllocationForViews(Area clipArea, Rectangle rowBounds, int firstFilledCell, int lastFilledCell) {
        ETableView tableView = getTableViewParent();

        int[] columnOffsets = tableView.getColumnOffsets();
        int[] columnSpans = tableView.getColumnSpans();

        int startX = columnOffsets[firstFilledCell] + rowBounds.x;
        int endX = columnOffsets[lastFilledCell] + columnSpans[lastFilledCell] + rowBounds.x;

        clipArea.add(new Area(new Rectangle(startX, rowBounds.y, endX - startX, rowBounds.height)));
    }

    /**
     * Returns the first child whose allocation contains the point and leaves alloc narrowed to
     * that child's allocation via childAllocation; null if no child contains it.
     */
    public View findViewAtPoint(int x, int y, Rectangle alloc) {
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            if (getChildAllocation(i, alloc).contains(x,y)) {
                childAllocation(i, alloc);
                return getView(i);
            }
        }
        return null;
    }

    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a,
                                         int direction, Position.Bias[] biasRet) throws BadLocationException {
    	return EViewUtilities.getNextVisualPositionFrom(this, pos, b, a, direction, biasRet);
    }

    /**
     * Direct cell elements become views in element order until a wrapper yields its first cell;
     * from then on every element goes through the recursive search, and found cells are placed
     * after the direct children. Example: elements [cell A, wrapper holding cell B, cell C,
     * wrapper with no cells] give [A, hidden view, B, C].
     */
    protected void loadChildren(ViewFactory f) {

	if (f == null) {
	    // No factory so no views can be created
	    return;
	}

	Element e = getElement();
	int n = e.getElementCount();
	if (n > 0) {
            View[] normalChildren = new View[n];
            List views = new LinkedList();
            int pos = 0;
	    for (int i = 0; i < e.getElementCount(); i++) {
                Element child = e.getElement(i);
                if (views.size() == 0 && ElementUtils.isATableCell(child)) {
                    normalChildren[pos] = f.create(child);
                    pos++;
                } else {
                    boolean added = loadChildren(f, child, views);
                    if (!added) {
                        // Elements that contain no table cells get a hidden view
                        normalChildren[pos] = new HiddenView(child);
                        pos++;
                    }
                }
	    }
            // normalChildren is used as is only when every element filled exactly one slot;
            // otherwise a right-sized array is built so no null slots reach replace.
            if (views.size() > 0 || pos < n) {
                View[] added = new View[views.size() + pos];
                System.arraycopy(normalChildren, 0, added, 0, pos);
                for (Iterator i = views.iterator(); i.hasNext();) {
                    added[pos] = (View)i.next();
                    pos++;
                }
                replace(0, 0, added);
            } else {
                replace(0, 0, normalChildren);
            }
	}
    }

    /**
     * A cell element gets a view without its contents being searched; otherwise every child is
     * searched, even after a hit, and the result tells whether any cell was found.
     */
    protected boolean loadChildren(ViewFactory f, Element e, List views) {
        boolean added = false;
        if (ElementUtils.isATableCell(e)) {
            views.add(f.create(e));
            return true;
        }

        for (int i = 0; i < e.getElementCount(); i++) {
            Element child = e.getElement(i);
            boolean add = loadChildren(f, child, views);
            added = added || add;
        }
        return added;
    }

    public void setHasMultiRowCells(boolean hasMultiRowCells) {
        _hasMultiRowCells = hasMultiRowCells;
    }

    protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        // Refreshes the background painter after attributes are reread so painting follows the
        // row's current attributes.
        _background.update();

    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {

	// Casts assume the container is a JTextComponent whose caret is an ECaret, else
	// ClassCastException. The caret-aware helper maps the position first, and box mapping applies
	// only when it returns null.
	ECaret caret = (ECaret) ((JTextComponent) getContainer()).getCaret();
	Shape shape = viewUtils.modelToViewHelper(caret, pos, a, b, this.getElement(), this.getEndOffset());
	if (shape != null) {
	    return shape;
	}

	return super.modelToView(pos, a, b);
    }

    public Rectangle getInsideAllocation(Shape a) {
        return super.getInsideAllocation(a);
    }
}
