/*
 * Converts percentage widths and heights on a table and its cells into fixed pixel lengths taken
 * from the current layout. performOperation runs a width pass and then a height pass. Each pass
 * gets the table's allocation from the ViewManager and walks the ViewTableModel's display grid. It
 * measures every cell with getCellBounds and rewrites only percentage values through the
 * DocumentModifier. The table itself then gets the widest row sum or the tallest column sum, with
 * border insets removed.
 */
package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactoryHelper;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactoryHelper;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.table.model.ViewTableModel;
import com.lorvoria.editlive.java2.editor.views.EBlockView;
import com.lorvoria.editlive.util.gui.ViewUtils;
import com.lorvoria.editlive.view.ViewInfo;
import com.lorvoria.editlive.view.ViewManager;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

public class PixelTableSizingOperation {
  private final ViewTableModel _tableModel;
  private final View _tableView;
  private final DocumentModifier _modifier;
  private final ViewManager viewManager;
  private final AttributeSetFactoryHelper asfh = new DefaultAttributeSetFactoryHelper();

  public PixelTableSizingOperation(final ViewTableModel model, final View tableView, DocumentModifier documentModifier, ViewManager viewManager) {
    _tableModel = model;
    _tableView = tableView;
    _modifier = documentModifier;
    this.viewManager = viewManager;
  }

  /**
   * Widths are converted before heights, and each pass fetches the table allocation again rather
   * than sharing one.
   */
  public void performOperation() {
    makeWidthsAbsolute();
    makeHeightsAbsolute();
  }

  //Makes relative table and cell widths into pixel lengths
  public void makeWidthsAbsolute() {
    ViewInfo tableViewInfo = viewManager.getViewInfo(_tableView.getElement());
    Rectangle tableViewAlloc = tableViewInfo.getAllocation();
    int maxRowWidth = 0;
    // Each row's width is the sum of its cells' widths less their left and right insets. For
    // example, cells of 100 and 80 px with 1 px insets on each side give 178. Null grid slots add
    // nothing.
    for (int i = 0; i < _tableModel.getDisplayRows(); i++) {
      int thisRowWidth = 0;
      for (int j = 0; j < _tableModel.getDisplayColumns(); j++) {
        View cell = _tableModel.get(i, j);
        if (cell != null) {
          Rectangle bounds = getCellBounds(cell, _tableView, tableViewAlloc);
          // Every non-null cell view must be an EBlockView, because the cast here supplies the
          // border insets.
          Insets insets = ((EBlockView)cell).getBorderPainter().getInsets();
          thisRowWidth += bounds.width - insets.left - insets.right;
          ELengthValue widthValue = getWidth(cell);
          if (widthValue != null && widthValue.isPercentage()) {
            // The cell's new width is its full allocated width with insets included, unlike the
            // row sum above. Pixel or missing widths are left untouched.
            MutableAttributeSet add = asfh.ordered(CSS.Attribute.WIDTH, bounds.width + "px");
            _modifier.setElementAttributes(cell.getElement(), add, ViewUtils.REMOVE_WIDTH_ATTRIBUTES);
          }
        }
      }
      maxRowWidth = Math.max(thisRowWidth, maxRowWidth);
    }
    // The table is rewritten only when its own width is a percentage, and it then gets the widest
    // row's inset-free sum.
    ELengthValue widthValue = getWidth(_tableView);
    if (widthValue != null && widthValue.isPercentage()) {
      MutableAttributeSet add = asfh.ordered(CSS.Attribute.WIDTH, maxRowWidth + "px");
      _modifier.setElementAttributes(_tableView.getElement(), add, ViewUtils.REMOVE_WIDTH_ATTRIBUTES);
    }
  }

  /**
   * Returns whatever ELengthValue makes of the view's CSS width value; callers treat null as
   * having no width to convert.
   */
  private ELengthValue getWidth(View view) {
    AttributeSet attributeSet = view.getAttributes();
    Object cssWidthAttribute = attributeSet.getAttribute(CSS.Attribute.WIDTH);
    return ELengthValue.parseCSSValue(cssWidthAttribute);
  }

  public void makeHeightsAbsolute() {
    ViewInfo tableViewInfo = viewManager.getViewInfo(_tableView.getElement());
    Rectangle tableViewAlloc = tableViewInfo.getAllocation();
    int totalRowHeight = 0;
    // Mirrors the width pass with the loops swapped. The outer loop walks columns and sums each
    // column's cell heights less top and bottom insets.
    for (int i = 0; i < _tableModel.getDisplayColumns(); i++) {
      int thisColumnHeight = 0;
      for (int j = 0; j < _tableModel.getDisplayRows(); j++) {
        View cell = _tableModel.get(j, i);
        if (cell != null) {
          Rectangle bounds = getCellBounds(cell, _tableView, tableViewAlloc);
          Insets insets = ((EBlockView)cell).getBorderPainter().getInsets();
          thisColumnHeight += bounds.height - insets.top - insets.bottom;
          ELengthValue heightValue = ELengthValue.parseCSSValue(cell.getAttributes().getAttribute(CSS.Attribute.HEIGHT));
          if (heightValue != null && heightValue.isPercentage()) {
            MutableAttributeSet add = asfh.ordered(CSS.Attribute.HEIGHT, bounds.height + "px");
            _modifier.setElementAttributes(cell.getElement(), add, ViewUtils.REMOVE_HEIGHT_ATTRIBUTES);
          }
        }
      }
      // The table's pixel height becomes the tallest column.
      totalRowHeight = Math.max(thisColumnHeight, totalRowHeight);
    }
    // The table height is rewritten only when it is a percentage, using the tallest column sum.
    ELengthValue heightValue = ELengthValue.parseCSSValue(_tableView.getAttributes().getAttribute(CSS.Attribute.HEIGHT));
    if (heightValue != null && heightValue.isPercentage()) {
      MutableAttributeSet add = asfh.ordered(CSS.Attribute.HEIGHT, totalRowHeight + "px");
      _modifier.setElementAttributes(_tableView.getElement(), add, ViewUtils.REMOVE_HEIGHT_ATTRIBUTES);
    }
  }

  /**
   * Works from a copy of the table rectangle, so the caller's allocation is not changed. It
   * resolves the row's allocation by the row's index within the table, then the cell's by its
   * index within that row. This assumes the cell's parent is a row directly under tableView.
   */
  Rectangle getCellBounds(View cellView, View tableView, Rectangle tableViewAlloc) {
    Shape currAlloc = new Rectangle(tableViewAlloc.getBounds());
    View rowView = cellView.getParent();
    int rowIndexInParent = viewManager.getViewIndexInParent(rowView);
    currAlloc = tableView.getChildAllocation(rowIndexInParent, currAlloc);
    int indexInParent = viewManager.getViewIndexInParent(cellView);
    Shape childAllocation = rowView.getChildAllocation(indexInParent, currAlloc);
    return new Rectangle(childAllocation.getBounds());
  }
}
