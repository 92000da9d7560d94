package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.OperationManagerImpl;
import com.lorvoria.editlive.java2.editor.table.managers.TableManager;
import com.lorvoria.editlive.java2.editor.table.managers.TableManagerFactory;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.util.core.TrackChangesUtils;

import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Various bits and pieces relating to adding/ deleting tables, rows and
 * columns.
 */
public class TableAction {

  /**
   * These are width unit codes, not widths; NO_WIDTH_SPECIFIED is 0.
   */
  public static final int NO_WIDTH_SPECIFIED = 0;
  public static final int PIXEL_WIDTH = 1;
  public static final int PERCENT_WIDTH = 2;

  // Flags to state whether we are inserting a row or a column
  public static final int ROW_INSERT = 0;
  /**
   * These values overlap with the position constants below, so a code alone cannot tell a row flag
   * from a position.
   */
  public static final int COLUMN_INSERT = 1;

  // Row insertion details
  public static final int ABOVE_SELECTION = 0;
  /**
   * ABOVE_SELECTION and LEFT_OF_SELECTION are both 0, and BELOW_SELECTION and RIGHT_OF_SELECTION
   * are both 1, so the two groups are interchangeable by value.
   */
  public static final int BELOW_SELECTION = 1;

  // Column insertion details
  public static final int LEFT_OF_SELECTION = 0;
  public static final int RIGHT_OF_SELECTION = 1;

  /**
   * These are kept as strings because HTML attribute values are stored as text.
   */
  public static final String DEFAULT_BORDER = "1";
  public static final String DEFAULT_CELLPADDING = "0";
  public static final String DEFAULT_CELLSPACING = "0";

  private static final Log log = LogFactory.getLog(TableAction.class);

  private static final AttributeSetFactory attributeSetFactory = new DefaultAttributeSetFactory();

  /**
   * The factory is used once, when the class loads, to build the single manager shared by every
   * static method.
   */
  private static final TableManagerFactory tableFactory = new TableManagerFactory();
  // the table manager all operations are delegated to.
  private static final TableManager tableManager = tableFactory.create();

  /**
   * The class holds only static members and is never instantiated.
   */
  private TableAction() {
  }

  /**
   * Inserts a table at the current caret position.
   *
   * @param htmlPane the pane the table is to be added to.
   *
   * @param settings the attributes and dimensions of the table.
   */
  public static void insertTable(EditorCommandHandler edCommand, HTMLPane htmlPane, Hashtable settings) {
    tableManager.insertTable(edCommand, htmlPane, settings);
  }

  /**
   * Delete the selected columns.
   *
   * @param htmlPane the textpane whose table we wish to operate on
   *
   * @param modifier the modifier used for document modification
   *
   * @param selection the selected cells
   */
  public static void delCol(JTextPane htmlPane, DocumentModifier modifier, Collection selection) {
    tableManager.delCol(htmlPane, modifier, selection);
  }

  /**
   * Check the selection to see if it is a table selection.
   *
   * @param selection the elements to check.
   */
  public static boolean isATableSelection(Collection selection) {
    return tableManager.isATableSelection(selection);
  }

  /**
   * Delete the selected cell
   *
   * @param htmlPane the textpane whose table we wish to operate on
   *
   */
  public static void delCell(JTextPane htmlPane, HTMLDocument htmlDoc, DocumentModifier modifier) {
    tableManager.delCell(htmlPane, htmlDoc, modifier);
  }

  /**
   * Insert a cell at the current position.
   *
   * @param modifier the modifier used for document modification
   *
   * @param pane the pane whose table we wish to operate on
   *
   */
  public static void insertCell(DocumentModifier modifier, HTMLPane pane) {
    tableManager.insertCell(modifier, pane);
  }

  /**
   * Insert a row.
   *
   * <pre>
   *  vPos is ABOVE_SELECTION == above selection,
   *  vPos is BELOW_SELECTION == below selection.
   * </pre>
   *
   * @param numRows How many rows should be inserted.
   *
   */
  public static void insertRow(OperationManager opManager, HTMLPane htmlPane, LorvoriaHTMLDocument htmlDoc, int vPos, int numRows) {
    // vPos takes ABOVE_SELECTION or BELOW_SELECTION.
    tableManager.insertRow(opManager, htmlPane, htmlDoc, vPos, numRows);
  }

