package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.views.HiddenView;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Maps row and column indexes to the View they represent.  This handles column and row
 * spanning.
 */
public class TableModel {

  private static final Log log = LogFactory.getLog(TableModel.class);

  /** The model storage */
  private Object[][] model;

  /**
   * Count of display rows and columns reached by set. They only grow, and setting a slot to null
   * still extends them.
   */
  private int _displayRows = 0;
  private int _displayCols = 0;
  /**
   * Set only by the Element constructor, so models built from a View return null from
   * getTableElement.
   */
  private Element _tableElement;

  /**
   * Constructs a table model based on an Element.  This sets up the spanning
   * information based on the table.
   */
  public TableModel(final Element table) {
    _tableElement = table;
    // Row arrays are presized by source row index, but slots are written by display row;
    // ensureValid grows any array that is too short.
    model = new Object[table.getElementCount()][];
    int displayRow = 0;
    for (int rowNum = 0; rowNum < table.getElementCount(); rowNum++) {
      final Element row = table.getElement(rowNum);
      if (isVisibleElement(row)) {
        final int rowChildCount = getVisibleElementCount(row);
        // No model
        if (model[rowNum] == null) {
          model[rowNum] = new Object[rowChildCount];
        }
        // Starts at 1 and can only go lower, so with rowspans of 1 or more the display row
        // advances by exactly one per visible row. Rows covered by a rowspan are reached through
        // the isFilled skip instead.
        int minRowspan = 1;
        int displayCol = 0;
        for (int colNum = 0; colNum < row.getElementCount(); colNum++) {
          final Element cell = row.getElement(colNum);
          if (isVisibleElement(cell)) {
            final int colspan = TableAction.getColspan(cell);
            final int rowspan = TableAction.getRowspan(cell);
            minRowspan = Math.min(rowspan, minRowspan);
            // Every slot the span covers holds the same cell reference. find, the insert methods
            // and serialize rely on that identity to detect spans.
            for (int j = 0; j < rowspan; j++) {
              for (int i = 0; i < colspan; i++) {
                // Filled, bump the displayCol
                while(isFilled(displayRow + j, displayCol + i)) {
                  displayCol++;
                }
                // Slots already claimed by an earlier row's rowspan were skipped above. Example:
                // if row 0 starts with a cell of rowspan 2, slot (1,0) is filled, so row 1's first
                // cell lands in column 1.
                setElement(cell, displayRow + j, displayCol + i);
              }
            }
          }
        }
        displayRow+=minRowspan;
      }
    }
  }

  /**
   * Construct a table model based on a view.  This sets up the spanning information
   * based on the table.
   */
  public TableModel(final View view) {
    model = new Object[view.getViewCount()][];
    int displayRow = 0;
    for (int rowNum = 0; rowNum < view.getViewCount(); rowNum++) {
      final View row = view.getView(rowNum);
      // Hidden views take no slot and do not advance the display row.
      if (!(row instanceof HiddenView)) {
        final int rowChildCount = row.getViewCount();
        // No model
        if (model[rowNum] == null) {
          model[rowNum] = new Object[rowChildCount];
        }
        int minRowspan = 1;
        int displayCol = 0;
        for (int colNum = 0; colNum < rowChildCount; colNum++) {
          final View cell = row.getView(colNum);
          if (!(cell instanceof HiddenView)) {
            final int colspan = TableAction.getColspan(cell.getElement());
            final int rowspan = TableAction.getRowspan(cell.getElement());
            minRowspan = Math.min(rowspan, minRowspan);
            for (int j = 0; j < rowspan; j++) {
              for (int i = 0; i < colspan; i++) {
                // Filled, bump to the next display col
                while(isFilled(displayRow + j, displayCol + i)) {
                  displayCol++;
                }
                setView(cell, displayRow + j, displayCol + i);
              }
            }
          }
        }
        displayRow+=minRowspan;
      }
    }
  }

  private static int getVisibleElementCount(Element el) {
    int count = 0;
    for (int i = 0; i < el.getElementCount(); i++) {
      Element child = el.getElement(i);
      if (isVisibleElement(child)) {
        count++;
      }
    }
    return count;
  }

  /**
   * An eljcustomtag element is hidden, and so is an implied element with exactly two children
   * whose first is an eljcustomtag. Hidden rows and cells take no slot in the model.
   */
  public static boolean isVisibleElement(final Element el) {
    if (ElementUtils.getTag(el) == HTML.Tag.IMPLIED) {
      if (el.getElementCount() == 2 && ElementUtils.getTag(el.getElement(0)) ==
              ETag.getDeclaredETag("eljcustomtag")) {
        return false;
      }
    } else if (ElementUtils.getTag(el) == ETag.getDeclaredETag("eljcustomtag")) {
      return false;
    }
    return true;
  }

