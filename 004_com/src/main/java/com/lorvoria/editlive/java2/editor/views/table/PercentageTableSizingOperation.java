/*
 * Rewrites a table's sizes as percentages of its current on-screen layout. The table width becomes
 * a share of its parent's inside width and its height attributes are removed. The table view is
 * then read into a grid model, cell widths are summed per row and heights per column, and each
 * cell that already has a width or height gets its share of its row or column total. All attribute
 * writes go through the DocumentModifier.
 */
package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactoryHelper;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactoryHelper;
import com.lorvoria.editlive.java2.editor.table.model.ViewTableModel;
import com.lorvoria.editlive.util.gui.ViewUtils;
import com.lorvoria.editlive.view.ViewInfo;
import com.lorvoria.editlive.view.ViewManager;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class PercentageTableSizingOperation {
    private final Element _table;
    private final ViewManager viewManager;
    private final DocumentModifier _documentModifier;
    private ViewInfo _tableViewInfo;
    /**
     * Per column sum of cell heights and per row sum of cell widths, each cell counted once even
     * when it fills several grid slots; filled before setCellSizesAsPercentage divides by them.
     */
    int[] _totalColHeights;
    int[] _totalRowWidths;
    private ViewTableModel _model;
    private final AttributeSetFactoryHelper asfh = new DefaultAttributeSetFactoryHelper();
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    public PercentageTableSizingOperation(Element table, DocumentModifier documentModifier, ViewManager viewManager) {
        _table = table;
        _documentModifier = documentModifier;
        this.viewManager = viewManager;
    }

    public void performOperation() {
        // Must run first: it sets _tableViewInfo, which the model below and getCellBounds read.
        doPercentageResizeOnTableAndStoreTableViewInfo(_table);
        _model = new ViewTableModel( _tableViewInfo.getView() );

        calculateRowAndColTotalSizes(_model);
        setCellSizesAsPercentage();

    }

    void doPercentageResizeOnTableAndStoreTableViewInfo(final Element table) {
        Element tableParent = table.getParentElement();
        ViewInfo parentViewInfo = viewManager.getViewInfo(tableParent);
        _tableViewInfo = viewManager.getViewInfo(table);

        setTableWidthAsPercentage(table, parentViewInfo, _tableViewInfo);
        removeTableHeight(table);
    }

    private void setTableWidthAsPercentage(Element table, ViewInfo parentViewInfo, ViewInfo tableViewInfo) {
        setWidthAsPercentage(table, tableViewInfo.getAllocation().width, parentViewInfo.getInsideAllocation().width);
    }

    void removeTableHeight(final Element table) {
        _documentModifier.setElementAttributes(table, asf.ordered(), ViewUtils.REMOVE_HEIGHT_ATTRIBUTES);
    }

    /**
     * A cell covering several grid slots appears in consecutive slots of the model; comparing with
     * the previous view in the same row and column counts it once. Example: a cell 80 wide
     * covering columns 0 and 1 adds 80 to the row total, not 160.
     */
    void calculateRowAndColTotalSizes(ViewTableModel model) {
        _totalColHeights = new int[model.getDisplayColumns()];
        _totalRowWidths = new int[model.getDisplayRows()];
        View[] previousCellViewInCol = new View[model.getDisplayColumns()];
        for (int row = 0; row < model.getDisplayRows(); row++) {
            View previousCellViewInRow = null;
            for (int col = 0; col < model.getDisplayColumns(); col++) {
                View cellView = model.get(row, col);
                addBounds(row, col, previousCellViewInCol, previousCellViewInRow, cellView);
                previousCellViewInRow = cellView;
                previousCellViewInCol[col] = cellView;
            }
        }
    }

    private void addBounds(final int row, final int col, View[] previousCellViewInCol, View previousCellViewInRow, View cellView) {
        // Slots holding anything other than a cell view add nothing to the totals.
        if (cellView instanceof ECellView) {
            Rectangle cellBounds = getCellBounds(cellView);
            if (cellView != previousCellViewInRow) {
                _totalRowWidths[row] += cellBounds.width;
            }
            if (cellView != previousCellViewInCol[col]) {
                _totalColHeights[col] += cellBounds.height;
            }
        }
    }

    private void setCellSizesAsPercentage() {
        for (int row = 0; row < _model.getDisplayRows(); row++) {
            for (int col = 0; col < _model.getDisplayColumns(); col++) {
                setCellSize(row, col);
            }
        }
    }

    /**
     * Every grid slot is visited, so a spanning cell is written once per slot it covers and the
     * last write stands.
     */
    private void setCellSize(int row, int col) {
        View cellView = _model.get(row, col);
        Element element = cellView.getElement();
        if (ElementUtils.isATableCell(element)) {
            Rectangle size = getCellBounds(cellView);
            setSize(_totalColHeights[col], CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT, ViewUtils.REMOVE_HEIGHT_ATTRIBUTES, element, size.height);
            setSize(_totalRowWidths[row],  CSS.Attribute.WIDTH,  HTML.Attribute.WIDTH,  ViewUtils.REMOVE_WIDTH_ATTRIBUTES,  element, size.width);
        }
    }

    private void setSize(int totalSize, Object cssAttribute, Object htmlAttribute, List removeAttributes, Element element, int size) {
        // Only sizes already set on the element are converted; cells without one keep automatic
        // sizing.
        if (ElementUtils.hasSizeAttributeDefined(element, cssAttribute, htmlAttribute)) {
            setSizeAsPercentage(element, size, totalSize, cssAttribute, removeAttributes);
        }
    }

    /**
     * Descends from the table's stored allocation to the row's allocation, then to the cell's, so
     * the bounds share the table's coordinates.
     */
    Rectangle getCellBounds(View cellView) {
        Rectangle tableViewAlloc = _tableViewInfo.getAllocation();
        Shape currAlloc = new Rectangle(tableViewAlloc.getBounds());
        View rowView = cellView.getParent();
        int rowIndexInParent = viewManager.getViewIndexInParent(rowView);
        View tableView = _tableViewInfo.getView();
        currAlloc = tableView.getChildAllocation(rowIndexInParent, currAlloc);
        int indexInParent = viewManager.getViewIndexInParent(cellView);
        Shape childAllocation = rowView.getChildAllocation(indexInParent, currAlloc);
        return childAllocation.getBounds();
    }


    private void setWidthAsPercentage(Element element, int size, int totalSize) {
        setSizeAsPercentage(element, size, totalSize, CSS.Attribute.WIDTH, ViewUtils.REMOVE_WIDTH_ATTRIBUTES);
    }

    private void setSizeAsPercentage(final Element element, final int size, final int totalSize, final Object addAttribute, final List removeAttributes) {
        String cellWidthAsPercentage = getSizeAsPercentage(size, totalSize);
        if (cellWidthAsPercentage == null) {
            return;
        }
        setSingleAttribute(element, addAttribute, cellWidthAsPercentage, removeAttributes);
    }

    String getSizeAsPercentage(double childSize, double parentSize) {
        // A zero parent size returns null so callers write nothing. Otherwise rounds to the
        // nearest whole percent: 150 of 600 gives "25%", 1 of 3 gives "33%".
        if (parentSize == 0) return null;
        double percentage = (childSize / parentSize) * 100;
        int rounded = (int) Math.round(percentage);
        return new StringBuffer().append(rounded).append("%").toString();

    }

    private void setSingleAttribute(Element element, Object attribute, final Object value, List removeAttributes) {
        // The new attribute and the list of attributes to remove go through a single
        // setElementAttributes call.
        MutableAttributeSet attributes = asfh.ordered(attribute, value);
        _documentModifier.setElementAttributes(element, attributes, removeAttributes);
    }
}
