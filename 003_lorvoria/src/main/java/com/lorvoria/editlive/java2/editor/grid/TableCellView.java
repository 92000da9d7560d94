package com.lorvoria.editlive.java2.editor.grid;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.layout.FloatAwareView;
import com.lorvoria.editlive.java2.editor.layout.EditableParagraphView;
import com.lorvoria.editlive.java2.editor.layout.NextVisualPositionHelper;
import com.lorvoria.editlive.java2.editor.layout.background.BackgroundPainter;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.java2.editor.css.VerticalAlign;
import com.lorvoria.editlive.java2.editor.image.ResizableView;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.editlive.core.context.EditorContext;
import com.lorvoria.editlive.util.view.ViewUtils;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Table cell view that fills the cell, and aligns contents vertically.
 */
public class TableCellView extends FloatAwareView implements ResizableView
{
    /** The column of the cell */
    private int column = -1;

    /** Border and background painter */
    private BackgroundPainter borderPainter;

    /** The element */
    private Element element;

    /** the vertical alignment */
    private VerticalAlign verticalAlign = VerticalAlign.MIDDLE;

    // The width as specified via the attributes
    private LengthValue widthSpec;

    // Temporary storage for computing child bounds
    private final Rectangle childBounds = new Rectangle();

    /**
     * Keeps its own reference to the element, then builds the background painter and the cell
     * border highlighter for it.
     */
    public TableCellView(EditorCommandHandler ech, Element element, EditorContext context)
    {
        super(element, context);
        this.element = element;
        borderPainter = new BackgroundPainter(this);
        this.highlighter = new CellBorderPainter(ech, this.element, this);
    }

    /**
     * Reloads the cell's attributes, including its vertical alignment, width, borders and
     * background.
     */
    public void setPropertiesFromAttributes()
    {
        super.setPropertiesFromAttributes();

        AttributeSet attr = getAttributes();
        Element element = getElement();

        // The CSS vertical-align wins over the HTML valign of the cell, and the row's valign is
        // used only when the cell has neither.
        String valign = null;
        Object alignVal = attr.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
        if (alignVal != null)
        {
            valign = String.valueOf(alignVal);
        }
        else if ((alignVal = attr.getAttribute(HTML.Attribute.VALIGN)) != null)
        {
            valign = String.valueOf(alignVal);
        }

        // Check if alignment is set on the row.
        if (valign == null)
        {
            alignVal = element.getParentElement().getAttributes()
                    .getAttribute(HTML.Attribute.VALIGN);
            if(alignVal != null)
            {
                valign = String.valueOf(alignVal);
            }
        }

        // Matching is case-sensitive. No value, "middle" or any other unknown value all give
        // MIDDLE.
        if (valign == null || "middle".equals(valign))
        {
            verticalAlign = VerticalAlign.MIDDLE;
        }
        else if ("bottom".equals(valign))
        {
        	verticalAlign = VerticalAlign.BOTTOM;
        }
        else if ("top".equals(valign))
        {
        	verticalAlign = VerticalAlign.TOP;
        }
        else
        {
        	verticalAlign = VerticalAlign.MIDDLE;
        }

        // May yield null or an unset value; calculateMinorAxisRequirements then ignores the width.
        widthSpec = LengthValue.parse(attr.getAttribute(CSS.Attribute.WIDTH));

        borderPainter.loadAttributes();

        // A cell outside any TableView updates no annotations.
        TableView view = getTableView();
        if (view != null)
        {
            view.updateAnnotations();
        }
    }

    /**
     * Invalidates the cell's border painter and requests a new layout.
     */
    public final void lockView()
    {
	   // The highlighter is invalidated before the layout request, so the next paint rebuilds the
	   // borders.
	   highlighter.invalidate();
	  
       preferenceChanged(null, true, true);
    }

    /**
     * Setup the column position for this view.
     */
    public final void setColumn(int column)
    {
        this.column = column;
    }

    public final int getColumn()
    {
        return column;
    }

