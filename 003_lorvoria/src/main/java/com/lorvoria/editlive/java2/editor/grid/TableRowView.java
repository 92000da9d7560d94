package com.lorvoria.editlive.java2.editor.grid;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.layout.CompositeView;
import com.lorvoria.editlive.java2.editor.views.CustomTagView;
import com.lorvoria.editlive.java2.editor.layout.InsideAllocationView;
import com.lorvoria.editlive.java2.editor.layout.NextVisualPositionHelper;
import com.lorvoria.editlive.java2.editor.layout.background.BackgroundPainter;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.java2.editor.image.ResizableView;
import com.lorvoria.editlive.util.view.ViewUtils;
import com.lorvoria.editlive.java2.editor.bidi.BidiUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;

/**
 * View responsible for table row presentation.
 */
public final class TableRowView extends CompositeView implements InsideAllocationView, ResizableView
{
    /**
     * Set by markNeedsLayout. When set, the background painting is clipped to
     * the columns of this row's cells, and height changes are passed on to the
     * preceding row.
     */
    private boolean needsLayout = false;

	/**
	 * Marks the columns of this row that are occupied.
	 */
	private BitSet occupied = new BitSet();
	
	/** The index of this row in its table. */
	private int startColumn;

	/** The column span of this row. */
	private int columnSpan;

    /** A border painter to paint annotations. */
	private final BackgroundPainter borderPainter;

	/**
	 * Lays the cells out along the X axis.
	 */
	public TableRowView(Element elem)
	{
		super(elem, X_AXIS);
		this.borderPainter = new BackgroundPainter(this);
	}

    /**
     * Refreshes all cells of this row and requests a new layout.
     */
    public final void refresh()
    {
        // Calls super.preferenceChanged on purpose, so this refresh is not forwarded to the
        // preceding row by this class's override.
        refreshCells(this);
        super.preferenceChanged(null, true, true);
    }

    /**
     * Invokes lockView on every cell below the given view. Other views are
     * searched recursively.
     */
    private static void refreshCells(View parent)
    {
        // Descends into non-cell children such as custom tag wrappers, but never into the children
        // of a cell.
        for (int s = 0; s < parent.getViewCount(); s++)
        {
            View child = parent.getView(s);
            if (child instanceof TableCellView)
            {
                TableCellView cellView = (TableCellView) child;
                cellView.lockView();
            }
            else
            {
                refreshCells(child);
            }
        }
    }
    /**
	 * Sets the index of this row in its table.
	 */
	public final void setStartColumn(int sc)
	{
		// Despite its name, this value is used as the row index in layoutMinorAxis and
		// preferenceChanged.
		this.startColumn = sc;
	}

    /**
     * Sets the column span of this view
     * @param columnSpan the column span
     */
    public final void setColumnSpan(int columnSpan)
    {
        this.columnSpan = columnSpan;
    }

    /**
     * Gets the column span of this view.
     * @return column span
     */
    public final int getColumnSpan()
    {
        return this.columnSpan;
    }

	/**
	 * Checks if the given column is marked as occupied.
	 */
	public final boolean isOccupied(int column)
	{
		// Columns never marked read as false. A negative column makes BitSet throw
		// IndexOutOfBoundsException.
		return occupied.get(column);
	}
	
	/**
	 * Marks a column as occupied.
	 */
	public final void markOccupied(int column)
	{
		occupied.set(column);
	}
	
	/**
	 * Clears the occupied columns.
	 */
	public final void clearOccupied()
	{
		// A fresh set is used; paint reads its length() to bound the column scan.
		occupied = new BitSet();
	}

    /**
     * Returns the inside allocation of this row.
     * @param bounds the allocation of this row
     */
    public final Rectangle getInsideAllocation(final Shape bounds)
    {
        return super.getInsideAllocation(bounds);
    }
	
	/**
	 * If the parent is a table, its occupied cells are cleared as well.
	 */
	public final void replace(int start, int length, View[] views)
	{
		super.replace(start, length, views);
		
		// Only a direct TableView parent has its occupancy cleared.
		if (getParent() instanceof TableView)
		{
			getTableView().clearOccupied();
		}
	}

