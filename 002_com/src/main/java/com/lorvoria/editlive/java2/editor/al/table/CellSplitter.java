package com.lorvoria.editlive.java2.editor.al.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.actions.EditOperations;
import com.lorvoria.editlive.java2.editor.units.UnitStripper;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Splits the table cell at the caret into several columns or rows, then adjusts the widths,
 * heights and spans of nearby cells so the table stays aligned. findSpanCell leaves scan state in
 * the fields for its callers, so an instance serves one split at a time.
 */
public final class CellSplitter {
  private static final Log log = LogFactory.getLog(CellSplitter.class);
  /**
   * Sum of the colspans of the cells findSpanCell has passed, up to and including currentCell.
   */
  private int accumulatedSpan;
  private Element currentCell;

  /**
   * Helper method to widen the colspan of the other cells in a column after
   * a cell of that column has been split into several columns.
   * 
   * @param dm the <code>DocumentModifier</code>
   * @param tableCell the <code>TableCell</code> that is part of the column whose
   * other cells need their colspans widened
   * @param inc the number of columns the split cell now occupies
   */
  private static void expandColumnSpans(DocumentModifier dm, final Element tableCell, int inc) {
    Element table = EditLiveUtils.getTable(tableCell);
    ElementTableModel tableModel = new ElementTableModel(table);
    try {
      // find the column number
      Element tableAtCaret = tableCell;
      Element table2 = EditLiveUtils.getTable(tableAtCaret);
      Element tr = EditLiveUtils.getRow(tableAtCaret);
      int offset = 0;
      for (int rowNum = 0; rowNum < table2.getElementCount(); ++rowNum) {
        Element curRow = table2.getElement(rowNum);
        if (EditLiveUtils.getTag(curRow) != HTML.Tag.TR) {
          ++offset;
        }
        if (curRow == tr) {
          // The loop counts document children, but the model counts only TR rows. Subtracting the
          // non-TR children seen so far gives the model row. The method returns inside this
          // branch, so changing rowNum never disturbs the loop.
          rowNum -= offset;
          int colIndex = 0;
          // A cell spanning several columns is found at its first model column.
          while (tableModel.getCell(rowNum, colIndex) != tableAtCaret) {
            ++colIndex;
          }

          // A cell spanning rows appears in several model rows; the set keeps it from being
          // widened more than once.
          Set usedCalls = new HashSet();
          for (int rIndex = 0; rIndex < table.getElementCount(); ++rIndex) {
            Element tc = tableModel.getCell(rIndex, colIndex);
            if (tc != null && tc != tableCell && !usedCalls.contains(tc)) {
              Element tableCell1 = tc;
              int span = TableSpanUtils.getIntAttribute(tableCell1, HTML.Attribute.COLSPAN);
              // Each other cell grows by inc - 1 columns. With inc 3, colspan 1 becomes 3 and
              // colspan 2 becomes 4.
              span = span > 1 ? span + inc - 1 : inc;
              setColspan(dm, tableCell1, span);
              usedCalls.add(tc);
            }
          }
          return;
        }
      }
      // Thrown and caught in this method, so a cell not found in the table is only logged at debug
      // level and no span changes.
      throw new IllegalArgumentException("given td is not a child of the table");
    } catch (IllegalArgumentException e) {
      log.debug("Unable to determine column to expand", e);
    }
  }

  private static void setColspan(DocumentModifier dm, Element tableCell1, int colspan) {
    TableSpanUtils.setSpanAttribute(dm, tableCell1, HTML.Attribute.COLSPAN, colspan);
  }

  /**
   * Returns colsToAdd - 1 empty cells with the same tag as tableCell, each carrying spanAttr. A
   * colsToAdd of 1 or less yields an empty buffer.
   */
  private static StringBuffer buildEmptyCells(int colsToAdd, String spanAttr, Element tableCell) {
    StringBuffer html = new StringBuffer();
    String elemName = tableCell.getName();
    for (int x = 1; x < colsToAdd; ++x) {
      html.append('<').append(elemName).append(' ');
      html.append(spanAttr);
      html.append("></").append(elemName).append('>');
    }
    return html;
  }

