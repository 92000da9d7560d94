package com.lorvoria.editlive.java2.editor.table2;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.tables.TableSupport;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.editlive.java2.editor.attributes.AttributeFactory;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.h.c.a.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Utilities for dealing with the row and column span attributes of table cells.
 */
final class TableSpanUtils {

    public static int getIntAttribute(final Element element, final Object attributeKey) {
        return TableSupport.getIntAttribute(element.getAttributes(), attributeKey);
    }

    /**
     * Values of 1 or less remove the attribute rather than storing it. For example, 3 is written
     * as "3", while 1 or 0 drops the key.
     */
    public static void setIntAttribute(final DocumentModifier modifier, final Element cellElement, final Object attributeKey, final int value) {
        final MutableAttributeSet attributeSet = new AttributeSetImpl();
        final Set<Object> keysToRemove;

        //Ensure that if the value equals or is less than the default then that we remove the attribute.
        final boolean keepAttr = value > 1;
        if (keepAttr) {
            attributeSet.addAttribute(attributeKey, String.valueOf(value));
            keysToRemove = Collections.emptySet();
        } else {
            keysToRemove = Collections.singleton(attributeKey);
        }

        modifier.setElementAttributes(cellElement, attributeSet, keysToRemove);
    }

    /**
     * Ensures that all spanning cells are consistent with their neighbours.
     *
     * @param modifier modifies the cells
     * @param tableElement the table in question
     */
    public static void fixRowSpans(final DocumentModifier modifier, final Element tableElement) {
        final HTML.Attribute rowSpan = HTML.Attribute.ROWSPAN;
        if (tableElement != null) {
            final LorvoriaTableModel<Element> tableModel = new TableGrid(tableElement);
            // rowSpan is always ROWSPAN here, so only the row branches below ever run, and
            // "column" counts display rows.
            final boolean spanningRows = rowSpan.equals(HTML.Attribute.ROWSPAN);

            final int columns = spanningRows ? tableModel.getDisplayRows() : tableModel.getDisplayColumns();

            //Construct a cache that will store a span that is currently being reduced so that paired spans only have to be parsed once.
            //This assumes that each cell only belongs to one column and one row.
            Map<Element, Integer> cellSpanCache = new HashMap<Element, Integer>();

            for (int column = 0; column < columns; column++) {
                // These are the cells covering grid row "column", including cells spanning into it
                // from above.
                final List<Element> cellsInSpan = spanningRows ? TableCellUtils.getRowCells(tableModel, column) : TableCellUtils.getColumnCells(tableModel, column);
                final Pair<Integer, Map<Element, Integer>> spanAndCache =
                        findMinSpan(cellsInSpan, rowSpan, cellSpanCache);
                final Integer minSpan = spanAndCache.first;
                // Only the map from the previous row is carried forward. It holds, for each of
                // that row's cells spanning at least 2, the span less one, and it replaces
                // attribute parsing for those cells.
                cellSpanCache = spanAndCache.second;
                // Null means the row had no cells, and 0 means some cell spans fewer than 2. In
                // either case nothing is reduced.
                if (minSpan != null && minSpan > 0) {
                    decrementSpans(modifier, cellsInSpan, rowSpan, minSpan);
                }
            }
        }
    }

