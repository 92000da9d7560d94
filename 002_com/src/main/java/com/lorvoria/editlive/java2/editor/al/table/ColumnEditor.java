/*
 * Edits table columns in an HTML editor document: it inserts empty cells at a column, deletes a
 * column by removing or narrowing one cell per row, selects every cell of a column, and tests
 * whether a selection is made of whole columns. Insertion and deletion both run their edits
 * between pauseTracking and resumeTracking on the DocumentModifier, with the resume in a finally
 * block. Column positions for editing come from the colspans of earlier cells in a row, while
 * selection works through an ElementTableModel built for the enclosing table.
 */
package com.lorvoria.editlive.java2.editor.al.table;

import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.actions.EditOperations;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.java2.editor.direction.TextDirection;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.awt.Container;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
final class ColumnEditor {

  private static final Log log = LogFactory.getLog(ColumnEditor.class);

  private ColumnEditor() {
  }

  /**
   * Adds columnsToAdd empty td cells to every table-part row at the caret cell's column, before or
   * after the cell found there depending on cpos and text direction. Rows with no cell starting at
   * that column get the covering cell's colspan widened by columnsToAdd instead, so the row keeps
   * its width. Column widths are normalized once, after all rows are done.
   */
  public static void insertColumn(DocumentModifier dm, EditorPane2 editorPane, EditOperations.CellPosition cpos, int columnsToAdd) {
    if (!EditOperations.canModify(dm, editorPane)) {
      return;
    }

    EditorPane ep = editorPane.getEditorPane();
    dm.pauseTracking();
    try {
      EditorDocument ed = ep.getEditorDocument();
      int curpos = ep.getCaretPosition();
      Element el = ed.getCharacterElement(curpos);
      // in right-to-left text the right-hand side comes first in the document
      boolean insertBefore = TextDirection.isRightToLeft(el)
        ? cpos == EditOperations.CellPosition.RIGHT
        : cpos == EditOperations.CellPosition.LEFT;
      Element tableCell = EditLiveUtils.getTableCell(el);
      Element tr = EditLiveUtils.findAncestor(HTML.Tag.TR, tableCell);
      if (el.getParentElement() != null) {
        // figure out where to insert the new column
        int tcindex = TableSpanUtils.getColumnIndex(tr, tableCell);
        // find the table
        Element table = EditLiveUtils.findAncestor(HTML.Tag.TABLE, tr);
        // go through each row and add a column at the tcindex location
        for (int rowIndex = 0; rowIndex < table.getElementCount(); rowIndex++) {
          Element row = table.getElement(rowIndex);
          if (ElementTableModel.isTablePart(row)) {
            Element tc = null;
            // Looks for the cell whose fromLeft equals tcindex. Example with tcindex 2: if the
            // cells report fromLeft 0 and 1 and the second is last, no cell starts at column 2, so
            // the second one is widened.
            for (int cellnum = 0; cellnum < row.getElementCount(); cellnum++) {
              if (ElementTableModel.isTablePart(row.getElement(cellnum))) {
                int fromLeft = TableSpanUtils.getColumnIndex(row, row.getElement(cellnum));
                if (fromLeft == tcindex) {
                  tc = row.getElement(cellnum);
                  break;
                } else if (fromLeft > tcindex || cellnum == row.getElementCount() - 1) {
                  // no cell starts at this column in this row, so widen the cell that covers it
                  Element spanningCell = (fromLeft > tcindex) ? row.getElement(cellnum - 1) : row.getElement(cellnum);
                  // When the scan has passed tcindex, the previous cell covers the column; when it
                  // stops at the last cell, that last cell is taken.
                  TableSpanUtils.setSpanAttribute(dm, spanningCell, HTML.Attribute.COLSPAN, TableSpanUtils.getIntAttribute(spanningCell, HTML.Attribute.COLSPAN) + columnsToAdd);
                  tc = null;
                  break;
                }
              }
            }
            if (null != tc) {
              String html = "";
              for (int i = 0; i < columnsToAdd; ++i) {
                html += "<td></td>";
              }
              try {
                // orig is the document length before the insert and loc is the start of tc or its
                // end, matching the side the cells go on. Both are passed to recordInsertion so
                // the added range is recorded with the operation manager.
                int orig = ed.getLength();
                int loc;
                if (insertBefore) {
                  loc = tc.getStartOffset();
                  ed.insertBeforeStart(tc, html);
                } else {
                  loc = tc.getEndOffset();
                  ed.insertAfterEnd(tc, html);
                }
                EditOperations.recordInsertion(dm.getOperationManager(), ed, loc, orig);
              } catch (Exception e) {
                log.error("Exception while inserting a new col.", e);
              }
            }
          }
        }
        TableSpanUtils.normalizeColumnWidths(dm, ep);
      }
    } finally {
      dm.resumeTracking();
    }
  }

