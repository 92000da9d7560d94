/*
 * Keeps table cells, either views or elements, in a jagged two-dimensional array that grows as
 * cells are stored. Subclasses supply the typed arrays through createRow and createGrid, which
 * putCell calls when it must grow the grid. The shared rows and columns fields record the largest
 * row and column written plus one. The counting, listing and find methods scan only within that
 * range.
 */
package com.lorvoria.editlive.java2.editor.al.table;

import com.lorvoria.editlive.java2.editor.table2.TableOperations;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * Acts as a model for elements and views.
 */
public abstract class ArrayTableModel<T> implements LorvoriaTableModel<T> {
  /**
   * Rows may be null or shorter than the widest row, so reads must bounds-check each row
   * separately.
   */
  protected T[][] cells;
  private int rows;
  private int columns;

  /**
   * The row and column counts start at zero here, so cells already in the passed grid stay outside
   * the scanned range until putCell widens it.
   */
  public ArrayTableModel(T[][] cells) {
    this.cells = cells;
  }

  public Element getElement(int row, int column) {
    // A view maps to its element, and null stays null.
    Object value = get(row, column);
    if (value instanceof View)
      return ((View)value).getElement();
    else
      return (Element)value;
  }

  public T get(int row, int column) {
    if (row >= 0 && column >= 0 && row < cells.length && cells[row] != null && column < cells[row].length)
      return cells[row][column];
    else
      return null;
  }

  // Stores a value at the given position, growing the grid as needed.
  final void putCell(T value, int rowCell, int columnCell) {
    if (rowCell >= cells.length) {
      // The grid at least doubles, so with length 4, storing at row 5 gives max(6, 8) = 8 rows.
      T[][] newCells = createGrid(Math.max(rowCell + 1, cells.length << 1));
      System.arraycopy(cells, 0, newCells, 0, cells.length);
      cells = newCells;
    }
    if (cells[rowCell] == null) {
      // A new row holds exactly columnCell + 1 slots and doubles later if needed.
      cells[rowCell] = createRow(columnCell+1);
    }
    else if (columnCell >= cells[rowCell].length) {
      T[] newCells = createRow(Math.max(columnCell + 1, cells[rowCell].length << 1));
      System.arraycopy(cells[rowCell], 0, newCells, 0, cells[rowCell].length);
      cells[rowCell] = newCells;
    }
    cells[rowCell][columnCell] = value;
    // These counts only grow, even when null is stored.
    rows = Math.max(rowCell + 1, rows);
    columns = Math.max(columnCell + 1, columns);
  }

  public boolean isFilled(int row, int column) {
    if (get(row, column) != null)
      return true;
    else
      return false;
  }

  public int getCellCount() {
    int count = 0;
    for (int row = 0; row < rows; row++)
      for (int column = 0; column < columns; column++)
        if (isFilled(row, column))
          count++;
    return count;
  }

  public Collection<T> getAllCells() {
    List<T> all = new ArrayList<T>(rows + columns);
    for (int row = 0; row < rows; row++)
      for (int column = 0; column < columns; column++)
        if (isFilled(row, column))
          all.add(get(row, column));
    return all;
  }

  public int getDisplayRows() {
    return rows;
  }

  public int getDisplayColumns() {
    return columns;
  }

  public Rectangle find(Element element) {
    // Cells are matched by identity in row-major order, and the first match gives the rectangle's
    // x (column) and y (row).
    for (int row = 0; row < getDisplayRows(); row++)
      for (int column = 0; column < getDisplayColumns(); column++)
        if (getElement(row, column) == element)
          return new Rectangle(
              column,
              row,
              TableOperations.getCellAttribute(element, HTML.Attribute.COLSPAN),
              TableOperations.getCellAttribute(element, HTML.Attribute.ROWSPAN)
              );
    throw new IllegalArgumentException("Could not find cell.");
  }

  public abstract T[] createRow(int columns);

  public abstract T[][] createGrid(int rows);
}
