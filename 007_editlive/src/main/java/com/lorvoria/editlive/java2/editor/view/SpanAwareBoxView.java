package com.lorvoria.editlive.java2.editor.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.BitSet;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Base class for a boxView that can deal with the row- and columnSpans of
 * its children.
 */
public class SpanAwareBoxView extends BoxView
{
    /**
     * Bit indices are absolute row positions in the table.
     */
    private BitSet dirtyRows = new BitSet();
    private int firstRow = 0;
    private int columnCount = 0;

    public SpanAwareBoxView(Element element, int axis)
    {
        super(element, axis);
    }

    /**
     * Invalidate all {@link TableCellView TableCellViews} and perform a layout
     */
    public void invalidateRows()
    {
        for (int i=0; i<this.getViewCount(); i++)
        {
            if (getView(i) instanceof TableCellView)
            {
                ((TableCellView)getView(i)).refresh();
            }
        }
        // Cells are refreshed first, then relayout is requested on both axes.
        super.preferenceChanged(null, true, true);
    }

    /**
     * Set this views first row, used to determine which rows are dirty from this
     * one on.
     */
    public void setFirstRow(int firstRow)
    {
        this.firstRow = firstRow;
    }

    /**
     * Set the number of columns in this row.
     */
    public void setColumnCount(int columnCount)
    {
        this.columnCount = columnCount;
    }

    /**
     * Return the number of columns this row is considered to have.
     */
    public int getColumnCount()
    {
        return columnCount;
    }

    /**
     * Returns true if the row corresponding to the given index is dirty. The
     * row index is taken as an absolute position in the TableView, not one
     * relative to this row view.
     */
    public boolean isRowDirty(int row)
    {
        return dirtyRows.get(row);
    }

    /**
     * Marks the row corresponding to the given index as dirty. The index is the
     * index in the TableView.
     */
    public void markRowDirty(int row)
    {
        dirtyRows.set(row);
    }

    /**
     * Clear the dirty rows bitmap.
     */
    public void clearDirtyRows()
    {
        dirtyRows = new BitSet();
    }

    /**
     * The parent table view will need to recalculate the column layout if
     * views are replaced.
     */
    public void replace(int offset, int length, View[] views)
    {
        super.replace(offset, length, views);

        // Column layout depends on the cells, so the table recalculates it.
        View parent = getParent();
        if (parent instanceof TableView)
            ((TableView)parent).invalidateLayout();
    }