    /**
     * Does not call super. Assumes the row is inside a TableView and takes every cell's offset and
     * width from the table's column arrays. Custom tag children get the summed width of their
     * cells but keep their incoming offset. Other children are left untouched.
     */
    protected final void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
	{
		int count = getViewCount();
		TableView table = getTableView();
		int[] colSpans = table.columnSpans;
		int[] colSpanOffsets = table.columnOffsets;

        boolean rtl = BidiUtils.isRtl(table.getElement());

		for (int i = 0; i < count; i++)
		{
			View child = getView(i);
			if (child instanceof TableCellView)
			{
				TableCellView cell = (TableCellView) child;
                final CellPlacement placement = computeCellPlacement(colSpans, colSpanOffsets, rtl, cell);
                offsets[i] = placement.offset;
                spans[i] = placement.size;
			}
            else if (ElementUtils.hasCustomTagId(child.getElement()))
                spans[i] = sumSpans(child, colSpans, colSpanOffsets, rtl);
		}
	}

    /**
     * Rows are valid when their border painter is ready.
     * @return a value indicating if the row is able to paint itself
     */
    public final boolean valid()
	{
		return borderPainter.isReady();
	}

    /**
     * Represents the position and size of a cell
     */
    final static class CellPlacement
    {
        public final int offset;
        public final int size;

        public CellPlacement(int offset, int size)
        {
            this.offset = offset;
            this.size = size;
        }
    }

    /**
     * Calculates the offset and size of a cell given column ranges
     * @param colSpans ranges of each column, in order
     * @param colSpanOffsets offsets of each column, in order
     * @param cell the cell for which a position information should be generated
     * @return cell position and size
     */
    private static CellPlacement computeCellPlacement(final int[] colSpans, final int[] colSpanOffsets, boolean rtl, final TableCellView cell)
    {
        // Worked example, left to right, with offsets [0,50,130] and widths [50,80,40]. A cell at
        // column 0 with colspan 2 gets offset 0 and size 50+80-0=130. Right to left, with offsets
        // [80,30,0] and widths [50,50,30], the same cell gets offset 30, the leftmost spanned
        // column, and size 80+50-30=100.
        int cellStartColumn = cell.getColumn();
        int colspan = TableView.getColspan(cell);
        int maxCol = colSpans.length;

        // Only expand out if we have a colspan and the colspan is within range.
        boolean doSpan = colspan > 1 && cellStartColumn + colspan - 1 < maxCol;
        // A colspan of 1 or less, or one reaching past the last column, places the cell on its
        // first column alone.
        int offset = doSpan && rtl ? colSpanOffsets[cellStartColumn + colspan - 1] : colSpanOffsets[cellStartColumn];

        int size;
        if (doSpan)
        {
            int startIdx = cellStartColumn + colspan - 1;
            int endIdx = cellStartColumn;

            if (rtl)
            {
                startIdx = cellStartColumn;
                endIdx = cellStartColumn + colspan - 1;
            }

            size = colSpanOffsets[startIdx] + colSpans[startIdx] - colSpanOffsets[endIdx];
        }
        else
        {
            size = colSpans[cellStartColumn];
        }

        return new CellPlacement(offset, size);
    }