  /**
   * When every element is a table cell, the cells are grouped by their position among their
   * siblings. Each group holds the element at that position in every row of the first cell's table
   * and is passed to decrementColspan, which acts on the column of the group's first element.
   * Otherwise the collection is passed on as it is.
   */
  public static void deleteColumns(DocumentModifier dm, Collection<Element> cellsForDeletion, Container container) {
    if (!EditOperations.canModify(dm, container)) return;
    dm.pauseTracking();
    try {
      if (TableUtils.allAreTableCells(cellsForDeletion)) {
        // first partition cellsForDeletion into equivalence classes with the following relation:
        // if two cells have the same index within their rows, then they are equivalent
        Set<Integer> columnsPartitioned = new HashSet<Integer>();
        List<List<Element>> partition = new ArrayList<List<Element>>();
        Element table = null;
        for (Element cell : cellsForDeletion) {
          if (table == null) {
            // we'll just take the first 'table' we find and treat all cells in that table.
            table = EditLiveUtils.findAncestor(HTML.Tag.TABLE, cell);
          }
          int index = indexInParent(cell);
          // add returns false for an index already seen, so each sibling position yields one group
          // even when several selected cells share it.
          if (columnsPartitioned.add(index)) {
            List<Element> columnCells = new ArrayList<Element>();
            collectColumnCells(table, columnCells, index);
            partition.add(columnCells);
          }
        }
        // we reverse the partition so that we're working from the end of the table towards the start.
        Collections.reverse(partition);
        for (List<Element> particle : partition) {
          decrementColspan(dm, particle);
        }
      } else {
        decrementColspan(dm, cellsForDeletion);
      }
    } finally {
      dm.resumeTracking();
    }
  }

  /**
   * Returns the position of element among its parent's children, compared by identity; if it is
   * not found, the result equals the child count.
   */
  private static int indexInParent(Element element) {
    Element parentElement = element.getParentElement();
    int index = 0;
    while (index < parentElement.getElementCount()) {
      if (element == parentElement.getElement(index)) {
        break;
      }
      index++;
    }
    return index;
  }

  /**
   * Rows are indexed by child position, not visual column, so colspans in earlier cells of a row
   * do not shift the cell chosen.
   */
  private static void collectColumnCells(Element table, List<Element> columnCells, int columnIndex) {
    for (int rowIndex = 0; rowIndex < table.getElementCount(); rowIndex++) {
      columnCells.add(table.getElement(rowIndex).getElement(columnIndex));
    }
  }

