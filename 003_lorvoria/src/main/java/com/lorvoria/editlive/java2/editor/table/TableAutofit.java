package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.editlive.java2.editor.table2.TableOperations;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.util.collections.CollectionsUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * A way of autofitting a table.
 * This class takes in a table element to autofit, and it does the following:
 * 1) Ensures no cell takes up less than its minimum width requirement
 * 2) Ensures all columns take up the same available percentage of EXTRA space
 * 3) Ensures column widths add up to the width of the table
 * 4) Ensures cells spread across multiple columns take up the combined size of every column it spans
 */
public final class TableAutofit {
            
    private static final Log log = LogFactory.getLog(TableAutofit.class);
    /**
     * The HTML and CSS width keys. They are passed as the keys to replace whenever a width is set
     * or cleared, so a stale width of the other kind never stays behind.
     */
    private static final List<Object> widthAttributes = CollectionsUtil.listOf(HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
    
    /**The table element to autofit*/
    private final Element tableElement;

    /**The view to use to calculate the width*/
    private final View rootView;

    /**The editor kit to use to create more views if necessary*/
    private final EditorKit editorKit;

    /**The modifier to use when changing attributes*/
    private final DocumentModifier modifier;
        
    /**
     * Autofits the table element that the caret is currently in.
     * @param editor The editor whose caret is used to find the table element.
     * @param documentModifier The modifier used to change the width attributes.
     */
    public static void autofitTable(EditorPane editor, DocumentModifier documentModifier) {
        
        // A table is found by walking up from the paragraph that holds the caret.
        final Element paragraphElement = editor.getEditorDocument().getParagraphElement(editor.getCaretPosition());

        final Element tableElement;
        // Outside a table, nothing is changed and no transaction is opened.
        if ((tableElement = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, paragraphElement)) == null) {
            log.error("Table Autofit called while not in a table");
            return;
        }

        // Every width change below belongs to this one transaction. The finally block always
        // closes it, even if an exception is thrown.
        documentModifier.startElementPropertiesTransaction();
        try {
            TableAutofit autofit = new TableAutofit(tableElement, editor.getEditorKit(), editor, documentModifier);

            final boolean pixelTable;
            final boolean distributePercent;
            {
                // px is already stripped, so "500px" becomes "500" and counts as a pixel table.
                // "80%" or no width at all is not a pixel table.
                final String tableWidth = getWidthValue(autofit.tableElement);
                pixelTable = tableWidth != null && tableWidth.lastIndexOf('%') < 0;
                if (!pixelTable) {
                    boolean allCellsPercent = true;
                    for (Iterator<Element> iterator = autofit.getCells().iterator(); iterator.hasNext() && allCellsPercent;) {
                        Element cell = iterator.next();

                        final String width = getWidthValue(cell);
                        // One cell whose width is missing or does not end in '%' makes this false,
                        // and the loop stops at that cell.
                        allCellsPercent = width != null && width.lastIndexOf('%') == width.length() - 1;
                    }
                    distributePercent = allCellsPercent;
                } else {
                    distributePercent = false;
                }
            }

            if (pixelTable) {
                // An absent or unparseable table width gives 0. Growth is then skipped, and the
                // table is set to the sum of the column minimums.
                int totalWidth = getTableWidth(autofit);
                
                List<ColumnWidth> columns = autofit.createColumns();
                int totalSize = 0;
                
                //as a first pass, set each column to its minimum width
                for (ColumnWidth col : columns) {
                    totalSize += col.minWidth;
                    col.applyMinWidth();
                }
                
                //Next, make sure Combined cells get large enough to accomodate their minimum widths
                totalSize = autofit.applyColspanMinimums(columns, totalSize);
                
                //if the minimum total width is smaller than the available width, we need to grow the columns
                if (totalSize < totalWidth) {
                    int leftOver = (totalWidth - totalSize);
                    boolean done = leftOver <= 0;
                    //try to scale the columns evenly first
                    while (!done) {
                        
                        int startOver = leftOver;
                        // The gap is shared evenly, with at least 1 each so a small gap still
                        // drains. For example, a gap of 10 over 4 columns gives 2 each per pass.
                        int percentage = leftOver / columns.size();
                        if (percentage == 0) {
                            percentage = 1;
                        }
                        
                        for (ColumnWidth col : columns) {
                            // grow stops at the column's preferred width and returns only what it
                            // really added.
                            int growth = col.grow(percentage);
                            totalSize += growth;

                            leftOver -= growth;
                            done = leftOver <= 0;
                            if (done) {
                                break;
                            }
                        }
                        if (startOver == leftOver) {
                            //this is a safety fuse
                            //if leftOver has not changed from the previous pass,
                            //no columns are able to grow any further
                            //so we break out of the loop
                            done = true;
                        }
                    }

                    //the columns could not grow enough to fill the table width,
                    //so the remainder goes to the widest columns
                    if (totalSize < totalWidth) {

                        //re-apply the combined cell minimums after growing
                        totalSize = autofit.applyColspanMinimums(columns, totalSize);
                        if (totalSize < totalWidth) {
                            //find the widest columns
                            int largestWidth = 0;
                            // Every column tied for the largest width is collected, not just the
                            // first one.
                            List<ColumnWidth> oddOneOut = new ArrayList<ColumnWidth>();
                            for (ColumnWidth col : columns) {
                                if (col.width > largestWidth) {
                                    largestWidth = col.width;

                                    oddOneOut.clear();
                                    oddOneOut.add(col);
                                } else if (col.width == largestWidth) {
                                    oddOneOut.add(col);
                                }
                            }

                            //try to distribute the remainder between the columns that were largest
                            final int largestwidthChange = (totalWidth - totalSize) / oddOneOut.size();
                            // Integer division leaves a remainder. For example, a gap of 7 over 2
                            // widest columns gives 3 each, with 1 left for the step below.
                            for (ColumnWidth col : oddOneOut) {
                                col.increaseBy(largestwidthChange);
                                totalSize += largestwidthChange;
                            }

                            if (totalSize < totalWidth) {
                                //still too small?
                                final int extra = (totalWidth - totalSize);
                                for (int i = 0; i < extra; i++){
                                    // extra is that remainder, so it is less than
                                    // oddOneOut.size(). Each index therefore picks a different
                                    // widest column, never the same one twice.
                                    final ColumnWidth column = oddOneOut.get(i % columns.size());
                                    column.increaseBy(1);
                                }
                                // After this step the columns sum to exactly the table width.
                                totalSize = totalWidth;
                            }

                            //Finally, set combined cells to the width of the columns they span
                            final Set<Element> processed = new HashSet<Element>();
                            // Columns are walked from left to right, so a spanning cell is first
                            // met in its leftmost column. The sum then runs rightward over its
                            // span. The processed set skips the cell in the later columns it also
                            // appears in.
                            int currentColNum = 0;
                            for (ColumnWidth col : columns) {
                                for (Iterator<Element> iterator = col.cellIterator(); iterator.hasNext();) {
                                    final Element cellElement = iterator.next();

                                    if (!processed.contains(cellElement)){
                                        final int span = TableOperations.getCellAttribute(cellElement, HTML.Attribute.COLSPAN);

                                        if (span > 1){
                                            processed.add(cellElement);
                                            int width = sumWidths(columns, currentColNum, span);
                                            autofit.setWidth(cellElement, width);
                                        }
                                    }
                                }
                                currentColNum++;
                            }
                        }
                    } else {
                        //the even growth filled the table, so combined cells take the grown columns' widths
                        totalSize = autofit.applyColspanMinimums(columns, totalSize);
                    }
                }
                // If the minimums already exceed the requested width, this widens the table to the
                // minimum total.
                autofit.setWidth(autofit.tableElement, totalSize);
            } else if (distributePercent) {
                autofit.distributePercentWidths();
            } else {
                // When neither a pixel width nor all-percent cells are present, every cell width
                // is removed. The table's own width is left as it is.
                autofit.applyWidths();
            }
        } finally {
            documentModifier.endElementPropertiesTransaction();
        }
    }

