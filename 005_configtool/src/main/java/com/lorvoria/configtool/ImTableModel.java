package com.lorvoria.configtool;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model with one row per Image in data, showing name, description and URL.
 */
public class ImTableModel extends AbstractTableModel 
{

  final String[] columnNames = {"Name", "Description", "URL"};
  Vector data = new Vector();

  protected static int NUM_COLUMNS = 3;
  protected static int START_NUM_ROWS = 0;
  protected int nextEmptyRow = 0;
  protected int numRows = 0;

  public ImTableModel() 
  {
    // No data 
    this.data = new Vector();
  }

  public String getColumnName(int column) { return columnNames[column]; }

  public synchronized int getColumnCount() { return NUM_COLUMNS; }

  public synchronized int getRowCount() 
  {
    if (numRows < START_NUM_ROWS) {
      return START_NUM_ROWS;
    }
    else {
      return numRows;
    }
  }

  /**
   * Any exception, such as a row past the end of data or a non-Image element, yields an empty
   * string. A column outside 0 to 2 also yields an empty string.
   */
  public synchronized Object getValueAt(int row, int column) 
  {
    try 
    {
      Image l = (Image) data.elementAt(row);
      switch(column) 
      {
      case 0:
      return l.getName();
        case 1:
          return l.getDesc();
        case 2:
          return l.getSrc();

      }
    }
    catch (Exception e) 
    {}
    return "";
  }

  /**
   * Add row with image l.  Look for existing row to replace, else
   * use next available empty row.
   */
  public synchronized void updateIm(Image l) 
  {
    // An image whose name, description and URL all equal an existing row replaces that row and
    // fires an update. Otherwise it is appended. A null name, description or URL on either image
    // throws in the comparison.
    Image p = null;
    int index = -1;
    boolean found = false;
    boolean addedRow = false;

    // See if there is an existing row with this data
    for (int i = 0; !found && i < nextEmptyRow; i++) {
      p = (Image) data.elementAt(i);
      if (p.getName().equals(l.getName()) 
          && p.getDesc().equals(l.getDesc())
	  && p.getSrc().equals(l.getSrc())) 
     {
        found = true;
        index = i;
      }  
    }

    // If found this : update here
    if (found) {

      data.setElementAt(l, index);
    }
    else { // add new row for this.
      // Want to know if we are just adding a row or updating
      // an old empty row.
      if (numRows <= nextEmptyRow) {
        // numRows and nextEmptyRow start at 0, rise together here and are reset together in clear,
        // so every append fires an insert for its new index.
        numRows++;
        addedRow = true;
      }

      index = nextEmptyRow;
      data.addElement(l);
      nextEmptyRow++;
    }

    if (addedRow) {
      fireTableRowsInserted(index, index);
    }
    else {
      fireTableRowsUpdated(index, index);
    }
  }

  /**
   * Rows 0 to oldNumRows-1 are reported as deleted; with no rows, no deletion is fired.
   */
  public synchronized void clear() 
  {
    int oldNumRows = numRows;

    numRows = START_NUM_ROWS;
    data.removeAllElements();
    nextEmptyRow = 0;

    if (oldNumRows > START_NUM_ROWS) {
      fireTableRowsDeleted(START_NUM_ROWS, oldNumRows - 1);
    }
    if (START_NUM_ROWS > 0) {
      fireTableRowsUpdated(0, START_NUM_ROWS - 1);
    }
}

}