  /*
   * Inserts colsToAdd - 1 cells after the specified cell. The remainder of 'width' / 'colsToAdd' pixels
   * is spread over the inserted cells one pixel at a time.
   *
   * @returns the number of remainder pixels left over.
   */
  private static int insertWidthCells(EditorDocument ed, DocumentModifier dm, int colsToAdd, Element tableCell, String spanAttr, int width, int baseWidth, final String unit) throws
    BadLocationException, IOException {
    // For width 100 split into 3, baseWidth is 33 and the remainder is 1, so the first inserted
    // cell is 34 and the rest are 33. Each cell goes directly after tableCell, so the first one
    // inserted ends up furthest from it.
    int remainderPixels = width % colsToAdd;

    String html;
    for (int x = 1; x < colsToAdd; ++x) {
      if (remainderPixels > 0) {
        html = "<" + tableCell.getName() + ' ' + spanAttr + " width='" + (baseWidth + 1) + unit + "'></" + tableCell.getName() + '>';
        remainderPixels--;
      }
      else {
        html = "<" + tableCell.getName() + ' ' + spanAttr + " width='" + baseWidth + unit + "'></" + tableCell.getName() + '>';
      }
      insertHtmlAfter(dm.getOperationManager(), ed, tableCell, html);
    }
    return remainderPixels;
  }