    private static int getTableWidth(TableAutofit autofit) {
        String widthStr = getWidthValue(autofit.tableElement);
        // No width attribute counts as 0.
        int tableWidth = widthStr == null ? 0 : parsePixels(widthStr);
        return tableWidth;
    }

    private TableAutofit(Element tableElement, EditorKit editorKit, EditorPane pane, DocumentModifier modifier) {
        this.tableElement = tableElement;
        this.editorKit = editorKit;
        this.modifier = modifier;
        // Views built in computeRequirements are parented to this root view.
        this.rootView = pane.getUI().getRootView(pane);
    }

    private List<Element> getCells() {
        ArrayList<Element> cells = new ArrayList<Element>();
        
        Element firstRow = ElementUtils.getElementByTag(HTML.Tag.TR, tableElement);
        Element lastRow = ElementUtils.getLastElementByTag(HTML.Tag.TR, tableElement);

        // The cells are gathered from the first cell of the first row to the last cell of the last
        // row.
        TableOperations.collectCells(cells, firstRow.getElement(0), lastRow.getElement(lastRow.getElementCount()-1));
        
        return cells;
    }

    private static String getWidthValue(Element element) {
        final AttributeSet attributes = element.getAttributes();

        final String widthValue;
        // The CSS width takes precedence over the HTML width attribute.
        if (attributes.isDefined(CSS.Attribute.WIDTH)) {
            widthValue = (String) attributes.getAttribute(CSS.Attribute.WIDTH);
        } else if (attributes.isDefined(HTML.Attribute.WIDTH)) {
            widthValue = (String) attributes.getAttribute(HTML.Attribute.WIDTH);
        } else {
            return null;
        }
        // Only the px unit is stripped. "120px" becomes "120", while "25%" keeps its sign.
        return LengthUtils.stripUnit(widthValue, "px");
    }

