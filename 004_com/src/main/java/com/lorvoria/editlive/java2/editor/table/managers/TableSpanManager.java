package com.lorvoria.editlive.java2.editor.table.managers;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Reads and writes rowspan and colspan. A span that is absent counts as 1.
 */
final class TableSpanManager {

  private final TableCellManager cellManager;
  private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

  public TableSpanManager(TableCellManager cellManager) {
    this.cellManager = cellManager;
  }

  /**
   * A span of 1 or less is never written; the attribute is removed instead.
   */
  public boolean isSpecified(int span) {
    return span > 1;
  }

  public int getSpan(Element td, Object spanKey) {
    return TableAction.getIntAttributeIfDefined(td, spanKey, 1);
  }

  /**
   * amount may be negative. Returns the new span, even when the attribute was removed.
   */
  public int incrementSpan(DocumentModifier modifier, Element td, Object spanKey, int amount) {
    int span = getSpan(td, spanKey) + amount;
    setSpan(modifier, td, spanKey, span);
    return span;
  }

  public void setSpan(DocumentModifier modifier, Element td, Object spanKey, int value) {
    MutableAttributeSet newAttributes = asf.ordered();
    Collection remove;
    if (isSpecified(value)) {
      newAttributes.addAttribute(spanKey, String.valueOf(value));
      remove = Collections.EMPTY_SET;
    }
    else {
      remove = Collections.singleton(spanKey);
    }
    modifier.setElementAttributes(td, newAttributes, remove);
  }


  /**
   * If every cell in a row has the same rowspan, the rowspans of that row are removed.
   */
  public void ensureRowspansAreValid(LorvoriaHTMLDocument htmlDoc, DocumentModifier modifier, Collection cellLocations) {
    // cellLocations must not be empty; element [0] of its first int[] is a document offset.
    // Nothing happens outside a table.
    Element table = getTableFromOffsets(htmlDoc, cellLocations);
    if (table != null) {
      LorvoriaTableModel model = new ElementTableModel(table);
      for (int i = 0; i < model.getDisplayRows(); i++) {
        Element[] cells = cellManager.getCellsInRow(model, i);
        // Example: every cell in the row has rowspan 2, so all are removed. An all-null row also
        // qualifies.
        if (allCellsHaveSameSpan(cells, HTML.Attribute.ROWSPAN)) {
          removeSpanForRow(modifier, cells, HTML.Attribute.ROWSPAN);
        }
      }
    }
  }

  /**
   * Adjusts the widths of the cells of the table at the caret so the columns split the table evenly. <BR>
   * This code will try to figure out how many columns a table has.
   * If the table has 4 columns the split will be 25% 25% 25% 25%
   * If the table has 3 columns the split will be 34% 33% 33%
   * If the table has 5 columns the split will be 20% 20% 20% 20% 20%
   */
  public void adjustCellWidths(DocumentModifier modifier, JTextPane htmlPane) {
    HTMLDocument htmlDoc = (HTMLDocument)htmlPane.getDocument();
    Element eTable = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());

