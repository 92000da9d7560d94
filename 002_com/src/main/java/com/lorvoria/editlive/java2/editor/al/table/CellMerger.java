/*
 * Merges the selected table cells into one cell by rewriting the whole enclosing table as HTML and
 * swapping it back in with setOuterHTML. mergeCells first records each selected cell's offsets and
 * accepts tracked operations inside the non-root cells. It then joins all cell contents and works
 * out the merged span and size attributes. Next it walks the table depth-first, writing tags
 * through a stack of elements whose closing tags are still pending. Finally it recomputes the
 * table's spans and, for cells without block content, moves tracked ranges onto the merged cell.
 */
package com.lorvoria.editlive.java2.editor.al.table;

import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.ThrowableLogAction;
import com.lorvoria.collections.util.Exceptions;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.AttributeFormatter;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.java2.editor.caret.CaretState;
import com.lorvoria.editlive.java2.editor.css.CssLength;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.RangeOperation;
import com.lorvoria.editlive.java2.editor.operation.RowOperations;
import com.lorvoria.editlive.java2.editor.tables.EditOperations;
import com.lorvoria.editlive.util.core.HtmlEscaper;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.text2.CollectionJoiner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

final class CellMerger {
    private static final Log log = LogFactory.getLog(CellMerger.class);

    private CellMerger() {
    }

    /**
     * Adds one cell's width or height onto the running total. A null running total stays null, so
     * if the root cell has no dimension, no other cell's dimension is added. A cell with no HTML
     * or CSS value leaves the total unchanged.
     */
    private static CssLength mergeDimension(CssLength currentLength, Element rootCell, Element cell, HTML.Attribute htmlAttribute, CSS.Attribute cssAttribute) {
        final CssLength result;

        if (cell == rootCell || currentLength == null) {
            // the root cell is the starting value, and a missing length is not tracked
            result = currentLength;
        } else {
            Object dim = TableCellHelper.getDimension(cell, htmlAttribute, cssAttribute);
            if (dim == null) {
                result = currentLength;
            } else {
                result = currentLength.add(dim);
            }
        }

        return result;
    }