  /**
   * Inserts a column into a table.
   *
   * <pre>
   *  hPos is LEFT_OF_SELECTION == left of selection,
   *  hPos is RIGHT_OF_SELECTION == right of selection.
   * </pre>
   *
   * @param modifier the modifier used for document modification
   *
   * @param htmlPane the pane whose table we wish to operate on
   *
   * @param hPos the horizontal position to insert the column, i.e. left or
   * right of the current selection.
   *
   * @param numCols How many columns should be inserted.
   *
   */
  public static void insertColumn(DocumentModifier modifier, HTMLPane htmlPane, int hPos, int numCols) {
    // hPos takes LEFT_OF_SELECTION or RIGHT_OF_SELECTION.
    tableManager.insertColumn(modifier, htmlPane, hPos, numCols);
  }

  public static boolean canProceedOperation(DocumentModifier modifier,
                                            JTextPane htmlPane) {
    // Tracking is paused only when confirmUntrackedOperation returns true; on false, tracking
    // keeps running. Nothing here resumes it.
    boolean proceed = TrackChangesUtils.confirmUntrackedOperation(htmlPane, modifier.getOperationManager());
    if (proceed)
    modifier.pauseTracking();
    return proceed;
  }

  /**
   * Get the colspan of the table cell.
   *
   * @param td the cell to return the colspan of.
   *
   * @return int value of colspan attribute
   */
  public static int getColspan(Element td) {
    return tableManager.getSpan(td, HTML.Attribute.COLSPAN);
  }

  /**
   * Get the rowspan of the table cell.
   *
   * @param td the cell to return the rowspan of.
   *
   */
  public static int getRowspan(Element td) {
    // This reads the rowspan through the same span lookup that getColspan uses.
    return tableManager.getSpan(td, HTML.Attribute.ROWSPAN);
  }

  public static boolean isTable(HTMLPane pane) {
    return tableManager.isTable(pane);
  }

  /**
   * Does the specified position lie within a table?
   *
   * @return true if the position is part of a table.
   */
  public static boolean isTable(HTMLDocument htmlDoc, int position) {
    return tableManager.isTable(htmlDoc, position);
  }

  /**
   * Given a collection, and two cells, it adds all of the cells in between the
   * two cells including the passed in elements.
   *
   * @param collection a collection which will have all the elements added to it.
   *
   * @param cellAtStartOfSelection the element that is the starting point.
   *
   * @param cellAtEndofSelection the element that is the ending point.
   */
  public static void getCellsInRange(Collection collection, Element cellAtStartOfSelection, Element cellAtEndofSelection) {
    tableManager.getCellsInRange(collection, cellAtStartOfSelection, cellAtEndofSelection);
  }

  /**
   * Get all the cells in a specified column.
   *
   * @param collection the collection to store all of the cells for the column.
   *
   * @param cellAtStartOfSelection a cell in the column that is to be travelled
   *
   */
  public static void getCellsInColumn(Collection collection, Element cellAtStartOfSelection) {
    tableManager.getCellsInColumn(collection, cellAtStartOfSelection);
  }

  /**
   * Checks whether the selection covers at least one entire row.
   *
   * @param selection the selected cells to check.
   */
  public static boolean isAtLeastOneRowSelected(Collection selection) {
    return tableManager.isAtLeastOneRowSelected(selection);
  }

  /**
   * Checks whether the selection covers at least one entire column.
   *
   * @param selection the selected cells to check.
   *
   */
  public static boolean isAtLeastOneColumnSelected(Collection selection) {
    return tableManager.isAtLeastOneColumnSelected(selection);
  }

  /**
   * Checks to see if an element has a table as a parent
   *
   * @param el the element to check if there is a table parent
   *
   * @return the first parent that is a table
   */
  public static Element getFirstTableParent(Element el) {
    return tableManager.getFirstTableParent(el);
  }

  /**
   * Handles the user pressing the [TAB] key from a table cell.
   *
   * @param e the KeyEvent.
   */
  public static void tabPressed(EditorEventBroadcaster eventBroadcaster, OperationManager opMan, KeyEvent e) {
    // Get the selected paragraph.
    HTMLPane htmlPane = (HTMLPane) e.getSource();
    // The caret is expected to be inside a table cell, since both branches below read td's
    // offsets.
    LorvoriaHTMLDocument htmlDoc = htmlPane.getLorvoriaDocument();
    Element p = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());

    // If we are in a cell, then find the next cell in the table
    Element td = ElementUtils.getTableCellAncestor(p);

