package com.lorvoria.editlive.java2.editor.grid;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.components.DragFeedback;
import com.lorvoria.editlive.api.adapter.ViewManagerImpl;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.al.table.ViewGrid;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.bidi.BidiUtils;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.java2.editor.layout.FloatAwareView;
import com.lorvoria.editlive.java2.editor.table.TableUtils;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.view.ViewUtils;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JSeparator;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

/**
 * Determines where on a table border handles, if any, the mouse is currently
 * hovering over, and does all the drag handling stuff that's involved with
 * resizing.
 *
 * When mouse moves over a handle, we set the EditorPane's
 * cursor so that it is a resize icon.
 */
public final class ResizeHandler extends MouseAdapter
{
    private TableView host;
    private EditorPane container;
    private DocumentModifier documentModifier;
    // the selected view is the current table or cell
    // we're interacting with
    private View selectedView;
    // indicate whether the cursor is on a column or a row resize handle
    private boolean onColumnHandle, onRowHandle;
    private HandleBounds selectedBounds;
    private Point dragStart;
    private Rectangle dragOrigin = new Rectangle();
    /**
     * Keyed by the table view (host) and by each of its cell views. Cleared whenever the handler
     * is detached from a container.
     */
    private Map<View, HandleBounds> handleBoundsMap = new HashMap<View, HandleBounds>(1);
    private JSeparator dragSeparator;
    private DragFeedback dragFeedback;

    public ResizeHandler(TableView host)
    {
        this.host = host;
    }

    /**
     * Pre-calculate the bounds of handles provided
     * by this view.
     *
     * Both the table view and all cell views have
     * this kind of handle.
     */
    public final void updateHandles(View view, Shape shape)
    {
        Rectangle b = ViewUtils.toRectangle(shape);
        HandleBounds hb = handleBoundsMap.get(view);
        if (hb == null) {
            hb = new HandleBounds();
            handleBoundsMap.put(view, hb);
        }

        hb.cellBounds.x = b.x;
        hb.cellBounds.y = b.y;
        hb.cellBounds.width = b.width;
        hb.cellBounds.height = b.height;

        int rightMarginX = BidiUtils.isRightToLeft(host.getElement()) ? b.x : b.x + b.width - 4;
        int bottomMarginY = b.y + b.height - 4;

        /*
                +--------+   <- cell bounds (b)
                |        |   <- handle width and height (4)
                +--------+
        */
        // The handles lie along the edge of the cell.

        hb.columnHandle.x = rightMarginX;
        hb.columnHandle.y = hb.cellBounds.y;
        hb.columnHandle.width = 4;
        hb.columnHandle.height = hb.cellBounds.height - 4;

        hb.rowHandle.x = hb.cellBounds.x;
        hb.rowHandle.y = bottomMarginY;
        hb.rowHandle.width = hb.cellBounds.width - 4;
        hb.rowHandle.height = 4;
    }

    /**
     * Attach this handler to the container of the given view,
     * detaching it from any previous container.
     */
    public final void setTargetView(View v)
    {
        if (container != null) {
            container.removeMouseListener(this);
            container.removeMouseMotionListener(this);
            container = null;
            handleBoundsMap.clear();
        }
        if (v != null) {
            container = ((EditorPane)v.getContainer());
            container.addMouseListenerAtStart(this);
            container.addMouseMotionListenerAtStart(this);
            documentModifier = container.getDocumentModifier();
            if (dragFeedback == null) {
                dragFeedback = new DragFeedback(container);
            }
        }
    }

    /**
     * The table's own handles win over any cell's. Among cells, the first match in HashMap
     * iteration order wins. When nothing matches, both handle flags end false and selectedView is
     * null.
     */
    private void findHandleAt(MouseEvent e)
    {
        selectedView = null;
        selectedBounds = null;

        HandleBounds hb = handleBoundsMap.get(host);
        if (hb != null && updateCursor(e, hb)) {
            selectedView = host;
            selectedBounds = hb;
            return;
        }

        // Check all cells.
        for (Map.Entry<View, HandleBounds> entry : handleBoundsMap.entrySet()) {
            hb = entry.getValue();
            if (updateCursor(e, hb)) {
                selectedView = entry.getKey();
                selectedBounds = hb;
                return;
            }
        }
    }