    /**
     * Layout rows and take into account the column spans of views.
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
    {
        int nviews = this.getViewCount();
        // Layout, span and preference methods cast the parent to TableView.
        int[] columnSpans = ((TableView)getParent()).getColumnSpans();
        int[] columnOffsets = ((TableView)getParent()).getColumnOffsets();

        for (int i=0; i<nviews; i++)
        {
            if (getView(i) instanceof TableCellView)
            {
                TableCellView view = (TableCellView)getView(i);
                int cellIndex = view.getCellIndex();
                int colspan = TableView.getColumnSpan(view);
                // A cell starts at its own column and adds the following columns for its colspan,
                // stopping at the last column. Example: colspan 3 at cellIndex 4 with 6 columns
                // covers columns 4 and 5 only.
                spans[i] = columnSpans[cellIndex];
                offsets[i] = columnOffsets[cellIndex];

                if (colspan > 1)
                {
                    int len = columnSpans.length;

                    for (int col=1; col<colspan; col++)
                    {
                        if ((cellIndex+col) < len)
                        spans[i] += columnSpans[cellIndex + col];
                    }
                }

            }
        }
    }
    
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
    {
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
        // Cells with a rowspan get the height of rows firstRow through firstRow + rowspan - 1, cut
        // off at the table's last row. Example: firstRow 2, rowspan 3 with 4 rows covers rows 2 to
        // 3.
        int nviews = this.getViewCount();
        TableView parent = (TableView)this.getParent();

        for (int i=0; i<nviews; i++)
        {
            View child = this.getView(i);
            int rowspan = TableView.getRowSpan(child);

            if (rowspan > 1)
            {
                int row = this.firstRow;
                int rowcnt = parent.getRowCount();
                int nrows = Math.min(row + rowspan - 1, rowcnt - 1);

                spans[i] = parent.getSpanOfRows(row, nrows);
            }
        }
    }

    public float getMinimumSpan(int axis)
    {
        if (axis == View.X_AXIS)
        {
            // Width comes from the table, so every row reports the same minimum and preferred
            // width.
            return ((TableView)this.getParent()).getWidthRequirements().minimum;
        }
        return super.getMinimumSpan(axis);
    }

    public float getMaximumSpan(int axis)
    {
        if (axis == View.X_AXIS)
        {
            return Integer.MAX_VALUE;
        }
        else
        {
            return super.getMaximumSpan(axis);
        }
    }

    public float getPreferredSpan(int axis)
    {
        if (axis == View.X_AXIS)
        {
            return ((TableView)this.getParent()).getWidthRequirements().preferred;
        }
        else
            return super.getPreferredSpan(axis);
    }

    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r)
    {
        // Cells with a rowspan add only to the maximum, since their height is spread over several
        // rows.
        long pref = 0;
        long min = 0;
        long max = 0;
        int nviews = this.getViewCount();

        for (int i=0; i<nviews; i++)
        {
            View view = getView(i);
            int rowspan = TableView.getRowSpan(view);
            if (rowspan > 1)
            {
                // Cells spanning several rows only count towards the maximum
                max = Math.max( (int) view.getMaximumSpan(axis), max);
            }
            else
            {
                min = Math.max( (int) view.getMinimumSpan(axis), min);
                pref = Math.max( (int) view.getPreferredSpan(axis), pref);
                max = Math.max( (int) view.getMaximumSpan(axis), max);
            }

        }

        if (r == null)
        {
            r = new SizeRequirements();
            // Alignment is set only for a new object; a passed-in r keeps its own.
            r.alignment = 0.5f;
        }
        r.preferred = (int)pref;
        r.minimum = (int)min;
        r.maximum = (int)max;
        return r;
    }

    public void preferenceChanged(View child, boolean width, boolean height)
    {
        super.preferenceChanged(child, width, height);

        TableView parent = (TableView)this.getParent();

        // Rows above may hold rowspan cells whose height is the span of later rows, so a height
        // change goes to the nearest non-null earlier view. The search stops there even when that
        // view is not a SpanAwareBoxView.
        if (height)
        {
            // Propagate the height change to the nearest previous row

            for (int i=firstRow-1; i>=0; i--)
            {
                View prevView = parent.getView(i);

                if (prevView != null)
                {
                    if (prevView instanceof SpanAwareBoxView)
                        prevView.preferenceChanged(null, false, height);
                    break;
                }
            }
        }
    }

    public int getResizeWeight(int axis)
    {
        // Same resize weight on both axes.
        return 1;
    }

    public void paint(Graphics g, Shape allocation)
    {
        StyleSheet styleSheet = ((HTMLDocument)getDocument()).getStyleSheet();
        AttributeSet viewAttributes = styleSheet.getViewAttributes(this);
        // Background is filled before the children paint, so they draw over it.
        Color bg = styleSheet.getBackground(viewAttributes);

        if (bg != null)
        {
            g.setColor(bg);
            ((Graphics2D)g).fill(allocation);
        }

        super.paint(g, allocation);
    }

    public AttributeSet getAttributes()
    {
        StyleSheet sheet = ((HTMLDocument)getDocument()).getStyleSheet();
        AttributeSet attr = sheet.getViewAttributes(this);

        if (attr != null)
            return attr;
        return null;
    }


    public View viewAt(int x, int y, Rectangle r)
    {
        int index, n = getViewCount();
        for (index = 0; index < n; index++)
        {
            // Returns the first child containing the point and sets r to that child's allocation.
            // Returns null when no child contains it.
            Shape allocation = getChildAllocation(index, r);
            if (allocation.contains(x, y))
            {
                childAllocation(index, r);
                return getView(index);
            }
        }
        return null;

    }


    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a,
                                         int direction,
                                         Position.Bias[] biasRet) throws BadLocationException
    {

        int retValue = ViewPositionFinder.nextVisualPosition(this, pos, b, a, direction,
                biasRet);
        return retValue;

    }
}
