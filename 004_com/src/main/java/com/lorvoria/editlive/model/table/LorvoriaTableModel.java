package com.lorvoria.editlive.model.table;

import java.awt.Rectangle;
import java.util.Collection;

import javax.swing.text.Element;

/**
 * A table laid out as a grid: a cell that spans several rows or columns fills each position it
 * covers.
 */
public interface LorvoriaTableModel<T> {

    T get(int row, int col);

    Element getElement(int row, int col);

    boolean isFilled(int row, int col);

    int getCellCount();

    Collection<T> getAllCells();

    int getDisplayRows();

    int getDisplayColumns();

    /**
     * The cell's grid position (x column, y row) and span (width columns, height rows).
     */
    Rectangle find(Element cell);
}