  /**
   * Splits a cell in a table into the number of cells specified by 'colsToAdd'.
   *
   * @param dm The DocumentModifier we'll use to modify the DOM.
   * @param editorPane The EditorPane whose Document will be modified.
   * @param colsToAdd The number of cells the current cell is split into.
   * @param splitHorizontal true to split the cell into columns, false to split it into rows.
   */
  public final void splitCell(DocumentModifier dm, EditorPane editorPane, final int colsToAdd, boolean splitHorizontal) {
    editorPane.prepareForEdit();
    // save the insertion point
    int dot = editorPane.getSelectionStart();
    int mark = editorPane.getSelectionEnd();

    // get the starting and ending points
    HTMLDocument htmlDocument = (HTMLDocument)editorPane.getDocument();
    // Throws before tracking is paused, so a caret outside a cell leaves the document untouched.
    Element tableCell = (Element)EditLiveUtils.findTableCell(htmlDocument.getCharacterElement(editorPane.getCaretPosition())).getOrThrow("We're not in a table cell!");
    // Read before any change. If neither width was set, column widths are set for the whole table
    // at the end of the horizontal branch.
    final Object cssWidth = tableCell.getAttributes().getAttribute(CSS.Attribute.WIDTH);
    final Object htmlWidth = tableCell.getAttributes().getAttribute(HTML.Attribute.WIDTH);

    dm.pauseTracking();
    try {
      if (splitHorizontal) {
        // test and perform splitting
        JTextPane pane = editorPane;
        DocumentModifier m = dm;
        final int widthMultiplier = colsToAdd;
        EditorDocument ed = (EditorDocument)pane.getDocument();
        try {
          Element paragraph = ed.getParagraphElement(pane.getCaretPosition());
          Element tableCell2 = EditLiveUtils.getTableCell(paragraph);
          // this rowspan logic is needed because it has to be included in the new td we're generating.
          int rowspan = TableSpanUtils.getIntAttribute(tableCell2, HTML.Attribute.ROWSPAN);
          // Each new cell repeats the original rowspan so it covers the same rows; a span of 1
          // adds no attribute.
          final String rowspanStr = rowspan > 1 ? "rowspan=" + rowspan : "";

          Object prefWidth = TableCellHelper.getWidth(tableCell2);

          if (prefWidth == null) {
            // no width specified. we'll just add new cells without specifying widths, as per usual
            StringBuffer html = buildEmptyCells(widthMultiplier, rowspanStr, tableCell2);
            insertHtmlAfter(m.getOperationManager(), ed, tableCell2, html.toString());
          } else {
            // ok, we've got a width, let's see if its a % or a px value or whatever else
            String widthString = prefWidth.toString().trim();
            final String unit = UnitStripper.getUnit(widthString);
            String widthNumber = UnitStripper.stripUnit(widthString, unit);
            // A non-integer width such as "33.5" throws here and is logged below, before any cell
            // is inserted.
            int width = Integer.parseInt(widthNumber);

            // given the total 'width' figure out the average width per cell after the swap
            int iterWidth = width / widthMultiplier;
            int remainderPixels = insertWidthCells(ed, m, widthMultiplier, tableCell2, rowspanStr, width, iterWidth, unit);

            // right, let's handle width. The original cell gets one extra pixel if any remainder is left
            iterWidth = remainderPixels > 0 ? iterWidth + 1 : iterWidth;
            TableCellHelper.setWidth(m, tableCell2, iterWidth + unit);
          }

          // colspan logic
          final int colspan = TableSpanUtils.getIntAttribute(tableCell2, HTML.Attribute.COLSPAN);
          boolean shouldExpandRest = true;
          int multiplier = widthMultiplier;
          // Colspan 4 split into 2 keeps colspan 2 and leaves the other cells alone. Colspan 2
          // split into 3 drops to colspan 1, and the other cells of the column are widened with
          // multiplier 2.
          if (colspan > 1) {
            int newSpan = colspan - widthMultiplier;
            if (newSpan <= 0) {
              multiplier = -newSpan + 1;
              newSpan = 1;
            } else {
              shouldExpandRest = false;
            }
            setColspan(m, tableCell2, newSpan);
          }

          if (shouldExpandRest) {
            expandColumnSpans(m, tableCell2, multiplier);
          }
        } catch (Exception e) {
          log.error("An error occurred while splitting cells.", e);
        }
        // if one of the two is there we don't need to a brute force column width,
        // otherwise, we will.
        if (cssWidth == null && htmlWidth == null) {
          TableSpanUtils.setColumnWidths(dm, editorPane, widthMultiplier);
        }
      } else {
        // test and perform splitting
        JTextPane pane = editorPane;
        DocumentModifier m = dm;
        final int widthMultiplier = colsToAdd;
        CellSplitter cellSplitter = this;
        EditorDocument ed = (EditorDocument)pane.getDocument();
        try {
          Element paragraph = ed.getParagraphElement(pane.getCaretPosition());
          // The cell enclosing the paragraph is taken as the cell, and the cell's parent as its row.
          Element tableCell2 = EditLiveUtils.getTableCell(paragraph);
          Element tableRow = tableCell2.getParentElement();
          int rowspan = TableSpanUtils.getIntAttribute(tableCell2, HTML.Attribute.ROWSPAN);
          final int colspan = TableSpanUtils.getIntAttribute(tableCell2, HTML.Attribute.COLSPAN);
          final String colspanStr = colspan > 1 ? " colspan=\"" + colspan + '"' : "";

          Object prefHeight = TableCellHelper.getHeight(tableCell2);
          if (prefHeight == null) {
            // no cell height. we'll just add new cells without specifying heights, as per usual
            cellSplitter.insertCells(ed, m, tableRow, tableCell2, widthMultiplier, rowspan, colspanStr);
          } else {
            cellSplitter.insertSizedCells(ed, m, tableRow, tableCell2, widthMultiplier, rowspan, colspanStr, prefHeight);
          }
          // Runs after the inserts, so the rowspans it sets cover the rows just added.
          expandRowSpans(m, widthMultiplier, tableRow, tableCell2);
        } catch (Exception e) {
          log.error("An error occurred while splitting cells.", e);
        }
      }
    } finally {
      dm.resumeTracking();
    }
    editorPane.setSelectionStart(dot);
    editorPane.setSelectionEnd(mark);
    editorPane.requestFocus();
  }

  /**
   * Shrinks the split cell's rowspan by the number of new cells. When rows were added, it widens
   * the other cells of its row to cover them. Rowspan 2 split into 3 gives the cell rowspan 1 and
   * incr 2, so a neighbour with rowspan 1 becomes 2 and one with rowspan 2 becomes 3. With rowspan
   * 1, incr is the full multiplier.
   */
  private static void expandRowSpans(DocumentModifier removeRedundantTempMarkers, int widthMultiplier, Element tableRow, Element tableCell2) {
    // manipulate the rowspan the same way
    int incr = widthMultiplier;
    int rowspan = TableSpanUtils.getIntAttribute(tableCell2, HTML.Attribute.ROWSPAN);
    if (rowspan > 1) {
      int newRowspan = rowspan - widthMultiplier;
      incr = -newRowspan + 1;
      if (newRowspan <= 0) {
        newRowspan = 1;
      }
      setRowspan(removeRedundantTempMarkers, tableCell2, newRowspan);
    }
    if (incr > 1) {
      for (int i = 0; i < tableRow.getElementCount(); ++i) {
        Element tc = tableRow.getElement(i);
        if (!tc.equals(tableCell2)) {
          // widen the other cells of the row so they cover the new rows
          int rs = incr;
          int k = TableSpanUtils.getIntAttribute(tc, HTML.Attribute.ROWSPAN);
          if (k > 1) {
            rs += k - 1;
          }
          setRowspan(removeRedundantTempMarkers, tc, rs);
        }
      }
    }
  }

