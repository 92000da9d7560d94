/*
 * Answers table questions about document elements and views, and runs sizing operations that
 * rewrite a table's cells as percentages or pixels. Element tests and ancestor lookups go to
 * ElementUtils. Table models are built fresh on each call from the nearest table ancestor. The
 * sizing operations are given the shared DocumentModifier and ViewManager to apply their changes.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.java2.editor.table.model.ViewTableModel;
import com.lorvoria.editlive.java2.editor.views.table.PercentageTableSizingOperation;
import com.lorvoria.editlive.java2.editor.views.table.PixelTableSizingOperation;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.ViewManager;

import javax.swing.text.Element;
import javax.swing.text.View;

public final class DefaultTableManager implements TableManager {

    private final ViewManager viewManager;
    private final DocumentModifier documentModifier;
    
    public DefaultTableManager(final ViewManager viewManager, final DocumentModifier documentModifier) {
        this.viewManager = viewManager;
        this.documentModifier = documentModifier;
    }

    public boolean isATable(final Element element) {
        return ElementUtils.isATable(element);
    }

    public boolean isATableRow(final Element element) {
        return ElementUtils.isATableRow(element);
    }

    public boolean isATableCell(final Element element) {
        return ElementUtils.isATableCell(element);
    }

    public Element getTableAncestor(final Element element) {
        return ElementUtils.getTableAncestor(element);
    }

    public Element getTableCellAncestor(final Element element) {
        return ElementUtils.getTableCellAncestor(element);
    }

    /**
     * A new ElementTableModel is built on each call; an element with no table ancestor raises
     * IllegalArgumentException rather than returning null.
     */
    public ElementTableModel getTableModel(final Element element) {
        final Element tableElement = getTableAncestor(element);
        if (tableElement == null) {
            throw new IllegalArgumentException("Element was not in a table");
        }
        return new ElementTableModel(tableElement);
    }

    public ViewTableModel getTableModel(final View view) {
        final View tableView = getTableViewAncestor(view);
        if (tableView == null) {
            throw new IllegalArgumentException("View was not in a table");
        }
        return new ViewTableModel(tableView);
    }

    /**
     * Climbs parent views until one's element is a table, returning the starting view itself if it
     * already is one, or null after passing the root.
     */
    private View getTableViewAncestor(final View v) {
        View view = v;
        while (view != null && !isATable(view.getElement())) {
            view = view.getParent();
        }
        return view;
    }

    public void convertCellsToPercentage(final Element table) {
        new PercentageTableSizingOperation(table, documentModifier, viewManager).performOperation();
    }

    /**
     * The pixel operation needs both a view table model and the table view, so the view is looked
     * up through the ViewManager first, unlike the percentage operation, which takes the element
     * directly.
     */
    public void convertCellsToPixel(final Element table) {
        final View tableView = viewManager.getViewInfo(table).getView();
        new PixelTableSizingOperation(getTableModel(tableView), tableView, documentModifier, viewManager).performOperation();
    }
}
