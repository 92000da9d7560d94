package com.lorvoria.editlive.java2.editor.al.table;

import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.editing.EditOperations;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.ui.pane.EditorPane;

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
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLDocument;

/**
 * Implements the bulk of the operations required for exploring and modifying the
 * colspan and rowspan attributes in table tags.
 */
final class TableSpanUtils {

    /**
     * Get attribute int value.
     *
     * @param element Element.
     * @param attribute Attribute.
     * @return Attribute value.;
     */
    public static int getIntAttribute(Element element, Object attribute) {
        AttributeSet atts = element.getAttributes();
        return EditOperations.readIntAttribute(atts, attribute);
    }

    /**
     * Set span attribute for element.
     *
     * @param docModifier The editable document model.
     * @param element The current element where spanned within.
     * @param attNameKey A key for colspan or rowspan
     * @param span The span to set.
     */
    public static void setSpanAttribute(final DocumentModifier docModifier, Element element, final Object attNameKey, final int span) {
        // Spans above 1 are written as strings. A span of 1 or less removes the attribute, so
        // rowspan="1" is never stored.
        MutableAttributeSet mutableAtts = new MapAttributeSet();
        Set<Object> keysToRemove;
        if (span > 1) {
            mutableAtts.addAttribute(attNameKey, String.valueOf(span));
            keysToRemove = Collections.emptySet();
        } else {
            keysToRemove = Collections.singleton(attNameKey);
        }
        docModifier.setElementAttributes(element, mutableAtts, keysToRemove);
    }

    /**
     * Reduce the rowspans of the given table where every cell of a row spans more than one row.
     *
     * @param docModifier Editable document model.
     * @param colSpanElem The table element.
     */
    public static void setRowSpan(final DocumentModifier docModifier, final Element colSpanElem) {
        updateSpans(docModifier, colSpanElem, HTML.Attribute.ROWSPAN);
    }

    /**
     * Reduce the colspans of the given table where every cell of a column spans more than one column.
     *
     * @param docModifier Editable document model.
     * @param rowSpanElem The table element.
     */
    public static void setColSpan(final DocumentModifier docModifier, final Element rowSpanElem) {
        updateSpans(docModifier, rowSpanElem, HTML.Attribute.COLSPAN);
    }

    /**
     * Reduce the spans of the given type for each row or column of the table.
     * @param docModifier The editable document model.
     * @param elem The table element.
     * @param spanType The type of spanning involved.
     */
    private static void updateSpans(final DocumentModifier docModifier, final Element elem, final Object spanType){
        // Each row (or column) is reduced by the smallest extra span all its cells share. The map
        // from findMinSpan carries already-decremented spans into the next line. Example: a row
        // whose cells have rowspans 3 and 2 gets minimum 1, giving 2 and no rowspan.
        if (elem != null) {
            LorvoriaTableModel<Element> model = new ElementTableModel(elem);
            boolean addRow = spanType.equals(HTML.Attribute.ROWSPAN);
            int length = addRow ? model.getDisplayRows() : model.getDisplayColumns();
            Map<Element, Integer> minus = new HashMap<Element, Integer>();
            for (int i = 0; i < length; i++) {
                List<Element> elements = addRow ? TableCellHelper.getRowCells(model, i): TableCellHelper.getColumnCells(model, i);
                Pair<Integer, Map<Element, Integer>> pair = findMinSpan(elements, spanType, minus);
                Integer minimum = pair.first;
                minus = pair.second;
                // A null minimum means the line had no cells.
                if (minimum != null && minimum > 0) {
                    decrementSpans(docModifier, elements, spanType, minimum);
                }
            }
        }
    }