    /**
     * Update the drag cursor to the approriate resize cursor
     * if it is hovering over a valid handle.
     */
    private boolean updateCursor(MouseEvent e, HandleBounds hb)
    {
        Point pt = e.getPoint();
        onColumnHandle = onRowHandle = false;
        // Show the drag cursor if the point is on a handle
        // of this cell.
        if (hb.cellBounds.contains(pt)) {
            int cursorID = -1;
            if (hb.columnHandle.contains(pt)) {
                cursorID = Cursor.E_RESIZE_CURSOR;
                onColumnHandle = true;
            }
            else if (hb.rowHandle.contains(pt)) {
                cursorID = Cursor.S_RESIZE_CURSOR;
                onRowHandle = true;
            }
            if (cursorID != -1) {
                container.setCursor(Cursor.getPredefinedCursor(cursorID));
                return true;
            }
        }
        return false;
    }

    /**
     * Set the width attribute of every cell to the
     * width of its remembered bounds.
     */
    private void refreshHandles()
    {
        for (Map.Entry<View, HandleBounds> entry : handleBoundsMap.entrySet()) {
            HandleBounds hb = entry.getValue();
            if (entry.getKey() instanceof TableCellView) {
                TableCellView view = (TableCellView) entry.getKey();
                setCellWidth(view, ViewUtils.widthAttributes, hb.cellBounds.width);
            }
        }
    }

    /**
     * Expand the height of the cells in the given column
     *
     * Note: yGrowth can be negative, or zero.
     */
    private void shiftRows(int yGrowth, ViewGrid grid, List<?> attributes, int columnIndex)
    {
        // Cells with no remembered bounds are skipped.
        Iterable<TableCellView> cells = GridCells.getColumnCells(grid, columnIndex);
        for (TableCellView cellView : cells) {
            if (cellView == null) continue;
            HandleBounds hb = handleBoundsMap.get(cellView);
            if (hb == null) continue;
            growCellHeight(cellView, hb, yGrowth, attributes);
        }
    }

    /**
     * Grow a cell height attribute by the given amount,
     * never below zero.
     *
     * Note: The growth amount may be negative.
     */
    private void growCellHeight(TableCellView cellView, HandleBounds hb, int amount, List<?> attributes)
    {
        // Example: height 30 with amount -50 gives 0px, not -20px.
        int newHeight = Math.max(0, hb.cellBounds.height + amount);
        hb.cellBounds.height = newHeight;
        AttributeSetImpl as = new AttributeSetImpl();
        as.addAttribute(CSS.Attribute.HEIGHT, newHeight + "px");
        documentModifier.setElementAttributes(cellView.getElement(), as, attributes);
    }

    /**
     * Expand the width of the cells in the given row.
     *
     * Note: xGrowth can be negative, and zero at this point.
     */
    private void shiftColumns(int xGrowth, ViewGrid grid, List<?> attributes, int rowIndex)
    {
        Iterable<TableCellView> cells = GridCells.getRowCells(grid, rowIndex);
        for (TableCellView cellView : cells) {
            if (cellView == null) continue;
            HandleBounds hb = handleBoundsMap.get(cellView);
            if (hb == null) continue;
            growCellWidth(cellView, hb, xGrowth, attributes);
        }
    }

    /**
     * Grow a cell width attribute by the given amount,
     * never below zero.
     *
     * Note: The growth amount may be negative.
     */
    private void growCellWidth(TableCellView cellView, HandleBounds hb, int amount, List<?> attributes)
    {
        int newWidth = Math.max(0, hb.cellBounds.width + amount);
        hb.cellBounds.width = newWidth;
        setCellWidth(cellView, attributes, newWidth);
    }

    /**
     * Set the width style attribute on a cell view
     * using the given list of attributes.
     */
    private void setCellWidth(TableCellView cellView, List<?> attributes, int width)
    {
        AttributeSetImpl as = new AttributeSetImpl();
        as.addAttribute(CSS.Attribute.WIDTH, width + "px");
        documentModifier.setElementAttributes(cellView.getElement(), as, attributes);
    }

    @Override
    public final void mousePressed(MouseEvent e)
    {
        findHandleAt(e);

        if (selectedView != null) {
            e.consume();
            dragStart = e.getPoint();

            ImmutableInsets insets;

            // The table's insets come from its grid manager. Any other selected view must be a
            // FloatAwareView.
            if (selectedView instanceof TableView) {
                TableView tableView = (TableView) selectedView;
                insets = tableView.getGridManager().getInsets();
            }
            else {
                FloatAwareView floatAwareView = (FloatAwareView) selectedView;
                insets = floatAwareView.getHighlighter().getInsets();
            }

            // dragOrigin is the content box. Example: bounds (10,20,100,30) with 2px insets on
            // every side give (12,22,96,26).
            dragOrigin.x = selectedBounds.cellBounds.x + insets.left;
            dragOrigin.y = selectedBounds.cellBounds.y + insets.top;
            dragOrigin.width = selectedBounds.cellBounds.width - insets.left - insets.right;
            dragOrigin.height = selectedBounds.cellBounds.height - insets.top - insets.bottom;
        }
    }

