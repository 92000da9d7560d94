/*
 * Lets the user drag the line-end edge (right, or left in RTL) or the bottom edge of a table or of
 * its cells, and writes the result back as pixel CSS widths or heights. setBounds keeps, per view,
 * the laid-out rectangle and two thin handle strips in _handles. setParent registers this object
 * as the first mouse listener of the pane. mouseMoved and mousePressed hit-test those strips, set
 * the cursor and record the start box. mouseDragged draws a separator guide and a size tooltip,
 * and mouseReleased removes the guide and applies the change inside one element-properties
 * transaction. The drag state in _resizeView, _resizeLineEnd, _resizeSouth, _startDragPoint and
 * _startDragBounds is shared across these calls.
 */
package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.api.impl.DefaultViewManager;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.table.model.ViewTableModel;
import com.lorvoria.editlive.java2.editor.views.EBlockView;
import com.lorvoria.editlive.util.gui.ViewUtils;
import com.lorvoria.uitoolkit.ResizingToolTip;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JSeparator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

public class TableResizer extends MouseAdapter implements MouseMotionListener {

    /**
     * Handle thickness in pixels. For LTR bounds (10,20,100,50), setBounds gives a line-end strip
     * at x=106, y=20, 4 wide and 46 high, and a south strip at x=10, y=66, 96 wide and 4 high. The
     * 4x4 bottom corner lies in neither strip.
     */
    private static final int HANDLE_SIZE = 4;

    /**
     * The table this resizer serves. Its isRTL flag picks which side is the line end, and resize
     * builds a fresh ViewTableModel from it.
     */
    final ETableView _view;
    private HTMLPane _htmlPane;
    DocumentModifier _modifier;

    /**
     * The view whose handle was last hit, or null. It is set by checkInDragArea and cleared on
     * release.
     */
    View _resizeView;
    boolean _resizeLineEnd;
    boolean _resizeSouth;

    /**
     * Handle data of _resizeView, read only by mousePressed to seed _startDragBounds.
     */
    private HandleData _resizeData;
    /**
     * Non-null only between a press on a handle and the release; mouseDragged does nothing without
     * it.
     */
    Point _startDragPoint;
    /**
     * Content box of the view at press time: its bounds minus the border insets. Every delta is
     * measured from this box's edges.
     */
    Rectangle _startDragBounds = new Rectangle();
    /**
     * Maps each View passed to setBounds to its HandleData. It is cleared when the resizer leaves
     * its pane, because those rectangles belong to the old layout.
     */
    Map _handles = new HashMap();

    /**
     * Guide line shown while dragging. mouseReleased uses its presence to tell a real drag from a
     * plain click.
     */
    private JSeparator _line;
    private ResizingToolTip _resizerToolTip;
    final ViewUtils _viewUtils = new ViewUtils();
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    public TableResizer(ETableView view) {
        _view = view;
    }

    /**
     * The HandleData rectangles are final, so they are updated field by field in place. In RTL the
     * line-end strip sits at bounds.x, the left edge.
     */
    public void setBounds(View v, Shape a) {
        Rectangle bounds = _viewUtils.convertToRectangle(a);
        HandleData data = (HandleData) _handles.get(v);

        if(data == null) {
            data = new HandleData();
            _handles.put(v, data);
        }

        data.bounds.x = bounds.x;
        data.bounds.y = bounds.y;
        data.bounds.width = bounds.width;
        data.bounds.height = bounds.height;

        int lineEndX = _view.isRTL() ? bounds.x : bounds.x + bounds.width - HANDLE_SIZE;
        int bottomY = bounds.y + bounds.height - HANDLE_SIZE;

        data.lineEnd.x = lineEndX;
        data.lineEnd.y = data.bounds.y;
        data.lineEnd.width = HANDLE_SIZE;
        data.lineEnd.height = data.bounds.height - HANDLE_SIZE;

        data.south.x = data.bounds.x;
        data.south.y = bottomY;
        data.south.width = data.bounds.width - HANDLE_SIZE;
        data.south.height = HANDLE_SIZE;
    }

