/*
 * Static helpers for HTML table cells in a Swing document. They read and write cell width and
 * height, insert and delete cells, and turn two corner cells into a selected block of cells over a
 * grid view of the table. They also rewrite colspans, either scaling a run of grid columns or
 * dividing spans by their greatest common divisor. Every document change goes through the caller's
 * DocumentModifier. Each grid-based method builds a fresh TableGrid from the table element, so
 * grids are never shared between calls.
 */
package com.lorvoria.editlive.java2.editor.table2;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.table.TablePropertiesDialogs;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.h.j.Lists;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Utilities for dealing with Table Cells.
 */
final class TableCellUtils
{
    /**
     * Records failures that the methods here catch and swallow, such as bad caret positions,
     * failed removals and missing rows.
     */
    private static final Log log = LogFactory.getLog(TableCellUtils.class);

    /**
     * Never instantiated; all members are static.
     */
    private TableCellUtils()
    {
    }

    /**
     * Edits the given set in place, dropping both the HTML and the CSS forms of width and height;
     * every other attribute is left alone.
     */
    public static void removeSizeAttributes(MutableAttributeSet attrs)
    {
        attrs.removeAttribute(HTML.Attribute.WIDTH);
        attrs.removeAttribute(HTML.Attribute.HEIGHT);
        attrs.removeAttribute(CSS.Attribute.WIDTH);
        attrs.removeAttribute(CSS.Attribute.HEIGHT);
    }