    @Override
    public final void mouseReleased(MouseEvent e)
    {
        // The separator exists only once a drag has happened, so a press and release without
        // movement changes nothing.
        if (dragSeparator != null) {
            e.consume();

            container.repaint(dragSeparator.getX(), dragSeparator.getY(), dragSeparator.getWidth(), dragSeparator.getHeight());
            container.remove(dragSeparator);
            dragSeparator = null;

            View vi = selectedView;
            Point currentDragPoint = e.getPoint();
            ViewGrid g = new ViewGrid(host);
            Container c = container;
            // Tracking is paused against the container's parent when there is one. Changes are
            // made only when pausing succeeds, and the finally block always resumes tracking after
            // that.
            if (c != null && container.getParent() != null) c = container.getParent();
            if (TableUtils.pauseTrackingFor(documentModifier, c)) {
                Rectangle delta = computeDragRect(currentDragPoint);
                try {
                    if (vi instanceof TableView) {
                        List<?> attrList;
                        CSS.Attribute sizingAttr;
                        // For the table, the table size is the origin size plus the offset. Cells
                        // in the last row or column grow by the bare offset. Cells sized as a
                        // percentage are left alone.
                        int delta2 = delta.width;
                        if (onColumnHandle) {
                            attrList = ViewUtils.widthAttributes;
                            sizingAttr = CSS.Attribute.WIDTH;
                            // grow the last column
                            for (TableCellView cellView : GridCells.getRowCells(g, g.getDisplayColumns() - 1)) {
                                if (cellView == null) continue;
                                HandleBounds hb = handleBoundsMap.get(cellView);
                                LengthValue lv = LengthValue.parse(cellView.getAttributes().getAttribute(CSS.Attribute.WIDTH));
                                if (lv != null && lv.isPercentage()) continue;
                                if (hb == null) continue;
                                // In right-to-left text a drag to the left is a negative offset
                                // that must widen the table, so the sign is flipped.
                                growCellWidth(cellView, hb, BidiUtils.isRightToLeft(host.getElement()) ? -delta.x : delta.x, attrList);
                            }
                        }
                        else {
                            delta2 = delta.height;
                            attrList = ViewUtils.heightAttributes;
                            sizingAttr = CSS.Attribute.HEIGHT;
                            // grow the last row
                            for (TableCellView cellView : GridCells.getColumnCells(g, g.getDisplayRows() - 1)) {
                                if (cellView == null) continue;
                                HandleBounds hb = handleBoundsMap.get(cellView);
                                LengthValue lv = LengthValue.parse(cellView.getAttributes().getAttribute(CSS.Attribute.HEIGHT));
                                if (lv != null && lv.isPercentage()) continue;
                                if (hb == null) continue;
                                growCellHeight(cellView, hb, delta.y, attrList);
                            }
                        }

                        AttributeSetImpl as = new AttributeSetImpl();
                        as.addAttribute(sizingAttr, delta2 + "px");
                        documentModifier.setElementAttributes(vi.getElement(), as, attrList);
                    }
                    else {
                        // The x and y of cellPos are used as the cell's first column and row, and
                        // width and height as its span.
                        Rectangle cellPos = g.find(selectedView.getElement());
                        // adjust row heights and column widths (which requires refreshing the handles)
                        TableCellView v = (TableCellView) vi;
                        if (onColumnHandle) {
                            refreshHandles();
                            // the column before and the column after the dragged border
                            int nextColGap;
                            int prevColGap;
                            if (BidiUtils.isRightToLeft(host.getElement())) {
                                nextColGap = cellPos.x + cellPos.width;
                                prevColGap = nextColGap - 1;
                            }
                            else {
                                nextColGap = cellPos.x + cellPos.width - 1;
                                prevColGap = nextColGap + 1;
                            }
                            // the shift excludes the cell's left and right insets
                            int widthShift = delta.x - v.getLeftInset() - v.getRightInset();
                            shiftColumns(widthShift, g, ViewUtils.widthAttributes, nextColGap);
                            shiftColumns(-widthShift, g, ViewUtils.widthAttributes, prevColGap);
                            // Remaining percentage widths are pinned to pixels after the shift.
                            new ColumnRowSizer(g, host, documentModifier, new ViewManagerImpl(container)).syncColumnWidths();
                        } else {
                            // As with the width shift, the shift excludes the cell's top and bottom insets.
                            int heightShift = delta.y - v.getTopInset() - v.getBottomInset();
                            int nextRowGap = cellPos.y + cellPos.height - 1;
                            int prevRowGap = nextRowGap + 1;
                            shiftRows(heightShift, g, ViewUtils.heightAttributes, nextRowGap);
                            shiftRows(-heightShift, g, ViewUtils.heightAttributes, prevRowGap);
                            new ColumnRowSizer(g, host, documentModifier, new ViewManagerImpl(container)).syncRowHeights();
                        }

                    }
                }
                finally {
                    documentModifier.resumeTracking();
                }
            }
        }
        // hide dragFeedback after all drag events have been handled
        dragFeedback.hide();
        dragStart = null;
        selectedView = null;
    }

