package com.lorvoria.editlive.plugins.accessibility.ui;

import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessibilityTranslatorFactory;
import com.lorvoria.editlive.plugins.accessibility.rules.CheckResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Read-only model of check results. Columns are 0 icon, 1 target, 2 key text and 3 title. Sort
 * keys are column index plus one, and their sign gives the direction.
 */
final class IssueTableModel implements TableModel {
    private final Translator translator = AccessibilityTranslatorFactory.create();

    // Base index for sort selector from 1 since they are one-based.
    private int[] sortColumns = { 1, 2, 3 };
    /**
     * Order must match getCellValue. Column 0 has a blank header because it only shows an icon.
     */
    private final String[] columnNames = { " ", translator.getString(1311), translator.getString(1312), translator.getString(1313) };

    private final List<TableModelListener> listeners = new ArrayList<TableModelListener>();

    private List<CheckResult> issues;

    public IssueTableModel(List<CheckResult> issues) {
        this.issues = issues;
    }

    /**
     * Sets the sort column, or flips its direction if it is already the primary one.
     *
     * @param sortColumn - Index of the column to sort.
     */
    public void toggleSort(int sortColumn) {
        // Shifting to one-based lets the sign carry direction, since column 0 could not be
        // negated.
        int val = sortColumn + 1;
        // Example: {1,2,3} with toggleSort(0) gives val 1, which is already primary, so the result
        // is {-1,2,3}.
        if (Math.abs(sortColumns[0]) == Math.abs(val)) {
            sortColumns[0] = -sortColumns[0]; // Flip sort direction.
        } else {
            // Moving val to the front of the list.

            // Build new array.
            int ns[] = new int[sortColumns.length];
            // The chosen column moves to the front ascending; the others keep their order and
            // signs. Example: {-1,2,3} with toggleSort(2) gives {3,-1,2}.
            ns[0] = val;
            // The j bound keeps the length at three. A key not already present pushes out the last
            // one, so toggleSort(3) on {1,2,3} gives {4,1,2}.
            for (int i = 0, j = 1; i < sortColumns.length && j < ns.length; i++) {
                if (Math.abs(sortColumns[i]) != Math.abs(val)) {
                    ns[j++] = sortColumns[i];
                }
            }
            sortColumns = ns;
        }
        resort();
    }

    /**
     * Resorts the table based on the current sorting state.
     */
    private void resort() {
        // Sorts from the least to the most significant key. Collections.sort is stable, so each
        // later pass keeps earlier order among ties, making sortColumns[0] primary.
        for (int i = sortColumns.length - 1; i >= 0; --i) {
            Comparator cmp = null;
            // Key 1, the icon column, sorts by severity; the others compare the cell strings.
            switch (Math.abs(sortColumns[i])) {
                case 1:
                    cmp = new SeverityComparator(sortColumns[i]);
                    break;
                default:
                    cmp = new ColumnValueComparator(sortColumns[i]);
            }
            Collections.sort(issues, cmp);
        }

        // A whole-table change event is sent, since any row may have moved.
        final TableModelEvent tme = new TableModelEvent(this);
        for (TableModelListener listener : listeners) {
            listener.tableChanged(tme);
        }
    }

    /**
     * The list is sorted in place, so the caller's list is reordered as well.
     */
    public void setIssues(List<CheckResult> issues) {
        this.issues = issues;
        resort();
    }

    /**
     * @return The number of columns in the model.
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * @return The number of rows in the model.
     */
    public int getRowCount() {
        return issues.size();
    }

    /**
     * Returns false for all cells.
     *
     * @param rowIndex    the row being queried
     * @param columnIndex the column being queried
     * @return false
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }


    /**
     * Returning Icon for column 0 lets JTable draw the icon rather than its text.
     */
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
          // Return icon.
          return Icon.class;
        } else {
          // Return String class.
          return String.class;
        }
    }

    /**
     * Returns the value for the cell at <code>col</code> and
     * <code>row</code>.
     *
     * @param row the row whose value is to be looked up
     * @param col the column whose value is to be looked up
     * @return the value Object at the specified cell
     */
    public Object getValueAt(int row, int col) {
        return getCellValue(getIssue(row), col);
    }

    /**
     * Returns the CheckResult for the provided row index.
     *
     * @param row - 0-based
     * @return CheckResult
     */
    public CheckResult getIssue(int row) {
        return issues.get(row);
    }

    /**
     * Column indexes here are zero-based, unlike the sort keys; any other index throws.
     */
    protected static Object getCellValue(CheckResult issue, int col) {
        switch (col) {
            case 0:
                return issue.getIcon();
            case 1:
                return issue.getTarget();
            case 2:
                return issue.getKeyText();
            case 3:
                return issue.getTitle();
            default:
                throw new IllegalArgumentException("Invalid column: " + col);
        }
    }

    /**
     * This method has not been implemented.
     *
     * @param value       ignored.
     * @param rowIndex    ignored.
     * @param columnIndex ignored.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        throw new UnsupportedOperationException("Cannot edit error list.");
    }

    /**
     * @param columnIndex the column being queried.
     * @return The name for the given column.
     */
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    /**
     * Adds a listener to the list that is notified each time a change
     * to the data model occurs.
     *
     * @param l the listener
     */
    public void addTableModelListener(TableModelListener l) {
        listeners.add(l);
    }

    /**
     * Removes a listener from the list that is notified each time a
     * change to the data model occurs.
     *
     * @param l the listener
     */
    public void removeTableModelListener(TableModelListener l) {
        listeners.remove(l);
    }

}
