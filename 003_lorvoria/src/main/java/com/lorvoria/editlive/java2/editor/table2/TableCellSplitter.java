/*
 * Splits the table cell at the caret of an EditorPane into a given number of pieces, either as
 * extra cells beside it in its row (when the vertical flag is set) or as extra rows below it.
 * splitCell saves the selection, pauses tracking on the DocumentModifier and dispatches. The
 * column path inserts sibling cells, sets colspans and widths, then rescales the colspans of cells
 * sharing those grid columns through a TableGrid. The row path puts cells into rows already
 * covered by the cell's rowspan, adds fresh rows and raises the neighbours' rowspans. Every
 * insertion is followed by TableUtils.removeRange with the operation manager, and the row path
 * shares two instance fields between computeColspan and its callers, so a splitter instance
 * carries state.
 */
package com.lorvoria.editlive.java2.editor.table2;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.table.CssLengths;
import com.lorvoria.editlive.java2.editor.table.TableUtils;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Maybe;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Splits a table cell into several cells, either side by side or in new rows.
 * There is a chunk of duplicated logic here.
 */ 
public final class TableCellSplitter {
  private static final Log log = LogFactory.getLog(TableCellSplitter.class);
  /**
   * Set by computeColspan to the cell at which its colspan walk stopped; read straight afterwards
   * by insertColumnCells and insertHeightRows to decide where a new cell goes.
   */
  private Element currentCell;
  /**
   * Running colspan total computed alongside currentCell; compared with the selected column to
   * choose between inserting before or after currentCell.
   */
  private int colspanSum;

  /**
   * Counts how many different cells of the given cell's grid row cover columns firstCol up to
   * firstCol + currentColSpan, stepping right by each cell's colspan. A null slot or an already
   * seen cell makes the step the whole span, which ends the walk. Example: a span of 4 covered by
   * cells of colspan 1 and 3 gives steps 1 then 3 and a count of 2.
   */
  private static int countDistinctCells(Element oldTd, int currentColSpan, int firstCol) {
    int columnIndex = firstCol;
    Element table = ElementUtils.getTableAncestor(oldTd);
    TableGrid tableGrid = new TableGrid(table);
    int width = 0;
    // Despite its name, cellIndexInRow returns the index of the cell's row among the table's TR
    // children, which is the row the grid is read from.
    int rowIndex = cellIndexInRow(oldTd, table);
    Set distinctCells = new HashSet();
    for (int columnsLeft = columnIndex; columnsLeft < columnIndex + currentColSpan; columnsLeft += width) {
      Element cell = tableGrid.getCell(rowIndex, columnsLeft);
      if (cell == null) {
        width = currentColSpan;
      } else if (distinctCells.contains(cell)) {
        width = currentColSpan;
      } else {
        width = TableSpanUtils.getIntAttribute(cell, HTML.Attribute.COLSPAN);
        distinctCells.add(cell);
      }

    }
    return distinctCells.size();
  }

