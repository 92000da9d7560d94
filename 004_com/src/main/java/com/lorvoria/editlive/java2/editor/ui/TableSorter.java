/*
 * The sorter wraps a model and keeps an index array mapping view rows to model rows; every read,
 * write and editability check goes through modelIndex, so the wrapped model's own row order is
 * left untouched. The array is rebuilt from scratch on construction, on each header click and on
 * every change event from the model. After a rebuild the sorter fires a whole-table change rather
 * than passing on row ranges. Clicks only sort once setTableHeader has been called; until then
 * rows appear in model order.
 */
package com.lorvoria.editlive.java2.editor.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another table model sorted by a column; a click on a column header sorts by
 * that column, a second click reverses the order.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private final TableModel model;
    /** view row to model row */
    private Integer[] order = new Integer[0];
    /**
     * A value of -1 means unsorted, so the order array stays the identity.
     */
    private int sortColumn = -1;
    private boolean ascending = true;

    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        reorder();
    }

    public void setTableHeader(final JTableHeader header) {
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int viewColumn = header.columnAtPoint(e.getPoint());
                if (viewColumn < 0) {
                    return;
                }
                // The view column is converted to a model column because the user may have dragged
                // columns into a new order.
                int column = header.getTable().convertColumnIndexToModel(viewColumn);
                // A new column always starts ascending; clicking the same column again flips the
                // direction. For example, clicking column 2 twice gives true, then (2 == 2) so
                // !true, which is false.
                ascending = column != sortColumn || !ascending;
                sortColumn = column;
                reorder();
                fireTableDataChanged();
            }
        });
    }

    /** The row of the underlying model shown at the view row. */
    public int modelIndex(int viewRow) {
        return order[viewRow].intValue();
    }

    private void reorder() {
        // Each rebuild starts again from model order; because Arrays.sort is stable on object
        // arrays, rows with equal values keep their model order.
        order = new Integer[model.getRowCount()];
        for (int i = 0; i < order.length; i++) {
            order[i] = Integer.valueOf(i);
        }
        // This guard also covers a sort column that no longer exists after the model's columns
        // shrink.
        if (sortColumn >= 0 && sortColumn < model.getColumnCount()) {
            Arrays.sort(order, new Comparator<Integer>() {
                public int compare(Integer a, Integer b) {
                    int result = compareValues(model.getValueAt(a.intValue(), sortColumn), model.getValueAt(b.intValue(), sortColumn));
                    return ascending ? result : -result;
                }
            });
        }
    }

    private static int compareValues(Object a, Object b) {
        // A null value sorts before any other value when ascending: (null, "x") gives -1, and two
        // nulls compare as equal.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        // Values of the same Comparable class use their natural order, so Integers 9 and 10 sort
        // numerically; mixed types fall back to case-insensitive strings, where "10" comes before
        // "9".
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }

    public void tableChanged(TableModelEvent e) {
        reorder();
        // HEADER_ROW signals that the columns themselves may have changed, so listeners must
        // rebuild them, not just repaint the rows.
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    public int getRowCount() {
        // The row count is taken from the order array, which matches the model's row count after
        // each rebuild.
        return order.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        // The row argument is a view row; it is translated before it reaches the model, as in
        // getValueAt and setValueAt.
        return model.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, modelIndex(row), column);
    }
}
