/*
 * Converts a table element's width, and the existing widths and heights of its cells, into
 * percentages based on the current layout. applyLayout first sets the table's width as a share of
 * its parent's inside width. It then walks a ViewGrid of the table view twice: once to total the
 * pixel widths of each row and the heights of each column, and once to rewrite each cell's size as
 * its share of that total. getCellBounds relies on viewInfo, which applyLayout sets before calling
 * it.
 */
package com.lorvoria.editlive.java2.editor.grid;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.al.table.ViewGrid;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.util.view.ViewUtils;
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

/**
 * Rewrites the sizes of a table and its cells as percentages.
 */
public final class CellSizer
{
    private final Element element;
    private final ViewManager viewManager;
    private final DocumentModifier documentModifier;
    /**
     * Set by applyLayout to the table's view info; getCellBounds reads its view and allocation, so
     * getCellBounds must not run before that assignment.
     */
    private ViewInfo viewInfo;
    /**
     * Indexed by display column: the sum of the heights of the distinct cells met going down that
     * column.
     */
    private int[] columnHeights;
    /**
     * Indexed by display row: the sum of the widths of the distinct cells met across that row.
     */
    private int[] rowWidths;
    private ViewGrid grid;

    public CellSizer(Element element, DocumentModifier documentModifier, ViewManager viewManager)
    {
        this.element = element;
        this.documentModifier = documentModifier;
        this.viewManager = viewManager;
    }

    public final void applyLayout()
    {
        final Element parent = this.element.getParentElement();
        final ViewInfo parentInfo = viewManager.getViewInfo(parent);
        viewInfo = viewManager.getViewInfo(element);

        // The table's width becomes its allocated width over the parent's inside width; for
        // example, 300 of 600 pixels gives "50%".
        setPercentAttribute(
                element,
                viewInfo.getAllocation().width,
                parentInfo.getInsideAllocation().width,
                CSS.Attribute.WIDTH,
                ViewUtils.widthAttributes
        );
        // Do this after the percentage has been applied.
        documentModifier.setElementAttributes(element, new AttributeSetImpl(), ViewUtils.heightAttributes);

        // The grid maps each display slot to the view covering it, so a spanning cell appears in
        // several slots.
        grid = new ViewGrid(viewInfo.getView());
        final ViewGrid g = grid;

        columnHeights = new int[g.getDisplayColumns()];
        rowWidths = new int[g.getDisplayRows()];

        // Remembers the previous view of each column, so a cell spanning several rows is counted once.
        View lastColumnViews[] = new View[g.getDisplayColumns()];
        for (int row = 0; row < g.getDisplayRows(); row++) {
            View lastRowView = null;
            for (int column = 0; column < g.getDisplayColumns(); column++) {
                View view = (View) g.get(row, column);

                if (view instanceof TableCellView) {
                    final Rectangle r = getCellBounds(view);
                    // Adjacent slots in a row that hold the same view form a column span, so only
                    // the span's first slot adds to the row total.
                    if (view != lastRowView) {
                        rowWidths[row] += r.width;
                    }

                    // lastColumnViews holds what the previous row had in this column, so a cell
                    // spanning several rows adds its height only once.
                    if (view != lastColumnViews[column]) {
                        columnHeights[column] += r.height;
                    }
                }
                lastRowView = view;
                lastColumnViews[column] = view;
            }
        }

        for (int row = 0; row < grid.getDisplayRows(); row++) {
            for (int column = 0; column < grid.getDisplayColumns(); column++) {
                final View view = (View) grid.get(row, column);
                if (view == null) {
                    continue;
                }
                final Element element = view.getElement();
                // Only cells that already carry a width or height, in CSS or HTML form, get that
                // dimension rewritten; for example, widths of 100 and 300 give a row total of 400,
                // so the first cell becomes "25%".
                if (ElementUtils.isATableCell(element)) {
                    final Rectangle r = getCellBounds(view);
                    applyPercentIfMatch(columnHeights[column], CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT, ViewUtils.heightAttributes, element, r.height);
                    applyPercentIfMatch(rowWidths[row], CSS.Attribute.WIDTH, HTML.Attribute.WIDTH, ViewUtils.widthAttributes, element, r.width);
                }
            }
        }
    }

    private void applyPercentIfMatch(int total, Object cssAttribute, Object htmlAttribute, List<?> list, Element element, int size) {
        if (ElementUtils.hasAttributeEither(element, cssAttribute, htmlAttribute)) {
            setPercentAttribute(element, size, total, cssAttribute, list);
        }
    }

    /**
     * Resolves a cell's rectangle in two steps: the table view allocates the cell's parent view
     * from the table's allocation, then that parent allocates the cell within the result.
     */
    private Rectangle getCellBounds(View view)
    {
        final Rectangle r = viewInfo.getAllocation();
        // A copy is passed, so the allocation held by viewInfo is not handed to the views'
        // allocation calls.
        final Rectangle r2 = new Rectangle(r.getBounds());
        Shape bounds;
        final View anonymous = view.getParent();
        View parent = viewInfo.getView();
        bounds = parent.getChildAllocation(viewManager.getViewIndexInParent(anonymous), r2);
        bounds = anonymous.getChildAllocation(viewManager.getViewIndexInParent(view), bounds);
        return bounds.getBounds();
    }

    private void setPercentAttribute(Element element, int size, int total, Object attribute, List<?> list) {
        String value;
        // A zero total gives a null value instead of dividing by zero.
        if (total == 0) {
            value = null;
        }
        else {
            // Rounds to the nearest whole percent: 150 of 400 is 37.5, which becomes "38%".
            final int percent = (int)Math.round(((double)size / (double)total) * 100.0);
            value = percent + "%";
        }
        final MutableAttributeSet as = AttributeCopier.create(attribute, value);
        documentModifier.setElementAttributes(element, as, list);
    }
}