  /**
   * Gets the element at the a particular coordinate.
   */
  public Element getElement(int row, int col) {
    final Object cell = get(row, col);
    // Slots hold Views in a model built from a View and Elements otherwise; both come out as the
    // Element.
    if (cell instanceof View) {
      return ((View)cell).getElement();
    } else {
      return (Element)cell;
    }
  }

  /**
   * Gets the object at a given coordinate.  Overriden by subclasses interested in the
   * Views at each position in the table.
   */
  protected Object get(int row, int col) {
    // An out-of-range or unallocated slot reads as null, so callers may probe at -1 or one past
    // the edge without checks.
    if (row < 0 || col < 0 || row >= model.length || model[row] == null || col >= model[row].length) {
      return null;
    }
    return model[row][col];
  }

  /**
   * Gets the view at a particular coordinate.
   */
  public View getView(int row, int col) {
    // Only valid for models built from a View; an Element in the slot makes the cast throw
    // ClassCastException.
    return (View)get(row, col);
  }

  /**
   * Tests whether a given cell is filled, ie occupied by another cell spanning
   * into this cell.
   */
  public boolean isFilled(int row, int col) {
    return get(row, col) != null;
  }

  public int getDisplayRows() {
    return _displayRows;
  }

  public int getDisplayCols() {
    return _displayCols;
  }

  /**
   * Sets the element at a given coordinate.
   */
  public void setElement(Element cell, int row, int col) {
    set(cell, row, col);
  }

  private void set(Object cell, int row, int col) {
    // Storage grows first so the write stays in bounds; the display extent then covers the slot
    // even when the value is null.
    ensureValid(row, col);
    model[row][col] = cell;
    _displayRows = Math.max(row + 1, _displayRows);
    _displayCols = Math.max(col + 1, _displayCols);
  }

  /**
   * Sets the view at a given coordinate.  Overridden by subclasses
   * interested in the view information of each cell.
   */
  protected void setView(View cell, int row, int col) {
    set(cell, row, col);
  }

  /**
   * Locates the cell of an element.  Returns the location of the
   * cell, and the span information about the cell.  The span information
   * has the row and col set.
   */
  public Rectangle find(Element cell) {
    for (int i = 0; i < getDisplayRows(); i++) {
      for (int j = 0; j < getDisplayCols(); j++) {
        if (getElement(i, j) == cell) {
          // The scan goes row by row, so the top-left slot of a spanned cell is found first. The
          // Rectangle is x=column, y=row, width=colspan, height=rowspan; a cell not in the model
          // throws.
          return new Rectangle(j, i,
                               TableAction.getColspan(cell),
                               TableAction.getRowspan(cell));
        }
      }
    }
    throw new IllegalArgumentException("Could not find cell.");
  }

  private void ensureValid(int row, int col) {
    // Grows to at least double the size so repeated growth stays cheap. Example: 3 rows and a
    // write to row 5 gives max(6, 6) = 6 rows; a row of length 4 written at column 4 becomes
    // length 8.
    if (row >= model.length) {
      final int newSize = Math.max(row + 1, model.length * 2);
      final Object[][] result = new Object[newSize][];
      System.arraycopy(model, 0, result, 0, model.length);
      model = result;
    }
    if (model[row] == null) {
      model[row] = new Object[col + 1];
    } else if (col >= model[row].length) {
      final int newSize = Math.max(col + 1, model[row].length * 2);
      final Object[] result = new Object[newSize];
      System.arraycopy(model[row], 0, result, 0, model[row].length);
      model[row] = result;
    }
  }

  /**
   * Inserts a blank row before the selected row and shuffles everything 
   * over.
   */
  public List insertRowAbove(final int rowIndex) {
    // The returned Points carry the row in x and the column in y, one per display column, and mark
    // the slots the caller must fill.
    final List cellLocs = new ArrayList(getDisplayCols());
    // Make sure that there is enough room for a row of
    // cols at the next row
    ensureValid(getDisplayRows() + 1, 0);
    // Shifts rows rowIndex to displayRows-1 down by one; afterwards rows rowIndex and rowIndex+1
    // share one array.
    System.arraycopy(model, rowIndex,  model,rowIndex + 1, getDisplayRows() - rowIndex);
    // Gives the new row its own array, started as a copy of the pushed-down row so spans crossing
    // the new row can be detected below.
    model[rowIndex] = new Object[model[rowIndex].length];
    System.arraycopy(model[rowIndex + 1], 0, model[rowIndex], 0, model[rowIndex].length);
    _displayRows++;
    for (int i = 0; i < getDisplayCols(); i++) {
      // Check to see if the row above splits a rowspaned element
      final Element above  = getElement(rowIndex - 1, i);
      final Element in     = getElement(rowIndex, i);
      // The same cell above and in the new row means a rowspan now crosses it; the returned slot
      // is the top of that span, found by walking up.
      if (above == in) {
        // Grab the first one, and set the element there
        int row = rowIndex;
        while (row >= 0 && getElement(row, i) == above) {
          row--;
        }
        row++;
        cellLocs.add(new Point(row, i));
        setElement(null, row, i);
      } else {
        cellLocs.add(new Point(rowIndex, i));
        setElement(null, rowIndex, i);
      }
    }
    return cellLocs;
  }