  /**
   * Walks left to the first grid column of the block a cell belongs to: it takes the cell's
   * starting column, looks down that column in every row, and if some row holds a cell starting
   * further left, restarts from that cell. It returns once no row at the current column holds a
   * cell that starts earlier.
   */
  private static int findOutermostCell(Element cell, TableGrid grid, int numRows) {
    do {
      int colIndex = columnIndexOf(cell, grid);
      boolean haveSmaller = false;
      for (int row = 0; row < numRows; row++) {
        Element newCell = grid.getCell(row, colIndex);
        // columnIndexOf gives the starting column of the cell in this slot, so a smaller value
        // means a wider cell reaches in from the left.
        if (columnIndexOf(newCell, grid) < colIndex) {
          haveSmaller = true;
          cell = newCell;
          break;
        }
      }
      if (!haveSmaller) {
        return colIndex;
      }
    } while(true);
  }
  /**
   * Rescales the colspans of cells in columns column up to column + width so those columns fit
   * newTotal grid columns after a split. A colspan c becomes c / width * newTotal, truncated, so
   * colspan 1 of width 1 with newTotal 3 becomes 3. The split cell itself is only stepped over by
   * widthPerCol, and a failed row lookup is caught and logged at debug level.
   */
  private static void expandColumns(DocumentModifier dm, Element element, int newTotal, int column, int width, int widthPerCol, int numCol) {
    Element table = ElementUtils.getTableAncestor(element);
    // The grid is built after splitCellVertical has inserted the new cells, so the split cell's
    // row already contains them.
    TableGrid tableGrid = new TableGrid(table);
    try {
      int globalSpanRem = 0;
      // Holds cells already rescaled, so a cell spanning several rows is scaled once although it
      // is met in each of them.
      Set processed = new HashSet();
      // thisRowSpan holds the split cell's row index, not a span.
      int thisRowSpan = cellIndexInRow(element, table);
      for (int r = 0; r < table.getElementCount(); r++) {
        int numRemainingCells = column + width;
        // The split cell's row holds numCol - 1 extra cells from the split, so its scan range is
        // widened by that many columns.
        if (thisRowSpan == r) {
          numRemainingCells += numCol - 1;
        }
        int colSpanRem = globalSpanRem;
        for (int c = column; c < numRemainingCells; c = c + colSpanRem) {
          Element cell = tableGrid.getCell(r, c);
          // Empty or already handled slots advance the scan by the whole width.
          if (cell == null || processed.contains(cell)) {
            colSpanRem = width;
          } else {
            // The step is the cell's own colspan, read before it is changed below.
            int currentCellColSpan = colSpanRem = TableSpanUtils.getIntAttribute(cell, HTML.Attribute.COLSPAN);
            if (cell == element) {
              colSpanRem = widthPerCol;
            } else {
              // The float division keeps fractional ratios until the product is truncated: colspan
              // 2 of width 4 with newTotal 6 gives 0.5 * 6 = 3.
              setColSpan(dm, cell, (int) (((float) currentCellColSpan / width) * newTotal));
              processed.add(cell);
            }
          }
        }
      }
    } catch (IllegalArgumentException e) {
      log.debug("Unable to determine column to expand", e);
    }
  }

  /**
   * Returns the first grid column of the cell's row that holds this exact cell, which is its
   * starting column; the comparison is by identity and the scan runs until a match is found.
   */
  private static int columnIndexOf(Element cell, TableGrid grid) {
    Element table = ElementUtils.getTableAncestor(cell);
    int row = cellIndexInRow(cell, table);
    int index = 0;

    while (true) {
      Element thisCell = grid.getCell(row, index);
      if (thisCell == cell) {
        return index;
      }
      index++;
    }

  }

  /**
   * Counts non-TR children met up to the cell's row and subtracts them, giving the row's index
   * among TR children only; for children caption, tr, tr with the cell in the second tr the result
   * is 2 - 1 = 1. The row must be a direct child of the table, or IllegalArgumentException is
   * thrown.
   */
  private static int cellIndexInRow(Element td, Element table) {
    Element tr = ElementUtils.getAncestorWithTag(HTML.Tag.TR, td);
    int nonTrCount = 0;
    for (int i = 0; i < table.getElementCount(); i++) {
      Element e = table.getElement(i);
      if (ElementUtils.getTag(e) != HTML.Tag.TR) {
        nonTrCount++;
      }
      if (e == tr) {
        return i - nonTrCount;
      }
    }
    throw new IllegalArgumentException("given td is not a child of the table");
  }

  private static void setColSpan(final DocumentModifier dm, final Element cell, final int colSpan) {
    TableSpanUtils.setIntAttribute(dm, cell, HTML.Attribute.COLSPAN, colSpan);
  }