    /**
     * Sets percentage widths on the caret's cell and the cells following it.
     *
     * @param docModifier Editable document model.
     * @param numColumns Number of columns in the table.
     */
    public static void setColumnWidths(final DocumentModifier docModifier, final EditorPane editorPane, int numColumns) {
        // Widths are applied to the caret's element and then to the numColumns - 1 cells that
        // follow it, in document order.
        HTMLDocument doc = (HTMLDocument) editorPane.getDocument();
        Option2<Element> caret = EditLiveUtils.asOption(doc.getCharacterElement(editorPane.getCaretPosition()));
        Element current = caret.getOrFail("We're not in a table cell!");
        List<Integer> widths = computeColumnWidths(numColumns);
        TableCellHelper.setWidth(docModifier, current, widths.get(0) + "%");
        for (int x = 1; x < numColumns; x++) {
            current = EditLiveUtils.getNextCell(current);
            Integer width = widths.get(x);
            TableCellHelper.setWidth(docModifier, current, width + "%");
        }
    }

    public static void normalizeColumnWidths(final DocumentModifier docModifier, final JTextPane pane) {
        HTMLDocument doc = (HTMLDocument) pane.getDocument();
        Element current = doc.getCharacterElement(pane.getCaretPosition());
        // The loop stops at the child of the table, so actualRow below is the table element
        // itself.
        while (current.getParentElement() != null && !Tag.TABLE.toString().equalsIgnoreCase(current.getParentElement().getName())) {
            current = current.getParentElement();
        }

        if (current.getParentElement() == null) {
            return;
        }
        Element actualRow = current.getParentElement();
        AttributeSet atts = actualRow.getAttributes();
        Object widthattr = atts.getAttribute(HTML.Attribute.WIDTH);

        // Tables without a width attribute are left unchanged.
        if (widthattr == null) {
            // the table has no width
            return;
        }
        int numColumns = 0;
        //find the number of columns in the table
        for (int i = 0; i < actualRow.getElementCount(); i++) {
            Element tableRow = actualRow.getElement(i);
            // A row's extent is its last child's column index plus its colspan. The widest row
            // sets numColumns. Rows whose last child is not a cell do not count.
            Element lastNormalElement = tableRow.getElement(tableRow.getElementCount() - 1);
            if (ElementTableModel.isCellElement(lastNormalElement)) {
                int totalSpannedColumns = getColumnIndex(tableRow, lastNormalElement) + getIntAttribute(lastNormalElement, HTML.Attribute.COLSPAN);
                if (totalSpannedColumns > numColumns) {
                    numColumns = totalSpannedColumns;
                }
            }
        }

        List<Integer> widths = computeColumnWidths(numColumns);
        for (int i = 0; i < actualRow.getElementCount(); i++) {
            Element tableRow = actualRow.getElement(i);
            int realColumn = 0;
            for (int j = 0; j < tableRow.getElementCount(); j++) {
                Element element = tableRow.getElement(j);
                if (ElementTableModel.isCellElement(element)) {
                    int normalWidth = 0;
                    int spanWidth = getIntAttribute(element, HTML.Attribute.COLSPAN);
                    // A spanned cell gets the sum of its columns' widths. Example: with 34, 33 and
                    // 33, a first cell with colspan 2 gets 67%.
                    for (int k = 0; k < spanWidth; k++, realColumn++) {
                        normalWidth += widths.get(realColumn);
                    }
                    TableCellHelper.setWidth(docModifier, element, normalWidth + "%");
                }

            }
        }
    }

    /**
     * Compute the standard column widths for a table given the number of columns.
     * @param columnCount The number of columns.
     * @return the list of widths for the given set of columns.
     */
    public static List<Integer> computeColumnWidths(int columnCount) {
        // The widths always sum to 100, and the remainder goes one point each to the leading
        // columns. Example: 7 columns gives 15, 15, 14, 14, 14, 14, 14. Over 100 columns, the
        // first 100 get 1 and the rest get 0. A count of zero or less gives an empty list. The
        // returned list cannot be modified.
        if (columnCount <= 0) {
            return Collections.emptyList();
        }
        List<Integer> widthList = new ArrayList<Integer>(columnCount);
        int cellWidth = (int) (100.0 / columnCount);
        int marginErrorValue = 100 - (cellWidth * columnCount);
        for (int x = 0; x < marginErrorValue; x++) {
            widthList.add(cellWidth + 1);
        }
        for (int x = marginErrorValue; x < columnCount; x++) {
            widthList.add(cellWidth);
        }
        return Collections.unmodifiableList(widthList);
    }