    private static int parsePixels(String widthStr) {
        try {
            // Fractions are rounded, so "12.6" gives 13. Text that does not parse is logged and
            // counts as 0.
            return Math.round(Float.parseFloat(widthStr));
        } catch (NumberFormatException e) {
            log.error("Invalid width value", e);
            return 0;
        }
    }

    private void applyWidths() {
        //pointless to figure out the column contents
        //when we are just gonna remove all the widths
        //so don't use createColumns()
        //since we have no restrictions on the table widths, no need to bring in the concept of columns
        
        final Iterator<Element> iterator = getCells().iterator();
        final AttributeSetImpl noAttributes = new AttributeSetImpl();
        while (iterator.hasNext()) {
            Element cell = iterator.next();

            // An empty set with the width keys clears both kinds of width from the cell.
            modifier.setElementAttributes(cell, noAttributes, widthAttributes);
        }
    }

    private void distributePercentWidths() {
        //evenly distribute columns
        List<ColumnWidth> columns = createColumns();
        // create a percentage for each column, to be added up later
        // by creating this percentage scheme, we should never have columns that
        // look much much thinner than the rest
        
        //find the total column pref width
        float totalSize = 0;
        for (ColumnWidth col : columns) {
            totalSize += col.preferredWidth;
        }
        
        int totalUsed = 100;
        for (ColumnWidth col : columns) {
            // Each column gets its share of the total preferred width, rounded down. For example,
            // three columns of 100 each give 33% apiece, which leaves 1 point. If every preferred
            // width is 0, the division gives NaN and the cast turns it into 0. The loop below then
            // spreads all 100 points.
            int percentage = (int) Math.floor((col.preferredWidth / totalSize) * 100);
            totalUsed -= percentage;
            col.setPercentWidth(percentage);
        }
        // Points lost to rounding go out one at a time, starting from the first column, so the
        // percentages add up to 100.
        for(int i = 0; i < totalUsed; i++){
            final ColumnWidth column = columns.get(i % columns.size());
            // After setPercentWidth, width holds the percentage, not pixels.
            column.setPercentWidth(column.width + 1);
        }

        //Finally, set combined cells to the percentage of the columns they span
        final Set<Element> processed = new HashSet<Element>();
        int currentColNum = 0;
        for (ColumnWidth col : columns) {
            for (Iterator<Element> iterator = col.cellIterator(); iterator.hasNext();) {
                final Element cellElement = iterator.next();

                if (!processed.contains(cellElement)){
                    final int span = TableOperations.getCellAttribute(cellElement, HTML.Attribute.COLSPAN);

                    if (span > 1){
                        processed.add(cellElement);
                        int width = sumWidths(columns, currentColNum, span);
                        // A spanning cell gets the sum of the percentages of the columns it
                        // covers.
                        setWidthValue(cellElement, width+"%");
                    }
                }
            }
            currentColNum++;
        }
    }