    /**
     * Detaches from the old pane, if any, first. A null parent only detaches. Listeners are added
     * at the start of the pane's lists so this resizer sees events before the others and can
     * consume them.
     */
    public void setParent(View parent) {

        if(_htmlPane != null) {
            _htmlPane.removeMouseListener(this);
            _htmlPane.removeMouseMotionListener(this);
            _htmlPane = null;
            _handles.clear();
        }

        if(parent != null) {
            _htmlPane = (HTMLPane) parent.getContainer();
            _htmlPane.addMouseListenerAtStart(this);
            _htmlPane.addMouseMotionListenerAtStart(this);
            _modifier = _htmlPane.getDocumentModifier();

            // The tooltip is created for the current pane each time the view is reparented.
            if(_resizerToolTip != null) {
                _resizerToolTip.hideToolTip();
            }
            _resizerToolTip = new ResizingToolTip(_htmlPane);
        }
    }

    /**
     * Tests the table's own handles first, so a table edge wins where it overlaps a cell edge.
     * Then it walks the map in HashMap order and takes the first hit. On a miss both _resizeView
     * and _resizeData stay null.
     */
    private void checkInDragArea(MouseEvent e) {
        _resizeView = null;
        _resizeData = null;

        HandleData data = (HandleData) _handles.get(_view);

        if(data != null && checkInDragArea(e, data)) {
            _resizeView = _view;
            _resizeData = data;
            return;
        }

        Set handleEntries = _handles.entrySet();
        for (Iterator iterator = handleEntries.iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            data = (HandleData) entry.getValue();

            if(checkInDragArea(e, data)) {
                _resizeView = (View) entry.getKey();
                _resizeData = data;
                break;
            }
        }
    }

    /**
     * Resets both flags before testing, so after a hit they describe only the matched strip. The
     * line-end strip takes precedence over the south strip. The cursor is set only on a hit.
     */
    private boolean checkInDragArea(MouseEvent e, HandleData data) {
        Point p = e.getPoint();
        _resizeLineEnd = false;
        _resizeSouth = false;

        if ( data.bounds != null && data.bounds.contains(p) ) {
            int cursor = -1;
            if (data.lineEnd.contains(p)) {
                cursor = Cursor.E_RESIZE_CURSOR;
                _resizeLineEnd = true;
            }
            else if (data.south.contains(p)) {
                cursor = Cursor.S_RESIZE_CURSOR;
                _resizeSouth = true;
            }

            if ( cursor != -1 ) {
                _htmlPane.setCursor(Cursor.getPredefinedCursor(cursor));
                return true;
            }
        }

        return false;
    }

    /**
     * Handle a resize operation.
     * @param p The point
     * @param model The table model for the current table.
     */
    void resize(View view, Point p, ViewTableModel model) {
        final Rectangle deltaRectangle = calculateDeltas(p);

        _modifier.startElementPropertiesTransaction();
        try {
            if(view instanceof ETableView) {
                resizeTable(view, deltaRectangle.x, deltaRectangle.y, deltaRectangle.width, deltaRectangle.height, model);
            } else {
                resizeCell(model, deltaRectangle.x, deltaRectangle.y);
            }
        } finally {
            _modifier.endElementPropertiesTransaction();
        }
    }