  /**
   * Builds colCount - 1 empty cells with the same tag as the given cell, carrying trailingAttr and
   * a colspan only when width exceeds 1; colCount 3 and width 1 give two bare cells, the original
   * cell being the first piece.
   */
  private static StringBuffer buildEmptyCells(int colCount, String trailingAttr, Element cell, int width) {
    StringBuffer cellHTML = new StringBuffer();
    String tagName = cell.getName();
    String size = "";
    size = width > 1 ? " colspan='" + width + "'" : "";
    for (int i = 1; i < colCount; i++) {
      cellHTML.append('<');
      cellHTML.append(tagName);
      cellHTML.append(' ');
      cellHTML.append(trailingAttr);
      cellHTML.append(size);
      cellHTML.append("></");
      cellHTML.append(tagName);
      cellHTML.append('>');
    }
    return cellHTML;
  }

  /**
   * Inserts colCount - 1 width-styled cells right after cell, giving one extra unit to each of the
   * first totalWidth % colCount of them, and returns any remainder not handed out. Each insert
   * goes directly after the original, pushing earlier ones right: 100px in 3 gives newWidth 33,
   * remain 1, and a row reading original, 33px, 34px.
   */
  private static int insertSplitCells(EditorDocument ltd, DocumentModifier dm, int colCount, Element cell, 
          String trailingAttr, int totalWidth, int newWidth, String unit, int width) throws BadLocationException, IOException {    
    String size = "";
    int remain = totalWidth % colCount;
    for (int i = 1; i < colCount; i++) {
      size = width > 1 ? " colspan='" + width + "'" : "";
      String cellText = null;
      if (remain > 0) {
          cellText = "<" + cell.getName() + ' ' + trailingAttr + " style='width: " +
                  (newWidth+1) + unit + ";'" + size + "></" + cell.getName() + '>';
          remain--;
      }
      else {
          cellText = "<" + cell.getName() + ' ' + trailingAttr + " style='width: " +
                  newWidth + unit + ";'" + size + "></" + cell.getName() + '>';         
      }      
      insertCellAfter(dm.getOperationManager(), ltd, cell, cellText);
    }
    return remain;
  }

  /**
   * Splits the caret's cell into colCount pieces: beside it in its row when vertical is true, else
   * into new rows. The enclosing-cell lookup throws when the caret is outside a table. Tracking is
   * paused for the whole split and resumed in a finally block, then the saved selection is
   * restored and focus returned to the pane.
   */
  public final void splitCell(DocumentModifier dm, EditorPane ed, int colCount, boolean vertical) {
    // Flushing first keeps the caret offset and selection in step with the document before they
    // are read.
    ed.flushPendingEdits();
    int selectionStart = ed.getSelectionStart();
    int selectionEnd = ed.getSelectionEnd();
    HTMLDocument doc = (HTMLDocument) ed.getDocument();
    final Element element = (Element) ElementUtils.findEnclosingCell(doc.getCharacterElement(ed.getCaretPosition())).orThrow("We're not in a table cell!");
    // Both width forms are read before any edit, so the column path can later tell whether the
    // cell originally had no width at all.
    Object width = element.getAttributes().getAttribute(CSS.Attribute.WIDTH);
    Object widthAttr = element.getAttributes().getAttribute(HTML.Attribute.WIDTH);

    // Cell splitting is done with a helper that throws exceptions.
    // If an exception is thrown during this operation we will 
    // attempt to be nice and recover, just in case the cause of the 
    // exception isn't all that serious.
    dm.pauseTracking();
    try {
      EditorDocument ltd = (EditorDocument) ed.getDocument();
      if (vertical) {
        splitCellVertical(ed, ltd, dm, colCount, width, widthAttr);
      }
      else {
        splitCellHorizontal(ed, dm, colCount, ltd,
                new Function() {
                  @Override
                  public Object apply(Object o) {
                    return " style='width:" + (String) o + ";'";
                  }
                }, new Function() {
                  @Override
                  public Object apply(Object o) {
                    return "width:" + (String) o + ";";
                  }
                });
      }


    } finally {
      dm.resumeTracking();
    }    
    ed.setSelectionStart(selectionStart);
    ed.setSelectionEnd(selectionEnd);
    ed.requestFocus();
  }