    /**
     * For each spanning cell, this widens the columns it covers until they reach the cell's
     * minimum width. It returns the running table total plus all growth added.
     */
    private int applyColspanMinimums(List<ColumnWidth> columns, int currentSize) {

        //Make sure Combined cells get large enough to accomodate their minimum widths
        final Set<Element> processed = new HashSet<Element>();
        int currentColNum = 0;
        for (ColumnWidth col : columns) {
            for (Iterator<Element> iterator = col.cellIterator(); iterator.hasNext();) {
                final Element cellElement = iterator.next();

                if (!processed.contains(cellElement)){
                    final int span = TableOperations.getCellAttribute(cellElement, HTML.Attribute.COLSPAN);

                    if (span > 1){
                        processed.add(cellElement);
                        
                        int currentWidth = sumWidths(columns, currentColNum, span);
                        final SizeRequirements colspanWidth = computeRequirements(cellElement);
                        // A positive overflow means the spanned columns are narrower than the
                        // cell's content minimum.
                        int overflow = colspanWidth.minimum - currentWidth;

                            //distribute the overflow evenly amongst its affected columns
                        boolean done = overflow <= 0;

                        while(!done){
                            int startOver = overflow;
                            // The overflow is shared across the span, at least 1 per column. For
                            // example, an overflow of 7 over 3 columns adds 2 each, then 1 to the
                            // first column on the next pass.
                            int percentage = overflow / span;
                            if (percentage == 0){
                                percentage = 1;
                            }

                            for(int i = 0; i < span; i++){
                                // The span must not run past the last column.
                                final ColumnWidth col1 = columns.get(i+currentColNum);

                                col1.increaseBy(percentage);
                                currentWidth += percentage;
                                currentSize += percentage;

                                overflow -= percentage;
                                done = overflow <= 0;
                                if (done){
                                    break;
                                }
                            }
                            if (startOver == overflow){
                                done = true;
                            }
                        }        
                            
                        //now set the width of the cell to be equal to the width of the total width of all its columns
                        setWidth(cellElement, currentWidth);
                    }
                }
            }
            currentColNum++;
        }
        return currentSize;
    }

    /**
     * This requires currentColNum + span <= columns.size().
     */
    private static int sumWidths(List<ColumnWidth> columns, int currentColNum, int span) {
        int currentWidth = 0;
        for(int i = 0; i < span; i++){
            final ColumnWidth col = columns.get(i+currentColNum);
            
            currentWidth += col.width;
        }
        return currentWidth;
    }

    private void setWidth(Element cell, int width) {
        setWidthValue(cell, Integer.toString(width));
    }

    private void setWidthValue(Element cell, String widthStr) {
        final AttributeSetImpl widthAttributes = new AttributeSetImpl();
        // A bare number gets a px unit and a percentage is kept as it is. For example, "120"
        // becomes "120px".
        widthAttributes.addAttribute(CSS.Attribute.WIDTH, !widthStr.endsWith("%") ? widthStr+"px" : widthStr);
        modifier.setElementAttributes(cell, widthAttributes, TableAutofit.widthAttributes);
    }

