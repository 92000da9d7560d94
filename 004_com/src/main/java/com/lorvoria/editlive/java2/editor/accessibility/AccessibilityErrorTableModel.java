/*
 * Presents a list of accessibility errors as a read-only four-column table: type icon, standard
 * name, short check name and summary. It keeps the list ordered by several keys. _sortOrder holds
 * 1-based column numbers, most significant first, and a negative value means descending. sort()
 * runs one stable Collections.sort pass per key, from the least to the most significant key, so
 * ties on the main key fall back to later keys and then to document offset. The list is reordered
 * in place, and registered listeners are told the whole table changed after each sort.
 */
package com.lorvoria.editlive.java2.editor.accessibility;

import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

class AccessibilityErrorTableModel implements TableModel {

    /**
     * The numbers are 1-based so that the sign can mark direction; column 0 could not be made
     * negative. Column 3 is not in the starting order, and the constructor does not sort.
     */
    private int[] _sortOrder = new int[]{1, 2, 3};

    /**
     * The first header is blank because that column shows only the icon.
     */
    private static final String[] COLUMN_NAMES = new String[] {
        " "/*Error type*/, Languages.getString(1311),
        Languages.getString(1312),
        Languages.getString(1313)};

    private List _listeners = new ArrayList();
    /**
     * Held by reference, so sorting reorders the caller's list.
     */
    private List _errors;

    public AccessibilityErrorTableModel(List errors) {
        this._errors = errors;
    }

    /**
     * Example from {1,2,3}: sort(1) gives colIndex 2, which differs from the first key, so the
     * order becomes {2,1,3}. Calling sort(1) again gives {-2,1,3}. Calling sort(3) from {2,1,3}
     * gives {4,2,1}: the array stays three long, so the least significant key is dropped.
     */
    public void sort(int colIndex) {
        colIndex++;
        // Only the first key's direction is flipped; the other keys keep their signs.
        if(Math.abs(_sortOrder[0]) == Math.abs(colIndex)) {
            _sortOrder[0] = _sortOrder[0] * -1;
        } else {
            int[] newOrder = new int[_sortOrder.length];
            newOrder[0] = colIndex;
            int pos = 1;
            // Copies the old keys in order, skipping the chosen column, until the array is full.
            for(int i = 0; i < _sortOrder.length && pos < newOrder.length; i++) {
                if(Math.abs(_sortOrder[i]) != Math.abs(colIndex)) {
                    newOrder[pos] = _sortOrder[i];
                    pos++;
                }
            }
            _sortOrder = newOrder;
        }
        sort();
    }

    private void sort() {

        // Runs from the least to the most significant key. Because each pass is stable, the last
        // pass sets the main order.
        for(int i = _sortOrder.length - 1; i >= 0; i--) {
            final int currSortField = _sortOrder[i];

            Comparator comparator;
            // The error-type column compares the numeric type codes; every other column compares
            // the text that getValueFor returns.
            switch(Math.abs(currSortField) - 1) { // Take away 1 because we've added one for the column number.
                case 0: //Error type
                    comparator = new Comparator() {
                        public int compare(Object o1, Object o2) {
                            AccessibilityError error1 = (AccessibilityError) o1;
                            AccessibilityError error2 = (AccessibilityError) o2;
                            int result = error1.getErrorType() - error2.getErrorType();
                            if(result == 0 && error1.getPosition() != null && error2.getPosition() != null) {
                                // For the sake of browsing so it looks a bit nicer we'll sort
                                // by document offset...
                                result = error1.getPosition().getOffset() - error2.getPosition().getOffset();
                            } else if (result == 0 && (error1.getPosition() != null || error2.getPosition() != null)) {
                                // An error without a position sorts after one with a position.
                                result = error1.getPosition() == null ? 1 : -1;
                            }
                            // The sign is flipped after the offset fallback, so descending order
                            // also reverses offsets and puts errors without a position first.
                            if(currSortField < 0) {
                                result = result * -1;
                            }
                            return result;
                        }
                    };
                    break;
                default:
                    comparator = new Comparator() {
                        public int compare(Object o1, Object o2) {
                            AccessibilityError error1 = (AccessibilityError) o1;
                            AccessibilityError error2 = (AccessibilityError) o2;
                            String val1 = (String) getValueFor(error1, Math.abs(currSortField) - 1);
                            String val2 = (String) getValueFor(error2, Math.abs(currSortField) - 1);
                            // Strings compare lexically by character, so the short check name
                            // "10.1" sorts before "2.1".
                            int result = val1.compareTo(val2);
                            if(result == 0 && error1.getPosition() != null && error2.getPosition() != null) {
                                // For the sake of browsing so it looks a bit nicer we'll sort
                                // by document offset...
                                result = error1.getPosition().getOffset() - error2.getPosition().getOffset();
                            } else if (result == 0 && (error1.getPosition() != null || error2.getPosition() != null)) {
                                // An error without a position sorts after one with a position.
                                result = error1.getPosition() == null ? 1 : -1;
                            }
                            if(currSortField < 0) {
                                result = result * -1;
                            }
                            return result;
                        }
                    };
                    break;
            }

            // Each pass sorts the whole list.
            Collections.sort(this._errors, comparator);
        }

        // Fired once after all passes, even if no row moved.
        notifyListeners();
    }

    public void setData(List errors) {
        this._errors = errors;
        // Reapplies the current key order to the new list.
        sort();
    }

    private void notifyListeners() {
        // An event with only a source means every row may have changed.
        TableModelEvent evt = new TableModelEvent(this);
        for(Iterator i = this._listeners.iterator(); i.hasNext(); ) {
            TableModelListener l = (TableModelListener)i.next();
            l.tableChanged(evt);
        }
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    public int getRowCount() {
        return _errors.size();
    }

    /**
     * The error list is read-only, so no cell is editable.
     *
     * @param rowIndex
     * @param columnIndex
     * @return boolean
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * The first column shows the error type icon, the others show text.
     * @param columnIndex
     * @return Class
     */
    public Class getColumnClass(int columnIndex) {
        if(columnIndex == 0) return Icon.class;
        else return String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Row indexes point into the sorted list, so rows follow the current sort order.
        return getValueFor(getErrorForRow(rowIndex), columnIndex);
    }

    public AccessibilityError getErrorForRow(int rowIndex) {
        return (AccessibilityError)_errors.get(rowIndex);
    }

    /**
     * Column indexes are 0-based here, which is why the comparators subtract 1 from the _sortOrder
     * values.
     */
    protected Object getValueFor(AccessibilityError error, int columnIndex) {
        switch(columnIndex) {
            // Returns null for manual-check errors (type 4) and for unknown types, so such rows
            // show no icon.
            case 0: return error.getErrorTypeIcon();
            case 1: return error.getStandardName();
            case 2: return error.getShortCheckName();
            case 3: return error.getSummary();
            default:
                throw new IllegalArgumentException("Invalid column: " + columnIndex);
        }
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Matches isCellEditable, which always returns false.
        throw new UnsupportedOperationException("Cannot edit error list.");
    }


    public String getColumnName(int columnIndex) {
        return COLUMN_NAMES[columnIndex];
    }

    public void addTableModelListener(TableModelListener l) {
        // Duplicates are allowed: a listener added twice is notified twice, and each remove takes
        // away only one entry.
        _listeners.add(l);
    }

    public void removeTableModelListener(TableModelListener l) {
        _listeners.remove(l);
    }
}