  /**
   * Only the first element of the collection is used. Its starting column is the sum of the
   * colspans before it in its row, and in every tr row of its table the cell covering that column
   * either loses one column of span or is removed.
   */
  private static void decrementColspan(DocumentModifier dm, Collection<Element> cellsForDeletion) {
    Element el = cellsForDeletion.iterator().next();
    Element tableCell = EditLiveUtils.getTableCell(el);
    Element table = EditLiveUtils.findAncestor(HTML.Tag.TABLE, el);
    if (tableCell != null) {

      Element topCell = tableCell;
      // now go through each row and see which cell
      // cuts in to us. All columns must be accounted for
      // if so, then find how many columns we have here, just top level.
      // then take off 1 in ALL rows.

      Element temp = topCell.getParentElement();

      // Example: if the cells before topCell have colspans 1 and 2, offset is 3, so the column
      // starts at index 3.
      int offset = 0;
      for (int index = 0; temp.getElement(index) != topCell; index++) {
        offset += TableSpanUtils.getIntAttribute(temp.getElement(index), HTML.Attribute.COLSPAN);
      }
      int ourColumns = offset;

      for (int i = 0; i < table.getElementCount(); i++) {
        Element row = table.getElement(i);
        if (EditLiveUtils.isTableRow(row)) {
          int r = 0;
          int count = 0;
          // Adds spans until the total reaches ourColumns. An exact hit leaves count on the cell
          // starting at that column, while an overshoot means the last counted cell spans across
          // it, so count steps back. Example: with ourColumns 2 and colspans [1,3], r goes to 1
          // and then 4, so count drops from 2 to 1, the colspan-3 cell. With ourColumns 0 the loop
          // is skipped and cell 0 is used.
          while (r < ourColumns) {
            Element wow = row.getElement(count);
            r += TableSpanUtils.getIntAttribute(wow, HTML.Attribute.COLSPAN);
            count++;
          }
          if (r != ourColumns) {
            count--;
          }
          Element tc = row.getElement(count);
          int currentColspan = TableSpanUtils.getIntAttribute(tc, HTML.Attribute.COLSPAN);
          // A single-column cell is removed outright; wider cells are narrowed by one.
          if (currentColspan == 1) {
            TableCellHelper.removeCell(tc, dm);
          } else {
            final int newSpan = currentColspan - 1;
            MutableAttributeSet spanAttr = DefaultAttributeSetFactory.instance().asla();
            // The new set carries COLSPAN only when the span stays above one, so a cell left at
            // span one gets no colspan value.
            if (newSpan > 1) {
              spanAttr.addAttribute(HTML.Attribute.COLSPAN, String.valueOf(newSpan));
            }
            dm.setElementAttributes(
              tc,
              spanAttr,
              Collections.singleton(HTML.Attribute.COLSPAN));
          }
        }
      }
    }
  }


  /**
   * Walks up from cell to the nearest element named TABLE; if there is none, nothing is selected.
   */
  public static void selectColumn(Collection<Element> allCellsForSelection, Element cell) {
    Element table = cell;
    while (null != table && table.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TABLE) {
      table = table.getParentElement();
    }
    if (null == table) return;
    ElementTableModel tableModel = new ElementTableModel(table);
    selectCellsInColumn(allCellsForSelection, cell, tableModel);
  }

  /**
   * Selects from the cell at row 0 of the cell's column down to the lowest row, scanning upward
   * from getDisplayRows, that has an element in that column. If no row has one, nothing is added.
   */
  private static void selectCellsInColumn(Collection<Element> allCellsForSelection, Element cell, LorvoriaTableModel<Element> tableModel) {
    Rectangle cellPos = tableModel.find(cell);
    Element startCell = tableModel.getElement(0, cellPos.x);
    Element endCell = null;
    for (int row = tableModel.getDisplayRows(); row >= 0; --row) {
      endCell = tableModel.getElement(row, cellPos.x);
      if (null != endCell) {
        TableCellHelper.selectCells(allCellsForSelection, startCell, endCell, false);
        break;
      }
    }
  }

  /**
   * Gathers the full column of each selected element, lets the set drop columns whose lists are
   * equal, and sums the sizes of those left. The selection counts as rectangular only when that
   * sum equals its size. Example: one cell picked from a three-row column gives 3 against 1, so
   * the result is false. Elements met before the model exists that have no table ancestor add
   * nothing.
   */
  public static boolean isRectangularSelection(final Collection<Element> allCellsForSelection) {
    if (allCellsForSelection.isEmpty()) return false;

    ElementTableModel model = null;
    Set<Collection<Element>> columns = new HashSet<Collection<Element>>();
    int elementCount = 0;
    for (Element el : allCellsForSelection) {
      if (null == model) {
        Element table = EditLiveUtils.findAncestor(HTML.Tag.TABLE, el);
        if (null != table) {
          model = new ElementTableModel(table);
        }
      }
      if (null != model) {
        Element tc = EditLiveUtils.getTableCell(el);
        Collection<Element> colsCells = new ArrayList<Element>();
        selectCellsInColumn(colsCells, tc, model);
        if (columns.add(colsCells)) {
          elementCount += colsCells.size();
        }
      }
    }
    if (elementCount != allCellsForSelection.size()) return false;
    return true;
  }
}