  private static void setRowspan(DocumentModifier removeRedundantTempMarkers, Element tc, int rs) {
    TableSpanUtils.setSpanAttribute(removeRedundantTempMarkers, tc, HTML.Attribute.ROWSPAN, rs);
  }

  /**
   * insertAfter is the row holding tableCell. Cells first go into the further rows the original
   * rowspan covers. Whatever remains of widthMultiplier goes into new rows directly after
   * insertAfter.
   */
  private void insertCells(EditorDocument ed, DocumentModifier dm, Element insertAfter, Element tableCell, int widthMultiplier, int rowspan, String colspanStr) throws BadLocationException, IOException {
    String html;
    // Check if we need to create additional rows (i.e. if rowspan > colsToAdd)
    Element table = insertAfter.getParentElement();
    // first, find the row of the cell and add cells to the rows it spans
    for (int i = 0; i < table.getElementCount(); i++) {
      if (table.getElement(i).equals(insertAfter)) {
        // Number of further rows the original cell covers, taken before rowspan is clamped.
        int rsa = rowspan - 1;
        // Clamped to the split count and to the rows left in the table. The clamped value sets how
        // many new rows the final loop adds.
        if (rowspan > widthMultiplier) rowspan = widthMultiplier;
        if (i + rowspan > table.getElementCount()) {
          rowspan = table.getElementCount() - i;
        }
        // add a cell to each further row the split cell spans, at the cell's column
        int curColumn = TableSpanUtils.getColumnIndex(insertAfter, tableCell);
        for (int j = i + 1; j < i + 1 + rsa && j < table.getElementCount(); j++) {
          findSpanCell(table, curColumn, j);
          html = "<" + tableCell.getName() + ' ' + colspanStr + " ></" + tableCell.getName() + '>';
          // When accumulatedSpan is below curColumn, the row ends before that column and no cell
          // is added to it.
          if (accumulatedSpan > curColumn) {
            // the located cell covers the column, so insert before it
            OperationManager om = dm.getOperationManager();
            Element cell = currentCell;
            String htmlText = html;
            Element target = cell;
            EditorDocument doc = ed;
            OperationManager manager = om;
            int length = doc.getLength();
            int startOffset = target.getStartOffset();
            doc.insertBeforeStart(target, htmlText);
            EditOperations.recordInsertion(manager, doc, startOffset, length);
          } else if (accumulatedSpan == curColumn) {
            // the cell directly after the located cell, so simple insert after
            insertHtmlAfter(dm.getOperationManager(), ed, currentCell, html);
          }
        }
      }
    }
    // put the remaining cells in new rows after the current row
    for (int i = 1; i <= widthMultiplier - rowspan; i++) {
      // Each new row is inserted directly after insertAfter, so later rows land above earlier
      // ones; here they are identical.
      html = "<tr><" + tableCell.getName() + ' ' + colspanStr + "></" + tableCell.getName() + "></tr>";
      insertHtmlAfter(dm.getOperationManager(), ed, insertAfter, html);
    }
  }