  /**
   * Splits the caret's cell into columnCount cells within its row. The outer column block and its
   * widest colspan fix the grid scale; an evenly divisible colspan is simply shared, otherwise
   * each piece gets newWidth / columnCount and surrounding cells are rescaled by expandColumns.
   * Any exception is logged, and the even-width pass at the end still runs.
   */
  private void splitCellVertical(EditorPane ed, EditorDocument document, DocumentModifier dm, int columnCount, Object width, Object widthAttr) {
    Object width1;
    try {
      final Element element = ElementUtils.getTableCellAncestor(document.getParagraphElement(ed.getCaretPosition()));
      int rowSpan = TableSpanUtils.getIntAttribute(element, HTML.Attribute.ROWSPAN);
      // The rowspan is copied so each new piece covers the same rows as the original.
      String trailingAttr = rowSpan > 1 ? "rowspan=" + rowSpan : "";
      int originalColspan = 1;
      originalColspan = TableSpanUtils.getIntAttribute(element, HTML.Attribute.COLSPAN);
      boolean newRows = true;
      Element oldTd = element;
      Element table = ElementUtils.getTableAncestor(element);
      TableGrid grid = new TableGrid(table);
      int firstCol = findOutermostCell(oldTd, grid, table.getElementCount());
      int currentColSpan = TableCellUtils.getMaxColspan(element, firstCol);
      int widthForSpan = currentColSpan;
      int cols = countDistinctCells(oldTd, currentColSpan, firstCol);
      // newTotal, the grid column count the block is scaled to, comes from TableCellUtils.lcm of
      // the block span and that span times columnCount.
      int lcm = TableCellUtils.lcm(currentColSpan, currentColSpan * columnCount);

      int newTotal = lcm;
      // The cell's share of the block scaled to newTotal; with colspan 1 in a block of 1 and an
      // lcm of 3 this is 3, and widthPerCol below becomes 1.
      int newWidth = (int) (((float) originalColspan / widthForSpan) * lcm);
      int widthPerCol;
      // A colspan that divides evenly, such as 4 split into 2, lets each piece take 2 columns
      // without touching the rest of the table, so expandColumns is skipped.
      if (originalColspan % columnCount == 0) {
        newRows = false;
        widthPerCol = originalColspan / columnCount;
      } else {
        widthPerCol = newWidth / columnCount;
      }

      width1 =  TableCellUtils.getWidth(element);
      String unit;
      // Without a width the original cell stays unstyled and columnCount - 1 plain cells are added
      // after it.
      if (width1 == null) {
        StringBuffer buffer = buildEmptyCells(columnCount, trailingAttr, element, widthPerCol);
        insertCellAfter(dm.getOperationManager(), document, element, buffer.toString());
      } else {
        String widthStr = width1.toString().trim();
        unit = CssLengths.unitOf(widthStr);
        String numberOf = CssLengths.numberOf(widthStr, unit);
        int totalWidth = Integer.parseInt(numberOf);
        // The width is split into whole units; the original cell keeps the floor share, plus one
        // if insertSplitCells left a remainder.
        int newWidth2 = totalWidth / columnCount;
        int remain = insertSplitCells(document, dm, columnCount, element, trailingAttr, totalWidth, newWidth2, unit, widthPerCol);
        if (remain > 0) {
          newWidth2++;
        }
        TableCellUtils.setWidth(dm, element, newWidth2 + unit);
      }
      // The original cell's colspan is reduced to one piece's share only after the new cells have
      // been placed after it.
      setColSpan(dm, element, widthPerCol);
      if (newRows) {
        // newTotal / cols is the step used for the split cell, where cols is the number of
        // distinct cells covering the block in its row.
        expandColumns(dm, element, newTotal, firstCol, currentColSpan, newTotal / cols, columnCount);
      }
      Element parent = ElementUtils.getTableAncestor(element);
      TableCellUtils.distributeSpans(dm, parent);
    } catch(Exception e) {
      log.error("An error occurred while splitting cells.", e);
    }
    // Uses the width values captured in splitCell before any edit, so only cells that had neither
    // a CSS nor an HTML width get columnCount even column widths.
    if (widthAttr == null && width == null) {
      TableSpanUtils.setEvenColumnWidths(dm, ed, columnCount);
    }
  }