    /**
     * Sums the span of the children (cells)
     * @param customTagView view to calculate width for. This can be either 
     * a {@link CustomTagView} or another arbitrary view that contains other views
     * @param colSpans ranges of each column, in order
     * @param colSpanOffsets offsets of each column, in order
     * @return the summed span
     */
    private static int sumSpans(View customTagView, final int[] colSpans, final int[] colSpanOffsets, boolean rtl)
    {
        // Non-cell children are summed recursively only when this view's element is a
        // CustomHtmlTag; otherwise they add nothing.
        int spanSum = 0;
        for (int i = 0; i < customTagView.getViewCount(); i++)
        {
            View child = customTagView.getView(i);
            if (child instanceof TableCellView)
            {
                TableCellView cell = (TableCellView)child;
                CellPlacement placement = computeCellPlacement(colSpans, colSpanOffsets, rtl, cell);
                spanSum += placement.size;
            }
            else
            {
                if (customTagView.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) instanceof CustomHtmlTag)
                {
                    spanSum += sumSpans(child, colSpans, colSpanOffsets, rtl);
                }
            }
        }
        return spanSum;
    }

    /**
     * Searches for and returns the first TableView navigating up container
     * heirarchy. If no TableView is found, then null is returned.
     */
    private TableView getTableView()
    {
        View pView = this.getParent();
        while (pView != null && (!(pView instanceof TableView)))
        {
            pView = pView.getParent();
        }

        return (TableView) pView;
    }

	protected final void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
	{
		// Cells with a rowspan above 1 get the height from this row down to their last spanned
		// row, clamped to the table's last row. For example, row 2 with rowspan 3 in a 4-row table
		// gives rows 2 to 3.
		super.layoutMinorAxis(targetSpan, axis, offsets, spans);

        int count = getViewCount();
        TableView table = getTableView();

        for (int i = 0; i < count; i++)
		{
            int rowSpan = TableView.getRowspan(getView(i));
            if (rowSpan > 1)
            {
                int t = startColumn + rowSpan - 1;
                int u = table.getRowCount() - 1;
                int finalSpan = Math.min(t, u);
                spans[i] = table.getSpanSize(startColumn, finalSpan);
            }
        }
    }

	@Override
	public final float getMinimumSpan(int axis)
	{
		float retValue;

		// Only a row directly in a TableView takes the table's minimum, so all rows share one
		// minimum width.
		if (axis == X_AXIS && getParent() instanceof TableView)
		{
			TableView table = getTableView();
			retValue = table.getTableRequirements().minimum;
		}
		else
		{
			retValue = super.getMinimumSpan(axis);
		}

		return retValue;
	}

    public final int getSpan(final int axis, int i)
    {
        final int span = super.getSpan(axis, i);
        return span;
    }

    @Override
	public final float getMaximumSpan(int axis)
	{
		if (axis == X_AXIS)
		{
			// Rows may widen without limit.
			return Integer.MAX_VALUE;
		}
		else
		{
			return super.getMaximumSpan(axis);
		}
	}

	@Override
	public final float getPreferredSpan(int axis)
	{
		float retValue;
		if (axis == X_AXIS)
		{
			// Every row reports the table's preferred width, whatever its parent, so rows line up.
			TableView table = getTableView();
			retValue = table.getTableRequirements().preferred;
		}
		else
		{
			retValue = super.getPreferredSpan(axis);
		}

		return retValue;
	}

	protected final SizeRequirements calculateMinorAxisRequirements(int axis,
			SizeRequirements sizeRequirements)
	{
		// With no height attribute, all three values start at 0 and come from the children alone.
		SizeRequirements retVal = new SizeRequirements();

        AttributeSet attributes = getAttributes();
        LengthValue heightValue = LengthValue.parse(attributes.getAttribute(CSS.Attribute.HEIGHT));

        // First if there is a height set, then use that as an exact constraint.
        if (heightValue != null && !heightValue.isUnset())
        {
            int height = (int) heightValue.getValue();
            retVal.minimum = height;
            retVal.preferred = height;
            retVal.maximum = height;
        }

		int count = getViewCount();
		for (int i = 0; i < count; i++)
		{
			View child = getView(i);

            // Cells spanning several rows add nothing to this row's minimum or preferred height;
            // their height is set in layoutMinorAxis. They still count toward the maximum.
            if (TableView.getRowspan(child) < 2) {
                retVal.minimum = Math.max(retVal.minimum, (int) child.getMinimumSpan(axis));
                retVal.preferred = Math.max(retVal.preferred, (int) child.getPreferredSpan(axis));
            }

			retVal.maximum = Math.max(retVal.maximum, (int) child
					.getMaximumSpan(axis));
		}

		return retVal;
	}

    public final void preferenceChanged(View child, boolean width, boolean height)
	{
        super.preferenceChanged(child, width, height);

        // Only after markNeedsLayout, and only for height changes. The view at the preceding row
        // index gets a height-only change; the first row forwards nothing.
        if (needsLayout && height)
        {
            // Pass the height change on to the preceding row.
            TableView table = getTableView();
            for (int i = startColumn - 1; i >= 0; --i)
            {
                final View checkCtv = table.getView(startColumn - 1);
                if (checkCtv == null)
                {
                    continue;
                }
                if (checkCtv instanceof TableRowView)
                {
                    final TableRowView row = (TableRowView) checkCtv;
                    // That row applies the same rule, so a chain of marked rows passes the change
                    // further up.
                    row.preferenceChanged(null, false, true);
                }
                break;
            }
        }
	}
	
    @Override
    public final int getResizeWeight(int axis)
    {
        return 1;
    }

    @Override
    public final void paint(Graphics g, Shape allocation)
    {
        // The original clip is restored after the background, so children are painted with the
        // caller's clip.
        Shape currentClip = g.getClip();
        // When marked, the background is clipped to the column runs that this row's own cells
        // cover.
        if (needsLayout)
        {
        	// Measure the current columns
        	Area clipToRestore = new Area();
        	BitSet columns = new BitSet();
        	for (int i = 0; i < getViewCount(); ++i)
        	{
        		View v = getView(i);
        		if (v instanceof TableCellView)
        		{
        			TableCellView cell = (TableCellView) v;
        			for (int j = cell.getColumn(); j < cell.getColumn() + TableView.getColspan(cell); j++)
        			{
        				columns.set(j);
        			}
        		}
        	}

        	Rectangle currentRow = ViewUtils.toRectangle(allocation);
        	int firstRectColumn = -1;
        	// Scans only up to occupied.length(), so an empty occupancy set gives an empty clip
        	// and no background. For example, cells on columns 0, 1 and 3 with length 5 give runs
        	// 0..1 and 3..3.
        	for(int i=0; i < occupied.length(); i++ )
        	{
    			if(columns.get(i) && firstRectColumn == -1)
    			{
    				firstRectColumn = i;
    			} 
    			else if(!columns.get(i) && firstRectColumn >= 0) 
    			{
    				addCellArea(clipToRestore, currentRow, firstRectColumn, i - 1);
    				firstRectColumn = -1;
    			}
        	}
        	
        	// Closes a run that reaches the end of the scan.
        	if(firstRectColumn >= 0) {
        		addCellArea(clipToRestore, currentRow, firstRectColumn, occupied.length() - 1);
        	}
        	
        	g.setClip(clipToRestore);
        }
        borderPainter.paint(g, allocation);
        g.setClip(currentClip);
        super.paint(g, allocation);
    }
	
	/**
	 * Offsets are relative to the row's x, and each run takes the full row height. For example,
	 * with offsets [0,50,130], widths [50,80,40], x=10 and run 1..2: startX 60, endX 180, width
	 * 120.
	 */
	private void addCellArea(Area clipToRestore, Rectangle bounds, int startColumn, int endColumn) {
		TableView table = getTableView();
		int[] offsets = table.columnOffsets;
		int[] spans = table.columnSpans;
		int startX = offsets[startColumn] + bounds.x;
		int endX = offsets[endColumn] + spans[endColumn] + bounds.x;
		clipToRestore.add(new Area(new Rectangle(startX, bounds.y, endX - startX, bounds.height)));
	}

    /**
     * Gets the view that renders the portion of the model
     * that contains the given screen coordinates.
     *
     * @param x  the x coordinate of the screen location
     * @param y  the y coordinate of the screen location
     * @param allocation  the parent's allocation on the screen
     * @return the view
     */
    public final View getViewAt(int x, int y, Rectangle allocation)
    {
        // Returns the first child whose allocation contains the point, or null when none does.
        int childCount = getViewCount();
        for (int i = 0; i < childCount; i++)
        {
            Rectangle childAlloc = getChildAllocation(i, allocation);
            if (childAlloc.contains(x, y))
            {
                childAllocation(i, allocation);
                return getView(i);
            }
        }
        return null;
    }

    public final int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException
    {
        return NextVisualPositionHelper.getNextVisualPosition(this, pos, b, a, direction, biasRet);
    }

    /**
     * Loads the cells of this row.
     * @param vf View factory to use to generate TableCellViews
     */
    protected final void loadChildren(ViewFactory vf)
    {
        // A null factory leaves the row without children.
        if (vf == null)
        {
            return;
        }

        Element row = getElement();
        int cnt = row.getElementCount();
        if (cnt > 0)
        {
            View[] cells = new View[cnt];
            List<View> outerCellList = new ArrayList<View>();
            int actualCellPointer = 0;
            for (int i = 0; i < row.getElementCount(); i++)
            {
                Element e = row.getElement(i);
                // Cells before the first wrapper that held cells stay in document order. After
                // that wrapper, every cell, even a direct one, goes to the outer list. Wrappers
                // that held cells get no view of their own. For td, span(td), td, p the result is
                // td, view of p, inner td, td.
                if (outerCellList.isEmpty() && ElementUtils.isATableCell(e))
                {
                    cells[actualCellPointer] = vf.create(e);
                    actualCellPointer ++;
                    continue;
                }

                // Any cells found within this element's sub-tree go in the
                // outer cells list.

                boolean foundTds = addCellsFrom(vf, e, outerCellList);
                if (!foundTds)
                {
                    cells[actualCellPointer] = new CustomTagView(e);
                    actualCellPointer ++;
                }
            }
            // The array is used as is only when every element produced a view in place; otherwise
            // it is compacted and the outer cells are appended.
            if (outerCellList.isEmpty() && actualCellPointer == cells.length)
            {
                replace(0, 0, cells);
            }
            else
            {
                final View[] tds = new View[outerCellList.size() + actualCellPointer];
                System.arraycopy(cells, 0, tds, 0, actualCellPointer);
                int index = actualCellPointer;
                for (View v : outerCellList)
                {
                    tds[index] = v;
                    index++;
                }
                replace(0, 0, tds);
            }
        }
    }

    /**
     * Collects cells depth-first in document order and never descends into a cell.
     */
    private static boolean addCellsFrom(ViewFactory vf, Element e, List<View> cells)
    {
        if (ElementUtils.isATableCell(e))
        {
            cells.add(vf.create(e));
            return true;
        }
        else
        {
            boolean foundOne = false;
            for (int i = 0, cnt = e.getElementCount(); i < cnt; i ++)
            {
                Element c = e.getElement(i);
                // The recursive call comes before || so it always runs. The other order would skip
                // the remaining subtrees once one cell was found.
                foundOne = addCellsFrom(vf, c, cells) || foundOne;
            }
            return foundOne;
        }
    }

    /**
     * Tells the row that it might need to relayout. Note that nothing
     * unsets this state.
     */
    public final void markNeedsLayout()
    {
        // There is no way back: from then on paint clips the background and height changes are
        // forwarded.
        needsLayout = true;
    }

    protected final void setPropertiesFromAttributes()
    {
        super.setPropertiesFromAttributes();
        // The background painter reloads after super has read the attributes.
        borderPainter.loadAttributes();
    }

    /**
     * Uses the caret's shape at the given position where there is one,
     * otherwise the default mapping.
     */
    public final Shape modelToView(int pos, Shape a, Position.Bias b)
	throws BadLocationException
    {
        // The caret must be an EditorCaret here, or the cast throws ClassCastException.
        Shape caretStart = ViewUtils.caretShapeAt(
                (EditorCaret) ((JTextComponent) getContainer()).getCaret(), 
                pos, a, b, this.getElement(), this.getEndOffset());
        return caretStart == null ? super.modelToView(pos, a, b) : caretStart;
    }
    
}
