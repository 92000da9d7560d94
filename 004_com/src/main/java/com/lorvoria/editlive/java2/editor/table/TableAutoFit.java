package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * This class fits tables to cell content.  If the table has a pixel width, all
 * columns are first set to their minimum size and then grown until the table
 * width is filled.  If all cells have a percent width, each column is given a
 * percentage based on its preferred content width.  Otherwise all cell widths
 * are removed so the layout is left to the browser.
 * 
 * Cells spanning several columns are resized to the total width of the columns
 * they span, and those columns are widened if the spanning cell needs more room.
 * 
 * Table Types:
 * Pixel = Table has pixel width set.
 * Percent = All Table cells have a percentage width set.
 * Browser = All other tables.
 */
public class TableAutoFit {
    private final static Log log = LogFactory.getLog(TableAutoFit.class);

     /** Unknown table width type */
    final private static int TYPE_UNKNOWN = -1;

    /** A pixel table width type */
    final private static int TYPE_PIXEL = 0;

    /** A percentage table width type */
    final private static int TYPE_PERCENT = 1;

    /** A autofit table width type */
    final private static int TYPE_BROWSER = 2;
	
	final private static Vector widthAttrs;
	
    static {
        widthAttrs = new Vector(2);
        widthAttrs.add(HTML.Attribute.WIDTH);
        widthAttrs.add(CSS.Attribute.WIDTH);		
    }
	
    final private Element _table;
    private final View _rootView;
    final private EditorKit _htmlKit;
	final private DocumentModifier _documentModifier;
	
	private final AttributeSetFactory asf = new DefaultAttributeSetFactory();
		
    /**
     * Fits the cells of the table containing the caret to their content.
     * 
     * The content must be present at the time of this call.
     * 
     * @param documentModifier the document modifier to apply any changes with.  The
     *  changes are made inside an element properties transaction.
     */
    public static void autoFit(HTMLPane htmlPane, DocumentModifier documentModifier, XMLConfig config) {
        LorvoriaHTMLDocument eDoc = htmlPane.getLorvoriaDocument();
        // The search walks up from the caret's paragraph, so inside nested tables the innermost
        // table is fitted.
        Element table = eDoc.getParagraphElement(htmlPane.getCaretPosition());
        table = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, table);
         
        if (table == null) {
            log.error("Table Autofit called while not in a table");
            return;            
        }
        