  /**
   * Vertical split of a cell with a height. Uses the same row layout as insertCells, with the
   * height shared between the original cell and the new rows.
   */
  private void insertSizedCells(EditorDocument ed, DocumentModifier dm, Element insertAfter, Element tableCell, int widthMultiplier, int rowspan, String colspanStr, Object prefHeight) throws BadLocationException, IOException {
    // height. we'll divvy up the height between the cells unless we're creating a rowspan
    final String unit = UnitStripper.getUnit(prefHeight.toString().trim());
    String heightNumber = UnitStripper.stripUnit(prefHeight.toString().trim(), unit);
    // Fractional heights are truncated: "20.7" becomes 20.
    int height = (int)Double.parseDouble(heightNumber);

    // given the total 'height' figure out the average height per cell after the swap 
    int remainderPixels = height % widthMultiplier;
    int iterHeight = height / widthMultiplier;
    String html;
    // Check if we need to create additional rows (i.e. if rowspan > colsToAdd)
    Element table = insertAfter.getParentElement();
    // first, find the row of the cell and add cells to the rows it spans
    for (int i = 0; i < table.getElementCount(); i++) {
      if (table.getElement(i).equals(insertAfter)) {
        int rsa = rowspan - 1;
        if (rowspan > widthMultiplier) rowspan = widthMultiplier;
        // add a cell to further rows the split cell spans, at the cell's column
        int curColumn = TableSpanUtils.getColumnIndex(insertAfter, tableCell);
        for (int j = i + 1; j < i + 1 + rsa && j < table.getElementCount(); j++) {
          findSpanCell(table, curColumn, j);
          html = "<" + tableCell.getName() + ' ' + colspanStr + " height='" + (iterHeight + 1) + unit + "'></" + tableCell.getName() + '>';
          if (accumulatedSpan > curColumn) {
            // the located cell covers the column, so insert before it
            OperationManager om = dm.getOperationManager();
            Element cell = currentCell;
            String htmlText = html;
            Element target = cell;
            EditorDocument doc = ed;
            OperationManager manager = om;
            int length = doc.getLength();
            int startOffset = target.getStartOffset();
            doc.insertBeforeStart(target, htmlText);
            EditOperations.recordInsertion(manager, doc, startOffset, length);
          } else if (accumulatedSpan == curColumn) {
            // the cell directly after the located cell, so simple insert after
            insertHtmlAfter(dm.getOperationManager(), ed, currentCell, html);
          }
        }
      }
    }
    // put the remaining cells in new rows after the current row
    for (int i = 1; i <= widthMultiplier - rowspan; i++) {
      if (remainderPixels > 0) {
        html = "<tr><" + tableCell.getName() + ' ' + colspanStr + " height='" + (iterHeight + 1) + unit + "'></" + tableCell.getName() + "></tr>";
        remainderPixels--;
      } else {
        html = "<tr><" + tableCell.getName() + ' ' + colspanStr + " height='" + iterHeight + unit + "'></" + tableCell.getName() + "></tr>";
      }
      insertHtmlAfter(dm.getOperationManager(), ed, insertAfter, html);
    }

    // right, let's handle height. The original cell gets one extra pixel if any remainder is left
    iterHeight = remainderPixels > 0 ? iterHeight + 1 : iterHeight;
    TableCellHelper.setHeight(dm, tableCell, iterHeight + unit);
  }

  /**
   * Leaves currentCell on the first cell of row j whose running colspan total passes curColumn, or
   * on the row's last cell if none does. Colspans 1, 2, 1 with curColumn 2 stop on the second cell
   * with accumulatedSpan 3. Row j needs at least one child, since the first cell is read before
   * any check.
   */
  private void findSpanCell(Element table, int curColumn, int j) {
    Element spannedRow = table.getElement(j);
    this.accumulatedSpan = 0;
    this.currentCell = null;
    int k = 0;
    do {
      currentCell = spannedRow.getElement(k);
      int cellSpan = TableSpanUtils.getIntAttribute(currentCell, HTML.Attribute.COLSPAN);
      accumulatedSpan += cellSpan;
      k++;
    } while (accumulatedSpan <= curColumn && k < spannedRow.getElementCount());
  }

  private static void insertHtmlAfter(OperationManager om, EditorDocument ed, Element insertAfter, String html) throws BadLocationException, IOException {
    Element cell = insertAfter;
    String htmlText = html;
    Element target = cell;
    EditorDocument doc = ed;
    OperationManager manager = om;
    // Length and end offset are taken before the insert, because both change once the HTML is in.
    int length = doc.getLength();
    int endOffset = target.getEndOffset();
    doc.insertAfterEnd(target, htmlText);
    EditOperations.recordInsertion(manager, doc, endOffset, length);
  }
}