  /**
   * Inserts row below the selected row and shuffles the structure.
   */
  public List insertRowBelow(final int rowIndex) {
    final List cellLocs = new ArrayList(getDisplayCols());
    // Make sure that there is enough room for a row of
    // 'insertcols' at the next row
    ensureValid(getDisplayRows() + 1, 0);
    // Shifts the rows after rowIndex down by one and gives row rowIndex+1 its own copy of the
    // pushed-down row, so a rowspan continuing past rowIndex stays visible.
    System.arraycopy(model, rowIndex + 1, model, rowIndex + 2, getDisplayRows() - (rowIndex + 1));
    if (model[rowIndex + 1] != null) {
      model[rowIndex + 1] = new Object[model[rowIndex + 1].length];
      System.arraycopy(model[rowIndex + 2], 0, model[rowIndex + 1], 0, model[rowIndex + 1].length);
    }
    _displayRows++;
    for (int i = 0; i < getDisplayCols(); i++) {
      // Check to see if the row below splits a rowspaned element
      final Element below  = getElement(rowIndex + 1, i);
      final Element in     = getElement(rowIndex, i);
      // A span crossing the new row hands back its bottom slot, found by walking down from
      // rowIndex+2.
      if (below != null && below == in) {
        // Grab the last one, and set the element there
        int row = rowIndex + 2;
        while(getElement(row, i) == below) {
          row++;
        }
        row--;
        cellLocs.add(new Point(row, i));
        setElement(null, row, i);
      } else {
        cellLocs.add(new Point(rowIndex + 1, i));
        setElement(null, rowIndex + 1, i);
      }
    }
    return cellLocs;
  }

  /**
   * Inserts a column to the left of the current cell.
   */
  public List insertColumnLeft(final int colIndex) {
    final List cellLocs = new ArrayList();
    // Raised first so ensureValid leaves room for the slot shifted past the old last column.
    // Example: with 3 columns and colIndex 1, slots 1 to 3 move to 2 to 4.
    _displayCols++;
    for (int row = 0; row < getDisplayRows(); row++) {
      // Make sure that there is enough room for a row of
      // celIndex at the next row
      ensureValid(row, getDisplayCols());
      System.arraycopy(model[row],   colIndex,   model[row],   colIndex + 1, getDisplayCols() - colIndex);
      int insertCol = colIndex;
      // After the shift, colIndex still holds its old cell, which equals colIndex+1. Walking left
      // finds the first slot of that cell, and that slot is cleared and returned.
      while (insertCol >= 0 && model[row][insertCol] == model[row][colIndex + 1]) {
        insertCol--;
      }
      insertCol++;
      // Clear the slot for the new cell
      setElement(null, row, insertCol);
      cellLocs.add(new Point(row, insertCol));
    }
    return cellLocs;
  }

  public List insertColumnRight(final int colIndex) {
    final List cellLocs = new ArrayList();
    _displayCols++;
    for (int row = 0; row < getDisplayRows(); row++) {
      // Make sure that there is enough room for a row of
      // celIndex at the next row
      ensureValid(row, getDisplayCols());
      System.arraycopy(model[row],   colIndex + 1,  model[row], colIndex + 2, getDisplayCols() - (colIndex + 1));
      int insertCol = colIndex + 2;
      // Walks right from colIndex+2 over slots holding the cell at colIndex. The cleared slot is
      // the last slot of a span crossing the boundary, or colIndex+1 when none does.
      while (insertCol < model[row].length && model[row][colIndex] != null
              && model[row][insertCol] == model[row][colIndex]) {
        insertCol++;
      }
      insertCol--;
      // Clear the slot for the new cell
      setElement(null, row, insertCol);
      cellLocs.add(new Point(row, insertCol));

    }
    return cellLocs;
  }

  /**
   * Gets a tab-delimited string presentation of the table.
   */
  public String toString() {
    // Spanned cells repeat in every slot they cover; cells without an id print as F and empty
    // slots as a blank.
    final StringBuffer buf = new StringBuffer();
    for(int i = 0; i < getDisplayRows(); i++) {
      for (int j = 0; j < getDisplayCols(); j++) {
        final Element el = getElement(i, j);
        if (el == null) {
          buf.append(" \t|");
        } else {
          final String id = (String)el.getAttributes().getAttribute(HTML.Attribute.ID);
          if (id != null) {
            buf.append(id);
            buf.append("\t|");
          } else {
            buf.append("F\t|");
          }
        }
      }
      buf.append("\n");
    }
    return buf.toString();
  }