    /**
     * Acts only when the caret is inside a table that has an HTML or CSS width. Every data cell
     * then gets a percent width taken from an even split over the widest row.
     */
    public static void setColumnPercentWidths(final DocumentModifier modifier, final JTextPane editorPane) {
        final HTMLDocument doc = (HTMLDocument) editorPane.getDocument();
        final int caret = editorPane.getCaretPosition();

        Element currentTableElement = doc.getCharacterElement(caret);
        while (currentTableElement.getParentElement() != null && !("table".equalsIgnoreCase(currentTableElement.getParentElement().getName()))) {
            currentTableElement = currentTableElement.getParentElement();
        }

        if (currentTableElement.getParentElement() != null) {
            final Element table = currentTableElement.getParentElement();

            final Object width = TableCellUtils.getSizeAttribute(table, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
            if (width != null) {
                int highestNumCols = 0;
                for (int i = 0; i < table.getElementCount(); i++) {
                    final Element row = table.getElement(i);
                    // Only the last child of each row is examined, and rows ending in a non-data
                    // cell do not count.
                    final Element lastCell = row.getElement(row.getElementCount() - 1);
                    if (TableGrid.isDataCell(lastCell)) {
                        final int lastCellIndex = getColumnIndex(row, lastCell);
                        final int columnSpan = getIntAttribute(lastCell, HTML.Attribute.COLSPAN);
                        // For example, a row with colspans 1, 2, 1 has its last cell at column 3,
                        // giving 4 columns.
                        final int numberCols = lastCellIndex + columnSpan;
                        if (numberCols > highestNumCols) {
                            highestNumCols = numberCols;
                        }
                    }
                }

                final List<Integer> percents = evenPercentages(highestNumCols);
                for (int i = 0; i < table.getElementCount(); i++) {
                    final Element row = table.getElement(i);
                    int percentIndex = 0;
                    for (int j = 0; j < row.getElementCount(); j++) {
                        final Element cell = row.getElement(j);
                        if (TableGrid.isDataCell(cell)) {
                            // find the width in %
                            final int span = getIntAttribute(cell, HTML.Attribute.COLSPAN);
                            int cellWidth = 0;
                            // A cell with colspan 2 takes two consecutive shares, for example 25 +
                            // 25 = 50%.
                            for (int k = 0; k < span; k++) {
                                cellWidth += percents.get(percentIndex++);
                            }
                            TableCellUtils.setWidth(modifier, cell, cellWidth + "%");
                        }
                    }
                }
            } // width
        } // parent
    }

    /**
     * Gives the cell containing the caret and the given number of following cells
     * even percentage widths.
     */
    public static void setEvenColumnWidths(final DocumentModifier modifier, final EditorPane editorPane, final int columns) {
        final HTMLDocument doc = (HTMLDocument) editorPane.getDocument();
        final int caret = editorPane.getCaretPosition();
        final Element characterElement = doc.getCharacterElement(caret);

        // Throws when the caret is not in a cell.
        Element cell = (Element) ElementUtils.findEnclosingCell(characterElement).getOrThrow("We're not in a table cell!");
        // columns must be at least 1; otherwise the list is empty and get(0) throws. Cells are
        // counted as siblings, ignoring colspan.
        final List<Integer> percents = evenPercentages(columns);
        TableCellUtils.setWidth(modifier, cell, percents.get(0) + "%");
        for (int i = 1; i < columns; i++) {
            cell = ElementUtils.getNextSibling(cell);
            TableCellUtils.setWidth(modifier, cell, percents.get(i) + "%");
        }
    }

    /**
     * The shares always sum to 100, and the leftover points go to the first entries. For example,
     * 3 gives [34, 33, 33], and 7 gives two 15s then five 14s. Above 100 columns, the first 100
     * entries get 1 and the rest get 0. Zero or fewer columns give an empty list.
     */
    public static List<Integer> evenPercentages(final int columns) {
        if (columns <= 0) {
            return Collections.emptyList();
        }

        final List<Integer> percents = new ArrayList<Integer>(columns);
        final int generalPercent = (int) (100 / (double) columns);
        final int numberBumped = 100 - generalPercent * columns;
        for (int i = 0; i < numberBumped; i++) percents.add(generalPercent + 1);
        for (int i = numberBumped; i < columns; i++) percents.add(generalPercent);

        return Collections.unmodifiableList(percents);
    }

    /**
     * Finds the column of the given cell assuming that it it is located in the given row.
     *
     * @param tr specifies the row.
     * @param cell specifies the cell.
     * @return the column.
     */
    public static int getColumnIndex(final Element tr, final Element cell) {
        // Sums the colspans of the data cells before the given cell and skips other children. If
        // the cell is not in the row, it returns the sum for the whole row. Cells spanning in from
        // rows above are not counted.
        int col = 0;
        Element c;
        for (int i = 0; i < tr.getElementCount(); i++) {
            c = tr.getElement(i);
            if (c.equals(cell)) {
                break;
            } else if (TableGrid.isDataCell(c)) {
                col += getIntAttribute(c, HTML.Attribute.COLSPAN);
            }
        }
        return col;
    }

    /**
     * Finds the smallest span, less one, among the given cells.
     *
     * @param cells the cells to examine
     * @param spanning the span attribute, either COLSPAN or ROWSPAN
     * @param performedCellSpanUpdates the cells that have been updated with their current spans.
     * @return a pair consisting of the minimum span, possibly null if there are no cells, and the updated cell map.
     */
    private static Pair<Integer, Map<Element, Integer>> findMinSpan(
            final List<Element> cells,
            final Object spanning,
            final Map<Element, Integer> performedCellSpanUpdates) {
        Integer currentMin = null;
        final Map<Element, Integer> finalCellSpanCache = new HashMap<Element, Integer>();
        for (Element element : cells) {
            final Element cell = element;
            if (cell != null) {
                final Integer possibleCountInCache = performedCellSpanUpdates.get(cell);
                final int count = possibleCountInCache != null ? possibleCountInCache.intValue() : getIntAttribute(cell, spanning);
                // Any span below 2 pins the minimum at 0, and later cells cannot lower it further
                // because span minus one is at least 1.
                if (count < 2) {
                    currentMin = 0;
                } else {
                    final Integer minus1 = count - 1;
                    // Cells with spans below 2 are left out of the returned map.
                    finalCellSpanCache.put(cell, minus1);
                    if (currentMin == null || minus1.intValue() < currentMin.intValue()) {
                        currentMin = minus1;
                    }
                }
            }
        }
        return Pair.of(currentMin, finalCellSpanCache);
    }

    /**
     * Decrements spans, removing span attributes if they drop below 2.
     *
     * @param modifier which does the actual modifying
     * @param cells that may possibly have their rowspans reduced
     * @param spanning the span attribute, either COLSPAN or ROWSPAN
     * @param decrement the number to decrease the span
     */
    private static void decrementSpans(final DocumentModifier modifier, final List<Element> cells, final Object spanning, final int decrement) {
        for (Element element : cells) {
            final Element cell = element;
            if (cell != null) {
                final AttributeSet attrSet = cell.getAttributes();
                if (attrSet.isDefined(spanning)) {
                    final Object spanAttr = attrSet.getAttribute(spanning);
                    try {
                        // Reads the span currently stored on the element, not the cached value.
                        // Values that fail to parse are left untouched.
                        final int newSpan = Integer.parseInt(spanAttr.toString()) - decrement;
                        if (newSpan < 2) {
                            modifier.setElementAttributes(cell, new AttributeSetImpl(), Collections.singleton(spanning));
                        } else {
                            modifier.setElementAttributes(cell, AttributeFactory.create(spanning, String.valueOf(newSpan)), Collections.emptySet());
                        }
                    } catch (NumberFormatException ignored) {}
                }
            }
        }
    }
}