        // All width changes share one element properties transaction. The finally block ends it
        // even if fitting throws.
        documentModifier.startElementPropertiesTransaction();
        try {
            new TableAutoFit(table, htmlPane.getEditorKit(), htmlPane, documentModifier).doAutoFit();
        }
        finally {
            documentModifier.endElementPropertiesTransaction();
        }
    }

    private TableAutoFit(Element table, EditorKit htmlKit, HTMLPane htmlPane, DocumentModifier documentModifier) {
        _table = table;
        _htmlKit = htmlKit;
        _documentModifier = documentModifier;
        _rootView = htmlPane.getUI().getRootView(htmlPane);
    }

    private void doAutoFit() {
        final int tableType;
        // The order matters. A pixel table width wins even when every cell has a percent width,
        // and the percent mode needs every single cell to be percent.
        if (widthIsPixel(_table)) {
            tableType = TYPE_PIXEL;
        }
        else if (allCellsArePercent()) {
            tableType = TYPE_PERCENT;
        }
        else {
            tableType = TYPE_BROWSER;
        }

        switch (tableType) {
            case TYPE_PIXEL:
                autoFitPixels();
                break;

            case TYPE_PERCENT:
                autoFitPercentage();
                break;

            default:
                autoFitBrowser();
        }
    }

    private boolean allCellsArePercent() {
        List cells = getTableCells();
        for (Iterator itCells = cells.iterator(); itCells.hasNext();) {
            Element cell = (Element) itCells.next();
            if (!widthIsPercent(cell)) {
                // Not a percent table AFAICS
                return false;
            }
        }
        return true;
    }

    private List getTableCells() {
        List cells = new LinkedList();
        // The range runs from the first cell of the first row to the last cell of the last row, so
        // it covers the whole table. The table must have at least one row with a cell.
        Element first = ElementUtils.getElementByTag(HTML.Tag.TR, _table);
        Element last = ElementUtils.getLastElementByTag(HTML.Tag.TR, _table);
        first = first.getElement(0);
        last = last.getElement(last.getElementCount() - 1);
        TableAction.getCellsInRange(cells, first, last);
        return cells;
    }

    /**
     * Returns the width as defined in the element.
     * @param el Element to get the width of.
     * @return Logical table width.  This may be null if the width wasn't set.
     */
    private String getWidth(Element el) {
        AttributeSet tableAttrs = el.getAttributes();
        String width;
        // A CSS width takes precedence over the HTML width attribute.
        if (tableAttrs.isDefined(CSS.Attribute.WIDTH)) {
            width = (String) tableAttrs.getAttribute(CSS.Attribute.WIDTH);           
        }
        else if (tableAttrs.isDefined(HTML.Attribute.WIDTH)) {
            width = (String) tableAttrs.getAttribute(HTML.Attribute.WIDTH);    
        }
        else {
            return null;
        }
        
        // Only a "px" suffix is removed. "50%" is returned unchanged, and any other unit stays,
        // which makes intFromString log an error and give 0.
        if (width.endsWith("px")) {
            width = width.substring(0, width.length() - "px".length());
        }
        return width;
    }
    
    /**
     * @param el Element to get width of
     * @return Element's "logical" width.  This is the number specified in the 
     *          element, or 0 if none is set.
     */
    private int getWidthValue(Element el) {
        String width = getWidth(el);
        if (width == null) {
            return 0;
        }

        return intFromString(width);
    }

    private boolean widthIsPixel(Element el) {
        String width = getWidth(el);
        // Any width without '%' counts as pixel, including a bare number.
        return width != null && width.lastIndexOf('%') < 0;            
    }

    private boolean widthIsPercent(Element el) {
        String width = getWidth(el);
        // The '%' must be the last character to count as percent.
        return width != null && width.lastIndexOf('%') == width.length() - 1;
    }
	
    /**
     * all table cells are resized to fit the width requirements of their content, as though the table was of 
     * unspecified width (autofit)
     */
    private void autoFitBrowser() {
        MutableAttributeSet add = asf.ordered();
        for (Iterator iter = getTableCells().iterator(); iter.hasNext();) {
            // widthAttrs is passed as the attributes to clear, so both the HTML and CSS width
            // forms are removed from every cell.
            _documentModifier.setElementAttributes((Element) iter.next(), add, widthAttrs);
        }
    }
	
    /**
     * Fit all cells to their size so that their contents just fit on a line, then scale
     * every cells until their width is the same as the percentage they are of the table.
     */
    private void autoFitPercentage() {
        List columns = getColumnSizes();
        
        // Need totals
        float totalWidth = 0;
        for (Iterator itCols = columns.iterator(); itCols.hasNext();) {
            TableColumn col = (TableColumn) itCols.next();
            totalWidth += col.pref;
        }
        
        // Now give each cell its fair percentage, and build up a running total
        int leftOver = 100;
        Iterator itColumns = columns.iterator();
        while (itColumns.hasNext()) {
            TableColumn col = (TableColumn) itColumns.next();
            // Floor keeps the sum at or below 100, so leftOver is never negative. For example,
            // preferred widths 1, 1 and 1 give 33% each and leave 1%.
            int percentWidth = (int) Math.floor((col.pref / totalWidth) * 100);
            
            leftOver -= percentWidth;
            col.setWidthToPercentage(percentWidth);
        }
        
        // There is always something lost due to rounding.
        // Just add 1% to each column until there is nothing left over.
        for (int increaseCol = 0; increaseCol < leftOver; increaseCol++) {
            // The modulo wraps round the columns, so each column gains at most one percent per
            // round. In the 33/33/33 case, the first column becomes 34%.
            TableColumn col = (TableColumn) columns.get(increaseCol % columns.size());
            col.setWidthToPercentage(col.curSize + 1);
        }
        
        // And now adjust any columns which are spanned.
        Set handledCells = new HashSet();
        // A column-spanning cell is in the cell list of every column it covers. handledCells sizes
        // it once, from the first column met, which is its leftmost, so count..count+span-1 are
        // exactly its columns.
        for (int count = 0; count < columns.size(); count++) {
            TableColumn col = (TableColumn) columns.get(count);
            Iterator cells = col.columnCellsIterator();
            while (cells.hasNext()) {
                Element cell = (Element) cells.next();
                if (handledCells.contains(cell)) {
                    // Already done
                    continue;
                }

                int span = TableAction.getColspan(cell);
                if (span > 1) {
                    handledCells.add(cell);
                    int curSize = getCurrentWidthBasedOnColumnsSpanned(columns, count, span);
                    // Spanning cells were skipped by setWidthToPercentage. They get the sum of
                    // their columns' percentages instead.
                    setWidth(cell, curSize + "%");
                }
            }
        }
    }
    
    /**
     * Fit all cells to their size so that their contents just fit on a line, then scale
     * every cells until they are filling the table width.
     */
    private void autoFitPixels() {
        // This path runs only when widthIsPixel is true, so a width is set. A width that does not
        // parse becomes 0, so curTotal >= tableWidth and the table gets the minimum total.
        int tableWidth = getWidthValue(_table);
        
        // Make all cells minimum size
        List columns = getColumnSizes();
        int curTotal = 0;
        for (Iterator itCols = columns.iterator(); itCols.hasNext();) {
            TableColumn col = (TableColumn) itCols.next();
            // curTotal starts as the sum of the column minimums, before any colspan widening.
            curTotal += col.min;
            col.setMinimumWidths();
        }
                
        // Adjust cells that have a colspan to fit their spanned columns
        curTotal = adjustColspan(columns, curTotal);
        		
        // If we're already over the table size, set the width to
        // just big enough to contain everything
        if (curTotal >= tableWidth) {
            setTableWidth(curTotal);
            return;
        }
        
        // Not big enough, so increase the size of the columns up to their 
        // preferred size
        int spaceLeft = tableWidth - curTotal;
        while (spaceLeft > 0) {
            // Each pass offers every column an even share of the remaining space, capped at its
            // preferred size. For example, 40 px over 3 columns offers 13 each. Columns that are
            // already at their preferred size return 0, so later passes share out what is left.
            // The 1 px floor lets a remainder smaller than the column count still be handed out.
            int spaceIncreasePerColumn = spaceLeft / columns.size();
            if (spaceIncreasePerColumn == 0) {
                spaceIncreasePerColumn = 1;
            }
            int spaceLeftBefore = spaceLeft;
            for (Iterator itCols = columns.iterator(); itCols.hasNext();) {
                TableColumn col = (TableColumn) itCols.next();
                int spaceIncreased = col.increaseWidthUpToPreferred(spaceIncreasePerColumn);
                curTotal += spaceIncreased;
                spaceLeft -= spaceIncreased;
                if (spaceLeft < 1) {
                    // All done
                    break;
                }                
            }
            if (spaceLeftBefore == spaceLeft) {
                // We've hit all columns' preferred sizes!
                break;
            }
        }
        
        if (curTotal >= tableWidth) {
            // All done!
            curTotal = adjustColspan(columns, curTotal);
            setTableWidth(curTotal);
            return;
        }
        
        // Columns have grown, so each spanning cell is measured again against its columns. The
        // returned total only rises if a spanning cell still needs more than its columns give.
        curTotal = adjustColspan(columns, curTotal);                
        
        if (curTotal >= tableWidth) {
            // All done.  
            // Colspan increases might increase cells up over their preferred
            // sizes, so this is done after colspan.
            setTableWidth(curTotal);            
            return;
        }        

        // Now increase the widest columns to fill the table
        int widestColumn = 0;
        // Every column tied for the largest current width is collected. Only these columns absorb
        // the space that preferred sizes could not fill.
        List biggestCols = new LinkedList();       
        for (Iterator itCols = columns.iterator(); itCols.hasNext();) {
            TableColumn curSpannedCol = (TableColumn) itCols.next();            
             
            if (curSpannedCol.curSize > widestColumn) {
                widestColumn = curSpannedCol.curSize;
                biggestCols.clear();
                biggestCols.add(curSpannedCol);
            }
            else if (curSpannedCol.curSize == widestColumn) {
                biggestCols.add(curSpannedCol);
            }
        }
        
        // Split the extra space among the biggest columns equally, but always
        // have integer values
        spaceLeft = tableWidth - curTotal;
        // Every column has curSize of 0 or more after setMinimumWidths, so at least one column
        // ties with widestColumn and the list is not empty. The division is integer: 25 px over 2
        // columns gives 12 each, and the 1 px remainder is added below.
        int increasePerColumn = spaceLeft / biggestCols.size(); 
        for (Iterator itBiggestCols = biggestCols.iterator(); itBiggestCols.hasNext();) {
            TableColumn curSpannedCol = (TableColumn) itBiggestCols.next();
            curSpannedCol.increaseWidthbyPixels(increasePerColumn);
            curTotal += increasePerColumn;
        }
        
        // There will always be a little bit left over given that the 
        // table is a whole number
        if (curTotal < tableWidth) {
            int leftOver = tableWidth - curTotal;
            // Just add 1 pixel to each of the biggest columns until there is nothing left over.
            for (int increaseCol = 0; increaseCol < leftOver; increaseCol++) {
                // The remainder is smaller than biggestCols.size(), so each widest column gains at
                // most one extra pixel.
                TableColumn col = (TableColumn) biggestCols.get(increaseCol % biggestCols.size());
                col.increaseWidthbyPixels(1);
            }            
            
            // The columns now add up exactly to the table width.
            curTotal = tableWidth;
        }
        
        // Resync cell minimums after all this jerking around.
        Set handledCells = new HashSet();
        // setWidthToPixel skips spanning cells, so their width is set here to the sum of their
        // columns' final pixel widths.
        for (int count = 0; count < columns.size(); count++) {
            TableColumn col = (TableColumn) columns.get(count);
            Iterator cells = col.columnCellsIterator();
            while (cells.hasNext()) {
                Element cell = (Element) cells.next();
                if (handledCells.contains(cell)) {
                    // Already done
                    continue;
                }

                int span = TableAction.getColspan(cell);
                if (span > 1) {
                    handledCells.add(cell);
                    int curSize = getCurrentWidthBasedOnColumnsSpanned(columns, count, span);
                    setWidth(cell, curSize);
                }
            }
        }
        
        // Set the table to the final total
        setTableWidth(curTotal);
    }
    
    /**
     * Adjust the columns that are "spanned" cells so they are wide enough to fit their contents.
     * @param columns This is the columns that the table has
     * @return the new total width of the columns, after the adjustments have been made
     */
    private int adjustColspan(List columns, int curTotal){
        // Now that each cell is at its minimum size, find minimum
        // column size again and check for columns spans
        Set handledCells = new HashSet();
        for (int count = 0; count < columns.size(); count++) {
            TableColumn col = (TableColumn) columns.get(count);
            Iterator cells = col.columnCellsIterator();
            while (cells.hasNext()) {
                Element cell = (Element) cells.next();
                if (handledCells.contains(cell)) {
                    // Already done
                    continue;
                }

                int span = TableAction.getColspan(cell);
                if (span > 1) {
                    handledCells.add(cell);
                    int curSize = getCurrentWidthBasedOnColumnsSpanned(columns, count, span);
                    SizeRequirements cellSize = getCellSize(cell);
                    // increaseBy is how far the spanned columns fall short of the cell's minimum.
                    // When it is zero or negative, nothing widens, but the cell's width is still
                    // reset to the sum of its columns below.
                    int increaseBy = cellSize.minimum - curSize;    
                    
                    while (increaseBy > 0) {
                        // For example, a shortfall of 10 over a span of 3 gives 3 px to each
                        // column on the first pass (increaseBy 7, 4, 1). On the next pass the
                        // share is at least 1 px, which goes to the first column, and the loop
                        // stops at 0.
                        int increasePerColumn = increaseBy / span;
                        if (increasePerColumn == 0) {
                            increasePerColumn = 1;
                        }
                        int spaceLeftBefore = increaseBy;
                        for (int spannedCol = 0; spannedCol < span; spannedCol++) {
                            // count + span must not exceed columns.size(). Otherwise List.get
                            // throws IndexOutOfBoundsException.
                            TableColumn curSpannedCol = (TableColumn) columns.get(spannedCol + count);                    
                            curSpannedCol.increaseWidthbyPixels(increasePerColumn);
                            curSize += increasePerColumn;
                            curTotal += increasePerColumn;
                            increaseBy -= increasePerColumn;
                            if (increaseBy < 1) {
                                // Just in case it overshoots
                                break;
                            }
                        }
                        if (spaceLeftBefore == increaseBy) {
                            // No progress was made
                            break;
                        }                        
                    }
                    // Now resync cell minimum
                    setWidth(cell, curSize);
                }
            }
        }
        return curTotal;
    }

    /**
     * Sums curSize over span columns starting at index count. The result is in percent during
     * percentage fitting and in pixels during pixel fitting.
     */
    private int getCurrentWidthBasedOnColumnsSpanned(List columns, int count, int span) {
        int curSize = 0;
        for (int spannedCol = 0; spannedCol < span; spannedCol++) {
            TableColumn curSpannedCol = (TableColumn) columns.get(spannedCol + count);
            curSize += curSpannedCol.curSize;
        }
        return curSize;
    }

    private void setTableWidth(int size) {
        setWidth(_table, size);
    }

    private void setWidth(Element el, int size) {
        setWidth(el, Integer.toString(size));
    }

    private void setWidth(Element el, String size) {
        MutableAttributeSet add = asf.ordered();
        add.addAttribute(CSS.Attribute.WIDTH, getSizeWithCorrectUnit(size));
        _documentModifier.setElementAttributes(el, add, widthAttrs);
    }

    private String getSizeWithCorrectUnit(String size) {
        return !size.endsWith("%") ? size + "px" : size;
    }

    /**
     * @return A list of TableColumn objects, each containing all elements in that column.
     */
    private List getColumnSizes() {
        List columns = new LinkedList();
        LorvoriaTableModel tModel = new ElementTableModel(_table);
        for (int i = 0; i < tModel.getDisplayColumns(); i++) {
            List columnCells = new LinkedList();
            for (int j = 0; j < tModel.getDisplayRows(); j++) {
                // A cell spanning rows fills several grid positions in one column. The contains
                // check keeps it only once per column.
                Element cell = tModel.getElement(j, i);
                if (!columnCells.contains(cell)) {
                    columnCells.add(cell);
                }
            }
            columns.add(new TableColumn(columnCells));          
        } 
        return columns;        
    }

    /**
     * Get the minimum and maximum and prefered sizes of a cell, based on its
     * contents.
     * @param cell Cell to get size of
     * @return Size requirements.  Cell padding and margins are taken into 
     *             account.
     */
    private SizeRequirements getCellSize(Element cell) {
        View cellView = _htmlKit.getViewFactory().create(cell);
        cellView.setParent(_rootView);
        SizeRequirements mySize = new SizeRequirements();
        for (int i = 0; i < cellView.getViewCount(); i++) {
            View child = cellView.getView(i);
            float minimumSize = child.getMinimumSpan(View.X_AXIS);
            float maximumSize = child.getMaximumSpan(View.X_AXIS);
            float preferredSize = child.getPreferredSpan(View.X_AXIS);
            
            // Padding and margins are added to each child view's spans, and the cell takes the
            // largest value per measure. For example, a child with preferred width 80 and
            // cellpadding 4 gives 88.
            int add = getExtraCellWidth(cell);
            
            minimumSize += add;
            maximumSize += add;
            preferredSize += add;
            
            if (minimumSize > mySize.minimum) {
                mySize.minimum = Math.round(minimumSize);
            }
            if (maximumSize > mySize.maximum) {
                mySize.maximum = Math.round(maximumSize);
            }
            if (preferredSize > mySize.preferred) {
                mySize.preferred = Math.round(preferredSize);
            }
        }

        return mySize;
    }

    /**
     * Get the number of extra pixels a cell has to play with.  It takes margins and cell
     * padding into account.
     */
    private int getExtraCellWidth(Element cell) {
        AttributeSet cellAttr = cell.getAttributes();
        int add = 0;
        if (_table.getAttributes().isDefined(HTML.Attribute.CELLPADDING)) {
            // Cell padding applies on both the left and the right, hence the factor of 2.
            add += intFromString(_table.getAttributes().getAttribute(HTML.Attribute.CELLPADDING).toString()) * 2;
        }
        if (cellAttr.isDefined(CSS.Attribute.MARGIN_LEFT)) {
            add += intFromString(cellAttr.getAttribute(CSS.Attribute.MARGIN_LEFT).toString());
        }
        if (cellAttr.isDefined(CSS.Attribute.MARGIN_RIGHT)) {
            add += intFromString(cellAttr.getAttribute(CSS.Attribute.MARGIN_RIGHT).toString());
        }
        if (cellAttr.isDefined(CSS.Attribute.PADDING_LEFT)) {
            add += intFromString(cellAttr.getAttribute(CSS.Attribute.PADDING_LEFT).toString());
        }
        if (cellAttr.isDefined(CSS.Attribute.PADDING_RIGHT)) {
            add += intFromString(cellAttr.getAttribute(CSS.Attribute.PADDING_RIGHT).toString());
        }
        return add;
    }

    /**
     * Stores details about a column.
     * Column data may not necessarily be stored, so this class provides a show interface to 
     * fit the column as though it existed (as it resizes each cell in the column). 
     */
    private class TableColumn {
        /** The column's minimum size */
        public int min;        
        /** The column's maximum size */
        public int max;        
        /** What is the column's preferred size */
        public int pref;
         
        /**
         * -1 means no width has been set yet. Both increase methods throw until setMinimumWidths
         * or setWidthToPixel has run.
         */
        public int curSize = -1;
		
        private final List cells;

        public TableColumn(List cells) {
            this.cells = cells;
            findWidths();
        }
        
        private void findWidths() {
            SizeRequirements colSize = new SizeRequirements();
            for (Iterator itCell = cells.iterator(); itCell.hasNext();) {
                Element cell = (Element) itCell.next();
                // Column spans cause an extra set of problems, so we tighten up
                // the cell to make sure the cell/column size works.
                int colSpan = TableAction.getColspan(cell);
                // Spanning cells do not count toward this column's min, max or pref. Their widths
                // are cleared here, so building a TableColumn already changes the document.
                if (colSpan > 1) {
                    // Strip away all fixed sizes of this cell
                    _documentModifier.setElementAttributes(cell, asf.ordered(), widthAttrs);
                    continue;
                }
                SizeRequirements cellContent = getCellSize(cell);
                if (cellContent.minimum > colSize.minimum) {
                    colSize.minimum = Math.round(cellContent.minimum);
                }
                if (cellContent.maximum > colSize.maximum) {
                    colSize.maximum = Math.round(cellContent.maximum);
                }
                if (cellContent.preferred > colSize.preferred) {
                    colSize.preferred = Math.round(cellContent.preferred);
                }
            }
            min = colSize.minimum; 
            max = colSize.maximum;
            pref = colSize.preferred;
        }

        public Iterator columnCellsIterator() {
            return cells.iterator();
        }

        public void setMinimumWidths() {
            setWidthToPixel(min);
        }

        /**
         * Set all cells in the column to this width
         * @param size pixel width of the column
         */
        private void setWidthToPixel(int size) {
            for (Iterator itCellList = cells.iterator(); itCellList.hasNext();) {
                Element e = (Element) itCellList.next();
                // Spanning cells are skipped here. They are sized separately from the sum of their
                // columns.
                if (TableAction.getColspan(e) <= 1) {
                    setWidth(e, size);
                }
            }
            curSize = size;
        }

        /**
         * Set all cells in the column to this width
         * @param size Percentage width of table taken up by the column
         */
        public void setWidthToPercentage(int size) {
            for (Iterator itCellList = cells.iterator(); itCellList.hasNext();) {
                Element e = (Element) itCellList.next();
                if (TableAction.getColspan(e) <= 1) {
                    setWidth(e, size + "%");
                }
            }
            curSize = size;
        }

        public int increaseWidthUpToPreferred(int size) {
            if (curSize == -1) {
                throw new IllegalStateException("Must set cell minimum widths before increasing size");
            }

            // A column already above its preferred size, for example after colspan widening, gets
            // nothing.
            if (curSize > pref) {
                // Already too oversize
                return 0;
            }

            int newSize = curSize + size;
            // For example, curSize 50, pref 60 and a request of 15 give newSize 65, which is
            // capped to 60 and returns 10.
            if (newSize >= pref) {
                size -= (newSize - pref);
                newSize = pref;
            }
            setWidthToPixel(newSize);

            // May have actually increased by less than asked due to preferred size
            return Math.max(size, 0);
        }

        public void increaseWidthbyPixels(int size) {
            if (curSize == -1) {
                throw new IllegalStateException("Must set cell minimum widths before increasing size");
            }
            setWidthToPixel(curSize + size);
        }

        public String toString() {
            return cells.size() + " cells, size [" + min + ',' + pref + ',' + max + "], currently " + curSize;
        }
    }

    /**
     * Returns an int from a number string.
     * @param value The string to turn into a number
     * @return value as an int.  If value is not a number, log an error and return 0.
     */
    private int intFromString(String value) {
        if (value.endsWith("px")) {
            value = value.substring(0, value.length() - "px".length());
        }
        try {
            // The value is parsed as a float and rounded, so "12.5" becomes 13. Anything
            // unparseable gives 0.
            return Math.round(Float.parseFloat(value));
        }
        catch (NumberFormatException e) {
            log.error("Invalid width value", e);           
            return 0;
        }
    }
}