    /**
     * model.find gives the cell's grid rectangle: x is the column, y the row, width and height the
     * spans. In LTR, a cell at column 2 spanning 2 grows column 3 and shrinks column 4 by the same
     * amount. In RTL the same cell gives thisCol 4 and nextCol 3. Any other handle is treated as
     * the south edge and follows the same scheme for rows.
     */
    private void resizeCell(ViewTableModel model, int deltaX, int deltaY) {

        Rectangle resizeCellPos = model.find(_resizeView.getElement());
        ECellView cellView = (ECellView) _resizeView;

        if(_resizeLineEnd) {
            int thisCol;
            int nextCol;
            if (_view.isRTL()) {
                thisCol = resizeCellPos.x + resizeCellPos.width;
                nextCol = thisCol - 1;
            } else {
                thisCol = resizeCellPos.x + resizeCellPos.width - 1;
                nextCol = thisCol + 1;
            }

            // Removes the cell's horizontal padding and border from the delta. A 30px drag with
            // insets of 2 and 2 changes the columns by 26.
            deltaX -= (cellView.getLeftInset() + cellView.getRightInset());
            adjustWidthOfColumn(deltaX, model, ViewUtils.REMOVE_WIDTH_ATTRIBUTES, thisCol, true);
            adjustWidthOfColumn(deltaX, model, ViewUtils.REMOVE_WIDTH_ATTRIBUTES, nextCol, false);
            // Rewrites the table's widths as pixels, so the two adjusted columns stay consistent
            // with the rest.
            makeWidthsAbsolute(model);
        } else {
            int thisRow = resizeCellPos.y + resizeCellPos.height - 1;
            int nextRow = thisRow + 1;
            deltaY -= (cellView.getTopInset() + cellView.getBottomInset());
            adjustHeightOfRow(deltaY, model, ViewUtils.REMOVE_HEIGHT_ATTRIBUTES, thisRow, true);
            adjustHeightOfRow(deltaY, model, ViewUtils.REMOVE_HEIGHT_ATTRIBUTES, nextRow, false);
            makeHeightsAbsolute(model);
        }
    }

    /**
     * Visits every display column of the row. It skips positions with no cell view, and cells that
     * have no handle data because setBounds never saw them.
     */
    void adjustHeightOfRow(int deltaY, ViewTableModel model, List remove, int rowIndex, boolean adding) {
        // Resize all the cells by this much.
        for(int i = 0; i < model.getDisplayColumns(); i++) {

            ECellView cell = _viewUtils.getCellView(model, rowIndex, i);

            if(cell != null) {
                HandleData cellData = (HandleData) _handles.get(cell);
                if(cellData != null) {
                    adjustHeightOfRow(cell, cellData, deltaY, remove, adding);
                }
            }
        }
    }


    /**
     * Stores the new height back into the cached bounds, then writes it as "Npx". The attributes
     * listed in remove are dropped in the same call.
     */
    private void adjustHeightOfRow(ECellView cell, HandleData cellData, int deltaY, List remove, boolean adding) {
        int targetCellHeight = calculateNewCellDimension(deltaY, adding, cellData.bounds.height);
        cellData.bounds.height = targetCellHeight;

        MutableAttributeSet add = asf.ordered();
        add.addAttribute(CSS.Attribute.HEIGHT, targetCellHeight + "px");
        _modifier.setElementAttributes(cell.getElement(), add, remove);
    }

    /**
     * Same walk as adjustHeightOfRow, but down every display row of one column.
     */
    void adjustWidthOfColumn(int deltaX, ViewTableModel model, List remove, int columnIndex, boolean adding) {
        // Resize all the cells by this much.
        for(int i = 0; i < model.getDisplayRows(); i++) {

            ECellView cell = _viewUtils.getCellView(model, i, columnIndex);

            if(cell != null) {
                HandleData cellData = (HandleData) _handles.get(cell);
                if(cellData != null) {
                    adjustWidthOfColumn(cell, cellData, deltaX, remove, adding);
                }
            }
        }
    }

    /**
     * Stores the new width in the cached bounds and writes it as a px width attribute, removing
     * the listed width attributes.
     */
    private void adjustWidthOfColumn(ECellView cell, HandleData cellData, int deltaX, List remove, boolean adding) {
        int targetCellWidth = calculateNewCellDimension(deltaX, adding, cellData.bounds.width);
        cellData.bounds.width = targetCellWidth;

        MutableAttributeSet add = asf.ordered();
        add.addAttribute(CSS.Attribute.WIDTH, targetCellWidth + "px");
        _modifier.setElementAttributes(cell.getElement(), add, remove);
    }

    /**
     * When adding, current 50 and delta 30 gives 80; when not adding, it gives 20.
     */
    private int calculateNewCellDimension(int delta, boolean adding, int currentValue) {
        // Growing and shrinking are both floored at 0, so current 50 and delta 80 gives 0 when
        // shrinking.
        return adding ? Math.max(0, currentValue + delta) : Math.max(0, currentValue - delta);
    }