  /**
   * Splits the caret's cell into colCount rows, taking the paragraph's parent as the cell and its
   * parent as the row. New cells copy the colspan and width; a cell with a height has it divided
   * by insertHeightRows, otherwise insertColumnCells is used. Rowspans are adjusted afterwards,
   * and any exception is logged.
   */
  private void splitCellHorizontal(EditorPane ed, DocumentModifier dm, int colCount, EditorDocument ltd, Function width, Function widthBit) {
    Element tr;
    Element cell;
    String trailingAttr;
    try {
      final Element p = ltd.getParagraphElement(ed.getCaretPosition());
      cell = p.getParentElement();
      tr = cell.getParentElement();
      int rowSpan = TableSpanUtils.getIntAttribute(cell, HTML.Attribute.ROWSPAN);
      int colSpan = TableSpanUtils.getIntAttribute(cell, HTML.Attribute.COLSPAN);
      // The colspan is copied so each new cell spans the same columns as the original.
      trailingAttr = colSpan > 1 ? " colspan=\"" + colSpan + '\"' : "";
      Object height = TableCellUtils.getHeight(cell);
      Object mayWidth =  TableCellUtils.getWidth(cell);
      // Maybe turns a missing width into an empty string through mapOrElse instead of a style
      // fragment.
      Maybe width1 = mayWidth == null ? Maybe.nothing() : Maybe.just(mayWidth.toString().trim());

      if(height == null) {
        insertColumnCells(ltd, dm, tr, cell, colCount, rowSpan, trailingAttr, (String) width1.mapOrElse(width, ""));
      } else {
        insertHeightRows(ltd, dm, tr, cell, colCount, rowSpan, trailingAttr, height, (String) width1.mapOrElse(widthBit, ""));
      }
      adjustRowspans(dm, colCount, tr, cell);
    } catch(Exception e) {
      log.error("An error occurred while splitting cells.", e);
    }
  }

  /**
   * With rowspan R above 1 the cell keeps R - colCount rows, at least 1, and the extra row demand
   * is colCount - R + 1; with R of 1 the demand is colCount. When the demand exceeds 1 every other
   * cell in the row takes it, added minus one to any rowspan above 1. Example: R 2, colCount 3
   * gives the cell rowspan 1 and neighbours 2, or 3 if they spanned 2.
   */
  private static void adjustRowspans(DocumentModifier dm, int colCount, Element tr, Element cell) {
    int newRowSpan = colCount;
    int commomRowSpan = TableSpanUtils.getIntAttribute(cell, HTML.Attribute.ROWSPAN);
    if(commomRowSpan > 1) {
      int availSpace = commomRowSpan - colCount;
      newRowSpan = -availSpace + 1;
      availSpace = availSpace > 0? availSpace:1;
      setRowSpan(dm, cell, availSpace);
    }
    if(newRowSpan > 1) {
      Element td;
      for(int j = 0; j < tr.getElementCount(); j++) {
        td = tr.getElement(j);
        if(!td.equals(cell)) {
          int gg = TableSpanUtils.getIntAttribute(td, HTML.Attribute.ROWSPAN);
          int nrp = newRowSpan;
          if(gg > 1) {
            nrp = gg + newRowSpan - 1;
          }
          setRowSpan(dm, td, nrp);
        }
      }
    }
  }