    // Handle shift-TAB
    if (e.isShiftDown()) {
      int cellStart = td.getStartOffset();

      // Move to the content before the previous cell (i.e. the end of the previous cell)
      if (cellStart > 0) {
        // The paragraph at cellStart - 1 is the last one before this cell, normally the end of the
        // previous cell; the cellStart > 0 guard keeps this offset from going negative.
        Element prev = htmlDoc.getParagraphElement(cellStart - 1);

        if (!ElementTableModel.isVisibleElement(prev)) {
          // Only one invisible element is stepped over; two in a row would leave prev on an
          // invisible element.
          prev = htmlDoc.getParagraphElement(prev.getStartOffset() - 1);
        }

        // The selection is only changed when prev lies inside BODY; otherwise shift-TAB leaves the
        // caret where it is.
        if (ElementUtils.getAncestorWithTag(HTML.Tag.BODY, prev) != null) {
          // An implied paragraph covers only part of the cell, so its parent is used to select the
          // whole content.
          if (ElementUtils.getTag(prev) == HTML.Tag.IMPLIED) {
            // Use the parent of an implied paragraph
            prev = prev.getParentElement();
          }

          // Select the contents of the previous cell
          htmlPane.setSelectionStart(prev.getStartOffset());
          // End offsets are exclusive and include the paragraph's closing newline, so subtracting
          // one keeps the selection inside the element; a cell spanning 10..15 selects 10..14.
          htmlPane.setSelectionEnd(prev.getEndOffset() - 1);
        }
      }
    }
    else {// Otherwise move the caret to the next cell

      // Find the element following the cell.
      Element nextElement = htmlDoc.getParagraphElement(td.getEndOffset());

      // As with shift-TAB, only one invisible element is skipped.
      if (!ElementTableModel.isVisibleElement(nextElement)) {
        // Move past any virtual/ invisible elements
        nextElement = htmlDoc.getParagraphElement(nextElement.getEndOffset());
      }

      // Is it a cell, and is it inside the current table?
      Element nextTable = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, nextElement);
      Element thisTable = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, td);
      Element nextCell = ElementUtils.getTableCellAncestor(nextElement);
      // All four checks must hold. The first cell after td must differ from td, must end within
      // the current table, and must belong to the same table, so that TAB never moves into a
      // nested or following table.
      if ((nextCell != null)
          && (nextCell != td)
          && (nextCell.getEndOffset() <= thisTable.getEndOffset())
          && (nextTable == thisTable)) {
        htmlPane.setSelectionStart(nextCell.getStartOffset());
        // The trailing newline is excluded, as for shift-TAB.
        htmlPane.setSelectionEnd(nextCell.getEndOffset() - 1);
      }
      else {
        // No following cell in this table: notify listeners and move the caret past the cell
        int target = td.getEndOffset();
        // Listeners are notified before the caret moves, so they still see it inside the last
        // cell.
        eventBroadcaster.broadcastEvent(new TextEvent(htmlPane, 51, null, -1));
        // td's end offset is the first position after the cell, which may lie outside the table.
        htmlPane.setCaretPosition(target);
      }
    }
  }

  /**
   * Registers the range inserted since the document had length
   * <code>docLengthBefore</code> and removes the resulting operation again,
   * so that the insertion is not tracked.
   */
  public static void addInsertWithoutTracking(OperationManager opMan,
                                               LorvoriaHTMLDocument htmlDoc,
                                               int startOffset,
                                               int docLengthBefore) {
    // This must run after the insertion, with docLengthBefore taken before it. For example, a
    // length of 100 before and 130 after, with startOffset 40, registers the range 40..70.
    int lengthDifference = htmlDoc.getLength() - docLengthBefore;
    // The cast limits callers to an OperationManagerImpl; any other implementation throws
    // ClassCastException here.
    Operation op = ((OperationManagerImpl) opMan).addInsertedRange(htmlDoc, startOffset, startOffset + lengthDifference);
    // Removing the operation right after adding it means the inserted range is not kept as a
    // tracked change.
    opMan.removeOperation(op);
  }


  /**
   * Returns a <code>Hashtable</code> of the properties for the selected
   * tables.
   *
   * @param htmlPane supplier of table region detail
   * @param htmlDoc the document to obtain the tableprops for
   *
   * @return the hashtable which represents the table properties
   */
  public static Hashtable getTableProp(HTMLPane htmlPane, HTMLDocument htmlDoc) {
    return tableManager.getTableProp(htmlPane, htmlDoc);
  }

  /**
   * Set the properties of the selected tables.
   *
   * @param htmlDoc the document that the operation is applied to.
   *
   * @param newSettings the attributes to apply.
   *
   * @param documentModifier the modifier used for document modification
   */
  public static void setTableProp(HTMLPane htmlPane, LorvoriaHTMLDocument htmlDoc, Map newSettings, DocumentModifier documentModifier) {
    tableManager.setTableProp(htmlPane, htmlDoc, newSettings, documentModifier);
  }

  /**
   * Sets the data for the attributes of an element.
   *
   * @param element the Element to set the attributes to
   *
   * @param newSettings the attributes to apply.
   *
   * @param documentModifier the modifier used for document modification.
   */
  public static void setElementAttributes(Element element, Map newSettings, DocumentModifier documentModifier) {
    tableManager.setElementAttributes(element, newSettings, documentModifier);
  }

  /**
   * Returns the integer value of the int attribute of the element, if the
   * attribute is an int as a String. If not, returns the default value. There
   * is no error on returning default if NumberFormat error is encountered.
   *
   * @param el the element whose attribute value is being looked for.
   *
   * @param attName the name of the attribute.
   *
   * @param defaultValue the value to return if the attribute has no value (or is
   * not an int).
   *
   */
  public static int getIntAttributeIfDefined(Element el, Object attName, int defaultValue) {
    // The element's own attribute set is read, with the same defaulting rules as the overload
    // below.
    return getIntAttributeIfDefined(el.getAttributes(), attName, defaultValue);
  }

  /**
   * Returns the integer value of the int attribute of the attrribute set, if
   * the attribute is an int as a String. If not, returns the default value.
   * There is no error on returning default if NumberFormat error is
   * encountered.
   *
   * @param attr the attribute set whose attribute value is being looked for.
   *
   * @param attName the name of the attribute.
   *
   * @param defaultValue the value to return if the attribute has no value (or is
   * not an int).
   *
   */
  public static int getIntAttributeIfDefined(AttributeSet attr, Object attName, int defaultValue) {
    int value;
    // isDefined looks only at this set and not its resolve parent, so an inherited value yields
    // defaultValue.
    if (attr.isDefined(attName)) {
      try {
        // The value's toString is parsed as-is: "3" gives 3, while "50%", " 2" and values beyond
        // int range all fall back to defaultValue.
        value = Integer.parseInt(attr.getAttribute(attName).toString());
      } catch (NumberFormatException e) {
        value = defaultValue;
      }
    } else {
      value = defaultValue;
    }
    return value;
  }

  /**
   * Delete the selected rows.
   *
   * @param modifier the modifier used for document modification
   *
   * @param selection the selected cells
   */
  public static void delRow(DocumentModifier modifier, Collection selection) {
    tableManager.delRow(modifier, selection);
  }

  /**
   * Collects the selected column of the table.
   *
   * @param table the table to operate on
   *
   * @param selection the list the cells are collected in
   *
   * @param id the column to collect
   *
   */
  public static void getSelectedColumn(Element table, List selection, int id) {
    tableManager.getSelectedColumn(table, selection, id);
  }

  /**
   * Split the currently focused cell.
   *
   * @param opHandler the operation manager for document edit handling.
   *
   * @param documentModifier the modifier used for document modification.
   *
   * @param pane an editor instance.
   *
   * @param divisions the number of parts the cell is to be split into.
   *
   * @param columns whether the cell is to be split into columns (otherwise rows).
   */
  public static void splitCell(OperationManager opHandler, DocumentModifier documentModifier, HTMLPane pane, int divisions, boolean columns) {
     tableManager.splitCell(opHandler, documentModifier, pane,  divisions,  columns);
   }

  /**
   * Merge the set of currently selected cells together.
   *
   * @param opMan the operation manager for document edit handling.
   *
   * @param modifier the modifier used for document modification.
   *
   * @param htmlPane an editor instance.
   */
  public static void mergeCells(OperationManager opMan, DocumentModifier modifier, HTMLPane htmlPane) {
    tableManager.mergeCells(opMan,  modifier, htmlPane);
  }

  /**
   * Split the selected cells that span several rows or columns.
   *
   * @param pane the pane whose table we wish to operate on.
   *
   * @param modifier the modifier used for document modification.
   */
  public static void splitCells(HTMLPane pane, DocumentModifier modifier) {
     tableManager.splitCells(pane, modifier);
   }

  /**
   * Delete the table.
   *
   * @param modifier the modifier used for document modification
   *
   * @param el the element of the table to be deleted from the document.
   */
  public static void delTable(DocumentModifier modifier, Element el) {
    tableManager.delTable(modifier, el);
  }
}