    /**
     * Resizes only the last display column, or the last display row, and then the table element
     * itself. Example in LTR: start width 400 and a 25px drag past the edge give deltaX 25. Each
     * last-column cell grows by 25 and the table becomes 425px.
     */
    void resizeTable(View view, int deltaX, int deltaY, int newWidth, int newHeight, ViewTableModel model) {
        List remove;
        CSS.Attribute cssKey;
        int val;
        if (_resizeLineEnd) {
            remove = ViewUtils.REMOVE_WIDTH_ATTRIBUTES;
            cssKey = CSS.Attribute.WIDTH;
            val = newWidth;
        } else {
            remove = ViewUtils.REMOVE_HEIGHT_ATTRIBUTES;
            cssKey = CSS.Attribute.HEIGHT;
            val = newHeight;
        }

        if(_resizeLineEnd) {
            // In RTL the drag delta runs the other way; flip it once for all rows.
            int cellDeltaX = _view.isRTL() ? -deltaX : deltaX;
            for(int j = 0; j < model.getDisplayRows(); j++) {
                ECellView cell = _viewUtils.getCellView(model, j, model.getDisplayColumns() - 1);

                if(cell != null) {
                    HandleData cellData = (HandleData) _handles.get(cell);
                    ELengthValue lengthVal = ELengthValue.parseCSSValue(cell.getAttributes().getAttribute(CSS.Attribute.WIDTH));
                    // Cells whose width is a percentage are left unchanged; only unset or absolute
                    // widths are rewritten.
                    if ((lengthVal == null || !lengthVal.isPercentage()) && cellData != null) {
                        adjustWidthOfColumn(cell, cellData, cellDeltaX, remove, true);
                    }
                }
            }
        } else {
            for(int i = 0; i < model.getDisplayColumns(); i++) {

                ECellView cell = _viewUtils.getCellView(model, model.getDisplayRows() - 1, i);
                if(cell != null) {
                    HandleData cellData = (HandleData) _handles.get(cell);
                    ELengthValue lengthVal = ELengthValue.parseCSSValue(cell.getAttributes().getAttribute(CSS.Attribute.HEIGHT));

                    if ((lengthVal == null || !lengthVal.isPercentage()) && cellData != null) {
                        adjustHeightOfRow(cell, cellData, deltaY, remove, true);
                    }
                }
            }
        }

        // Resize this view
        MutableAttributeSet add = asf.ordered();
        add.addAttribute(cssKey, val + "px");
        _modifier.setElementAttributes(view.getElement(), add, remove);
    }

    /**
     * Uses a new view manager bound to the current pane on every call. This is called after a
     * cell's line-end resize.
     */
    void makeWidthsAbsolute(ViewTableModel model) {
        new PixelTableSizingOperation(model, _view, _modifier, new DefaultViewManager(_htmlPane)).makeWidthsAbsolute();
    }

    void makeHeightsAbsolute(ViewTableModel model) {
        new PixelTableSizingOperation(model, _view, _modifier, new DefaultViewManager(_htmlPane)).makeHeightsAbsolute();
    }

    ///////////////////// Mouse event handling/////////////////////////

    public void mousePressed(MouseEvent e) {
        checkInDragArea(e);

        if(_resizeView != null) {
            e.consume();
            _startDragPoint = e.getPoint();
            Insets i = _resizeView instanceof ETableView ? ((ETableView)_resizeView).getBorderPainter().getInsets() : ((EBlockView)_resizeView).getBorderPainter().getInsets();
            _startDragBounds.x = _resizeData.bounds.x + i.left;
            _startDragBounds.y = _resizeData.bounds.y + i.top;
            _startDragBounds.width = _resizeData.bounds.width - i.left - i.right;
            _startDragBounds.height = _resizeData.bounds.height - i.top - i.bottom;
        }
    }