  /**
   * Same as {@link #serialize()} but only outputs the elements of the model
   * that are included in the given collection.
   * 
   * @return the HTML serialisation of this TableModel
   * @throws IOException
   * @throws BadLocationException
   */
  public String serialize(final Collection cells) throws IOException, BadLocationException {
    // Collects every cell not in the given collection, so only the given cells are written.
    final Set outputCells = new HashSet();
    for(int i = 0; i < getDisplayRows(); i++) {
      for (int j = 0; j < getDisplayCols(); j++) {
        final Element cell = getElement(i, j);
        if (!cells.contains(cell)) {
          outputCells.add(cell);
        }
      }
    }
    // outputCells is declared as a Set, so this resolves to serialize(Set) instead of calling this
    // method again.
    return serialize(outputCells);
  }
  
  /**
   * Output the model back to HTML.  This iterates over the rows.
   * checking each element for rowspans and colspans.  This lets us quickly
   * determine what {@link HTML.Tag#TD} or {@link HTML.Tag#TH} tags there
   * are and their current order.
   *
   * @return the HTML serialisation of this TableModel
   * @throws IOException
   * @throws BadLocationException
   */
  public String serialize() throws IOException, BadLocationException {
    return serialize(new HashSet());
  }
  
  /**
   * Serializes the model in order, skipping the elements in the given set.
   * Each element that is output is added to the set.
   * 
   * @return the HTML serialisation of this TableModel
   * @throws IOException
   * @throws BadLocationException
   */
  public String serialize(final Set outputCells) throws IOException, BadLocationException {
    // outputCells is both the skip list and the record of written cells. It is modified here, so a
    // spanned cell is written once even though it fills several slots.
    final Element table = getTableElement();
    final StringBuffer buf = new StringBuffer();
    appendOpeningTag(buf, table);
    for (int i = 0; i < getDisplayRows(); i++) {
      Element rowElement = null;
      for (int j = 0; j < getDisplayCols(); j++) {
        final Element el = getElement(i, j);
        if (el != null && !outputCells.contains(el)) {
          // The row is opened by the first cell written in this display row; if no cell is
          // written, the row is not output at all.
          if (rowElement == null) {
            Element row = ElementUtils.getAncestorWithTag(HTML.Tag.TR, el);
            rowElement = row;
            if (row != null) {
              // ! This doesn't match the model, its the rows original parent!
              Element parent = row.getParentElement();
              parent = row.getParentElement();
              final int offset = ElementUtils.getIndexInParent(row);
              int prevRowOffset = offset - 1;
              // Non-row siblings between the previous TR and this one, such as comments, are
              // written before the row opens.
              while (prevRowOffset > -1 && ElementUtils.getTag(parent.getElement(prevRowOffset)) != HTML.Tag.TR) {
                prevRowOffset--;
              }
              // Output the markup between the previous row and this one
              for (int index = prevRowOffset + 1; index < offset; index++) {
                appendOuterHTML(buf, parent.getElement(index));
              }
              appendOpeningTag(buf, row);
              // Only for the first row which is still valid
              if (firstCellInRow(el, row) || outputCells.size() == 0) {
                // Children before the first cell are written only when this is the row's first
                // cell or nothing has been written yet.
                final int firstCellOffset  = ElementUtils.getIndexInParent(el);
                for (int ii = 0; ii < firstCellOffset; ii++) {
                  appendOuterHTML(buf, row.getElement(ii));
                }
              }
            }
          }
          outputCells.add(el);
          // A cell with no children is written as a bare td with its attributes rather than
          // through the writer.
          if (el.getElementCount() == 0){
            final String attribs = LorvoriaHTMLWriter.getAttributesAsString(el.getAttributes(), new SimpleAttributeSet(), null);
            if(attribs.equals("")){
              buf.append("<td></td>");
            }else{
              buf.append("<td" + attribs + "></td>");
            }
          }else{
            appendOuterHTML(buf, el);
          }
          // Appends any sort of fake markup between TDs
          final Element parent = el.getParentElement();
          int offset = ElementUtils.getIndexInParent(el);
          offset++;
          // Non-cell siblings that follow the cell, up to the next cell, are written along with
          // it.
          while (offset < parent.getElementCount() && !ElementUtils.isATableCell(parent.getElement(offset))) {
            // XXX: Not technically right, but a pretty good solution for
            // html comments.
            appendOuterHTML(buf, parent.getElement(offset));
            offset++;
          }
        }
      }
      if (rowElement != null) {
        appendClosingTag(buf, rowElement);
      }
    }
    // Now check for any pre/post table markup
    int lastRowIndex;
    if (getDisplayRows() > 0) {
      // This is a little screwy, but basically, if the last rows count is 0,
      // the cell its referencing doesn't actually lie within a <tr> tag.  We
      // test for that and shift up until we find one
      Element lastRow = ElementUtils.getAncestorWithTag(HTML.Tag.TR, getElement(getDisplayRows() - 1, 0));
      if (lastRow == null || lastRow.getElementCount() == 0) {
        int i = getDisplayRows() - 1;
        while (i > 0 && (lastRow == null || lastRow.getElementCount() == 0)) {
          lastRow = ElementUtils.getAncestorWithTag(HTML.Tag.TR, getElement(i - 1, 0));
          i--;
        }
      }
      // lastRowIndex is the last row's offset in its own parent and selects the table children
      // written after the rows; -1 means no rows, so all of them are written.
      if (lastRow != null) {
        lastRowIndex = ElementUtils.getIndexInParent(lastRow);
      } else {
        lastRowIndex = -1;
      }
    } else {
      lastRowIndex = -1;
    }

    for (int offset = lastRowIndex + 1; offset < table.getElementCount(); offset++) {
      appendOuterHTML(buf, table.getElement(offset));
    }
    appendClosingTag(buf, table);
    return buf.toString();
  }

