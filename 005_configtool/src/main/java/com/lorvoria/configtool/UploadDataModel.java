/*
 * Swing table model that shows UploadData entries in two columns, Name and Data. updateData either
 * replaces the row whose name and data both equal the incoming item or appends it as a new row,
 * then fires the matching row event so attached tables repaint. clear empties everything and fires
 * a deletion event. The synchronized methods share the data vector, numRows and nextEmptyRow,
 * which stay equal because rows are only appended or all removed.
 */
package com.lorvoria.configtool;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class UploadDataModel
    extends AbstractTableModel {
    final String[] columnNames = {
        "Name" , "Data"}; // the column names
    Vector data = new Vector();
    protected static int NUM_COLUMNS = 2;
    protected static int START_NUM_ROWS = 0;
    protected int nextEmptyRow = 0;
    protected int numRows = 0;

    public UploadDataModel() {
        data = new Vector();
    }


    public String getColumnName(int column) {
        return columnNames[column];
    }

    public synchronized int getColumnCount() {
        return NUM_COLUMNS;
    }

    /**
     * Floors the count at START_NUM_ROWS; with that set to 0 the result is just numRows.
     */
    public synchronized int getRowCount() {
        if (numRows < START_NUM_ROWS) {
            return START_NUM_ROWS;
        }
        else {
            return  numRows;
        }
    }

    /**
     * Any failure, such as a row past the end of data, yields an empty string instead of an
     * exception.
     */
    public synchronized Object getValueAt(int row, int column) {
        try{
            UploadData u = (UploadData)data.elementAt(row);
            switch ( column ) {
                case 0:
                    return u.getName();
                case 1:
                    return u.getData();
                default:
                    return "";
            }
        }catch(Exception e){
            return "";
        }
    }

    public synchronized void updateData(UploadData l) {
        int index = -1;
        boolean found = false;
        boolean addedRow = false;
        UploadData p = null;

        //is it in the table?
        for (int i = 0; !found && i < nextEmptyRow; i++) {
          p = (UploadData)data.elementAt(i);
          if (p.getName().equals( (l.getName())) && p.getData().equals( (l.getData()))) {
            found = true;
            index = i;
          }
        }
        //now update table
        if (found) {
          data.setElementAt(l, index);

        }
        else {
          // New rows go at nextEmptyRow, and numRows grows only when that slot is beyond the
          // current count; on an empty model numRows goes from 0 to 1 and row 0 is reported as
          // inserted.
          if (numRows <= nextEmptyRow) {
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

    public synchronized  void clear() {
        int oldNumRows = numRows;
        numRows = START_NUM_ROWS;
        data.removeAllElements();
        nextEmptyRow = 0;

        //fire 'rows deleted' event
        if (oldNumRows > START_NUM_ROWS) {
        fireTableRowsDeleted(START_NUM_ROWS, oldNumRows - 1);
        }
        //fire 'rows changed' event
        if (START_NUM_ROWS > 0) {
        fireTableRowsUpdated(0, START_NUM_ROWS - 1);
        }

    }

}
