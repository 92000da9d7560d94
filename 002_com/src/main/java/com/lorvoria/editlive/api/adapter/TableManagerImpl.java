/*
 * Answers table questions about elements and views and runs table sizing conversions. Element
 * checks and ancestor lookups go to EditLiveUtils. Table models are built in one of two ways: from
 * the element tree, by finding the enclosing table element, or from the view tree, by climbing
 * parent views to the view whose element is a table. Percentage sizing works from the element
 * alone. Pixel sizing first resolves the element's view through the view manager and builds a
 * view-based model for it. Both conversions apply their changes through the shared document
 * modifier.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.java2.editor.table.model.ViewTableModel;
import com.lorvoria.editlive.java2.editor.views.table.PercentageTableSizingOperation;
import com.lorvoria.editlive.java2.editor.views.table.PixelTableSizingOperation;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.ViewManager;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * 
 * Implementation of Table Manager
 */
public class TableManagerImpl implements TableManager {
    private final ViewManager viewManager;
    private final DocumentModifier documentModifier;

    public TableManagerImpl(ViewManager viewManager, DocumentModifier documentModifier) {
        this.viewManager = viewManager;
        this.documentModifier = documentModifier;
    }

    public boolean isATable(Element element) {
        return EditLiveUtils.isTable(element);
    }

    public boolean isATableRow(Element element) {
        return EditLiveUtils.isTableRow(element);
    }

    public boolean isATableCell(Element fromElement) {
        return EditLiveUtils.isTableCell(fromElement);
    }

    public Element getTableAncestor(Element fromElement) {
        return EditLiveUtils.getTableAncestor(fromElement);
    }

    public Element getTableCellAncestor(Element fromElement) {
        return EditLiveUtils.getTableCellAncestor(fromElement);
    }


    /**
     * The climb starts at the given view itself, so a table view is its own answer; a view with no
     * table above it, or a null view, raises IllegalArgumentException.
     */
    private ViewTableModel getTableModelForView(View view) {
        View tableView = view;
        while (tableView != null && !isATable(tableView.getElement())) tableView = tableView.getParent();
        if (tableView == null) throw new IllegalArgumentException("View was not in a table");
        return new ViewTableModel(tableView);
    }

    public void convertCellsToPercentage(Element fromElement) {
        new PercentageTableSizingOperation(fromElement, documentModifier, viewManager).performOperation();
    }

    public void convertCellsToPixel(Element fromElement) {
        // If the view info holds a null view, getTableModelForView rejects it with
        // IllegalArgumentException before any sizing runs.
        View view = viewManager.getViewInfo(fromElement).getView();
        new PixelTableSizingOperation(getTableModelForView(view), view, documentModifier, viewManager).performOperation();
    }

    public LorvoriaTableModel getTableModel(View view) {
        return getTableModelForView(view);
    }

    public LorvoriaTableModel getTableModel(Element element) {
        Element table = getTableAncestor(element);
        // A null ancestor means the element is outside any table, and this is reported as
        // IllegalArgumentException instead of returning a model.
        if (table == null) {
            throw new IllegalArgumentException("Element was not in a table");
        }
        return new ElementTableModel(table);
    }
}