    /**
     * Computes the merged cell's attributes in one pass over the selection. rowSpan adds the span
     * of the first cell met in each distinct row, and height sums over those same cells. colSpan
     * and width sum only over cells in the root cell's row. For example, a 2x3 block of plain
     * cells with the root top-left gives colSpan 3 and rowSpan 2.
     */
    private static MutableAttributeSet buildMergedAttributes(Collection cells, Element rootCell) {
        int colSpan = 0;
        int rowSpan = 0;
        CssLength mergedWidth = getCellDimension(rootCell, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
        CssLength mergedHeight = getCellDimension(rootCell, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);
        MutableAttributeSet mergedCellAtts = new MapAttributeSet();

        // Cells already visited. countSpan gives zero for any cell listed again, so each cell's
        // span is counted at most once.
        Set previousRowSpannedCells = new HashSet();
        Set rows = new HashSet();
        Element rootRow = rootCell.getParentElement();
        for (Iterator i=cells.iterator(); i.hasNext();) {
            Element cell = (Element) i.next();
            Element row = cell.getParentElement();

            if(rows.add(row)){
                rowSpan += countSpan(previousRowSpannedCells, cell, HTML.Attribute.ROWSPAN);
                mergedHeight = mergeDimension(mergedHeight, rootCell, cell, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);
            }

            if(row == rootRow){
                colSpan += countSpan(previousRowSpannedCells, cell, HTML.Attribute.COLSPAN);
                mergedWidth = mergeDimension(mergedWidth, rootCell, cell, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
            }
            previousRowSpannedCells.add(cell);
        }

        // Starts from a copy of the root cell's attributes, then replaces its span and dimension
        // entries with the computed totals.
        mergedCellAtts.addAttributes(rootCell.getAttributes());
        final Element table = EditLiveUtils.getTable(rootCell);
        // Child element count of the table element, read before the table is rewritten.
        int oldRows = table.getElementCount();

        mergedCellAtts.removeAttribute(HTML.Attribute.COLSPAN);
        mergedCellAtts.removeAttribute(HTML.Attribute.ROWSPAN);
        TableCellHelper.clearDimensions(mergedCellAtts);

        putSpan(mergedCellAtts, HTML.Attribute.COLSPAN, colSpan);
        putSpan(mergedCellAtts, HTML.Attribute.ROWSPAN, rowSpan);
        putDimension(mergedCellAtts, HTML.Attribute.WIDTH, mergedWidth);
        putDimension(mergedCellAtts, HTML.Attribute.HEIGHT, mergedHeight);

        // if this table previously only had one row there is no point
        // having a span on this cell
        if(oldRows == 1){
            mergedCellAtts.removeAttribute(HTML.Attribute.COLSPAN);
        }

        return mergedCellAtts;
    }

    private static final ThrowableLogAction mergeFailureHandler = ThrowableLogAction.warnAction(log, "Failed to get content from cell while merging - ignoring cell");
    /**
     * Joins the content of every selected cell in iteration order. If reading one cell's content
     * fails, that failure goes to mergeFailureHandler with an empty-string fallback, and the other
     * cells are still used.
     */
    private static String getCellText(final EditorDocument original, final Collection cells) {
        return CollectionJoiner.join(cells, Exceptions.lift(AttributeFormatter.cellContent(original), "", mergeFailureHandler));
    }

    private static void putDimension(MutableAttributeSet mas, Object attribute, CssLength len) {
        if (len != null) {
            mas.addAttribute(attribute, len.toString());
        }
    }

    private static void putSpan(MutableAttributeSet mas, Object attribute, int span) {
        // Spans of 0 or 1 write nothing, so merging within one row gives no rowspan attribute.
        if (span > 1) {
            mas.addAttribute(attribute, String.valueOf(span));
        }
    }

    /**
     * Reads the cell's span attribute through TableSpanUtils, unless this cell was already counted
     * earlier in the loop.
     */
    private static int countSpan(Set previousRowSpannedCells, Element cell, Object attribute) {
        int result = 0;

        if (!previousRowSpannedCells.contains(cell)) {
            result = TableSpanUtils.getIntAttribute(cell, attribute);
        }

        return result;
    }

    /**
     * Runs the whole merge inside one edit. If beginEdit refuses, the method returns before the
     * try block, so resumeTracking is not called. Every later exit goes through the finally block.
     * Any exception is logged and the merge is abandoned.
     */
    public static void mergeCells(OperationManager om, DocumentModifier dm, EditorPane2 ep2) {
        if(!EditOperations.beginEdit(dm, ep2)){
            return;
        }
        try {
            final EditorPane ep = ep2.getEditorPane();
            final EditorDocument original = ep.getDocument();
            final CaretState cs = ep.getCaretState();
            if (!cs.isCellSelection()) {
                return;
            }

            final Collection selected = cs.getSelectedCells();
            // The root cell is the first cell in the selection's iteration order. It keeps its
            // attributes and receives the joined content.
            final Element rootCell = (Element)selected.iterator().next();
            Collection ranges = new ArrayList();
            for (Iterator it=selected.iterator(); it.hasNext();) {
                Element cell = (Element)it.next();
                // Offsets are captured now because setOuterHTML replaces these elements. The first
                // entry is the root cell's range, and later code depends on that.
                ranges.add(new int[] {cell.getStartOffset(), cell.getEndOffset()});

                if (cell != rootCell) {
                    // accept changes for the runner
                    acceptOperations(original, om, cell);
                }
            }
            final Collection affectedRanges = ranges;

            final String concatenatedText = getCellText(original, selected);
            final MutableAttributeSet mergedCellAtts = buildMergedAttributes(selected, rootCell);

            // Rebuild the HTML of the surrounding table with the merged cell and replace the table,
            // keeping the caption and the attributes of the table.
            final StringBuffer sb = new StringBuffer();

            final Element table = EditLiveUtils.getTable(rootCell);
            ElementIterator it = new ElementIterator(table);
            // Holds elements whose closing tag is still pending. Selected cells, rows made only of
            // merged-away cells, and implied elements are also pushed so that nesting can be
            // tracked, but they get no output.
            final Stack openTags = new Stack();
            Element el = it.next();
            while (el != null) {
                // When the top of the stack is a selected cell, every descendant of it is skipped.
                // Its content is already included in concatenatedText, which is written once at
                // the root cell.
                if (!openTags.isEmpty() && selected.contains(openTags.peek())) {
                    final Element currentElementOfStack = (Element) openTags.peek();
                    Element parent = el.getParentElement();
                    while (parent != null && currentElementOfStack != parent) {
                        parent = parent.getParentElement();
                    }
                    if(parent != null){
                        // if we're here, we're inside a cell that has already been fully processed
                        el = it.next();
                        continue;
                    }
                }

                // Pops elements until the top is the parent of the current element, closing each
                // popped element on the way. The root cell is not closed here because its closing
                // tag was written with it.
                if (!openTags.isEmpty()) {
                    Element curTos = (Element)openTags.peek();
                    while(!openTags.isEmpty() && curTos != el.getParentElement()){
                        curTos = (Element) openTags.pop();

                        // Closing tags are written only for elements that got an opening tag.
                        // Selected cells and rows whose every cell is a non-root selected cell
                        // never did.
                        if (!selected.contains(curTos) && !allChildrenSelected(selected, rootCell, curTos)) {
                            if(curTos.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.IMPLIED){
                                sb.append("</");
                                sb.append(curTos.getName());
                                sb.append(">\n");
                            }
                        }
                        if (!openTags.isEmpty()) {
                            curTos = (Element)openTags.peek();
                        }
                    }
                }

                final AttributeSet atts = el.getAttributes();
                final HTML.Tag elementTag = (HTML.Tag)atts.getAttribute(AttributeSet.NameAttribute);

                if (elementTag == HTML.Tag.TR) {
                    final List selectedCells = (List) selected;
                    // A row with no children is neither pushed nor written, so it disappears from
                    // the rebuilt table.
                    if (el.getElementCount() > 0) {
                        // False when the row contains the root cell or any unselected cell. Such a
                        // row is written out. A row made only of merged-away cells is pushed
                        // silently, so it vanishes and is covered by the root cell's rowspan.
                        boolean topLevelRow = !allChildrenSelected(selectedCells, rootCell, el);

                        openTags.push(el);
                        if (topLevelRow) {
                            appendOpenTag(elementTag, atts, sb);
                        }
                    }
                } else if (elementTag == HTML.Tag.CAPTION) {
                    openTag(sb, openTags, el, atts, elementTag);
                } else if (EditLiveUtils.isCellTag(elementTag)) {
                    if (el == rootCell) {
                        // The root cell is written with the merged attributes, the joined content
                        // and its own closing tag, all in one step.
                        openTag(sb, openTags, el, mergedCellAtts, elementTag);
                        sb.append(concatenatedText);
                        sb.append("</").append(elementTag).append(">\n");
                    } else if (selected.contains(el)) {
                        // Non-root selected cells produce no output. They are pushed only so their
                        // descendants are skipped and their position in the stack is known.
                        openTags.push(el);
                    } else {
                        openTag(sb, openTags, el, atts, elementTag);
                    }
                } else if (elementTag.isBlock()) {
                    openTags.push(el);
                    if (elementTag != HTML.Tag.IMPLIED) {
                        appendOpenTag(elementTag, atts, sb);
                    }
                } else if (elementTag == HTML.Tag.CONTENT) {
                    // Writes leaf text together with its inline tags.
                    appendContent(original, sb, el, atts);
                } else if (elementTag == HTML.Tag.COMMENT) {
                    sb.append("<!--");
                    final Object comment = atts.getAttribute(HTML.Attribute.COMMENT);
                    if(comment instanceof String){
                        sb.append(comment);
                    }
                    sb.append("-->");
                } else if(elementTag == HTML.Tag.IMPLIED){
                    openTags.push(el);
                } else {
                    // Any other tag is written through AttributeFormatter.
                    sb.append(AttributeFormatter.toHtml(original, el));
                }

                el = it.next();
            }

            // finish off any unclosed tags; selected cells and runner-only rows never got an open tag
            for (Iterator st = openTags.iterator(); st.hasNext();) {
                final Element open = (Element) st.next();
                if (selected.contains(open) || allChildrenSelected(selected, rootCell, open)) {
                    st.remove();
                }
            }
            closeStack(sb, openTags);

            // The rebuilt HTML replaces the whole table, so every old Element inside it is stale
            // from here on.
            original.setOuterHTML(table, sb.toString());
            // Finds the new table through the character at the root cell's old start offset, then
            // lets TableSpanUtils recompute the row and column spans on it.
            el = original.getCharacterElement(((int[])affectedRanges.iterator().next())[0]);
            el = EditLiveUtils.getTable(el);
            TableSpanUtils.setRowSpan(dm, el);
            TableSpanUtils.setColSpan(dm, el);

            // Tracked ranges are moved only when none of the selected cells contains block-level
            // content.
            if (!containsBlock(selected)) {
                adjustRanges(original, om, affectedRanges);
            }
        } catch (Exception e) {
            log.error("Failed to merge cells.", e);
        } finally {
            dm.resumeTracking();
        }
    }

    /**
     * Returns true if the collection of cells contains some kind of
     * block level element.
     */
    private static boolean containsBlock(Collection cells) {
        // Tests every element in each cell's subtree, the cell itself included, against the listed
        // tags and EditLiveUtils.isBlockTag. It returns at the first match.
        for(Iterator i=cells.iterator(); i.hasNext();){
            Element cell = (Element) i.next();
            ElementIterator it = new ElementIterator(cell);
            Element el = it.next();
            while(el != null){
                HTML.Tag elementTag = EditLiveUtils.getTag(el);
                if((Boolean) EditLiveUtils.tagIn(
                        HTML.Tag.ADDRESS,
                        HTML.Tag.BLOCKQUOTE,
                        HTML.Tag.DD,
                        HTML.Tag.DIV,
                        HTML.Tag.DL,
                        HTML.Tag.OL,
                        HTML.Tag.P,
                        HTML.Tag.PRE,
                        HTML.Tag.TABLE,
                        HTML.Tag.UL
                ).apply(elementTag) || EditLiveUtils.isBlockTag(elementTag)){
                    return true;
                }
                el = it.next();
            }
        }
        return false;
    }

    /**
     * Pushes the element and writes its opening tag with the given attributes. Callers pass merged
     * attributes for the root cell and the element's own attributes otherwise.
     */
    private static void openTag(StringBuffer sb, Stack openTags, Element el, AttributeSet atts, HTML.Tag elementTag) {
        openTags.push(el);
        appendOpenTag(elementTag, atts, sb);
    }

    /**
     * Content elements of zero length write nothing. Otherwise, each HTML.Tag key in the attribute
     * set, such as an inline bold or link, becomes an opening tag built from its own cloned
     * attribute set. Then comes the escaped text, and then the closing tags in reverse order, for
     * example <b ><a href=…>text</a></b>.
     */
    private static void appendContent(final EditorDocument original, final StringBuffer sb, final Element el, final AttributeSet atts) throws BadLocationException {
        final int start = el.getStartOffset();
        final int end = el.getEndOffset();

        if(start < end){
            final Enumeration innerAtts = atts.getAttributeNames();
            final List tags = new ArrayList();
            while (innerAtts.hasMoreElements()) {
                final Object o = innerAtts.nextElement();
                if (o instanceof HTML.Tag) {
                    HTML.Tag tag = (HTML.Tag)o;
                    sb.append('<').append(tag);
                    AttributeSet tagAttributes = (AttributeSet) atts.getAttribute(tag);
                    tagAttributes = (AttributeSet) DefaultAttributeSetFactory.instance().clone(tagAttributes);
                    sb.append(' ')
                      .append(LorvoriaHTMLWriter.getAttributesAsString(tagAttributes, (XMLConfig) null))
                      .append('>');
                    tags.add(tag.toString());
                }
            }

            HtmlEscaper.escapeHtml(original.getText(start, end-start), sb);

            closeTags(sb, tags);
        }

    }

    private static void closeTags(StringBuffer sb, List tags) {
        // Closes the tags from last to first so the nesting stays balanced.
        for(ListIterator li = tags.listIterator(tags.size()); li.hasPrevious();){
            Object tag = li.previous();
            sb.append("</").append(tag).append('>');
        }
    }

    /**
     * Pops the remaining elements innermost first, skipping implied elements because they never
     * produced an opening tag.
     */
    private static void closeStack(StringBuffer sb, final Stack openTags) {
        while (!openTags.isEmpty()) {
            final Element tos = (Element) openTags.pop();
            Object name = tos.getAttributes().getAttribute(AttributeSet.NameAttribute);
            if(name != HTML.Tag.IMPLIED){
                sb.append("</").append(tos.getName()).append('>');
            }
        }
    }

    private static void appendOpenTag(Object elementName, final AttributeSet atts, final StringBuffer sb) {
        sb.append('<');
        sb.append(elementName);
        sb.append(LorvoriaHTMLWriter.getAttributesAsString(atts, (XMLConfig) null))
          .append(">\n");
    }

    /**
     * Parses the HTML dimension of the cell, or the CSS one if no HTML value is set. It returns
     * null when the cell has neither.
     */
    private static CssLength getCellDimension(Element cell, HTML.Attribute attribute, CSS.Attribute cssAttribute) {
        CssLength result = null;

        final Object dim = TableCellHelper.getDimension(cell, attribute, cssAttribute);
        if (dim != null) {
            result = CssLength.parse(dim);
        }

        return result;
    }

    /**
     * Returns false as soon as the row holds an unselected cell or the root cell. A row with no
     * children returns true.
     */
    private static boolean allChildrenSelected(Collection cells, Element rootCell, Element row) {
        for (int i=0; i<row.getElementCount(); i++) {
            Element cell = row.getElement(i);
            if (!cells.contains(cell) || cell == rootCell) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the offsets from before the merge. Each non-root cell's tracked range is removed, and
     * one range is inserted starting one before the root cell's old end. Its length is the sum of
     * each removed cell's size minus one. For example, root [10,15) and others [15,20) and [20,24)
     * give a total of 4+3=7 and insertRange(14,21).
     */
    private static void adjustRanges(final EditorDocument original, final OperationManager om, final Collection ranges) {
        final Iterator i = ranges.iterator();
        int[] range = (int[])i.next();
        final int rootEnd = range[1];

        int totalSize = 0;
        while (i.hasNext()) {
            range = (int[]) i.next();
            final int start = range[0];
            final int end = range[1];
            final int size = end - start;
            totalSize += (size - 1);

            // The operation manager must also implement RowOperations, or this cast throws and
            // mergeCells logs the merge as failed.
            RowOperations ro = (RowOperations) om;
            ro.removeRange(original, start, end);
        }

        RowOperations ro = (RowOperations) om;
        final int newEnd = rootEnd-1;
        ro.insertRange(original, newEnd, newEnd+totalSize);
    }

    private static void acceptOperations(final EditorDocument original, final OperationManager om, Element el) throws BadLocationException {
        // Accepts only those operations whose affected range lies entirely within the cell.
        // Operations that only overlap the cell stay pending. Every operation returned here must
        // be a RangeOperation.
        for (Operation op : om.getOperationsToRenderInRange(el.getStartOffset(), el.getEndOffset())) {
            RangeOperation operation = (RangeOperation)op;
            if (operation.getStartAffectedRange() >= el.getStartOffset() &&
                    operation.getEndAffectedRange() <= el.getEndOffset()) {

                om.accept(operation, original);
            }
        }
    }
}
