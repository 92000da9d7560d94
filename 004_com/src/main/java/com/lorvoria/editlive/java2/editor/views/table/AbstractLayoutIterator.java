/*
 * Holds the shared cursor for layout iterators over an ETableView; subclasses supply getCount(),
 * and both collapse spans equal the table's cell spacing.
 */
package com.lorvoria.editlive.java2.editor.views.table;

public abstract class AbstractLayoutIterator implements LayoutIterator {
    protected final ETableView tableView;
    protected int index;

    public AbstractLayoutIterator(ETableView tableView) {
        this.tableView = tableView;
    }

    public float getTrailingCollapseSpan() {
        return tableView.cellSpacing;
    }

    public float getLeadingCollapseSpan() {
        return tableView.cellSpacing;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int i) {
        index = i;
    }

    public void reset() {
        index = -1;
    }

    public boolean next() {
        // After reset() sets -1, the first call moves to 0; with a count of 3 the last index is 2.
        if (index < (getCount() - 1)) {
            index++;
            return true;
        }
        return false;
    }
}
