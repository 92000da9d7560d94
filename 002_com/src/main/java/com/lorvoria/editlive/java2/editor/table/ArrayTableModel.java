/*
 * Stores table cells in a jagged array indexed [row][column] and grows it on demand in setCell,
 * which also records the largest row and column ever written as the display size. Reads go through
 * get, which returns null for any missing slot, so isFilled, getCellCount, getAllCells and find
 * scan only the display rectangle and skip empty slots. Subclasses allocate the typed arrays
 * through createRows and createRow. A cell may be a View, in which case getElement returns that
 * view's element.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.java2.editor.al.table.TableUtils;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * A table model backed by a two-dimensional array of cells, grown on demand.
 */
public abstract class ArrayTableModel<T> implements LorvoriaTableModel<T> {

    protected T[][] cells;
    private int rowCount;
    private int columnCount;

    public abstract T[][] createRows(int i);
    public abstract T[] createRow(int i);

    public ArrayTableModel(T[][] cells){
        this.cells = cells;
    }

    public Element getElement(final int rowIndex, final int columnIndex) {
        final T cell = get(rowIndex, columnIndex);
        if (cell instanceof View) {
            return ((View)cell).getElement();
        } else {
            // Any cell that is not a View is cast to Element, and an empty slot (null) falls
            // through here and returns null.
            return (Element)cell;
        }
    }

    public T get(int x, int y){
        // x picks the row and y the column; a row may be null or shorter than others, so each
        // bound is checked before indexing.
        if(x >= 0 && y >= 0 &&  x < cells.length && cells[x] != null && y < cells[x].length){
            return cells[x][y];
        }
        return null;
    }

    final void setCell(final T element, final int rowNum, final int colNum) {
        if (rowNum >= cells.length) { // we don't have enough rows.
            // The row array doubles unless the target row lies further out: with length 4, rowNum
            // 5 gives max(6, 8) = 8, while rowNum 20 gives 21.
            final T[][] newCells = createRows(Math.max(rowNum + 1, cells.length << 1));
            System.arraycopy(cells, 0, newCells, 0, cells.length);
            cells = newCells;
        }
        // A fresh row is sized exactly colNum + 1; later writes past its end grow it by doubling,
        // the same way as the rows.
        if (cells[rowNum] == null) cells[rowNum] = createRow(colNum + 1);
        else if (colNum >= cells[rowNum].length) {
            final T[] newCellArray = createRow(Math.max(colNum + 1,
                        cells[rowNum].length << 1));
            System.arraycopy(cells[rowNum], 0, newCellArray, 0,
                        cells[rowNum].length);
            cells[rowNum] = newCellArray;
        }
        cells[rowNum][colNum] = element;
        // These counts only rise in setCell, so they give the written extent, not the allocated
        // array lengths.
        rowCount = Math.max(rowNum + 1 , rowCount);
        columnCount = Math.max(colNum + 1 , columnCount);

    }

    public boolean isFilled(int x, int y) {
        return !(get(x, y) == null);
    }

    /**
     * The count of the total number of cells on a display table
     * @see LorvoriaTableModel#getCellCount
     */
    public int getCellCount() {
        // Scanning up to the display counts rather than the array lengths skips the unused slots
        // left by doubling.
        int count = 0;
        for (int i = 0 ; i < rowCount ; ++i)
            for (int j = 0 ; j < columnCount ; ++j)
                if (isFilled(i, j)) count++;
        return count;
    }

    public Collection<T> getAllCells() {
        // The size passed in is only an initial capacity; the list still grows to hold every
        // filled cell.
        final Collection<T> cells = new ArrayList<T>(rowCount + columnCount);
        for (int i = 0 ; i < rowCount ; ++i)
            for (int j = 0 ; j < columnCount ; ++j)
                if (isFilled(i, j)) cells.add(get(i, j));
        return cells;
    }

    public int getDisplayRows() {
        return rowCount;
    }

    public int getDisplayColumns() {
        return columnCount;
    }

    public Rectangle find(Element e) {
        for (int r = 0; r < getDisplayRows(); r++)
            for (int c = 0; c < getDisplayColumns(); c++)
                if (getElement(r, c) == e)
                    return new Rectangle(c, r, TableUtils.getIntAttribute(e, HTML.Attribute.COLSPAN), TableUtils.getIntAttribute(e, HTML.Attribute.ROWSPAN));

        // Reached when no cell in the display rectangle holds this exact element.
        throw new IllegalArgumentException("Could not find cell.");
    }

}