    while (eTable.getParentElement() != null && !eTable.getParentElement().getName().equalsIgnoreCase("table")) {
      eTable = eTable.getParentElement();
    }
    if (eTable.getParentElement() != null) { // we are in a table.
      eTable = eTable.getParentElement();
      // only work with table that have width.
      if (eTable.getAttributes().getAttribute(HTML.Attribute.WIDTH) != null) {
        int iMaxCols = 0;

        // Column count is the start column plus the colspan of each row's last cell. Example:
        // colspans 1, 2, 1 give 3 + 1 = 4. Rows whose last cell is not visible are skipped.
        for (int iIndex = 0; iIndex < eTable.getElementCount(); iIndex++) { // for each row.
          Element eChild = eTable.getElement(iIndex);
          Element eTD = eChild.getElement(eChild.getElementCount() - 1); // get the last TD in this row.

          if (ElementTableModel.isVisibleElement(eTD)) {
            int iCols = getCurrColNumber(eChild, eTD) + getColSpan(eTD);

            if (iCols > iMaxCols) {
              iMaxCols = iCols;//update the max column count.
            }
          }
        }
        // get the column split values.
        int[] colSplit = getColumnSplitPercentages(iMaxCols);

        // now for each row in the table again.
        for (int iIndex = 0; iIndex < eTable.getElementCount(); iIndex++) { // for each row (tr).
          Element eTableRow = eTable.getElement(iIndex);
          int iCount = 0;

          for (int iRowIndex = 0; iRowIndex < eTableRow.getElementCount(); iRowIndex++) {
            Element eTableData = eTableRow.getElement(iRowIndex);

            if (ElementTableModel.isVisibleElement(eTableData)) {
              int newWidth = 0;

              // A spanning cell takes the sum of its columns. Example: 3 columns, colspan 2, gives
              // 34 + 33 = 67%.
              for (int i = 0; i < getColSpan(eTableData); i++) {
                newWidth += colSplit[iCount];
                iCount++;
              }
              cellManager.setWidth(modifier, eTableData, newWidth + "%");
            }
          }
        }
      }
    }
  }

  /**
   * iMaxCols must be at least 1. The leftover is always below iMaxCols and goes one point each to
   * the leading columns. Example: 7 columns give 14 each, leaving 2, so the result is 15, 15, 14,
   * 14, 14, 14, 14.
   */
  public int[] getColumnSplitPercentages(int iMaxCols) {
    float decSplit = 100.0f / iMaxCols;// the size of each column as an output
    int intSplit = (int) decSplit;// the rounded-down size of each column

    // create the column split array
    int[] colSplit = new int[iMaxCols];
    for (int i = 0; i < iMaxCols; i++) {
      colSplit[i] = intSplit;
    }
    // how much is left over after the even split and the rounding sizes are corrected for
    // 4 cols 100 - (25 * 4) = 0
    // 3 cols 100 - (33 * 3) = 1
    // 5 cols 100 - (20 * 5) = 0
    int dex = 0;
    int diff = 100 - (intSplit * iMaxCols);
    while (diff > 0) {
      colSplit[dex]++;
      dex++;
      diff--;
    }
    return colSplit;
  }

  public int getColSpan(Element td) {
    return getSpan(td,HTML.Attribute.COLSPAN);
  }

  public int getRowSpan(Element td) {
    return getSpan(td,HTML.Attribute.ROWSPAN);
  }

  /**
   * Sums the colspans of the visible cells before td. If td is not in tr, returns the width of the
   * whole row.
   */
  public int getCurrColNumber(Element tr, Element td) {
    int currCol = 0;
    for (int j = 0; j < tr.getElementCount(); j++) {// for each data element in this row.
      Element tmpTD = tr.getElement(j);

      if (tmpTD.equals(td)) {
        break;
      }
      if (ElementTableModel.isVisibleElement(tmpTD)) {
        currCol += getColSpan(tmpTD);
      }
    }
    return currCol;
  }

  private void removeSpanForRow(DocumentModifier modifier, Element[] cellsInRow, Object spanKey) {
    for (int i = 0; i < cellsInRow.length; i++) {
      Element cell = cellsInRow[i];
      if (cell != null) {
        modifier.setElementAttributes(cell, asf.ordered(), Collections.singleton(spanKey));
      }
    }
  }

  private Element getTableFromOffsets(LorvoriaHTMLDocument htmlDoc, Collection cellLocations) {
    Iterator iter = cellLocations.iterator();
    int firstOffset[] = (int[]) iter.next();
    Element element = htmlDoc.getCharacterElement(firstOffset[0]);
    return ElementUtils.getTableAncestor(element);
  }

  /**
   * Null entries are skipped, and an empty or all-null array gives true.
   */
  private boolean allCellsHaveSameSpan(Element[] cells, Object spanKey) {
    // get first span
    int span = 0;
    for (int i = 0; i < cells.length; i++) {
      Element cell = cells[i];
      if (cell != null) {
        int currSpan = getSpan(cell, spanKey);
        // A span of 0 counts as a mismatch, so that row's spans are left as they are.
        if (currSpan == 0) return false;
        if (span == 0) span = currSpan;
        else if (span != currSpan) return false;
      }
    }
    return true;
  }

}
