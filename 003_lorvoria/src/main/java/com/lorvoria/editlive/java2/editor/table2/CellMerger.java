/*
 * Merges the caret's selected table cells into the first selected cell and writes the result back
 * into the document. mergeCells first equalises column widths across the selection. It then
 * records each selected cell's old offsets and accepts tracked edits inside the cells that will
 * disappear. Next it builds the merged cell's attributes and content and walks the table's element
 * tree to write new HTML with a stack of open elements. Finally it replaces the table and repairs
 * its spans, and tracked ranges are remapped when no cell holds block content. All of this runs
 * while change tracking is paused, and tracking is resumed afterwards.
 */
package com.lorvoria.editlive.java2.editor.table2;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.ThrowableLogAction;
import com.lorvoria.collections.functions.Fallbacks;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorHtmlWriter;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.css.LengthValue;
import com.lorvoria.editlive.java2.editor.operation.EditOperation;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.TrackingOperationManager;
import com.lorvoria.editlive.java2.editor.table.TableUtils;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.editlive.java2.editor.text.style.AttributeConverter;
import com.lorvoria.editlive.ui.design.EditorPaneInternal;
import com.lorvoria.editlive.util.core.TextEscaper;
import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.h.j.Lists;
import com.lorvoria.functional.text.Texts;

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
import javax.swing.text.html.HTML.Tag;

/**
 * Merges the selected table cells into the first selected cell by rewriting the table's HTML.
 */
public final class CellMerger {

    private static final Log log = LogFactory.getLog(CellMerger.class);

    /**
     * Adds the size of a merged cell onto the running total. The first cell is skipped because its
     * size already seeded the total. A null total stays null, so once the first cell has no size,
     * no size is summed for that axis.
     */
    private static LengthValue accumulateDimension(LengthValue dimension, Element firstCell, Element cell, HTML.Attribute attribute,
                                                   CSS.Attribute cssAttribute) {
        if (cell != firstCell && dimension != null) {
            Object sizeAttribute = TableCellUtils.getSizeAttribute(cell, attribute, cssAttribute);
            if (sizeAttribute != null) {
                dimension = dimension.add(sizeAttribute);
            }
        }
        return dimension;
    }