  private static void setRowSpan(DocumentModifier dm, Element cell, int rowSpan) {
     TableSpanUtils.setIntAttribute(dm, cell, HTML.Attribute.ROWSPAN, rowSpan);
  }

  /**
   * Gives each row already under the cell's rowspan one new cell at the cell's column, then adds
   * colCount - rowSpan fresh single-cell rows right after the row. rowSpan is first capped at
   * colCount and at the rows left in the section, so covered rows count towards the pieces.
   */
  private void insertColumnCells(EditorDocument ltd, final DocumentModifier dm,
                                 Element tr,
                                 Element cell,
                                 int colCount,
                                 int rowSpan,
                                 String trailingAttr,
                                 String width2) throws BadLocationException, IOException {
    int windowStart;
    Element yellowRow = tr.getParentElement();
    for (int i = 0; i < yellowRow.getElementCount(); i++) {
      if(yellowRow.getElement(i).equals(tr)) {
        // rowsBelow keeps the uncapped rowspan, so every covered row below gets a cell, bounded
        // only by the section's row count.
        int rowsBelow = rowSpan - 1;
        windowStart = i;
        if (rowSpan > colCount) {
          rowSpan = colCount;
        }
        if(windowStart + rowSpan > yellowRow.getElementCount()) {
          rowSpan = yellowRow.getElementCount() - windowStart;
        }
        int selectedCellCol = TableSpanUtils.getColumnIndex(tr, cell);
        for (int j = windowStart + 1; j < (windowStart + 1 + rowsBelow) && j < yellowRow.getElementCount(); j++) {
          computeColspan(yellowRow, selectedCellCol, j);
          String newCellHTML = "<" + cell.getName() + ' ' + trailingAttr + width2 + " ></" + cell.getName() + '>';
          // For selected column 2 and colspans 1, 1, 1 the walk stops at the third cell with sum
          // 3, and inserting before it places the new cell at column 2. A row ending exactly at
          // the column, such as colspans 1, 1, gets the cell after its last cell; a shorter row
          // gets nothing.
          if (colspanSum > selectedCellCol) {
              OperationManager opMgr = dm.getOperationManager();
              int documentLength = ltd.getLength();
              int start = currentCell.getStartOffset();
              ltd.insertBeforeStart(currentCell, newCellHTML);
              TableUtils.removeRange(opMgr, ltd, start, documentLength);
          } else if (colspanSum == selectedCellCol) {
            insertCellAfter(dm.getOperationManager(), ltd, currentCell, newCellHTML);
          }
        }
      }
    }
    
    String newCellHtml;
    // Each new row goes directly after the original row, so all of them land between it and the
    // next existing row.
    for (int i = 1; i <= colCount - rowSpan; i++) {
      newCellHtml = "<tr><" + cell.getName() + ' ' + trailingAttr + width2 + "></" + cell.getName() + "></tr>";
      insertCellAfter(dm.getOperationManager(), ltd, tr, newCellHtml);
    }
  }

