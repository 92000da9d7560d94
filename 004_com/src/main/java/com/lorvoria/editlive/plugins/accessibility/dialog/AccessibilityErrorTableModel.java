package com.lorvoria.editlive.plugins.accessibility.dialog;

import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;
import com.lorvoria.editlive.plugins.accessibility.checks.AccessibilityError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

class AccessibilityErrorTableModel implements TableModel {
    /**
     * Sort keys in order of importance, as 1-based column numbers. A negative value means
     * descending; 1-based so that column 0 can still carry a sign. The array always holds three
     * keys.
     */
    private int[] _sortOrder;
    private final String COLUMN_NAMES[];
    private final List<TableModelListener> _listeners;
    private List<AccessibilityError> _errors;
    private final Translator translator = new Translator(AccessStrings.class);

    public AccessibilityErrorTableModel(List<AccessibilityError> errors) {
        // The summary column (4) is not a key until the user sorts by it.
        _sortOrder = new int[]{1, 2, 3};
        COLUMN_NAMES = new String[]{" ",
                                    translator.getString(1311),
                                    translator.getString(1312),
                                    translator.getString(1313)
        };
        _listeners = new ArrayList<TableModelListener>();
        // The list is sorted in place, so the caller's list gets reordered.
        _errors = errors;
    }

    /**
     * Takes a 0-based column index. Example: with {1,2,3}, sort(0) gives {-1,2,3}, and sort(3)
     * gives {4,1,2}; the least important key is dropped.
     */
    public void sort(int colIndex) {
        colIndex++;
        if (Math.abs(_sortOrder[0]) == Math.abs(colIndex)) {
            //we're currently sorting by this column, so reverse its direction
            _sortOrder[0] = _sortOrder[0] * -1;
        } else {
            //otherwise, we're sorting by a new column, so push it to the front of the list, removing any existing
            //column orderings (ignoring ordering parameters (ie sign))
            int[] newOrder = new int[_sortOrder.length];
            newOrder[0] = colIndex;
            int pos = 1;
            for (int i = 0; i < _sortOrder.length && pos < newOrder.length; i++) {
                if (Math.abs(_sortOrder[i]) != Math.abs(colIndex)) {
                    newOrder[pos] = _sortOrder[i];
                    pos++;
                }
            }

            //and set this new array as the sort order
            _sortOrder = newOrder;
        }

        sort();
    }

    private void sort() {
        //this is the brute-force way to do it (sorting is performed to satisfy each column from the least
        //important to the most important since Collections.sort is stable and will not
        //disrupt an already sorted list (by a less-important ordering))
        for (int i = _sortOrder.length - 1; i >= 0; i--) {
            final int currSortField = _sortOrder[i];
            Comparator<AccessibilityError> comparator;
            // Column 1 compares the numeric error type. The other columns compare their string
            // values.
            switch (Math.abs(currSortField) - 1) {
                case 0: //sort by error symbol.

                    comparator = new Comparator<AccessibilityError>() {
                        public int compare(AccessibilityError error1, AccessibilityError error2) {
                            int result = error1.getErrorType() - error2.getErrorType();
                            // Ties fall back to document offset when both errors have a position.
                            if (result == 0 && error1.getPosition() != null && error2.getPosition() != null) {
                                result = error1.getPosition().getOffset() - error2.getPosition().getOffset();
                            } else if (result == 0 && (error1.getPosition() != null || error2.getPosition() != null)) {
                                // An error without a position sorts after one with a position.
                                result = error1.getPosition() == null ? 1 : -1;
                            }
                            // Reversing the result also reverses the offset tie-break.
                            if (currSortField < 0) {
                                result *= -1;
                            }
                            return result;
                        }
                    };
                    break;
                default: //sort by string value.
                    //sort the errors by the specified parameter
                    comparator = new Comparator<AccessibilityError>() {
                        public int compare(AccessibilityError error1, AccessibilityError error2) {
                            // Assumes columns 1 to 3 always hold non-null strings.
                            final String val1 = (String) getValueFor(error1, Math.abs(currSortField) - 1);
                            final String val2 = (String) getValueFor(error2, Math.abs(currSortField) - 1);
                            int result = val1.compareTo(val2);
                            if (result == 0 && error1.getPosition() != null && error2.getPosition() != null) {
                                // Try to sort by position if the items are the same.
                                result = error1.getPosition().getOffset() - error2.getPosition().getOffset();
                            } else if (result == 0 && (error1.getPosition() != null || error2.getPosition() != null)) {
                                // An error without a position sorts after one with a position.
                                result = error1.getPosition() == null ? 1 : -1;
                            }
                            if (currSortField < 0) {
                                result *= -1;
                            }
                            return result;
                        }
                    };
                    break;
            }
            // Runs least important key first. Each later stable sort keeps the earlier order among
            // equal items.
            Collections.sort(_errors, comparator);
        }
        notifyListeners();
    }

    public void setData(List <AccessibilityError> errors) {
        // The new list is sorted by the current keys, and listeners are notified.
        _errors = errors;
        sort();
    }

    private void notifyListeners() {
        final TableModelEvent evt = new TableModelEvent(this);
        for (TableModelListener l : _listeners) {
            l.tableChanged(evt);
        }
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    public int getRowCount() {
        return _errors.size();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    static Class iconClass;
    static Class stringClass;
    /**
     * Column 0 reports Icon and all other columns report String. Both classes are cached in static
     * fields after the first lookup.
     */
    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex == 0 ? (iconClass != null ? iconClass : (iconClass = new Icon[0].getClass().getComponentType())) :
                (stringClass != null ? stringClass : (stringClass = new String[0].getClass().getComponentType()));
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        final AccessibilityError error = getErrorForRow(rowIndex);
        return getValueFor(error, columnIndex);
    }

    public AccessibilityError getErrorForRow(int rowIndex) {
        return _errors.get(rowIndex);
    }

    /**
     * Valid columns are 0 to 3. Any other index throws.
     */
    protected Object getValueFor(AccessibilityError error, int columnIndex) {
        switch (columnIndex) {
            case 0:
                return error.getErrorTypeIcon();

            case 1:
                return error.getStandardName();

            case 2:
                return error.getShortCheckName();

            case 3:
                return error.getSummary();
        }
        throw new IllegalArgumentException("Invalid column: " + columnIndex);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        throw new UnsupportedOperationException("Cannot edit error list.");
    }

    public String getColumnName(int columnIndex) {
        return COLUMN_NAMES[columnIndex];
    }

    public void addTableModelListener(TableModelListener l) {
        _listeners.add(l);
    }

    public void removeTableModelListener(TableModelListener l) {
        _listeners.remove(l);
    }
}