    /**
     * Counts colspan from the cells sharing the first cell's row and rowspan from one cell per
     * distinct row. Width and height are summed the same way. Example: the first row holds A
     * (colspan 1) and B (colspan 2), the next row holds C (rowspan 1). This gives colspan 3 and
     * rowspan 1 + 1 = 2.
     */
    private static MutableAttributeSet buildMergedAttributes(Collection<Element> cells, Element firstCell) {
        LengthValue accumulatedWidth = getDimension(firstCell, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
        LengthValue accumulatedHeight = getDimension(firstCell, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);
        int colspan = 0;
        int rowspan = 0;
        MutableAttributeSet copy = new com.lorvoria.editlive.java2.editor.text.html.attributes.AttributeSetImpl();
        Set<Element> ignore = new HashSet<Element>();
        Set<Element> rowParents = new HashSet<Element>();
        Element firstCellParent = firstCell.getParentElement();
        for (final Element mergeCell : cells) {
            Element parent = mergeCell.getParentElement();
            // Set.add returns true only the first time a row is seen, so each row adds its height
            // and rowspan once.
            boolean firstCellInRow = rowParents.add(parent);
            if (firstCellInRow) {
                rowspan += countSpan(ignore, mergeCell, HTML.Attribute.ROWSPAN);
                accumulatedHeight = accumulateDimension(accumulatedHeight, firstCell, mergeCell, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);
            }
            if (parent == firstCellParent) {
                colspan += countSpan(ignore, mergeCell, HTML.Attribute.COLSPAN);
                accumulatedWidth = accumulateDimension(accumulatedWidth, firstCell, mergeCell, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
            }
            // Marks the cell as counted, so a cell listed twice in the collection adds no extra
            // span.
            ignore.add(mergeCell);
        }
        copy.addAttributes(firstCell.getAttributes());
        int cellCount = ElementUtils.getTableAncestor(firstCell).getElementCount();
        // Old span and size values are stripped before the totals are written, so the first cell's
        // own values are not counted twice.
        copy.removeAttribute(HTML.Attribute.COLSPAN);
        copy.removeAttribute(HTML.Attribute.ROWSPAN);
        TableCellUtils.removeSizeAttributes(copy);
        putSpan(copy, HTML.Attribute.COLSPAN, colspan);
        putSpan(copy, HTML.Attribute.ROWSPAN, rowspan);
        putDimension(copy, CSS.Attribute.WIDTH, accumulatedWidth);
        putDimension(copy, CSS.Attribute.HEIGHT, accumulatedHeight);
        if (cellCount == 1) {
            // the table has a single child element: no colspan is kept
            copy.removeAttribute(HTML.Attribute.COLSPAN);
        }
        return copy;
    }

    /**
     * Shared by every merge, so a cell whose HTML cannot be produced is logged as a warning and
     * not fatal.
     */
    private static final ThrowableLogAction mergeWarning = ThrowableLogAction.warnAction(log, "Failed to get content from cell while merging - ignoring cell");

    /**
     * Serialises each selected cell to HTML and joins the results in selection order. A cell that
     * fails contributes an empty string.
     */
    private static String getMergedContent(final EditorDocument document, Collection<Element> cells) {
        return Texts.join(cells, Fallbacks.withFallback(EditorHtmlWriter.elementToHtmlFunction(document), "", mergeWarning));
    }

    /**
     * A null total means the first cell had no size for that axis, so nothing is written.
     */
    private static void putDimension(MutableAttributeSet attributes, Object cssAttribute, LengthValue accumulated) {
        if (accumulated != null) {
            attributes.addAttribute(cssAttribute, accumulated.toString());
        }
    }

    /**
     * Spans of 0 or 1 are left out, so a merge within one row or column carries no redundant span
     * attribute.
     */
    private static void putSpan(MutableAttributeSet attributes, Object attribute, int spanValue) {
        if (spanValue > 1) {
            attributes.addAttribute(attribute, String.valueOf(spanValue));
        }
    }

    /**
     * Returns 0 for cells already counted. Otherwise it returns the cell's own span value, so
     * cells that already spanned keep their full extent.
     */
    private static int countSpan(Set<Element> ignore, Element element, Object ofAttribute) {
        int spanTotal = 0;
        if (!ignore.contains(element)) {
            spanTotal = TableSpanUtils.getIntAttribute(element, ofAttribute);
        }
        return spanTotal;
    }

    /**
     * Does nothing unless tracking could be paused. Once it is, the finally block always resumes
     * it, even when the merge throws. An empty selection throws from firstElement inside the try
     * and is only logged.
     */
    public static void mergeCells(OperationManager operationManager, DocumentModifier modifier, EditorPane pane) {
        if (TableUtils.pauseTrackingFor(modifier, pane)) {
            try {
                EditorPaneInternal edPInt = pane.getDesignPane();
                EditorDocument doc = edPInt.getEditorDocument();
                EditorCaret caret = edPInt.getEditorCaret();
                if (caret.isCellSelecting()) {
                    final Collection<Element> selectedCells = caret.getSelectedCells();
                    Element firstCell = firstElement(selectedCells);
                    int firstCol = TableCellUtils.getGridColumnIndex(firstCell);
                    int lastCol = TableCellUtils.getGridColumnIndex(lastElement(selectedCells));
                    Element table = ElementUtils.getTableAncestor(firstElement(selectedCells));
                    TableGrid tableGrid = new TableGrid(table);
                    // Column sizes for the span between the first and last selected cells. The
                    // order of the selection decides both ends.
                    List<Integer> colSizes = tableGrid.getColumnsBeyond(TableCellUtils.getGridColumnIndex(firstElement(selectedCells)),
                                                                        TableCellUtils.getGridColumnIndex(lastElement(selectedCells)));
                    final int defaultWidth = foldIntegers(colSizes);
                    // True when any column size differs from their least common multiple. Example:
                    // sizes [2, 3] give 6, and 2 ≠ 6, so columns are resized.
                    if (Lists.foldList(colSizes, new BinaryFunction<Boolean, Integer, Boolean>() {
                        @Override
                        public Boolean apply(Boolean accumulator, Integer value) {
                            return accumulator || value != defaultWidth;
                        }
                    }, false)) {
                        TableCellUtils.resizeColumns(modifier,
                                                     ElementUtils.getTableAncestor(firstCell),
                                                     firstCol, lastCol, defaultWidth, Lists.foldList(colSizes, new BinaryFunction<List<Integer>,
                                        Integer, List<Integer>>() {
                            @Override
                            public List<Integer> apply(List<Integer> accumulator, Integer elem) {
                                // Repeats each size as many times as its value. For [2, 3] this
                                // builds [2, 2, 3, 3, 3].
                                for (int i = 0; i < elem; i++) {
                                    accumulator.add(elem);
                                }
                                return accumulator;
                            }
                        },
																		new ArrayList<Integer>()));
                    }
                    // Must run before the table is rewritten, because it reads offsets and accepts
                    // operations in the old element tree.
                    Collection<int[]> excludedRanges = collectRanges(doc, operationManager, selectedCells, firstCell);
                    String tagContent = getMergedContent(doc, selectedCells);
                    MutableAttributeSet copy = buildMergedAttributes(selectedCells, firstCell);
                    StringBuffer newContent = new StringBuffer();
                    Element topElement = ElementUtils.getTableAncestor(firstCell);
                    ElementIterator currentElementIterator = new ElementIterator(topElement);
                    Stack<Element> elements = new Stack<Element>();
                    // ElementIterator visits the table and its descendants depth first, parents
                    // before children. The stack mirrors the elements whose closing tags are still
                    // pending.
                    Element nextElement = currentElementIterator.next();
                    while (nextElement != null) {
                        // skip everything inside a merged cell; its content was already collected
                        if (!elements.isEmpty() && selectedCells.contains(elements.peek())) {
                            Element cell = elements.peek();
                            Element current = nextElement.getParentElement();
                            while (current != null && cell != current) {
                                current = current.getParentElement();
                            }
                            if (current != null) {
                                nextElement = currentElementIterator.next();
                                continue;
                            }
                        }
                        // Pops elements until the top of the stack is the parent of the next
                        // element, closing each finished element. Selected cells and rows whose
                        // every cell was merged away were never written, so their closing tags are
                        // suppressed. IMPLIED elements never get a closing tag.
                        if (!elements.isEmpty()) {
                            Element current = elements.peek();
                            while (!elements.isEmpty() && current != nextElement.getParentElement()) {
                                current = elements.pop();
                                if (!selectedCells.contains(current) && !allChildrenMerged(selectedCells, firstCell, current)) {
                                    if (current.getAttributes().getAttribute(AttributeSet.NameAttribute) != Tag.IMPLIED) {
                                        newContent.append("</").append(current.getName()).append(">\n");
                                    }
                                }
                                if (!elements.isEmpty()) {
                                    current = elements.peek();
                                }
                            }
                        }
                        Tag tag;
                        AttributeSet attributes = nextElement.getAttributes();
                        if ((tag = tag(attributes)) == Tag.TR) {
                            openTableRow(elements, tag, attributes, nextElement, newContent, selectedCells, firstCell);
                        } else if (tag == Tag.CAPTION) {
                            openElement(newContent, elements, nextElement, attributes, tag);
                        } else if (ElementUtils.isATableCell(tag)) {
                            // The first cell is written whole, with merged attributes and content,
                            // and closed at once. It stays on the stack only so its original
                            // children are skipped.
                            if (nextElement == firstCell) {
                                openElement(newContent, elements, nextElement, copy, tag);
                                newContent.append(tagContent);
                                newContent.append("</").append(tag).append(">\n");
                            } else if (selectedCells.contains(nextElement)){
                                elements.push(nextElement);
                            } else {
                                openElement(newContent, elements, nextElement, attributes, tag);
                            }
                        } else if (tag.isBlock()) {
                            elements.push(nextElement);
                            if (tag != Tag.IMPLIED) {
                                openTag(tag, attributes, newContent);
                            }
                        } else if (tag == Tag.CONTENT) {
                            appendElementText(doc, newContent, nextElement, attributes);
                        } else if (tag == Tag.COMMENT) {
                            Object commentAttribute = attributes.getAttribute(HTML.Attribute.COMMENT);
                            newContent.append("<!--");
                            if (commentAttribute instanceof String) {
                                newContent.append(commentAttribute);
                            }
                            newContent.append("-->");
                        } else if (tag == Tag.IMPLIED) {
                            elements.push(nextElement);
                        } else {
                            newContent.append(EditorHtmlWriter.serializeElement(doc, nextElement));
                        }
                        nextElement = currentElementIterator.next();
                    }
                    // Trailing merged cells and fully merged rows are dropped without closing tags
                    // before the remaining open elements are closed.
                    while (!elements.isEmpty() && (selectedCells.contains(elements.peek())
                            || allChildrenMerged(selectedCells, firstCell, elements.peek()))) {
                        elements.pop();
                    }
                    closeStack(newContent, elements);
                    doc.setOuterHTML(topElement, newContent.toString());
                    // The first recorded range starts at the first cell's old offset. The table
                    // found there after the rewrite is the one whose spans are repaired.
                    Element ancestorTable = ElementUtils.getTableAncestor(doc.getCharacterElement(excludedRanges.iterator().next()[0]));
                    TableSpanUtils.fixRowSpans(modifier, ancestorTable);
                    TableCellUtils.distributeSpans(modifier, ancestorTable);
                    // Tracked ranges are only remapped when every selected cell holds inline
                    // content.
                    if (!containsBlockContent(selectedCells)) {
                        updateRanges(doc, operationManager, excludedRanges);
                    }
                }
            } catch (Exception e) {
                log.error("Failed to merge cells.", e);
            } finally {
                modifier.resumeTracking();
            }
        }
    }

    /**
     * Least common multiple of all column sizes, starting from 1. An empty list yields 1, and [2,
     * 4] yields 4.
     */
    private static int foldIntegers(List<Integer> colSizes) {
        Integer defaultWidth;
        defaultWidth = Lists.foldList(colSizes, new BinaryFunction<Integer, Integer, Integer>() {
            @Override
            public Integer apply(Integer accumulator, Integer value) {
                return TableCellUtils.lcm(accumulator, value);
            }
        }, 1);
        return defaultWidth;
    }

    /**
     * Searches each selected cell's subtree for address, blockquote, dd, div, dl, ol, p, pre,
     * table, ul or heading tags. The first match returns true.
     */
    private static boolean containsBlockContent(Collection<Element> selectedCells) {
        for (final Element cell : selectedCells) {
            ElementIterator i = new ElementIterator(cell);
            Element e;
            while ((e = i.next()) != null) {
                Tag tag = ElementUtils.getTag(e);
                if (ElementUtils.isAnyOf(HTML.Tag.ADDRESS, HTML.Tag.BLOCKQUOTE, HTML.Tag.DD,
					HTML.Tag.DIV, HTML.Tag.DL, HTML.Tag.OL, HTML.Tag.P, HTML.Tag.PRE,
					HTML.Tag.TABLE, HTML.Tag.UL).apply(tag) || ElementUtils.isHeading(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the whole collection and returns its last element by iteration order. An empty
     * collection gives null.
     */
    private static Element lastElement(Collection<Element> selectedCells) {
        Element last = null;
        for (Element element : selectedCells) {
            last = element;
        }
        return last;
    }

    /**
     * Throws NoSuchElementException when the collection is empty.
     */
    private static Element firstElement(Collection<Element> selectedCells) {
        return selectedCells.iterator().next();
    }

    /**
     * Rows with no children are neither pushed nor written, so they disappear from the new HTML. A
     * row made only of merged-away cells is pushed, so nesting stays right, but its tag is never
     * written.
     */
    private static void openTableRow(Stack<Element> stack, Tag tag, AttributeSet attributes, Element tableRow, StringBuffer newContent,
                                     Collection<Element> selectedCells, Element firstCell) {
        if (tableRow.getElementCount() <= 0) {
            return;
        }
        boolean isTargetRow = !allChildrenMerged(selectedCells, firstCell, tableRow);
        stack.push(tableRow);
        if (isTargetRow) {
            openTag(tag, attributes, newContent);
        }
    }

    /**
     * True only when every child is a selected cell and none is the first cell. Rows with no
     * children also return true, since the loop never runs.
     */
    private static boolean allChildrenMerged(Collection<Element> selectedCells, Element firstCell, Element tableRow) {
        for (int i = 0; i < tableRow.getElementCount(); i++) {
            Element child = tableRow.getElement(i);
            if (!selectedCells.contains(child) || child == firstCell) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pushes before writing, so the closing tag is written later when the stack unwinds.
     */
    private static void openElement(StringBuffer newContent, Stack<Element> stack, Element element, AttributeSet attr, Tag tag) {
        stack.push(element);
        openTag(tag, attr, newContent);
    }

    /**
     * Assumes the element's name attribute is an HTML.Tag; any other value fails the cast.
     */
    private static Tag tag(AttributeSet attributes) {
        return (Tag) attributes.getAttribute(AttributeSet.NameAttribute);
    }

    /**
     * Inline formatting is stored as Tag keys on the content element, each mapped to an
     * AttributeSet of its own attributes. Each tag is opened around the escaped text and then
     * closed. Empty runs write nothing.
     */
    private static void appendElementText(EditorDocument doc, StringBuffer newContent, Element element, AttributeSet attr)
        throws BadLocationException
    {
        final int startOffset = element.getStartOffset();
        final int endOffset = element.getEndOffset();
        if (startOffset < endOffset) {
            Enumeration attributeNames = attr.getAttributeNames();
            List<Object> tagsToClose = new ArrayList<Object>();
            while (attributeNames.hasMoreElements()) {
                Object nextElement = attributeNames.nextElement();
                if (nextElement instanceof Tag) {
                    Tag tag = (Tag) nextElement;
                    newContent.append('<').append(tag);
                    AttributeSet attributes = (AttributeSet) AttributeConverter.convert((AttributeSet) attr.getAttribute(tag));
                    String attributeString = EditorHtmlWriter.attributesToString(attributes, (XMLConfig) null);
                    newContent.append(' ').append(attributeString).append('>');
                    tagsToClose.add(tag.toString());
                }
            }
            TextEscaper.appendEscaped(doc.getText(startOffset, endOffset - startOffset), newContent);
            closeTags(newContent, tagsToClose);
        }
    }

    /**
     * Closes tags in reverse opening order so they nest correctly. If b then i were opened, it
     * writes </i></b>.
     */
    private static void closeTags(StringBuffer newContent, List<Object> tagsToClose) {
        ListIterator<Object> closeTagIterator = tagsToClose.listIterator(tagsToClose.size());
        while (closeTagIterator.hasPrevious()) {
            Object closeTag = closeTagIterator.previous();
            newContent.append("</").append(closeTag).append('>');
        }
    }

    /**
     * Closes every remaining open element from the innermost out, skipping IMPLIED ones.
     */
    private static void closeStack(StringBuffer newContent, Stack<Element> elements) {
        while (!elements.isEmpty()) {
            Element pop = elements.pop();
            if (pop.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.IMPLIED) {
                newContent.append("</").append(pop.getName()).append('>');
            }
        }
    }

    /**
     * Writes the tag name with its attributes serialised straight after it, then a newline.
     */
    private static void openTag(Object tag, AttributeSet attr, StringBuffer newContent) {
        newContent.append('<').append(tag)
            .append(EditorHtmlWriter.attributesToString(attr, (XMLConfig) null)).append(">\n");
    }

    /**
     * Returns null when the element has neither the HTML size attribute nor the CSS size style.
     */
    private static LengthValue getDimension(Element element, HTML.Attribute attribute, CSS.Attribute style) {
        LengthValue dimension = null;
        Object sizeAttribute = TableCellUtils.getSizeAttribute(element, attribute, style);
        if (sizeAttribute != null) {
            dimension = LengthValue.parse(sizeAttribute);
        }
        return dimension;
    }

    /**
     * Requires a TrackingOperationManager, since both calls go through that cast. Each removed
     * cell contributes its length minus one. The total is inserted as one range ending one place
     * before the kept cell's old end. Example: kept range [10, 15], removed ranges [15, 22] and
     * [22, 26]. This gives 6 + 3 = 9, inserted from 14 to 23.
     */
    private static void updateRanges(EditorDocument doc, OperationManager operationManager, Collection<int[]> excludedRanges)
    {
        int offset = 0;
        Iterator<int[]> rangeIterator = excludedRanges.iterator();
        // the first range is the kept cell; only the following ones are removed
        int[] first = rangeIterator.next();
        while (rangeIterator.hasNext()) {
            int[] positions = rangeIterator.next();
            int start = positions[0];
            int end = positions[1];
            offset += end - start - 1;
            ((TrackingOperationManager) operationManager).removeRange(doc, start, end);
        }
        int beginReplaceOffset = first[1] - 1;
        ((TrackingOperationManager) operationManager).insertRange(doc, beginReplaceOffset, beginReplaceOffset + offset);
    }

    /**
     * Ranges follow selection order, so the first entry is always the first cell's. Callers read
     * it as the kept cell.
     */
    private static Collection<int[]> collectRanges(EditorDocument document, OperationManager operationManager,
                                                   Collection<Element> selectedCells, Element firstCell) throws BadLocationException
    {
        Collection<int[]> exclusions = new ArrayList<int[]>();
        for (Element cell : selectedCells) {
            exclusions.add(new int[] { cell.getStartOffset(), cell.getEndOffset() });
            if (cell != firstCell) {
                acceptOperationsInElement(document, operationManager, cell);
            }
        }
        return exclusions;
    }

    /**
     * Only edit operations lying wholly inside the cell are accepted. Ones that cross the cell's
     * bounds stay pending. Every operation returned must be an EditOperation for the cast to
     * succeed.
     */
    private static void acceptOperationsInElement(EditorDocument doc, OperationManager operationManager, Element cell)
        throws BadLocationException
    {
        for (Operation operation : operationManager.getOperationsToRenderInRange(cell.getStartOffset(), cell.getEndOffset())) {
            EditOperation editOperation = (EditOperation) operation;
            if (editOperation.getStartAffectedRange() >= cell.getStartOffset() &&
                editOperation.getEndAffectedRange() <= cell.getEndOffset())
            {
                operationManager.accept(editOperation, doc);
            }
        }
    }

}