    @Override
    public final void mouseDragged(MouseEvent e)
    {
        // Only the motion listener is removed here. The press and release listener stays.
        if (host.getContainer() != container) {
            // Stop listening to a container the table no longer belongs to.
            container.removeMouseMotionListener(this);
            return;
        }
        if (dragStart != null && selectedView != null) {
            e.consume();
            Point currentPt = e.getPoint();

            if (dragSeparator == null) {
                dragSeparator = new JSeparator();
                container.add(dragSeparator);
            }
            // The old separator area is repainted before the separator moves, so no trace of it is
            // left behind.
            container.repaint(dragSeparator.getX(), dragSeparator.getY(), dragSeparator.getWidth(), dragSeparator.getHeight());
            if (onColumnHandle) {
                // Vertical separator over the full height of the editor pane.
                dragSeparator.setOrientation(JSeparator.VERTICAL);
                dragSeparator.setBounds(currentPt.x, 0, dragSeparator.getPreferredSize().width, container.getHeight());
            }
            else {
                dragSeparator.setOrientation(JSeparator.HORIZONTAL);
                dragSeparator.setBounds(0, currentPt.y, container.getWidth(), dragSeparator.getPreferredSize().height);
            }
            dragSeparator.repaint();

            Rectangle dragRect = computeDragRect(currentPt);
            // mirror the horizontal offset for right-to-left text
            int left = BidiUtils.isRightToLeft(host.getElement()) ? -dragRect.x : dragRect.x;
            dragFeedback.update(currentPt, dragRect.width, dragRect.height, left, dragRect.y);
        }
    }

    /**
     * Given point as the current mouse coordiante
     * compute the drag size
     */
    private Rectangle computeDragRect(Point currentPt)
    {
        // the drag offset in pixels
        int dragOffsetX = BidiUtils.isRightToLeft(host.getElement()) ?
                offsetAlong(onColumnHandle, currentPt.x, dragOrigin.x, 0) :
                offsetAlong(onColumnHandle, currentPt.x, dragOrigin.x, dragOrigin.width);
        int dragOffsetY = offsetAlong(onRowHandle, currentPt.y, dragOrigin.y, dragOrigin.height);

        int dragWidth = BidiUtils.isRightToLeft(host.getElement()) ?
            dragOrigin.width - dragOffsetX :
            dragOrigin.width + dragOffsetX;
        int dragHeight = dragOrigin.height + dragOffsetY;

        return new Rectangle(dragOffsetX, dragOffsetY, dragWidth, dragHeight);
    }

    /**
     * Distance from the far edge of the origin along one axis. It is 0 when that handle is not
     * active.
     */
    private static int offsetAlong(boolean onAxis, int currentPtValue, int dragOriginAxisPoint, int dragOriginAxisSize)
    {
        return onAxis ? currentPtValue - (dragOriginAxisPoint + dragOriginAxisSize) : 0;
    }

    @Override
    public final void mouseMoved(MouseEvent e)
    {
        if (host.getContainer() != container) {
            // Stop listening to a container the table no longer belongs to.
            container.removeMouseMotionListener(this);
        }
        else {
            findHandleAt(e);
            if (selectedView != null) {
                // consume event in the table
                e.consume();
            }
        }
    }

    /**
     * Bounds of any available handles for the container
     * and all of its cells.
     */
    static final class HandleBounds
    {
        final Rectangle columnHandle = new Rectangle();
        final Rectangle rowHandle = new Rectangle();
        final Rectangle cellBounds = new Rectangle();
    }
}