  /**
   * Tests whether a cell element is the first cell of a row.  The {@link HTML.Tag#TH}
   * and {@link HTML.Tag#TD} elements aren't necessarily direct children of
   * the row, so therefore, this lets us figure out the cells that are outside
   * of a table row.
   *
   * @param cell the cell
   * @param row the row
   * @return true if its the first cell in the row.  False is returned if
   *  either argument is null or <em>row</em> is not a row.
   */
  private boolean firstCellInRow(Element cell, Element row) {
    if (cell == null || row == null) {
      return false;
    }
    if (ElementUtils.getTag(row) != HTML.Tag.TR) {
      return false;
    }
    final int cellOffset = ElementUtils.getIndexInParent(cell);
    if (cellOffset == 0) {
      return true;
    }
    for (int i = 0; i < cellOffset; i++) {
      final Element element = row.getElement(i);
      if (ElementUtils.getTag(element) == HTML.Tag.TD || ElementUtils.getTag(element) == HTML.Tag.TH) {
        return false;
      }
    }
    return true;
  }

  private void appendOuterHTML(StringBuffer buf, Element el) throws IOException, BadLocationException {
    final String outerHTML = LorvoriaHTMLWriter.getOuterHTML((HTMLDocument)el.getDocument(), el);
    buf.append(outerHTML);
  }

  private void appendOpeningTag(StringBuffer buf, Element row) {
    if (row != null) {
      buf.append("<");
      buf.append(ElementUtils.getTag(row));
      buf.append(LorvoriaHTMLWriter.getAttributesAsString(row.getAttributes(), new SimpleAttributeSet(), null));
      buf.append(">");
    }
  }

  private void appendClosingTag(StringBuffer buf, Element el) {
    if (el != null) {
      buf.append("</");
      buf.append(ElementUtils.getTag(el));
      buf.append(">");
    }
  }

  public Element getTableElement() {
    return _tableElement;
  }

  /**
   * Pastes data from the paste model onto row index.  This process will
   * fit the paste model into as necessary, including adding rows.  It
   * will add columns when the paste model has more columns than the
   * inserted row.  It will not add any rowspan markup.
   * <p/>
   * This paste model should be a row.
   *
   * @param pasteModel the paste model
   * @param refRowIndex the row index to start on
   * @param above true for above the row, false otherwise
   */
  private void pasteRow(TableModel pasteModel, final int refRowIndex, boolean above) {
    // Each pasted row goes next to the previous one. Above, the insert shifts the reference row
    // down; below, ref moves past the new row. Both keep paste order.
    int ref = refRowIndex;
    for (int row = 0; row < pasteModel.getDisplayRows(); row++) {
      int col;
      List cellRefs;
      int syncRow;
      int insertedRowIndex;
      if (above) {
        cellRefs = insertRowAbove(ref);
        // syncRow is the reference row after the insert; its cell widths are copied onto the new
        // cells.
        syncRow = ref + 1;
        insertedRowIndex = ref;
        ref++;
      } else {
        cellRefs = insertRowBelow(ref);
        syncRow = ref;
        insertedRowIndex = ref + 1;
        ref++;
      }

      col = 0;
      final Iterator i = cellRefs.iterator();
      while (i.hasNext()) {
        final Point cellRef = (Point)i.next();
        // cellRefs has one entry per display column, matched left to right against the paste
        // columns.
        final Element insertCell = pasteModel.getElement(row, col);
        if (insertCell != null) {
          setElement(insertCell, cellRef.x, cellRef.y);
        } else {
          // Find parent row
          Element refRow = null;
          // Takes the parent of any cell in the target row; probing one past the last column is
          // harmless because get returns null there. With no cell in the row, the table element is
          // the parent.
          for (int colPos = 0; refRow == null && colPos <= getDisplayCols(); colPos++) {
            refRow = getElement(cellRef.x, colPos);
            if (refRow != null) {
              refRow = refRow.getParentElement();
            }
          }
          if (refRow == null) {
            refRow = getTableElement();
          }
          setElement(createEmptyElement(refRow), cellRef.x, cellRef.y);
        }
        syncWidths(getElement(syncRow, cellRef.y), getElement(cellRef.x, cellRef.y));
        col++;
      }
      // Add any columns that we have to add
      while (col < pasteModel.getDisplayCols()) {
        // TODO: Correctly insert columns, ie, "After" or "Before"
        cellRefs = insertColumnRight(getDisplayCols() - 1);
        // Extra paste columns are added at the right edge. Only the inserted row gets the pasted
        // cell; every other row gets an empty cell.
        final Element insertCell = pasteModel.getElement(row, col);
        final Iterator i1 = cellRefs.iterator();
        while (i1.hasNext()) {
          final Point cellRef = (Point)i1.next();
          if (cellRef.x == insertedRowIndex) {
            setElement(insertCell, cellRef.x, cellRef.y);
            syncWidths(getElement(syncRow, cellRef.y), getElement(cellRef.x, cellRef.y));
          } else {
            set(createEmptyElement(insertCell.getParentElement()), cellRef.x, cellRef.y);
          }
        }
        col++;
      }
    }
  }