    /**
     * Applies a resize only if a drag created the guide line. The guide's old area is repainted
     * before the line is removed, so no trace is left. The tooltip and drag state are always
     * cleared, but the handle flags are kept.
     */
    public void mouseReleased(MouseEvent e) {
        if(_line != null) {
            e.consume();
            _htmlPane.repaint(_line.getX(), _line.getY(), _line.getWidth(), _line.getHeight());
            _htmlPane.remove(_line);
            _line = null;
            resize(_resizeView, e.getPoint(), new ViewTableModel(_view));
        }
        _resizerToolTip.hideToolTip();
        _startDragPoint = null;
        _resizeView = null;
    }

    /**
     * If the table has moved to another container, this resizer stops listening for motion on the
     * old pane. Otherwise the guide follows the pointer, and the old guide area is repainted
     * before the guide moves.
     */
    public void mouseDragged(MouseEvent e) {
        if(_view.getContainer() != _htmlPane) {
            _htmlPane.removeMouseMotionListener(this);
        } else if(_startDragPoint != null && _resizeView != null) {
            e.consume();

            Point p = e.getPoint();
            if(_line == null) {
                _line = new JSeparator();
                _htmlPane.add(_line);
            }

            _htmlPane.repaint(_line.getX(), _line.getY(), _line.getWidth(), _line.getHeight());

            if(_resizeLineEnd) {
                _line.setBounds(p.x, 0, p.x, _htmlPane.getHeight());
                _line.setOrientation(JSeparator.VERTICAL);
            } else {
                _line.setBounds(0, p.y,  _htmlPane.getWidth(), p.y);
                _line.setOrientation(JSeparator.HORIZONTAL);
            }

            _line.repaint();

            Rectangle deltaRectangle = calculateDeltas(p);
            int x = deltaRectangle.x;
            // The x delta is negated in RTL, so a positive value in the tooltip always means
            // growing.
            if(_view.isRTL()) {
                x = -x;
            }

            _resizerToolTip.showToolTip(p, deltaRectangle.width, deltaRectangle.height, x, deltaRectangle.y);
        }
    }

    /**
     * Packs deltaX, deltaY, newWidth and newHeight into a Rectangle's fields; it is not a screen
     * area. LTR example: start x 10, width 98 and pointer x 130 give deltaX 22 and newWidth 120.
     * The axis not being resized has delta 0.
     */
    private Rectangle calculateDeltas(Point p) {
        final int deltaX = calculateDeltaX(p, _resizeLineEnd);
        final int deltaY = calculateDeltaY(p, _resizeSouth);
        // In RTL a negative deltaX widens the box: 98 - (-22) = 120.
        final int newWidth = _view.isRTL() ? (_startDragBounds.width - deltaX) : _startDragBounds.width + deltaX;

        final int newHeight = _startDragBounds.height + deltaY;
        return new Rectangle(deltaX, deltaY, newWidth, newHeight);
    }

    private int calculateDeltaY(Point p, boolean resize) {
        return calculateDelta(resize, p.y, _startDragBounds.y, _startDragBounds.height);
    }

    /**
     * In RTL the distance is measured from the left edge, so the size term is 0.
     */
    private int calculateDeltaX(Point p, boolean resize) {
        return _view.isRTL() ? calculateDelta(resize, p.x, _startDragBounds.x, 0) : calculateDelta(resize, p.x, _startDragBounds.x, _startDragBounds.width);
    }

    /**
     * Signed distance from the far edge of the start box. It is 0 when this axis is not being
     * resized.
     */
    private int calculateDelta(boolean resize, int start, int dragBoundStart, int dragBoundSize) {
        return resize ? start - (dragBoundStart + dragBoundSize) : 0;
    }

    /**
     * Hover tracking keeps the cursor and the handle state current before a press. The event is
     * consumed only over a handle.
     */
    public void mouseMoved(MouseEvent e) {
        if(_view.getContainer() != _htmlPane) {
            _htmlPane.removeMouseMotionListener(this);
        } else {
            checkInDragArea(e);

            if(_resizeView != null) {
                e.consume();
            }
        }
    }

    /**
     * bounds is the full rectangle of the view; lineEnd and south are its grab strips. The fields
     * are final so that setBounds can reuse each instance.
     */
    static class HandleData {
        final Rectangle lineEnd = new Rectangle();
        final Rectangle south = new Rectangle();
        final Rectangle bounds = new Rectangle();
    }
}
