/*
 * Holds a list of Element slots per table row, each paired with a flag saying whether the row is
 * shown. The constructor makes one hidden, empty row for each child of the table element, while
 * rows added later by setElementAt, ensureRow or the insert methods start shown. getIfShown and
 * getElementAt return null for out-of-range indices. rawElementAt, swapElements, setRowShown,
 * insertElementAfter and isRowShown index directly and throw on bad indices. Slots may hold null
 * from padding or from insertElementAfter.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.either.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Element;

public final class ElementRows {
    //pair of visibility, then items
    private final List<Pair<Boolean, List<Element>>> rows = new ArrayList<Pair<Boolean, List<Element>>>();

    public ElementRows(final Element table) {
        for (int i = 0; i < table.getElementCount(); i++) {
            final List<Element> elementsForRow = new ArrayList<Element>();
            // Rows built here start hidden, so getIfShown returns null for them until setRowShown
            // marks them shown.
            rows.add(i, Pair.of(false, elementsForRow));
        }
    }

    public final Element getIfShown(final int rowIndex, final int elementIndex) {
        if (rowIndex < 0) return null;
        else if (rowIndex >= rows.size()) return null;
        else if (!rows.get(rowIndex).first) return null;
        // A hidden row yields null even when it holds elements.
        return getElementAt(rowIndex, elementIndex);
    }


    public final Element getElementAt(final int rowIndex, final int elementIndex) {
        if (rowIndex < 0) return null;
        else if (elementIndex < 0) return null;
        else if (rowIndex >= rows.size()) return null;
        else if (rows.get(rowIndex).second == null) return null;
        else if (elementIndex >= rows.get(rowIndex).second.size()) return null;

        return rawElementAt(rowIndex, elementIndex);
    }

    /**
     * No bounds checks here, so bad indices raise IndexOutOfBoundsException.
     */
    public final Element rawElementAt(final int rowIndex, final int elementIndex) {
        return rows.get(rowIndex).second.get(elementIndex);
    }

    public final void setElementAt(final int rowIndex, final int elementIndex, final Element toSet) {
        // Missing rows are appended up to and including rowIndex: with 2 rows and rowIndex 4, rows
        // 2, 3 and 4 are added, each shown.
        while (rows.size() <= rowIndex) {
            final List<Element> elementsForRow = new ArrayList<Element>();
            rows.add(Pair.of(true, elementsForRow));
        }
        // The row is padded with nulls before set, since set would throw past the end: with size 1
        // and elementIndex 3, nulls fill indices 1 to 3.
        final List<Element> list = rows.get(rowIndex).second;

        while(list.size() <= elementIndex) list.add(null);

        rows.get(rowIndex).second.set(elementIndex, toSet);
    }

    public final void swapElements(final int rowIndex, final int firstElementIndex, final int secondElementIndex) {
        Collections.swap(rows.get(rowIndex).second, firstElementIndex, secondElementIndex);
    }

    public final void ensureRow(final int toEnsure) {
        while (rows.size() <= toEnsure) {
            final List<Element> toInsert = new ArrayList<Element>();
            rows.add(Pair.of(true, toInsert));
        }
    }

    public final void setRowShown(final int which, final boolean shown) {
        // The pair is replaced rather than changed, and it keeps the same element list.
        rows.set(which, Pair.of(shown, rows.get(which).second));
    }

    public final void insertRowBefore(final int which) {
        final List<Element> toInsert = new ArrayList<Element>();
        // Rows from index which onward shift down by one.
        rows.add(which, Pair.of(true, toInsert));
    }

    public final void insertRowAfter(final int which) {
        final List<Element> toInsert = new ArrayList<Element>();
        rows.add(which + 1, Pair.of(true, toInsert));
    }

    public final void insertElementAfter(final int elementIndex, final int row) {
        // A null slot goes in after elementIndex, and later elements shift right.
        rows.get(row).second.add(elementIndex + 1, null);
    }

    public final boolean isRowShown(final int rowIndex) {
        return rows.get(rowIndex).first;
    }

}