    /**
     * Get the column index for a given element with respect to a table row.
     * @param tableRow The table row.
     * @param element The element to check.
     * @return 0-based column index.
     */
    public static int getColumnIndex(Element tableRow, Element element) {
        // Sums the colspans of the cell children before the element, and non-cell children add
        // nothing. If the element is not in the row, the result is the row's full span.
        int realColumn = 0;
        for (int i = 0; i < tableRow.getElementCount(); i++) {
            Element child = tableRow.getElement(i);
            if (!child.equals(element)) {
                if (ElementTableModel.isCellElement(child)) {
                    realColumn += getIntAttribute(child, HTML.Attribute.COLSPAN);
                }
            } else {
                break;
            }
        }
        return realColumn;
    }

    /**
     * Find the minimum span(int value) from a list of colspan or rowspan elements. Also
     * returns results to decrease all the values of the given elements when multiple
     * attempts are made.
     *
     * @param elements The list of elements to find the minimum span for.
     * @param spanType The element attribute type to search for, colspan or rowspan.
     * @param alteredValues The values to decrement from. Supply if this method is used
     *                      to average out values rather than just find a minimum.
     *
     * @return A pair of the minimum span less one and the spans of the given elements
     * each decremented by 1.
     */
    private static Pair<Integer, Map<Element, Integer>> findMinSpan(List<Element> elements, final Object spanType, final Map<Element, Integer> alteredValues) {
        // A value already decremented in alteredValues takes precedence over the attribute. Any
        // cell with a span below 2 forces the minimum to 0, and it stays 0. The returned map holds
        // only cells with a span of 2 or more, each reduced by one. With no non-null elements, the
        // minimum is null.
        Integer minimum = null;
        Map<Element, Integer> system = new HashMap<Element, Integer>();
        for (Element element : elements) {
            if (element != null) {
                Integer rowSpan = alteredValues.get(element);
                if (rowSpan == null) {
                    rowSpan = getIntAttribute(element, spanType);
                }
                if (rowSpan < 2) {
                    minimum = 0;
                    continue;
                }
                rowSpan--;
                system.put(element, rowSpan);
                if (minimum == null || rowSpan < minimum) {
                    minimum = rowSpan;
                }
            }
        }
        return Pair.of(minimum, system);
    }

    /**
     * Set the colspan values for the given set of cells, where the colspan for each element
     * is decreased by the given amount.
     *
     * @param docModifier Editable document model.
     * @param cells List of cells to update.
     * @param spanType spanning attribute.
     * @param spanDecrementValue Amount to decrement each by.
     */
    private static void decrementSpans(final DocumentModifier docModifier,
                                       final List<Element> cells,
                                       final Object spanType,
                                       final int spanDecrementValue) {
        for (Element cellElem : cells) {
            if (cellElem != null) {
                AttributeSet atts = cellElem.getAttributes();
                if (atts.isDefined(spanType)) {
                    try {
                        // A cell whose span does not parse as an integer is left untouched.
                        String colSpanstring = atts.getAttribute(spanType).toString();
                        int colSpan = Integer.parseInt(colSpanstring);
                        int newColSpan = colSpan - spanDecrementValue;

                        // Results below 2 remove the attribute instead of writing 1 or less.
                        if (newColSpan < 2) {
                            docModifier.setElementAttributes(cellElem, new MapAttributeSet(), Collections.singleton(spanType));
                        } else {
                            docModifier.setElementAttributes(cellElem, AttributeSetFactory.singleAttribute(spanType, String.valueOf(newColSpan)), Collections.<Object>emptySet());
                        }
                    } catch (NumberFormatException nfe) {
                        // ignore                     
                    }
                }
            }
        }
    }
}