    private List<ColumnWidth> createColumns() {
        // This uses TableGrid's display grid, where a cell that spans several rows or columns
        // fills several slots.
        LorvoriaTableModel tablemodel = new TableGrid(tableElement);
        final List<ColumnWidth> cols = new ArrayList<ColumnWidth>(tablemodel.getDisplayColumns());
        for (int col = 0; col < tablemodel.getDisplayColumns(); col++) {
            final List<Element> thisColumn = new ArrayList<Element>(tablemodel.getDisplayRows());
            for (int row = 0; row < tablemodel.getDisplayRows(); row++) {
                final Element element = tablemodel.getElement(row, col);
                // A cell that spans rows fills several slots in one column, but it is listed only
                // once per column.
                if (!thisColumn.contains(element)) {
                    thisColumn.add(element);
                }
            }

            // Building a column measures its cells and clears the widths of any spanning cells in
            // it.
            ColumnWidth column = new ColumnWidth(thisColumn);
            cols.add(column);
        }
        return cols;
    }
    
    private SizeRequirements computeRequirements(Element element) {
        View view = editorKit.getViewFactory().create(element);
        // The view is freshly made, and it needs a parent before it can report its spans.
        view.setParent(rootView);
        
        final SizeRequirements requirements = new SizeRequirements();
        
        // The width needs are the largest ones among the cell's child views. With no child views,
        // all three stay 0.
        for (int i = 0; i < view.getViewCount(); i++) {
            View cellView = view.getView(i);

            float minSpan = cellView.getMinimumSpan(View.X_AXIS);
            float maxSpan = cellView.getMaximumSpan(View.X_AXIS);
            float prefSpan = cellView.getPreferredSpan(View.X_AXIS);
            
            int extra = 0;

            final AttributeSet attributes = element.getAttributes();
            if (tableElement.getAttributes().isDefined(HTML.Attribute.CELLPADDING)) {
                // Cell padding counts on both sides, so a padding of 4 adds 8.
                extra += (parsePixels(tableElement.getAttributes().getAttribute(HTML.Attribute.CELLPADDING).toString()) << 1);
            }
            if (attributes.isDefined(CSS.Attribute.MARGIN_LEFT)) {
                extra += parsePixels(attributes.getAttribute(CSS.Attribute.MARGIN_LEFT).toString());
            }
            if (attributes.isDefined(CSS.Attribute.MARGIN_RIGHT)) {
                extra += parsePixels(attributes.getAttribute(CSS.Attribute.MARGIN_RIGHT).toString());
            }
            if (attributes.isDefined(CSS.Attribute.PADDING_LEFT)) {
                extra += parsePixels(attributes.getAttribute(CSS.Attribute.PADDING_LEFT).toString());
            }
            if (attributes.isDefined(CSS.Attribute.PADDING_RIGHT)) {
                extra += parsePixels(attributes.getAttribute(CSS.Attribute.PADDING_RIGHT).toString());
            }
            minSpan += extra;
            maxSpan += extra;
            prefSpan += extra;

            if (minSpan > requirements.minimum) {
                requirements.minimum = Math.round(minSpan);
            }
            if (maxSpan > requirements.maximum) {
                requirements.maximum = Math.round(maxSpan);
            }
            if (prefSpan > requirements.preferred) {
                requirements.preferred = Math.round(prefSpan);
            }
        }
        
        return requirements;
    }
    
    /**
     * This holds the width needs of one grid column, taken only from its non-spanning cells. width
     * stays -1 until a width is applied, and grow and increaseBy throw until then.
     */
    final class ColumnWidth {
        public int width = -1;
        public int minWidth;
        private int maxWidth;
        public int preferredWidth;
        private final List<Element> cells;
        private TableAutofit owner;