  /**
   * The height, truncated to whole units, is divided by colCount, and one extra unit each goes to
   * the first remainder fresh rows; cells added to rows already covered by the rowspan get
   * newHeight + 1 without using up the remainder. Example: 100px into 3 with rowspan 1 gives new
   * rows of 34px and 33px and the cell 33px.
   */
  private void insertHeightRows(EditorDocument ltd, final DocumentModifier dm,
                                Element tr,
                                Element cell,
                                int colCount,
                                int rowSpan,
                                String trailingAttr,
                                Object currentHeight,
                                String heightBit) throws BadLocationException, IOException {

    String width2;
    String newCellHtml;
    int windowSize = rowSpan;
    int windowStart;
    String thisHeight = currentHeight.toString().trim();
    String unit = CssLengths.unitOf(thisHeight);
    String numberOf = CssLengths.numberOf(thisHeight, unit);
    double d = Double.parseDouble(numberOf);
    int height = (int) d;
    int newHeight = height / colCount;
    int remain = height % colCount;
    Element yellowRow = tr.getParentElement();
    for(int i = 0; i < yellowRow.getElementCount(); i++) {
      if(yellowRow.getElement(i).equals(tr)) {
        windowStart = i;
        windowSize = rowSpan;
        // After this decrement rowSpan is the number of covered rows below the cell, used as the
        // loop bound.
        rowSpan--;
        if (windowSize > colCount) {
          windowSize = colCount;
        }
        int selectedCellCol = TableSpanUtils.getColumnIndex(tr, cell);
        for (int j = windowStart+1; j < windowStart + 1 + rowSpan; j++) {
          // heightBit carries the width declaration, appended after the height inside the same
          // style attribute.
          width2 = heightBit;
          computeColspan(yellowRow, selectedCellCol, j);
          newCellHtml = "<" + cell.getName() + ' ' + trailingAttr +
                  " style='height: " +(newHeight + 1) + unit+ ";" + width2 + "'></" + cell.getName() + '>';
          if (colspanSum > selectedCellCol) {
              OperationManager opMgr = dm.getOperationManager();
              int documentLength = ltd.getLength();
              int start = currentCell.getStartOffset();
              ltd.insertBeforeStart(currentCell, newCellHtml);
              TableUtils.removeRange(opMgr, ltd, start, documentLength);
          } else if (colspanSum == selectedCellCol) {
            insertCellAfter(dm.getOperationManager(), ltd, currentCell, newCellHtml);
          }
        }
      }
    }

    for (int i = 1; i <= colCount - windowSize; i++) {
      width2 = heightBit;
      if(remain > 0) {
          newCellHtml = "<tr><" + cell.getName() + ' ' + trailingAttr +
              " style='height: " + (newHeight + 1) + unit+ ";" + width2 + "'></" + cell.getName() + "></tr>";
          remain--;
      }
      else {
          newCellHtml = "<tr><" + cell.getName() + ' ' + trailingAttr +
                " style='height:" + newHeight + unit+ ";" + width2 + "'></" + cell.getName() + "></tr>";
      }
      insertCellAfter(dm.getOperationManager(), ltd, tr, newCellHtml);
    }
    if(remain > 0) {
        newHeight = newHeight + 1;
    }    
    // The original cell is set last, to newHeight plus one if any remainder was left over.
    TableCellUtils.setHeight(dm, cell,newHeight+unit);
  }

  /**
   * Adds colspans along row begBlack until the total exceeds selectedCellCol or the row ends,
   * leaving the stopping cell and the total in the fields. The do-while reads the first cell
   * before any check, so the row must hold at least one cell.
   */
  private void computeColspan(Element gray, int selectedCellCol, int begBlack) {
    Element black = gray.getElement(begBlack);
    currentCell = null;
    colspanSum = 0;
    int j = 0;
    do{
      currentCell = black.getElement(j);
      int colspan = TableSpanUtils.getIntAttribute(currentCell, HTML.Attribute.COLSPAN);
      colspanSum += colspan;
      j++;
    } while(colspanSum <= selectedCellCol && j < black.getElementCount());
  }


  /**
   * The element's end offset and the document length are read before insertAfterEnd changes both,
   * then handed to TableUtils.removeRange with the operation manager.
   */
  private static void insertCellAfter(final OperationManager opMgr, EditorDocument ltd, Element currentCell, String newCellHtml) throws BadLocationException, IOException {
     int documentLength = ltd.getLength();
     int endOffset = currentCell.getEndOffset();
     ltd.insertAfterEnd(currentCell, newCellHtml);
     TableUtils.removeRange(opMgr, ltd, endOffset, documentLength);
  }

}