    /**
     * Returns the HTML width if the cell defines one, else the CSS width, else null; the value is
     * whatever object the attribute set holds.
     */
    public static Object getWidth(Element cell)
    {
        return getSizeAttribute(cell, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
    }

    public static Object getHeight(Element cell)
    {
        return getSizeAttribute(cell, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);
    }

    /**
     * Replaces any HTML or CSS width with a CSS width only; a null width clears the width without
     * setting a new one.
     */
    public static void setWidth(DocumentModifier documentModifier, Element cell, String width)
    {
        setSizeAttribute(documentModifier, cell, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH, width);
    }


    public static void setHeight(DocumentModifier documentModifier, Element cell, String height)
    {
        setSizeAttribute(documentModifier, cell, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT, height);
    }



    /**
     * Makes one setElementAttributes call that names both the HTML and CSS forms for removal and
     * passes the CSS form as the new value, so a cell never keeps both.
     */
    private static void setSizeAttribute(DocumentModifier documentModifier, Element cell,  HTML.Attribute htmlSizeAttribute, CSS.Attribute cssSizeAttribute, String size)
    {
        List<Object> removeAttributeNames = new ArrayList<Object>(2);
        removeAttributeNames.add(htmlSizeAttribute);
        removeAttributeNames.add(cssSizeAttribute);

        MutableAttributeSet newSizeAttributes = new AttributeSetImpl();
        if (size != null)
        {
            newSizeAttributes.addAttribute(cssSizeAttribute, size);
        }

        documentModifier.setElementAttributes(cell, newSizeAttributes, removeAttributeNames);
    }

    /**
     * Gets the value for either the html or css size depending on what is
     * available. Note that html is prefered.
     */
    public static Object getSizeAttribute(Element cell, HTML.Attribute htmlSizeAttribute, CSS.Attribute cssSizeAttribute)
    {
        // isDefined looks only at attributes set on the cell itself, not at any resolving parent,
        // so sizes inherited from elsewhere are ignored.
        AttributeSet cellAttrs = cell.getAttributes();

        Object sizeObject;
        if (cellAttrs.isDefined(htmlSizeAttribute))
        {
            sizeObject = cellAttrs.getAttribute(htmlSizeAttribute);
        }
        else if (cellAttrs.isDefined(cssSizeAttribute))
        {
            sizeObject = cellAttrs.getAttribute(cssSizeAttribute);
        }
        else
        {
            sizeObject = null;
        }

        return sizeObject;
    }

    /**
     * Inserts a simple cell at the current caret position using the given
     * document modifier. Simply creates an empty cell <code>td</code> tag then
     * inserts it.
     *
     * @param documentModifier   the document modifier that is used to insert the
     *                           given cell.
     * @param htmlPane the pane whose caret should be used to insert the cell.
     */
    public static void insertCell(DocumentModifier documentModifier, EditorPane htmlPane)
    {
        // A BadLocationException is logged and swallowed, so the caller gets no sign that the
        // insert failed.
        try
        {
            int caretPos = htmlPane.getCaretPosition();
            String cellToInsert = "<td></td>";

            documentModifier.insertHtml(caretPos, cellToInsert);
        } catch (BadLocationException e)
        {
            log.error("Exception thrown while inserting a cell", e);
        }
    }

    /**
     * Deletes the selected cells or the cell the cursor is in if there is none
     * selected. It is the responsibility of the user to decide if cells can be
     * deleted.
     *
     * @param htmlPane The text pane to get the selected cells from.
     * @param htmlDoc  the HTMLDoc who's contents will be deleted.
     */
    public static void deleteCells(JTextPane htmlPane, HTMLDocument htmlDoc, DocumentModifier documentModifier)
    {
      log.trace("delCell(JTextPane htmlPane, HTMLDocument htmlDoc)");
        // Assumes the pane uses an EditorCaret; any other caret type throws ClassCastException
        // here.
        EditorCaret lorvoriaCaret = (EditorCaret) htmlPane.getCaret();

        if (lorvoriaCaret.isCellSelecting())
        {
            List<Element> selectedCells = (List<Element>) lorvoriaCaret.getSelectedCells();
            if (!selectedCells.isEmpty())
            {
                // Orders cells by ascending start offset. Because this is a TreeSet, two cells
                // with the same start offset count as one, and only one of them is removed.
                Collection<Element> cellsReversedOrder = new TreeSet<Element>(new Comparator()
                {
                    public int compare(final Object o1, final Object o2)
                    {
                        final Element elementLeft = (Element) o1;
                        final Element elementRight = (Element) o2;
                        return elementLeft.getStartOffset() - elementRight.getStartOffset();
                    }
                });
                cellsReversedOrder.addAll(selectedCells);

                for (Element element : cellsReversedOrder)
                {
                    removeCell(element, documentModifier);
                }
            }
        } else
        {
            // With no cell selection, the cell removed is the table cell enclosing the character
            // at the caret.
            int caretPos = htmlPane.getCaretPosition();
            Element elementAtCaretPos = htmlDoc.getCharacterElement(caretPos);
            final Element cellAtCaretPos =
                    ElementUtils.getTableCellAncestor(elementAtCaretPos);
            removeCell(cellAtCaretPos, documentModifier);
        }
    }

    /**
     * Removes the given td cell using the given document modifier. If the given
     * element is not a td cell then no action will be taken and no exception
     * will be thrown.
     *
     * @param cell             the cell to be removed.
     * @param documentModifier the document modifier used to remove the given
     *                         cell.
     */
    public static void removeCell(Element cell, DocumentModifier documentModifier)
    {
        // Elements that are not table cells are ignored. Any exception from the modifier is logged
        // and swallowed, so deleteCells carries on with the remaining cells.
        if (ElementUtils.isATableCell(cell))
        {
            try
            {
                documentModifier.remove(cell);
            } catch (Exception e)
            {
                log.error("Exception thrown while removing a cell", e);
            }
        }
    }

    /**
     * Same as addCellsInRangeExpanded with span expansion on, so cells that stick out of the range
     * widen it until the block is closed.
     */
    public static void addCellsInRange(Collection<Element> selectedCells, Element cell1, Element cell2)
    {
        addCellsInRangeExpanded(selectedCells, cell1, cell2, true);
    }

    /**
     * Adds to selectedCells every cell in the grid rectangle bounded by the two cells. With
     * withSpan set, it keeps widening the rectangle until no new cell stretches it further. cell2
     * is expected to be in the same table as cell1.
     */
    public static void addCellsInRangeExpanded(Collection<Element> selectedCells, Element cell1, Element cell2, boolean withSpan)
    {
        if (cell1 == null)
        {
            log.error("Could not find row.");
            return;
        }

        Element table = cell1.getParentElement();
        Element row = ElementUtils.getAncestorWithTag(HTML.Tag.TR, table);
        if (row == null)
        {
            log.error("Could not find row.");
            return;
        }

        // The grid is built from the parent of the found row and indexed in the same row and
        // column terms that find and getElement use below.
        Element tableModel = row.getParentElement();
        LorvoriaTableModel<Element> elementTable = new TableGrid(tableModel);


        // now we find the rest of the cells.
        Rectangle cellRange = elementTable.find(cell1);
        // Rectangle.add gives the union, so the range is the smallest box holding both cells
        // whatever their order.
        cellRange.add(elementTable.find(cell2));

        // lastRect starts as an empty rectangle so the first pass always runs. Each pass copies
        // the current range and expands it, and the loop stops once a pass leaves it unchanged.
        // For example, a range covering columns 1–2 of rows 0–1 that meets a cell spanning columns
        // 0–1 grows to columns 0–2, and the next pass scans column 0 as well.
        Rectangle lastRect = new Rectangle();
        while (!lastRect.equals(cellRange))
        {
            lastRect = new Rectangle(cellRange);
            cellRange = expandRectangle(selectedCells, elementTable, cellRange, withSpan);
            // Without span expansion only one pass is made, and the widened rectangle it returns
            // is discarded.
            if (!withSpan) return;
        }
    }


    /**
     * Walks every display column of the row and skips empty slots. The list is not deduplicated,
     * so an element returned for several columns appears once per column.
     */
    public static List<Element> getRowCells(LorvoriaTableModel<Element> table, int rowIndex)
    {
        List<Element> rowCells = new ArrayList<Element>();
        for (int columnIndex = 0; columnIndex < table.getDisplayColumns(); columnIndex++)
        {
            Element cell = table.getElement(rowIndex, columnIndex);
            if (cell != null)
            {
                rowCells.add(cell);
            }
        }
        return rowCells;
    }

    /**
     * Same walk down one column over every display row, skipping empty slots and keeping repeats.
     */
    public static List<Element> getColumnCells(LorvoriaTableModel<Element> table, int columnIndex)
    {
        List<Element> rowCells = new ArrayList<Element>();

        for (int rowIndex = 0; rowIndex < table.getDisplayRows(); rowIndex++)
        {
            Element cell = table.getElement(rowIndex, columnIndex);
            if (cell != null)
            {
                rowCells.add(cell);
            }
        }

        return rowCells;
    }


    /**
     * Builds the set of values to add from the changes map. The names to remove are worked out
     * separately from the whole map by TablePropertiesDialogs.getApplicableAttributes, not from
     * the filtered set.
     */
    public static void setAttributes(final Element element, Map<Object, Object> attributeChanges, DocumentModifier documentModifier)
    {
        MutableAttributeSet newAttributes = new AttributeSetImpl();

        for (Map.Entry<Object, Object> attributeEntry : attributeChanges.entrySet())
        {
            final Object value = attributeEntry.getValue();
            final Object key = attributeEntry.getKey();
            if (
                    value == null || key == AttributeSet.NameAttribute ||
                    "blank".equals(value) || TablePropertiesDialogs.DIFFERENT_ATTRIBUTE_KEYS.contains(key) ||
                    key == null
                    )
            {
                    // Entries skipped here are null keys or values, the literal value "blank", the
                    // name attribute (which holds the element's tag in Swing's HTML model) and the
                    // keys listed in DIFFERENT_ATTRIBUTE_KEYS.
                    continue;
            }
            else
            {
                newAttributes.addAttribute(key, value);
            }
        }

        documentModifier.setElementAttributes(element, newAttributes, TablePropertiesDialogs.getApplicableAttributes(element, attributeChanges, true));
    }

    /**
     * This method is use by {@link TableCellUtils#addCellsInRangeExpanded} to
     * expand the given rectangle if there are table cells on the
     * boundries of the given rectangle. Each cell will be added to the given
     * collection if it has not been already.
     */
    private static Rectangle expandRectangle(
            Collection<Element> selectedCells,
            LorvoriaTableModel<Element> elementTable,
            Rectangle cellRange,
            boolean withSpan)
    {
        // Grows a copy so the loop bounds stay those of the range passed in; cells found beyond
        // them are scanned only on the caller's next pass.
        Rectangle thisCellRange = new Rectangle(cellRange);

        for (int x = cellRange.x; x < cellRange.x + cellRange.width; x++)
        {
            for (int y = cellRange.y; y < cellRange.y + cellRange.height; y++)
            {
                // x is the column and y the row. A cell already in selectedCells, including one
                // the caller put there before the call, is skipped and does not widen the range.
                Element element = elementTable.getElement(y, x);
                // With withSpan false, a slot on the top edge is skipped if the same cell fills
                // the slot above it, and a slot on the left edge is skipped if the same cell fills
                // the slot to its left. The cell can still be added from another slot inside the
                // range.
                if (element != null &&
                        (!selectedCells.contains(element)) &&
                        (withSpan ||
                                ((y != cellRange.y || elementTable.getElement(y - 1, x) != element) && (x != cellRange.x || elementTable.getElement(y, x - 1) != element)))
                        )
                {
                    thisCellRange.add(elementTable.find(element));
                    selectedCells.add(element);
                }
            }
        }
        return thisCellRange;
    }

    /**
     * Returns the largest total colspan of the consecutive spanning cells
     * found from the given column onwards, checked over all rows.
     */
    public static int getMaxColspan(final Element td, int columnIndex)
    {
        // rowTds is shared across rows, so a cell spanning several rows adds its colspan only in
        // the first row it is met. In later rows the walk passes over it without counting it.
        Element table = ElementUtils.getTableAncestor(td);
        TableGrid grid = new TableGrid(table);

        int maxSpan = 1;

        Set<Element> rowTds = new HashSet<Element>();
        final int startColumnIndex = columnIndex;

        // Rows are counted by the table's child elements, and each row walk restarts at the given
        // column.
        for(int rowIndex = 0; rowIndex < table.getElementCount(); rowIndex++)
        {
            int span = 0;
            columnIndex = startColumnIndex;
            Element currentTd = grid.getCell(rowIndex, columnIndex);
            // The walk stops at an empty slot or at a cell with colspan 1. For example, adjacent
            // cells with colspans 2 and 3 starting at the column give a span of 5. The result is
            // never below 1.
            while(currentTd != null && TableSpanUtils.getIntAttribute(currentTd, HTML.Attribute.COLSPAN) > 1)
            {
                if(!rowTds.contains(currentTd))
                {
                    span += TableSpanUtils.getIntAttribute(currentTd, HTML.Attribute.COLSPAN);
                    rowTds.add(currentTd);
                }
                columnIndex++;
                currentTd = grid.getCell(rowIndex, columnIndex);
            }

            if(span > maxSpan)
            {
                maxSpan = span;
            }

        }

        return maxSpan;
    }

    /**
     * Finds the grid column index of a td by locating the row of the td in
     * the table and then scanning that grid row until the td is reached.
     *
     * @param td    The td whose grid index we want to find
     * @param table The table the td is in.
     * @param grid  A grid for the table.
     * @return The actual column index for this td.
     * @throws IllegalArgumentException if the td is not a child of the table.
     */
    private static int getColumnIndex(Element td, Element table, TableGrid grid) throws IllegalArgumentException
    {
        // The grid row index is the row's position among the table's children minus the non-TR
        // children before it. For children [non-TR, tr, tr], the second tr at i=2 gets row index
        // 1.
        Element row = ElementUtils.getAncestorWithTag(HTML.Tag.TR, td);

        int skipped = 0;
        for (int i = 0; i < table.getElementCount(); i++)
        {
            Element currentElement = table.getElement(i);

            if (ElementUtils.getTag(currentElement) != HTML.Tag.TR)
            {
                skipped++;
            }

            if (currentElement == row)
            {
                int rowIndex = i - skipped;
                int nextIndex = 0;
                // Scans from column 0, so the result is the leftmost grid slot that holds the td.
                while (grid.getCell(rowIndex, nextIndex) != td)
                {
                    nextIndex++;
                }
                return nextIndex;
            }
        }

        // Reached only when the td's row is not a direct child of this table.
        throw new IllegalArgumentException("given td is not a child of the table");
    }

    /**
     * Divides before multiplying to keep the intermediate value smaller, e.g. lcm(4,6) = 4 * (6/2)
     * = 12.
     */
    public static int lcm(int a, int b)
    {
        return a * (b / gcd(a, b));
    }

    /**
     * Euclid's algorithm, e.g. (12,18) → (18,12) → (12,6) → (6,0), giving 6. If b starts at zero
     * or below, a is returned unchanged.
     */
    public static int gcd(int a, int b)
    {
        int temp;
        while (b > 0)
        {
            temp = b;
            b = a % b;
            a = temp;
        }
        return a;
    }

    /**
     * Starts from the cell's leftmost slot and checks that column in every row. If some cell there
     * begins further left, it restarts from that cell's column. Each restart lowers the index, so
     * the loop ends. For example, a cell at column 2 under a cell spanning columns 1–2 gives 1,
     * provided nothing at column 1 starts earlier.
     */
    public static int getGridColumnIndex(Element cellElement)
    {
        final Element table = ElementUtils.getTableAncestor(cellElement);
        final TableGrid grid = new TableGrid(table);
        final int totalRows = table.getElementCount();

        Element element = cellElement;
        while (true)
        {
            final int index = getColumnIndex(element, table, grid);

            boolean valid = true;
            Element newElement = null;
            for (int row = 0; row < totalRows; row++)
            {
                newElement = grid.getCell(row, index);
                if (newElement != null && getColumnIndex(newElement, table, grid) < index)
                {
                    valid = false;
                    break;
                }
            }
            if (valid)
            {
                return index;
            }
            else
            {
                element = newElement;
                continue;
            }
        }

    }

    /**
     * Rewrites the colspan of every distinct cell met from startCol to endCol plus the width at
     * endCol as size / width * span, dividing before multiplying. For example, size 6, width 2 and
     * span 1 give 3.
     */
    public static void resizeColumns(DocumentModifier documentModifier, Element table, int startCol, int endCol, int size, List<Integer> widths)
    {
        {
            TableGrid grid = new TableGrid(table);

            Set<Element> changedElements = new HashSet<Element>();
            for (int rowNumber = 0; rowNumber < table.getElementCount(); rowNumber++)
            {
                // widths is read at offset colNumber - startCol for every column visited, so it
                // needs an entry for each. A cell is changed only once, using the width of the
                // first slot where it is met.
                for (int colNumber = startCol; colNumber < endCol + widths.get(endCol - startCol); colNumber++)
                {
                    Element element = grid.getCell(rowNumber, colNumber);
                    if (element != null && !changedElements.contains(element))
                    {
                        int span = TableSpanUtils.getIntAttribute(element, HTML.Attribute.COLSPAN);
                        setColumnSpan(documentModifier, element, size / widths.get(colNumber - startCol) * span);
                        changedElements.add(element);
                    }
                }
            }
        }
    }






    /**
     * For each group of grid columns given by getColumnWidths, finds the greatest common divisor
     * of the group's width and the spans found there. It then divides the colspan of every
     * distinct cell in those grid columns by that divisor.
     */
    public static void distributeSpans(DocumentModifier documentModifier, final Element table)
    {
        TableGrid grid = new TableGrid(table);

        // list of the widths of all virtual columns.
        List<Integer> widths = grid.getColumnWidths();

        Set<Element> changedElements = new HashSet<Element>();

        // the total of all widths is computed but not used.
        Lists.foldList(widths, new BinaryFunction()
        {
            public Object apply(Object o, Object o1)
            {
                int i = (Integer) o;
                int j = (Integer) o1;
                return i + j;
            }
        }, 0).intValue();

        // gridColumn is the first grid column of the current group, moving forward by each group's
        // width.
        int gridColumn = 0;
        for (int colNumber = 0; colNumber < widths.size(); colNumber++)
        {
            int width = widths.get(colNumber);

            if (width > 1)	// the span is at least 2,
            {
                List<Integer> spans = grid.getSpansAt(gridColumn, width);

                // Folds the spans with gcd, seeded with the group width. For example, width 4 and
                // spans 2 and 4 give 2, so colspans 2 and 4 become 1 and 2.
                int totalSpan = Lists.foldList(spans, new BinaryFunction()
                {
                    public Object apply(Object o, Object o1)
                    {
                        int i = (Integer) o;
                        int j = (Integer) o1;
                        return gcd(i, j);
                    }
                }, width);

                // if the gcd = 1, don't bother, don't do anything.
                if (totalSpan > 1)
                {
                    int height = table.getElementCount();
                    int displayRows = grid.getDisplayRows();
                    int rowspan;
                    int rowNum;
                    // After each row the loop bound grows by the largest rowspan found in that
                    // row, minus one; cells changed earlier do not count toward it.
                    for (rowNum = 0; rowNum < displayRows; displayRows += rowspan - 1, rowNum++)
                    {
                        rowspan = 1;
                        for (int colIn = 0; colIn < width; colIn++)
                        {
                            Element element = grid.getCell(rowNum, gridColumn + colIn);
                            if (element != null && !changedElements.contains(element))
                            {
                                int span = TableSpanUtils.getIntAttribute(element, HTML.Attribute.COLSPAN);
                                int rs = TableSpanUtils.getIntAttribute(element, HTML.Attribute.ROWSPAN);
                                if (rs > rowspan)
                                {
                                    rowspan = rs;
                                }
                                // changedElements makes sure a cell covering several slots or rows
                                // is divided only once.
                                setColumnSpan(documentModifier, element, span / totalSpan);
                                changedElements.add(element);
                            }
                        }
                    }
                }
            }
            gridColumn += width;
        }
    }

    /**
     * Writes the colspan as an integer attribute through TableSpanUtils, so the change goes
     * through the document modifier.
     */
    private static void setColumnSpan(DocumentModifier documentModifier, Element cell, int span)
    {
        TableSpanUtils.setIntAttribute(documentModifier, cell, HTML.Attribute.COLSPAN, span);
    }
}