  /**
   * Pastes below the given row.  This starts at the row index you've given, but works with
   * rows that have rowspand information in them.  The rowspans will be splitted if there
   * is a split in the spanning so that the model is valid.  By splitting rows, it's meant
   * that if you have:
   * <table border="1">
   * <tr><td>cell 1</td></tr>
   * <tr><td columnspan="2">cell 2</td></tr>
   * <tr><td>cell 3</td></tr>
   * </table>
   *
   * To paste beween rows 1 and 2, as in:
   *
   * <table border="1">
   * <tr><td rowspan="2">cell 1</td></tr>
   * <tr><td>cell 1a</td><td>cell1b</td></tr>
   * <tr><td colspan="2">cell 2</td></tr>
   * <tr><td>cell 3</td></tr>
   * </table>
   *
   * The model must be in the correct order.  This model cannot be corrupted.
   *
   * @param pasteModel the model to paste
   * @param refRowIndex the row index to start splitting on.
   */
  public void pasteBelowRow(TableModel pasteModel, int refRowIndex) {
    pasteRow(pasteModel, refRowIndex, false);
  }

  /**
   * Pastes after the given column.  See {@link #pasteBelowRow} for implementation details.
   *
   * @param pasteModel the model
   * @param refColIndex the column index to paste onto
   */
  public void pasteAfterColumn(TableModel pasteModel, int refColIndex) {
    pasteColumn(pasteModel, refColIndex, true);
  }

  private void pasteColumn(TableModel pasteModel, final int refColIndex, final boolean after) {
    for (int col = 0; col < pasteModel.getDisplayCols(); col++) {
      List cellRefs;
      int insertedColIndex;
      int syncCol;
      // Insert the new column after or before the reference column
      if (after) {
        cellRefs = insertColumnRight(refColIndex + col);
        insertedColIndex = refColIndex + col + 1;
        syncCol = refColIndex;
      } else {
        cellRefs = insertColumnLeft(refColIndex);
        insertedColIndex = refColIndex;
        syncCol = refColIndex + 1;
      }
      int row = 0;
      final Iterator i = cellRefs.iterator();
      while (i.hasNext()) {
        final Point cellRef = (Point)i.next();
        final Element insertCell = pasteModel.getElement(row, col);
        if (insertCell != null) {
          setElement(insertCell, cellRef.x, cellRef.y);
        } else {
          Element refRow = null;
          for (int colPos = 0; refRow == null && colPos <= getDisplayCols(); colPos++) {
            refRow = getElement(cellRef.x, colPos);
            if (refRow != null) {
              refRow = refRow.getParentElement();
            }
          }
          if (refRow == null) {
            refRow = getTableElement();
          }
          setElement(createEmptyElement(refRow), cellRef.x, cellRef.y);
        }
        syncHeights(getElement(cellRef.x, syncCol), getElement(cellRef.x, cellRef.y));
        row++;
      }
      // Extra paste rows are added at the bottom. Only the inserted column gets the pasted cell;
      // other columns get empty cells.
      while (row < pasteModel.getDisplayRows()) {
        cellRefs = insertRowBelow(getDisplayRows() - 1);
        final Element insertCell = pasteModel.getElement(row, col);
        final Iterator i1 = cellRefs.iterator();
        while (i1.hasNext()) {
          final Point cellRef = (Point)i1.next();
          if (cellRef.y == insertedColIndex) {
            setElement(insertCell, cellRef.x, cellRef.y);
          } else {
            set(createEmptyElement(insertCell.getParentElement()), cellRef.x, cellRef.y);
          }
          syncHeights(getElement(cellRef.x, syncCol), getElement(cellRef.x, cellRef.y));
        }
        row++;
      }
    }
  }

