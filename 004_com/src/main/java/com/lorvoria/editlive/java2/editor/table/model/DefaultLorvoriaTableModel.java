package com.lorvoria.editlive.java2.editor.table.model;

import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.text.Element;
import javax.swing.text.View;

public abstract class DefaultLorvoriaTableModel<T> implements LorvoriaTableModel<T> {

    protected T[][] model;

    protected int _displayRows;

    protected int _displayCols;

    public DefaultLorvoriaTableModel(T[][] model) {
        this.model = model;
    }

    public Element getElement(int row, int col) {
        T cell = get(row, col);
        // A cell must be a View or an Element, since any other type fails the cast. A null cell
        // yields null.
        return cell instanceof View ? ((View)cell).getElement() : (Element)cell;

    }

    public T get(int row, int col) {
        // Out-of-range or unallocated positions read as null instead of throwing, so callers may
        // probe past the display bounds.
        return (row >= 0 && col >= 0 &&
                row < model.length &&
                model[row] != null &&
                col < model[row].length) ?
            model[row][col] : null;
    }

    void set(T cell, int row, int col) {
        ensureValid(row, col);
        model[row][col] = cell;
        // The display sizes are high-water marks: they grow even when cell is null and never
        // shrink here.
        _displayRows = Math.max(row + 1, _displayRows);
        _displayCols = Math.max(col + 1, _displayCols);
    }

    void ensureValid(int row, int col) {
        if (row >= model.length) {
            // Doubling keeps repeated growth amortized, and row + 1 covers an empty array or a far
            // jump. For example, length 4 grows to 8 for row 5 but to 11 for row 10.
            int newSize = Math.max(row + 1, model.length * 2);
            T[][] result = createTwoDimensionalArray(newSize);
            System.arraycopy(model, 0, result, 0, model.length);
            model = result;
        }

        if (model[row] == null) {
            // Rows are allocated lazily, so new outer slots stay null until written, and get reads
            // them as empty.
            model[row] = createArray(col + 1);
        } else if (col >= model[row].length) {
            // Each row grows by the same rule on its own, so rows can differ in length.
            int newSize = Math.max(col + 1, model[row].length * 2);
            T[] result = createArray(newSize);
            System.arraycopy(model[row], 0, result, 0, model[row].length);
            model[row] = result;
        }
    }

    public abstract T[] createArray(int size);

    public abstract T[][] createTwoDimensionalArray(int size);

    /**
     * Returns <code>true</code> if this grid cell is filled.
     *
     * @param row The row index of this grid cell.
     * @param col The column index of this grid cell.
     * @return <code>true</code> if this grid cell is filled; <code>false</code>
     *         otherwise.
     */
    public boolean isFilled(int row, int col) {
        return get(row, col) != null;
    }

    /**
     * The cell count represents the number of independent rectangular cells in
     * this prototype table, not the number of actual cells in the filled
     * model.  That is: column spans and vertical spans are not onsidered.
     *
     * @return The number of cells in this table.
     */
    public int getCellCount() {
        int count = 0;
        for (int i = 0; i < _displayRows; i++) {
            for (int j = 0; j < _displayCols; j++) {
                if (isFilled(i, j)) {
                    count++;
                }
            }
        }
        return count;
    }

    public Collection<T> getAllCells() {
        Collection<T> cells = new ArrayList<T>();

        for (int row = 0; row < _displayRows; row++) {
            for (int column = 0; column < _displayCols; column++) {
                if (isFilled(row, column)) {
                    cells.add(get(row, column));
                }
            }
        }

        return cells;
    }

    /**
     * @return The total number of display rows in the table.
     */
    public int getDisplayRows() {
        return _displayRows;
    }

    /**
     * @return The total number of display columns in this table.
     */
    public int getDisplayColumns() {
        return _displayCols;
    }

    public Rectangle find(Element cell) {
        for (int i = 0; i < getDisplayRows(); i++) {
            for (int j = 0; j < getDisplayColumns(); j++) {
                // This is an identity comparison, and the first match in row-major order gives the
                // origin. Rectangle takes x as the column and y as the row.
                if (getElement(i, j) == cell) {
                    return new Rectangle(j, i, TableAction.getColspan(cell), TableAction.getRowspan(cell));
                }
            }
        }
        throw new IllegalArgumentException("Could not find cell.");
    }

}