        public ColumnWidth(List<Element> cells) {
            owner = TableAutofit.this;
            this.cells = cells;
            computeSizes();
        }

        private void computeSizes() {
            
            final SizeRequirements requirements = new SizeRequirements();
            
            Iterator<Element> iterator = cells.iterator();
            while (iterator.hasNext()) {
                Element cell = iterator.next();

                final int span = TableOperations.getCellAttribute(cell, HTML.Attribute.COLSPAN);
                // Spanning cells are left out of this column's sizes, and their old widths are
                // removed.
                if (span > 1){
                    //we don't want to calculate colspan sizes because they are
                    //labelled to either have the sum or the average of every column it spans...
                    //we want the min, max and pref of each individual column.
                    
                    //we only clean up its width entries
                    owner.modifier.setElementAttributes(cell, new AttributeSetImpl(), widthAttributes);
                } else {
                    //go through each cell of this column
                    //find the largest minimum width

                    final SizeRequirements cellRequirements = owner.computeRequirements(cell);
                    
                    if (cellRequirements.minimum > requirements.minimum) {
                        requirements.minimum = Math.round(cellRequirements.minimum);
                    }
                    if (cellRequirements.maximum > requirements.maximum) {
                        requirements.maximum = Math.round(cellRequirements.maximum);
                    }
                    if (cellRequirements.preferred > requirements.preferred) {
                        requirements.preferred = Math.round(cellRequirements.preferred);
                    }
                }
            }
            minWidth = requirements.minimum;
            maxWidth = requirements.maximum;
            preferredWidth = requirements.preferred;
        }

        public final Iterator<Element> cellIterator() {
            return cells.iterator();
        }

        public final void applyMinWidth() {
            setCellWidth(minWidth);
        }

        private void setCellWidth(int newWidth) {
            for (Iterator<Element> iterator = cells.iterator(); iterator.hasNext();) {
                Element cell = iterator.next();

                final int span = TableOperations.getCellAttribute(cell, HTML.Attribute.COLSPAN);
                // Only non-spanning cells get the column width. Spanning cells are sized from the
                // sum of their columns.
                if (span <= 1){
                    owner.setWidth(cell, newWidth);
                }
            }
            width = newWidth;
        }
        
        public final void setPercentWidth(int percentage) {
            for (Iterator<Element> iterator = cells.iterator(); iterator.hasNext();) {
                Element cell = iterator.next();

                final int span = TableOperations.getCellAttribute(cell, HTML.Attribute.COLSPAN);
                if (span <= 1){
                    owner.setWidthValue(cell, percentage+"%");
                }
            }
            width = percentage;
        }
        
        /**
         * This grows the column by at most growth, capped at the preferred width, and returns the
         * growth actually added. For example, width 40, preferred 50 and growth 15 sets 50 and
         * returns 10. At or above the preferred width it returns 0.
         */
        public final int grow(int growth) {
            if (width == -1) {
                throw new IllegalStateException("Must set cell minimum widths before increasing size");
            }
            //try and grow by the percentage

            //grow till we either grow our percentage, or we reach our preferredSize
            //by growing, we set the cell|column width value in the EL data
           if (width > preferredWidth) {
                return 0;
            } else {
                int newWidth = width + growth;
                if (newWidth >= preferredWidth) {
                    int excess = (newWidth - preferredWidth);
                    growth -= excess;
                    setCellWidth(preferredWidth);
                } else {
                    setCellWidth(newWidth);
                }
            }
            return Math.max(growth, 0);
        }

        /**
         * There is no cap here, so the column may go past its preferred width.
         */
        public final void increaseBy(int growth) {
            if (width == -1) {
                throw new IllegalStateException("Must set cell minimum widths before increasing size");
            }
            setCellWidth(width + growth);
        }

        @Override
        public final String toString() {
            return cells.size() + " cells, size [" + minWidth + ',' + preferredWidth + ',' + maxWidth + "], currently " + width;
        }
    }
}
