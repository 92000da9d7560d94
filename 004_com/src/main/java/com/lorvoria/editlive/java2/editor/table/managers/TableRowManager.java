/*
 * Deletes and inserts rows of HTML tables in an editor document, and tests whether a selection
 * covers whole rows. delRow removes either every row touched by a table selection or the row
 * holding the first selected element; before each removal, rowspans in that row are lowered
 * through the span manager. insertRow rebuilds the caret's table as an ElementTableModel, adds
 * empty rows there, and replaces the table with the serialized model. It then reports the new
 * rows' offsets to the operation manager as an inserted range and puts the caret back at its old
 * offset.
 */
package com.lorvoria.editlive.java2.editor.table.managers;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.OperationManagerImpl;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

final class TableRowManager {
  private static final Log log = LogFactory.getLog(TableRowManager.class);

  private final TableCellManager cellManager;
  private final TableSpanManager spanManager;

  public TableRowManager(TableCellManager cellManager, TableSpanManager spanManager) {
    this.cellManager = cellManager;
    this.spanManager = spanManager;
  }

  public void delRow(final DocumentModifier modifier, Collection selection) {
    if (TableAction.isATableSelection(selection)) {
      Element[] rows = getSelectedRows(selection);
      deleteRows(modifier, rows);
    }
    else {
      // The selection must hold at least one element, since the first one is taken with
      // Iterator.next.
      Element firstElement = getFirstSelectedElement(selection);
      deleteRowWithElement(modifier, firstElement);
    }
  }

