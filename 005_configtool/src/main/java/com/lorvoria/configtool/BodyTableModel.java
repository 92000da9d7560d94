package com.lorvoria.configtool;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * This class manages the data for the body attribute table.
 * The class is responsible for managing the body attributes in a vector.
 * Each element spans 6 columns.
 */
public class BodyTableModel extends AbstractTableModel {

  final String[] columnNames = { "Background","BG Color","Link","Text","Visited Link", "Active Link"};
  Vector data = new Vector();

  /**
   * With START_NUM_ROWS at 0, getRowCount simply reports numRows.
   */
  protected static int NUM_COLUMNS = 6;
  protected static int START_NUM_ROWS = 0;

  protected int nextEmptyRow = 0;
  protected int numRows = 0;

  public BodyTableModel() {
    data = new Vector();
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  public synchronized int getColumnCount() {
  		return NUM_COLUMNS;
  }

  public synchronized int getRowCount() {
    // Need to make always contain the minimum number of rows
    if (numRows < START_NUM_ROWS) {
      return START_NUM_ROWS;
    }
      return numRows;
  }

  /**
   * A row outside the data is caught and shows as an empty cell.
   */
  public synchronized Object getValueAt(int row, int column) {
    try {
      DocumentElem l = (DocumentElem)(data.elementAt(row));

        switch (column) {
          case 0: return l.getbackground();
          case 1: return l.getbgColor();
          case 2: return l.getlink();
					case 3:	return l.gettext();
          case 4: return l.getvlink();
          case 5: return l.getalink();
        }
      }
    catch (Exception e) {
			return "";
    }
    return "";
  }


	/**
	 * Stores the document; once a row exists, the first row is replaced.
	 */
	public synchronized void updateDoc(DocumentElem doc) {


	    DocumentElem p = null;

	    int index = -1;
	    boolean found = false;
	    boolean addedRow = false;

	    // found is set on the first pass, so whenever any row exists, index is 0.
	    for (int i = 0; !found && i < nextEmptyRow; i++) {
		p = (DocumentElem)(data.elementAt(i));

		found = true;
		index = i;
	    }

	    if (found) {
		data.setElementAt(doc, index);
	    } else {
		if (numRows <= nextEmptyRow) {
		    numRows++;
		    addedRow = true;
		}
		index = nextEmptyRow;
		data.addElement(doc);
	    }

	    // This counts calls rather than rows. Only numRows tracks the number of stored documents.
	    nextEmptyRow++;

	    if (addedRow) {
		fireTableRowsInserted(index, index);
	    } else {
		fireTableRowsUpdated(index, index);
	    }
	}


  	public synchronized void clear() {
  		int oldNumRows = numRows;
  		numRows = START_NUM_ROWS;
  		data.removeAllElements();
  		nextEmptyRow = 0;
  		if (oldNumRows > START_NUM_ROWS) {
  			// Reports rows 0 to oldNumRows-1 as removed.
  			fireTableRowsDeleted(START_NUM_ROWS, oldNumRows - 1);
  		}
  		if (START_NUM_ROWS > 0) {
  			fireTableRowsUpdated(0, START_NUM_ROWS - 1);
  		}
  	}


}