    /**
     * Fills the allocation for the View. If the view doesn't fill the required
     * span the <code>alignment</code> property is used to place the child
     * view.
     * 
     * @param targetSpan
     *            the total span given to the view, which whould be used to lay
     *            out the child views.
     * @param axis
     *            the axis being layed out.
     * @param offsets
     *            the offsets from the origin of the view for each of the child
     *            views. This is a return value and is filled in by the
     *            implementation of this method.
     * @param sizes
     *            the span of each child view. This is a return value and is
     *            filled in by the implementation of this method.
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets,
            int[] sizes)
    {
        // Shifts the children that super laid out down as a block when they fill less than the
        // cell's allotted inner height. For example, with an inner height of 100 and children
        // ending at 60, the 40 spare gives a shift of 20 for MIDDLE, 40 for BOTTOM and 0 for TOP.
        // An odd spare rounds down, so 41 gives 20.
        super.layoutMajorAxis(targetSpan, axis, offsets, sizes);

        // Uses targetSpan, the span actually given to the children, which excludes the insets.
        int viewSpan = targetSpan;
        
        int spanUsed = 0;
        for (int idx = 0; idx < offsets.length; idx++)
        {
            // The lowest child edge, not the sum of the sizes, so overlapping children are counted
            // once.
            spanUsed = Math.max(spanUsed, offsets[idx] + sizes[idx]);
        }
        
        int adj = 0;
        // Children that already fill or overflow the cell are never moved.
        if (spanUsed < viewSpan)
        {
            int space = viewSpan - spanUsed;

			if (verticalAlign == VerticalAlign.MIDDLE)
			{
				adj = space / 2;
			}
            else if (verticalAlign == VerticalAlign.BOTTOM)
            {
                adj = space;               
            }  
        }
        
        // Fill in the gaps (if needed)

        if (adj != 0)
        {
            for (int idx = 0; idx < sizes.length; idx++)
            {
                offsets[idx] += adj;
            }
        }
    }
    
    /**
     * Uses the float-aware requirements instead of super's, with an unbounded maximum. When floats
     * make this cell taller than its plain content, earlier top-aligned cells in the same parent
     * reload their properties.
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis,
            SizeRequirements r)
    {
        // Only super's preferred span is used, for the comparison below.
        SizeRequirements req = super.calculateMajorAxisRequirements(axis, r);
        SizeRequirements workspace = calculateFloatRequirements(axis, r, ViewUtils.findContainingBlock(this));
        workspace.maximum = Integer.MAX_VALUE;
        if ( workspace.preferred > req.preferred)
        {
            // Reload the properties of the preceding top-aligned cells
            View parent = getParent();
            int myIdx = ViewUtils.indexInParent(this);
            for ( int i = 0; i < myIdx; i ++ )
            {
                View v = parent.getView(i);
                if ( v instanceof TableCellView )
                {
                    TableCellView x = (TableCellView)v;
                    if ( x.verticalAlign == VerticalAlign.TOP )
                    {
                		x.setPropertiesFromAttributes();
                    }
                }
            }
        }        
        req = workspace;
         
        return req;
    }

    protected SizeRequirements calculateMinorAxisRequirements(int axis,
            SizeRequirements r)
    {
        // Adds 2 to super's preferred width. A width attribute then replaces that width, but never
        // below the minimum. For example, a minimum of 50 and a width of 30 give 50.
        SizeRequirements req = super.calculateMinorAxisRequirements(axis, r);
        req.preferred += 2;

        if (widthSpec != null && !widthSpec.isUnset())
        {
            req.preferred = (int) Math.max(req.minimum, widthSpec.getValue());
        }

        // A missing nowrap gives null, and equalsIgnoreCase(null) is false. With nowrap, the cell
        // cannot be narrowed below its preferred width.
        if ("nowrap".equalsIgnoreCase((String) getElement().getAttributes()
                .getAttribute(HTML.Attribute.NOWRAP)))
        {
            req.minimum = req.preferred;
        }

        // Allow the cell to grow without limit.
        req.maximum = Integer.MAX_VALUE;
        return req;
    }

    /**
     * Renders using the given rendering surface and area on that surface. The
     * view may need to do layout and create child views to enable itself to
     * render into the given allocation.
     * 
     * @param g
     *            the rendering surface to use
     * @param allocation
     *            the allocated region to render into
     * @see View#paint
     */
    public void paint(Graphics g, Shape allocation)
    {
    	// Resize handles are refreshed with this cell's bounds on every paint, before anything is
    	// drawn.
    	Rectangle bounds = ViewUtils.toRectangle(allocation);

    	TableView tableView = getTableView();
    	if(tableView != null) {
    		ResizeHandler resizeHandler = tableView.getResizeHandler();
    		if(resizeHandler != null) {
    			resizeHandler.updateHandles(this, bounds);
    		}
    	}
    	
        // Paint order: background and borders, children, highlighter borders over the children,
        // then the selection outline and annotations on top.
        int n = getViewCount();
        int x = bounds.x + getLeftInset();
        int y = bounds.y + getTopInset();

        Rectangle clip = g.getClipBounds();
        borderPainter.paint(g, allocation);
        for (int i = 0; i < n; i++)
        {
            View view = getView(i);
            // childBounds is reused for every child, so a child must not keep the rectangle it is
            // given.
            childBounds.x = x + getOffset(X_AXIS, i);
            childBounds.y = y + getOffset(Y_AXIS, i);
            childBounds.width = getSpan(X_AXIS, i);
            childBounds.height = getSpan(Y_AXIS, i);
            // EditableParagraphView children are painted even when they lie outside the clip.
            if (childBounds.intersects(clip) || view instanceof EditableParagraphView)
            {
                // Paint child if its bounds intersects with the clip.
                paintChild(g, childBounds, i);
            }
        }
		highlighter.paintBorders(g, allocation);      

        // A 3-pixel outline in the caret colour marks this cell only when the caret is an
        // EditorCaret that reports the cell as selected.
        if (((JTextComponent) getContainer()).getCaret() instanceof EditorCaret && 
        		((EditorCaret) ((JTextComponent) getContainer()).getCaret()).isCellSelected(element)) {
        	Graphics2D g2d = (Graphics2D) g;
        	Stroke currentStroke = g2d.getStroke();
        	g2d.setStroke(new BasicStroke(3));
        	g2d.setColor(((JTextComponent) getContainer()).getCaretColor());
        	g2d.draw(allocation);
        	// Restores the stroke so that later painting keeps the previous line width.
        	g2d.setStroke(currentStroke);
        } 

        // Paint the table annotations
        paintAnnotations(g, allocation);
    }