  public void insertRow(final OperationManager manager, final HTMLPane htmlPane, LorvoriaHTMLDocument htmlDoc, int vPos, int numRows) {
    log.trace("enter insertRow(JTextPane htmlPane, HTMLDocument htmlDoc, int vPos, int numRows)");
    Element element = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
    int oldCaret = htmlPane.getCaretPosition();
    Element td = ElementUtils.getTableCellAncestor(element);
    Element tr = ElementUtils.getAncestorWithTag(HTML.Tag.TR, td);
    // The row's offset is read before setOuterHTML replaces the table's elements, so the rebuilt
    // row can be found again by offset afterwards.
    int startOfBaseRow = tr.getStartOffset();
    // Climbs to the child of the TABLE element; if there is no TABLE ancestor this reaches the
    // root, whose null parent makes the next check skip the insert.
    element = findElementWithSpecifiedParent(element, HTML.Tag.TABLE);
    if (element.getParentElement() != null && td.getParentElement() != null) {
      element = element.getParentElement();
      ElementTableModel model = new ElementTableModel(element);
      int row = getRowNum(model, td);
      // A vPos of 1 inserts below; any other value inserts above. Each pass inserts at the same
      // row index, so the numRows new rows end up next to each other.
      if (vPos == 1) {
        for (int i = 0; i < numRows; i++) model.insertEmptyRowBelow(row);
      }
      else {
        for (int i = 0; i < numRows; i++) model.insertEmptyRowAbove(row);
      }
      try {
        String s = model.serialize();
        htmlDoc.setOuterHTML(element, s);
        // report the newly inserted rows as an inserted range
        Element newElement = htmlDoc.getParagraphElement(startOfBaseRow);
        Element baseTR = ElementUtils.getAncestorWithTag(HTML.Tag.TR, newElement);
        Element table = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, baseTR);
        // Example: baseTR is child 2 and numRows is 3, so endOfInsert is child 5. Below gives the
        // end of child 2 to the end of child 5, covering children 3 to 5. Above gives the start of
        // child 2 to the start of child 5, covering children 2 to 4.
        int baseOffset = ElementUtils.getIndexInParent(baseTR);
        Element endOfInsert = table.getElement(baseOffset + numRows);
        int startOffset, endOffset;
        if (vPos == 1) {
          startOffset = baseTR.getEndOffset();
          endOffset = endOfInsert.getEndOffset();
        }
        else {
           startOffset = baseTR.getStartOffset();
           endOffset = endOfInsert.getStartOffset();
        }
        ((OperationManagerImpl)manager).addInsertedRange(htmlDoc, startOffset, endOffset);
      }
      catch (Exception e) {
        // Failures are only printed; the caret is still restored below.
        e.printStackTrace();
      }
    }
    htmlPane.setCaretPosition(oldCaret);
  }

  public boolean isAtLeastOneRowSelected(Collection selection) {
    if (selection.isEmpty()) return false;
    Element[] rows = getSelectedRows(selection);
    int cellCount = countCellsInRows(rows);
    // True only when the selection size equals the number of child elements of all touched rows.
    // Example: two rows of 3 cells with 6 selected gives true; with 5 selected it gives false.
    return rows.length != 0 && selection.size() == cellCount;
  }

  private Element findElementWithSpecifiedParent(Element element, HTML.Tag parent) {
    while (true) {
      if (element.getParentElement() == null) return element;
      if (ElementUtils.getTag(element.getParentElement()) == parent) return element;
      element = element.getParentElement();
    }
  }

  /**
   * The HashSet drops duplicate rows when several selected cells share one; the array follows the
   * set's iteration order, not document order.
   */
  private Element[] getSelectedRows(Collection selection) {
    Set rows = new HashSet();
    for (Iterator it = selection.iterator(); it.hasNext();) {
      Element el = (Element) it.next();
      Element tr = ElementUtils.getAncestorWithTag(HTML.Tag.TR, el);
      if (tr != null) rows.add(tr);
    }
    return (Element[]) rows.toArray(new Element[rows.size()]);
  }

  private int countCellsInRows(Element[] rows) {
    int cellCount = 0;
    for (int i = 0; i < rows.length; i++) {
      Element row = rows[i];
      cellCount += row.getElementCount();
    }
    return cellCount;
  }

  /**
   * Each cell in the row with an explicit rowspan loses one, once even where it spans several
   * columns. A span of 2 drops to 1, which removes the attribute. A rowspan that is not a number is
   * logged and left as it is.
   */
  private void reduceRowspansForRow(DocumentModifier modifier, Element row, Element cell) {
    LorvoriaTableModel model = recreateTableModel(row);
    int rowNum = getRowNum(model, cell);
    Element[] cellsInRow = cellManager.getCellsInRow(model, rowNum);
    Set seen = new HashSet();
    for (int i = 0; i < cellsInRow.length; i++) {
      Element rowCell = cellsInRow[i];
      // Null grid slots are skipped.
      if (rowCell != null && seen.add(rowCell)) {
        if (rowCell.getAttributes().isDefined(HTML.Attribute.ROWSPAN)) {
          try {
            int span = spanManager.getRowSpan(rowCell);
            setSpan(modifier, rowCell, --span);
          }
          catch (NumberFormatException e) {
            log.error("Unable to parse rowspan value while deleting a row", e);
          }
        }
      }
    }
  }

  private void setSpan(DocumentModifier modifier, Element td, int value) {
    spanManager.setSpan(modifier, td, HTML.Attribute.ROWSPAN, value);
  }

  private Element getFirstSelectedElement(Collection selection) {
    Iterator iterator = selection.iterator();
    return (Element) iterator.next();
  }

  /**
   * The y of the cell's position in the model grid is its row index.
   */
  private int getRowNum(LorvoriaTableModel model, Element cell) {
    return model.find(cell).y;
  }

  private LorvoriaTableModel recreateTableModel(Element row) {
    Element table = row.getParentElement();
    return new ElementTableModel(table);
  }

  private void deleteRowWithElement(DocumentModifier modifier, Element el) {
    Element cell = ElementUtils.getTableCellAncestor(el);
    Element row = ElementUtils.getAncestorWithTag(HTML.Tag.TR, cell);
    deleteRow(modifier, row, cell);
  }

  /**
   * Rows are removed one at a time, and each deleteRow builds a fresh model from the current
   * document.
   */
  private void deleteRows(DocumentModifier modifier, Element[] rows) {
    for (int i = 0; i < rows.length; i++) {
      deleteRow(modifier, rows[i]);
    }
  }

  private void deleteRow(DocumentModifier modifier, Element row) {
    // The row's first child is the cell used to locate the row in the table model.
    Element firstCell = row.getElement(0);
    deleteRow(modifier, row, firstCell);
  }

  private void deleteRow(DocumentModifier modifier, Element row, Element firstCell) {
    if (row != null) {
      // Spans are lowered before the removal because the model is built from the row's parent
      // table while the row still exists.
      reduceRowspansForRow(modifier, row, firstCell);
      try {
        modifier.remove(row);
      }
      catch (BadLocationException e) {
        log.error("Could not remove table row.", e);
      }
    }
  }

}