  /**
   * Replaces the given cells with the paste model.  If there are more cells
   * than the model, then new cells are added past the edge of the model.
   *
   * @param pasteModel the table model to paste
   * @param cells the cells
   */
  public void replace(TableModel pasteModel, Collection cells) {
    Rectangle currInsertPoint = null;
    for (final Iterator i = cells.iterator(); i.hasNext(); ) {
      final Rectangle cellRef = find((Element)i.next());
      // For a rectangular selection this settles on its top-left cell, since once reached no other
      // cell lies left of or above it. The Rectangle from find then serves as a moving cursor.
      if (currInsertPoint == null || cellRef.x < currInsertPoint.x || cellRef.y < currInsertPoint.y) {
        currInsertPoint = cellRef;
      }
    }
    if (currInsertPoint == null) { // There was no cells found
      throw new IllegalStateException("Unable to find any selected cells.");
    }
    final int origInsertPointX = currInsertPoint.x;
    for (int row = 0; row < pasteModel.getDisplayRows(); row++) {
      for (int col = 0; col < pasteModel.getDisplayCols(); col++) {
        final Element insertCell = pasteModel.getElement(row, col);
        final int insertRow = currInsertPoint.y;
        final int insertCol = currInsertPoint.x;
        final Element currElement = getElement(insertRow, insertCol);
        // Each overwritten slot takes one off the old cell's rowspan and colspan. Example: a 2x2
        // cell overwritten in one slot becomes 1x1.
        if (currElement != null) {
            reduceRowspan(currElement);
            reduceColspan(currElement);
        }
        // Checked before setElement, which would extend the display size.
        final boolean insertingRow = insertRow >= getDisplayRows();
        final boolean insertingCol = insertCol >= getDisplayCols();
        setElement(insertCell, insertRow, insertCol);
        syncHeights(currElement, insertCell);
        syncWidths(currElement, insertCell);
        // If inserting out of bounds, add rows/columns until table is valid again
        if (insertingRow) {
          // A new bottom row or right column gets empty cells in every other slot, parented like
          // the inserted cell.
          for (int i = 0; i < getDisplayCols(); i++) {
            if (i != insertCol) {
              setElement(createEmptyElement(insertCell.getParentElement()), insertRow, i);
            }
          }
        }
        if (insertingCol) {
          for (int i = 0; i < getDisplayRows(); i++) {
            if (i != insertRow) {
              setElement(createEmptyElement(insertCell.getParentElement()), i, insertCol);
            }
          }
        }
        currInsertPoint.x++;
      }
      currInsertPoint.y++;
      currInsertPoint.x = origInsertPointX;
    }
  }

  private void reduceRowspan(final Element el) {
    reduceSpan(el, HTML.Attribute.ROWSPAN);
  }

  private void reduceColspan(final Element el) {
    reduceSpan(el, HTML.Attribute.COLSPAN);
  }