    /**
     * Searches for and returns the first TableView navigating up container
     * heirarchy. If no TableView is found, then null is returned.
     */
    private TableView getTableView()
    {
        // Walks past intermediate views such as rows; returns null when no ancestor is a
        // TableView.
        View pView = this.getParent();
        while (pView != null && (!(pView instanceof TableView)))
        {
            pView = pView.getParent();
        }

        return (TableView) pView;
    }

    /**
     * Get the resize weight for the given axis. This should be zero to indicate
     * an inability to be resized from the size given in the layout arguments,
     * or a positive value indicating it would like to be resized.
     * 
     * @param axis
     *            the <code>View.X_AXIS</code> or <code>View.Y_AXIS</code>
     * @return the weight
     */
    public int getResizeWeight(int axis)
    {
        // Always 1 on both axes, so the cell can be stretched in either direction.
        return 1;
    }

    /**
     * Tries to move logically up/down from <code>pos</code>.
     *
     * @param pos position to start from.
     * @param b bias for <code>pos</code>
     * @param a allocation of this view
     * @param direction direction of motion; one of the SwingConstants
     *                  directions.
     * @param biasRet filled in based on the returned <code>int</code>. That is
     *                if <code>position - 1</code> is the next position to
     *                return b[0] will be <code>Position.Bias.Forward</code>.
     */
    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
        // Moving north to before this cell's start, or south to -1 (nothing further in the cell),
        // jumps to the vertically adjacent cell. If no table element encloses the cell, the
        // helper's result is returned unchanged.
        int nextPos = NextVisualPositionHelper.getNextVisualPosition(this, pos, b, a, direction, biasRet);
        // When moving north out of the cell, or south past the end, move to
        // the vertically adjacent cell of the table.
        if ((direction == NORTH && nextPos < getStartOffset())
            || (direction == SOUTH && nextPos == -1)) {
            Element tableEl = getElement();
            while (tableEl != null && (tableEl.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TABLE)) {
                tableEl = tableEl.getParentElement();
            }
            if (tableEl != null) {
                nextPos = getNextVisualPositionForTable(tableEl, nextPos, direction, biasRet, b, a);
            }
        }
        return nextPos;
    }

    private int getNextVisualPositionForTable(Element tableEl, int nextPos, int direction, Position.Bias[] biasRet, Position.Bias bias, Shape shape) throws BadLocationException {        
        // The grid is rebuilt from the table element on every call. Its rectangle holds the column
        // in x and the row in y.
        TableGrid grid = new TableGrid(tableEl);
        // get the current cell bounds
        Rectangle currentCell = grid.find(this.getElement());

        // get the next cell element
        int columnMoveDirection = (direction == NORTH ? -1 : 1);
        // Same column, one row up or down. With no cell there, for instance past the first or last
        // row, the position found so far is kept.
        Element nextCellEl = grid.getElement(currentCell.y + columnMoveDirection, currentCell.x);
        // if there is no next cell, keep the position found so far.
        if (nextCellEl == null) {
            return nextPos;
        } else {
            // get the view of the cell
            if (direction == NORTH) {
                // if the direction is north, then (if possible) visually travel to
                // the end of the next cell up.
                View parentView = this.getParent();
                // The index of this cell's row among its sibling rows.
                int myIndex = ViewUtils.indexOfAncestorChild(parentView.getParent(), parentView);
                if (myIndex > 0) {
                    // Only the direct children of the previous row view are searched. A cell that
                    // row does not hold as a child falls back to its last position, its end offset
                    // minus 1.
                    View north = findChildView(parentView.getParent().getView(myIndex - 1), nextCellEl);
                    if (north == null) {
                        // if the north view cannot be found, then return
                        // end - 1 of the element.
                        return nextCellEl.getEndOffset() - 1;
                    } else {
                        // use the view return the next spot, as if we were in that view.
                        return NextVisualPositionHelper.getNextVisualPosition(north,
                                -1, bias, shape, direction, biasRet);
                    }
                } else {
                    // if its the first row, send the caret to the end of the next cell
                    return nextCellEl.getEndOffset() - 1;
                }
            } else {
                // If the direction is south and its not in the last row, then visually
                // travel to the start of the next cell down.
                View parentView = this.getParent();
                int myIndex = ViewUtils.indexOfAncestorChild(parentView.getParent(), parentView);
                // The upper bound keeps getView within the parent's children.
                if (myIndex + 1 < parentView.getParent().getViewCount()) {
                    // -1 as the start position asks the helper for the entry point of that view,
                    // as in Swing's convention.
                    View south = findChildView(parentView.getParent().getView(myIndex + 1), nextCellEl);
                    if (south == null) {
                        // if the south view cannot be found, then return
                        // the start of the element.
                        return nextCellEl.getStartOffset();
                    } else {
                        // use the view return the next spot, as if we were in that view.
                        return NextVisualPositionHelper.getNextVisualPosition(south,
                                -1, bias, shape, direction, biasRet);
                    }
                } else {
                    // if its the last row, send the caret to the start of the next cell
                    return nextCellEl.getStartOffset();
                }
            }
        }
    }

    /**
     * Checks direct children only, matching by element equality; returns null when none matches.
     */
    private static View findChildView(View view, Element nextCellEl) {
        for (int i=0; i<view.getViewCount(); i++) {
            View cellView = view.getView(i);
            if (cellView.getElement().equals(nextCellEl)) {
                return cellView;
            }
        }
        return null;
    }

    public boolean valid() {
	// A cell counts as ready to paint once its background painter is ready.
	return borderPainter.isReady();
    }
}
