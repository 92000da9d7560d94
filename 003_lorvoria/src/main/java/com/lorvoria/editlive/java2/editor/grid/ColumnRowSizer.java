/*
 * Replaces percentage widths and heights on grid cells and the root view with pixel values taken
 * from the current layout. Each sync method resolves a grid slot's bounds through childBounds
 * against the root view's allocation and rewrites the views whose value parses as a percentage. It
 * then sizes the root from a total built over the cells. ResizeHandler runs syncColumnWidths after
 * a column drag and syncRowHeights after a row drag.
 */
package com.lorvoria.editlive.java2.editor.grid;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.al.table.ViewGrid;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.java2.editor.layout.FloatAwareView;
import com.lorvoria.editlive.util.view.ViewUtils;
import com.lorvoria.editlive.view.ViewManager;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Collection;

import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

/**
 * This class will transform computed column and row widths in pixels back into html attributes.
 */
public final class ColumnRowSizer
{
    /**
     * Maps display slots to the views covering them; a spanning cell fills several slots and so is
     * visited once per slot.
     */
    private final ViewGrid grid;
    private final View rootView;
    private final DocumentModifier documentModifier;
    private final ViewManager viewManager;

    public ColumnRowSizer(ViewGrid grid, View rootView, DocumentModifier documentModifier, ViewManager viewManager)
    {
        this.grid = grid;
        this.rootView = rootView;
        this.documentModifier = documentModifier;
        this.viewManager = viewManager;
    }

    public final void syncColumnWidths()
    {
        Rectangle allocation = viewManager.getViewInfo(rootView.getElement()).getAllocation();
        for (int r = 0; r < grid.getDisplayRows(); r++) {
            for (int c = 0; c < grid.getDisplayColumns(); c++) {
                View v = (View) grid.get(r, c);
                if (v != null) {
                    Rectangle bounds = childBounds(v, rootView, allocation);
                    LengthValue lv = getWidthValue(v);
                    // Only percentage widths are replaced, and pixel or absent widths stay as they
                    // are. A spanning cell is written once per slot, each time with the same
                    // width.
                    if (lv != null && lv.isPercentage()) {
                        setWidthPx(v.getElement(), bounds.width);
                    }
                }
            }
        }
        // rootWidth becomes the largest inset-trimmed sum over the index groups below; for
        // example, cells 120 and 80 wide with insets of 2 on each side give 116 + 76 = 192.
        int rootWidth = 0;
        for (int r = 0; r < grid.getDisplayRows(); r++) {
            int rowWidth = 0;
            Collection<TableCellView> cells = GridCells.getColumnCells(grid, r);
            for (TableCellView cell : cells) {
                ImmutableInsets insets = cell.getHighlighter().getInsets();
                rowWidth += (childBounds(cell, rootView, allocation).width - insets.left - insets.right);
            }
            rootWidth = Math.max(rootWidth, rowWidth);
        }
        LengthValue lv = getWidthValue(rootView);
        if (lv != null && lv.isPercentage()) {
            setWidthPx(rootView.getElement(), rootWidth);
        }
    }

    /**
     * Writes the width as CSS pixels through the width attribute list; for example, 192 becomes
     * "192px".
     */
    private void setWidthPx(Element element, int width)
    {
        MutableAttributeSet as = AttributeCopier.create(CSS.Attribute.WIDTH, width + "px");
        documentModifier.setElementAttributes(element, as, ViewUtils.widthAttributes);
    }

    /**
     * Callers treat a null result as nothing to convert.
     */
    private static LengthValue getWidthValue(View view)
    {
        return LengthValue.parse(view.getAttributes().getAttribute(CSS.Attribute.WIDTH));
    }

    public final void syncRowHeights()
    {
        Rectangle allocation = viewManager.getViewInfo(rootView.getElement()).getAllocation();
        // Accumulates the inset-trimmed height of the view in every non-null slot, across all
        // columns and rows.
        int rootHeight = 0;
        for (int c = 0; c < grid.getDisplayColumns(); c++) {
            for (int r = 0; r < grid.getDisplayRows(); r++) {
                View v = (View) grid.get(r, c);
                if (v != null) {
                    Rectangle b = childBounds(v, rootView, allocation);
                    // Every view in the grid must be a FloatAwareView here, or the cast throws
                    // ClassCastException.
                    FloatAwareView fav = (FloatAwareView) v;
                    ImmutableInsets insets = fav.getHighlighter().getInsets();
                    rootHeight += b.height - insets.top - insets.bottom;
                    LengthValue lv = LengthValue.parse(v.getAttributes().getAttribute(CSS.Attribute.HEIGHT));
                    if (lv != null && lv.isPercentage()) {
                        // Unlike rootHeight, the pixel value written here keeps the insets,
                        // because it is the full bounds height.
                        MutableAttributeSet as = AttributeCopier.create(CSS.Attribute.HEIGHT, b.height + "px");
                        documentModifier.setElementAttributes(v.getElement(), as, ViewUtils.heightAttributes);
                    }
                }
            }
        }
        LengthValue lv = LengthValue.parse(rootView.getAttributes().getAttribute(CSS.Attribute.HEIGHT));
        // The root height is replaced only when it is a percentage; otherwise the root keeps its
        // value.
        if (lv != null && lv.isPercentage()) {
            MutableAttributeSet as = AttributeCopier.create(CSS.Attribute.HEIGHT, rootHeight + "px");
            documentModifier.setElementAttributes(rootView.getElement(), as, ViewUtils.heightAttributes);
        }
    }

    /**
     * Two-step lookup: the container allocates the view's parent from a copy of allocation, then
     * the parent allocates the view. The result is returned as a fresh Rectangle, so callers may
     * keep it.
     */
    private Rectangle childBounds(View view, View container, Rectangle allocation)
    {
        Rectangle r = new Rectangle(allocation.getBounds());
        View parent = view.getParent();
        Shape bounds = container.getChildAllocation(viewManager.getViewIndexInParent(parent), r);
        bounds = parent.getChildAllocation(viewManager.getViewIndexInParent(view), bounds);
        return new Rectangle(bounds.getBounds());
    }
}