  /**
   * Absent spans are left alone, and a non-numeric value is logged at debug level and kept.
   * Example: rowspan "3" becomes "2", written back as a String under the document lock.
   */
  private void reduceSpan(final Element el, final Object attr) {
    final Object val = el.getAttributes().getAttribute(attr);
    if (val != null) {
      String sVal = val.toString();
      try {
        int iVal = Integer.parseInt(sVal);
        iVal--;
        sVal = String.valueOf(iVal);
        final LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)el.getDocument();
        doc.lockDocument();
        try {
          ((MutableAttributeSet)el.getAttributes()).addAttribute(attr, sVal);
        } finally {
          doc.unlockDocument();
        }
      } catch (NumberFormatException e) {
        log.debug("Invalid span.", e);
      }
    }
  }

  private void syncWidths(Element src, Element target) {
    syncAttribute(src, target, HTML.Attribute.WIDTH);
  }

  private void syncHeights(Element src, Element target) {
    syncAttribute(src, target, HTML.Attribute.HEIGHT);
  }

  private void syncAttribute(final Element src, final Element target, final Object attrName) {
    // Nothing happens when either side is missing.
    if (src == null || target == null) {
      return;
    }
    final LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)target.getDocument();
    doc.lockDocument();
    try {
      // Copy the attribute if the source defines it, otherwise remove it from the target
      Object val;
      // isDefined does not resolve through parent sets, so an inherited width or height is not
      // copied and the target loses its own.
      if (src.getAttributes().isDefined(attrName)) {
        val = src.getAttributes().getAttribute(attrName);
      } else {
        val = null;
      }
      if (val != null) {
      ((MutableAttributeSet)target.getAttributes()).addAttribute(attrName, val);
      } else {
      ((MutableAttributeSet)target.getAttributes()).removeAttribute(attrName);
      }
    } finally {
      doc.unlockDocument();
    }

  }

  /**
   * Creates a TD branch element with ref as parent, under the document lock.
   */
  private Element createEmptyElement(final Element ref) {
    final SimpleAttributeSet attrs = new SimpleAttributeSet();
    final LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)ref.getDocument();
    attrs.addAttribute(AttributeSet.NameAttribute, HTML.Tag.TD);
    doc.lockDocument();
    try {
      final Element empty = doc.createBranchElement(ref, attrs);
      return empty;
    } finally {
      doc.unlockDocument();
    }
  }


  /**
   * Same as {@link #createEmptyElement(javax.swing.text.Element)} but copies the
   * given given attributes onto the new empty element.  For
   * example, copies the CSS class.
   *
   * @param ref the reference element
   * @param attrs the attributes
   */
  private Element createEmptyElement(final Element ref, final SimpleAttributeSet attrs) {
    // Overwrites the name in the caller's set, so a copied TH comes out as TD; callers pass a
    // fresh copy.
    attrs.addAttribute(AttributeSet.NameAttribute, HTML.Tag.TD);
    final LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)ref.getDocument();
    doc.lockDocument();
    try {
      final Element empty = doc.createBranchElement(ref, attrs);
      return empty;
    } finally {
      doc.unlockDocument();
    }
  }


  /**
   * Used when the new row has no cell to borrow a parent from; gives a TR under the table element.
   */
  private Element createEmptyRowElement(final Element ref) {
    final SimpleAttributeSet attrs = new SimpleAttributeSet();
    final LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)ref.getDocument();
    attrs.addAttribute(AttributeSet.NameAttribute, HTML.Tag.TR);
    doc.lockDocument();
    try {
      final Element empty = doc.createBranchElement(ref, attrs);
      return empty;
    } finally {
      doc.unlockDocument();
    }
  }

  /**
   * Inserts an empty row below the given index.
   *
   * @param rowIndex the row index
   */
  public void insertEmptyRowBelow(int rowIndex) {
    // getElement(rowIndex, column) is the cell in the row above the new one.
    final List cellRefs = insertRowBelow(rowIndex);
    for (final Iterator i = cellRefs.iterator(); i.hasNext(); ) {
      final Point cellRef = (Point)i.next();
      Element refRow = null;
      // A new TR is created only while the slot's row has no cell; once a cell is set, later slots
      // in that row reuse its parent.
      for (int colPos = 0; refRow == null && colPos <= getDisplayCols(); colPos++) {
        refRow = getElement(cellRef.x, colPos);
        if (refRow != null) {
          refRow = refRow.getParentElement();
        }
      }
      if (refRow == null) {
        refRow = createEmptyRowElement(getTableElement());
      }
      // The new cell copies the colspan, so the next colspan-1 refs are consumed and their slots
      // stay empty in the model. The value must be a numeric String, or the cast or parse throws.
      if (getElement(rowIndex, cellRef.y) != null
              && getElement(rowIndex, cellRef.y).getAttributes().getAttribute(HTML.Attribute.COLSPAN) != null) {
        final Object spanObject = getElement(rowIndex, cellRef.y).getAttributes().getAttribute(HTML.Attribute.COLSPAN);
        final int colspan = Integer.parseInt((String) spanObject);
        for (int i2 = 0; i2 < colspan - 1; i2++) {
          i.next(); // move the i pointer down
        }
      }
      final Element newCell;  // cell to get copied attributes from the corresponding cell on above row rowIndex
      if (getElement(rowIndex, cellRef.y) != null){
        newCell = createEmptyElement(refRow, new SimpleAttributeSet(getElement(rowIndex, cellRef.y).getAttributes()));
      }else{
        newCell = createEmptyElement(refRow);
      }
      setElement(newCell, cellRef.x, cellRef.y);
    }
  }

  /**
   * Inserts an empty row above the given index.
   *
   * @param rowIndex the row index
   */
  public void insertEmptyRowAbove(int rowIndex) {
    // Mirrors insertEmptyRowBelow, copying from rowIndex+1, the row pushed down by the insert.
    final List cellRefs = insertRowAbove(rowIndex);
    for (final Iterator i = cellRefs.iterator(); i.hasNext(); ) {
      final Point cellRef = (Point)i.next();
      Element refRow = null;
      for (int colPos = 0; refRow == null && colPos <= getDisplayCols(); colPos++) {
        refRow = getElement(cellRef.x, colPos);
        if (refRow != null) {
          refRow = refRow.getParentElement();
        }
      }
      if (refRow == null) {
        refRow = createEmptyRowElement(getTableElement());
      }
      if (getElement(rowIndex + 1, cellRef.y) != null
              && getElement(rowIndex + 1, cellRef.y).getAttributes().getAttribute(HTML.Attribute.COLSPAN) != null) {
        final Object spanObject = getElement(rowIndex + 1, cellRef.y).getAttributes().getAttribute(HTML.Attribute.COLSPAN);
        final int colspan = Integer.parseInt((String) spanObject);
        for (int i2 = 0; i2 < colspan - 1; i2++) {
          i.next(); // move the i pointer down
        }
      }
      final Element newCell;   // cell to get copied attributes from the corresponding cell on below row rowIndex + 1
      if (getElement(rowIndex + 1, cellRef.y) != null){
        newCell = createEmptyElement(refRow, new SimpleAttributeSet(getElement(rowIndex + 1, cellRef.y).getAttributes()));
      }else{
        newCell = createEmptyElement(refRow);
      }
      setElement(newCell, cellRef.x, cellRef.y);
    }
  }

}
