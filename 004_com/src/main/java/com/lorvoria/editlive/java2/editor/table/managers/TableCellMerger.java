/*
 * Merges the table cells selected through an HTMLPane's caret into the first of them, by
 * rebuilding the whole table as an HTML string and swapping it in. mergeCells drives the work. It
 * records each selected cell's offsets and accepts tracked operations inside the cells that will
 * vanish. calculateMergedCellContent then sums spans and sizes and joins every cell's inner HTML.
 * A depth-first walk of the table writes each element back, skipping swallowed cells and rows left
 * with no cells, with an explicit stack deciding where closing tags go; afterwards rowspans are
 * checked and operation offsets are shifted to match the recorded removals and insertion.
 */
package com.lorvoria.editlive.java2.editor.table.managers;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.operation.InternalOperation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.OperationManagerImpl;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.util.core.EscapeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Attribute;
import javax.swing.text.html.HTML.Tag;

/**
 * Holds only its two managers and an attribute-set factory; each merge builds its own buffers,
 * stack and sets locally.
 */
final class TableCellMerger
{
    private static final Log LOG = LogFactory.getLog(TableCellMerger.class);

    private final TableSpanManager spanManager;
    private final TableCellManager cellManager;
    /**
     * Supplies the ordered sets that collect the merged cell's attributes and the scratch sets
     * used when attributes are written out as strings.
     */
    private final DefaultAttributeSetFactory asf = new DefaultAttributeSetFactory();

    public TableCellMerger (TableCellManager cellManager, TableSpanManager spanManager)
    {
        this.cellManager = cellManager;
        this.spanManager = spanManager;
    }


    /**
     * Adds cell2's width or height, read by cellManager from the HTML attribute or CSS property,
     * to the running dimension. It is skipped when cell2 is cell1, whose value already seeded
     * dimension, and when the first cell had no such value, so a total is only built from a known
     * starting size. Example: a first cell of width 100 and a second first-row cell of width 50
     * calls add with 50 on the value that started at 100.
     */
    public void mergeCellDimensions(ELengthValue dimension, Element cell1, Element cell2, Attribute htmlName, CSS.Attribute cssName)
    {
        if (cell2 != cell1 && dimension != null)   // can be null if the specified attributes and the default attribute set didnt have a width/height set
        {
            final Object cellDimension = cellManager.getHTMLOrCSSAttribute(cell2, htmlName, cssName);
            if (cellDimension != null)
            {
                dimension.add(cellDimension);
            }
        }
    }


    /**
     * Walks the selected cells once, appending each cell's inner HTML to content in iteration
     * order. It returns firstTD's attributes with new colspan, rowspan, width and height. Rowspan
     * and height come only from the first cell met in each row; colspan and width come from every
     * cell in firstTD's row. Example: a 2x2 selection of plain cells gives rowspan 1+1 = 2 and
     * colspan 1+1 = 2.
     */
    public MutableAttributeSet calculateMergedCellContent(LorvoriaHTMLDocument htmlDoc, Collection cells, Element firstTD, StringBuffer content)
        throws IOException, BadLocationException
    {
        final ELengthValue width = getLengthValue(firstTD, Attribute.WIDTH, CSS.Attribute.WIDTH);
        final ELengthValue height = getLengthValue(firstTD, Attribute.HEIGHT, CSS.Attribute.HEIGHT);

        //Count the new cell's span, based upon the selection box
        int columnSpan = 0;
        int rowSpan = 0;

        final MutableAttributeSet firstTDAttrs = asf.ordered();
        // Guards against a cell listed twice in cells: because a cell is added only at the end of
        // its pass, its second appearance contributes span 0.
        final Set countedCells = new HashSet();

        // Each row is counted once, so only the first listed cell of a row adds to rowSpan and
        // height.
        final Set rows = new HashSet();
        final Element firstTR = firstTD.getParentElement();

        for (Object o : cells) {
            Element td = (Element) o;

            Element tr = td.getParentElement();
            if (rows.add(tr)) {
                rowSpan += getSpanIfNotCountedAlready(countedCells, td, Attribute.ROWSPAN);
                mergeCellDimensions(height, firstTD, td, Attribute.HEIGHT, CSS.Attribute.HEIGHT);
            }

            // Content of every selected cell, firstTD included, is concatenated with no separator.
            String cellContent= LorvoriaHTMLWriter.getInnerHTML(htmlDoc, td);
            content.append(cellContent);

            if (tr == firstTR) {
                columnSpan += getSpanIfNotCountedAlready(countedCells, td, Attribute.COLSPAN);
                mergeCellDimensions(width, firstTD, td, Attribute.WIDTH, CSS.Attribute.WIDTH);
            }

            countedCells.add(td);
        }

        // Copied only after the loop; replaceCellAttributes then overwrites the span and size keys
        // with the computed values.
        firstTDAttrs.addAttributes(firstTD.getAttributes());
        replaceCellAttributes(firstTDAttrs, width, height, columnSpan, rowSpan);
        return firstTDAttrs;
    }

    /**
     * Old span and size keys are removed before the computed ones are written, so a span of 1 or
     * an unknown size leaves the attribute absent instead of keeping a stale value.
     */
    private void replaceCellAttributes(final MutableAttributeSet firstTDAttrs, final ELengthValue width, final ELengthValue height, final int columnSpan, final int rowSpan)
    {
        //Remove current cell height/width/span attributes - we'll add them back in with calculated values
        firstTDAttrs.removeAttribute(Attribute.COLSPAN);
        firstTDAttrs.removeAttribute(Attribute.ROWSPAN);
        cellManager.removeDimensions(firstTDAttrs);

        addCellSpanAttribute(firstTDAttrs, HTML.Attribute.COLSPAN, columnSpan);
        addCellSpanAttribute(firstTDAttrs, Attribute.ROWSPAN, rowSpan);

        addCellDimensionAttribute(firstTDAttrs, Attribute.WIDTH, width);
        addCellDimensionAttribute(firstTDAttrs, Attribute.HEIGHT, height);
    }

    private void addCellDimensionAttribute(MutableAttributeSet cellAttrs, final Object key, final ELengthValue dimension)
    {
        if (dimension != null)
        {
            cellAttrs.addAttribute(key, dimension.toString());
        }
    }

    /**
     * Spans of 0 or 1 are left out, so a merge within one column writes no colspan.
     */
    private void addCellSpanAttribute(MutableAttributeSet cellAttrs, final Object key, final int value)
    {
        if (value > 1) {
            cellAttrs.addAttribute(key, String.valueOf(value));
        }
    }

    /**
     * Returns 0 for a cell already counted, otherwise the span spanManager reports for spanKey.
     */
    private int getSpanIfNotCountedAlready(Set countedCells, Element td, Object spanKey) {
        int span = 0;
        if (!countedCells.contains(td)) {
            span = spanManager.getSpan(td, spanKey);
        }
        return span;
    }

    /**
     * Does nothing unless TableAction allows the operation and the caret is in table-cell mode.
     * Cell offsets are recorded and operations inside removed cells are accepted before the table
     * HTML is replaced, because the recorded offsets then drive rowspan checks and offset
     * adjustment. Any exception, including the one getFirstCell throws on an empty selection, is
     * logged and the merge abandoned. resumeTracking runs in the finally, also after the
     * table-cell-mode return, but not when the first guard returns before the try.
     */
    public void mergeCells (OperationManager manager, DocumentModifier modifier, HTMLPane htmlPane)
    {
        if (!TableAction.canProceedOperation(modifier, htmlPane)) return;
        try
        {
            LorvoriaHTMLDocument htmlDoc = htmlPane.getLorvoriaDocument();
            ECaret caret = htmlPane.getECaret();
            if (!caret.isTableCellMode())
            {
                return;
            }

            Collection cells = caret.getSelectedCells();
            Element firstTD = getFirstCell(cells);

            Collection originalCellLocations = storeCellLocations(htmlDoc, manager, cells, firstTD);

            StringBuffer content = new StringBuffer();
            MutableAttributeSet firstTDAttrs = calculateMergedCellContent(htmlDoc, cells, firstTD, content);

            //Now we've got the content for the new cell, recreate the HTML, merge in the new cell
            StringBuffer table = new StringBuffer();
            // The whole table is regenerated, not just the cells, since rows may disappear and the
            // first cell's tag changes.
            Element tableEl = ElementUtils.getAncestorWithTag(Tag.TABLE, firstTD);
            // ElementIterator visits tableEl and its descendants depth-first, parents before
            // children; elementStack mirrors the chain of elements whose closing tag is still
            // pending.
            ElementIterator iter = new ElementIterator(tableEl);
            Stack elementStack = new Stack();
            
            for (Element next = iter.next(); next != null; next=iter.next())
            {
                // Anything nested inside a selected cell is skipped: the first cell's contents
                // were already written from content, and the other selected cells vanish.
                if (!elementStack.isEmpty() && cells.contains(elementStack.peek()))
                {
                    Element peek = (Element)elementStack.peek();
                    Element nextParent = next.getParentElement();
                    while (nextParent != null && peek != nextParent)
                        nextParent = nextParent.getParentElement();
                    if (nextParent != null)
                        continue;
                }
                
                // Unwinds the stack until its top is next's parent. Each popped element gets a
                // closing tag unless it is a selected cell (firstTD was closed when written, the
                // others never opened), an element whose children are all selected cells other
                // than firstTD, or an implied paragraph, none of which received an opening tag
                // here.
                if (!elementStack.isEmpty())
                {
                    Element stackTop = (Element)elementStack.peek();
                    while (!elementStack.isEmpty() && stackTop != next.getParentElement())
                    {
                        stackTop = (Element)elementStack.pop();
                        if (!cells.contains(stackTop) && !isRowGoingToBeEmpty(cells, firstTD, stackTop)
                            && stackTop.getAttributes().getAttribute(AttributeSet.NameAttribute) != Tag.IMPLIED)
                        {
                            table.append("</");
                            table.append(stackTop.getName());
                            table.append(">\n");
                        }
                        if (!elementStack.isEmpty())
                            stackTop = (Element)elementStack.peek();
                    }
                }

                // Each branch decides whether to write an opening tag and whether to push next so
                // its closing tag comes later; content runs and comments are written whole and
                // never pushed.
                AttributeSet nextAttrs = next.getAttributes();
                Tag tagName = (Tag) nextAttrs.getAttribute(AttributeSet.NameAttribute);
                if (tagName == Tag.TR)
                {
                    parseTableRow(cells, firstTD, table, elementStack, next, nextAttrs, tagName);
                }
                else if (tagName == Tag.CAPTION)
                {
                    parseSimpleTag(table, elementStack, next, nextAttrs, tagName);
                }
                else if (ElementUtils.isATableCell(tagName))
                {
                    parseTableCell(cells, firstTD, content, firstTDAttrs, table, elementStack, next, nextAttrs, tagName);
                }
                else if (tagName.isBlock())
                {
                    parseBlockTag(table, elementStack, next, nextAttrs, tagName);
                }
                else if (tagName == Tag.CONTENT)
                {
                    parseContent(htmlDoc, table, next, nextAttrs);
                }
                else if (tagName == Tag.COMMENT)
                {
                    parseComment(table, nextAttrs);
                }
                else if (tagName == Tag.IMPLIED)
                {
                    elementStack.push(next);
                }
                else
                {
                    table.append(LorvoriaHTMLWriter.getOuterHTML(htmlDoc,next));
                }
            }
            closeRemainingTags(cells, firstTD, table, elementStack);
            // The rebuilt string replaces the entire table element, so the elements read above are
            // no longer part of the document afterwards.
            htmlDoc.setOuterHTML(tableEl, table.toString());

            // Both calls work from the offsets recorded before the rewrite.
            spanManager.ensureRowspansAreValid(htmlDoc, modifier, originalCellLocations);
            adjustExistingOperationOffsets(htmlDoc, manager, originalCellLocations);

        }
        catch (Exception ble)
        {
            LOG.error("Failed to merge cells.", ble);
        }
        finally
        {
            modifier.resumeTracking();
        }
    }

    /**
     * The cell returned first by the collection's iterator becomes the merge target; Iterator.next
     * throws NoSuchElementException on an empty selection.
     */
    private Element getFirstCell(Collection cells)
    {
        return (Element) cells.iterator().next();
    }

    /**
     * A row with no child elements is neither pushed nor written. A row whose cells are all
     * selected, none of them firstTD, is pushed so the stack still matches the tree, but gets no
     * opening tag, and the same check on pop drops its closing tag, removing the row.
     */
    private void parseTableRow(Collection cells, Element firstTD, StringBuffer table, Stack elementStack, Element next, AttributeSet nextAttrs, Tag tagName)
    {
        if (next.getElementCount() > 0)
        {
            boolean empty = isRowGoingToBeEmpty(cells, firstTD, next);
            elementStack.push(next);
            if (!empty)
            {
                appendOpenTag(tagName, nextAttrs, table);
            }
        }
    }

    private void parseSimpleTag(StringBuffer table, Stack elementStack, Element next, AttributeSet nextAttrs, Tag tagName)
    {
        elementStack.push(next);
        appendOpenTag(tagName, nextAttrs, table);

    }

    /**
     * The first cell is opened with the merged attributes, filled with the combined content and
     * closed at once; it is still pushed so its old children are skipped. Other selected cells are
     * pushed silently, so neither their tags nor their contents are written. Unselected cells are
     * opened normally and closed when popped.
     */
    private void parseTableCell(Collection cells, Element firstTD, StringBuffer content, MutableAttributeSet firstTDAttrs, StringBuffer table, Stack elementStack, Element next, AttributeSet nextAttrs, Tag tagName)
    {
        if (next == firstTD)
        {
            parseSimpleTag(table, elementStack, next, firstTDAttrs, tagName);
            table.append(content);
            table.append("</");
            table.append(tagName);
            table.append(">\n");
        }
        else if (cells.contains(next))
        {
            elementStack.push(next);
        }
        else
        {
            parseSimpleTag(table, elementStack, next, nextAttrs, tagName);
        }
    }

    /**
     * Implied paragraphs are pushed so the stack keeps matching the tree, but no tag is written
     * for them.
     */
    private void parseBlockTag(StringBuffer table, Stack elementStack, Element next, AttributeSet nextAttrs, Tag tagName)
    {
        elementStack.push(next);
        if (tagName != Tag.IMPLIED)
        {
            appendOpenTag(tagName, nextAttrs, table);
        }
    }

    /**
     * Runs whose start equals their end write nothing. Each attribute key that is an HTML Tag, as
     * Swing uses for inline formatting on a run, becomes an opening tag; the run's text is then
     * HTML-escaped and the tags are closed in reverse order so they nest.
     */
    private void parseContent(LorvoriaHTMLDocument htmlDoc, StringBuffer table, Element next, AttributeSet nextAttrs)
        throws BadLocationException
    {
        int start = next.getStartOffset();
        int end = next.getEndOffset();

        if (start < end)
        {
            Enumeration attrNames = nextAttrs.getAttributeNames();

            List openTags = new ArrayList();
            while (attrNames.hasMoreElements())
            {
                Object nextObj = attrNames.nextElement();
                if (nextObj instanceof Tag)
                {
                    openTag(table, nextAttrs, openTags, nextObj);
                }
            }
            EscapeUtils.escapeForHTML(htmlDoc.getText(start, end-start), table);
            closeTags(table, openTags);
        }
    }

    /**
     * The value stored under the Tag key is cast to an AttributeSet and cloned before being turned
     * into an attribute string; the tag name is recorded for closeTags.
     */
    private void openTag(StringBuffer table, AttributeSet nextAttrs, List openTags, Object nextObj)
    {
        table.append('<').append(nextObj);

        MutableAttributeSet mutableAttrs = asf.ordered();
        MutableAttributeSet tagAttrs = asf.clone((AttributeSet)nextAttrs.getAttribute(nextObj));
        String attributedTag = LorvoriaHTMLWriter.getAttributesAsString(tagAttrs, mutableAttrs, null);

        table.append(' ').append(attributedTag).append('>');
        openTags.add(nextObj.toString());
    }

    /**
     * Walks the list from the end so the last tag opened is the first closed.
     */
    private void closeTags(StringBuffer table, List openTags)
    {
        for (int i = openTags.size() - 1;  i >= 0; --i)
        {
            table.append("</").append(openTags.get(i)).append('>');
        }
    }

    /**
     * A comment element without a String COMMENT attribute still writes an empty comment.
     */
    private void parseComment(StringBuffer table, AttributeSet nextAttrs)
    {
        Object comment = nextAttrs.getAttribute(Attribute.COMMENT);
        table.append("<!--");
        if (comment instanceof String)
        {
            table.append(comment);
        }
        table.append("-->");
    }

    private void closeRemainingTags(Collection cells, Element firstTD, StringBuffer table, Stack elementStack)
    {
        // Whatever is left open when the iteration ends is closed innermost first. As in the
        // main loop, selected cells, rows that are never opened and implied elements are skipped.
        while (!elementStack.isEmpty())
        {
            Element next = (Element)elementStack.pop();
            if (!cells.contains(next) && !isRowGoingToBeEmpty(cells, firstTD, next)
                && next.getAttributes().getAttribute(AttributeSet.NameAttribute) != Tag.IMPLIED)
            {
                table.append("</");
                table.append(next.getName());
                table.append('>');
            }
        }
    }

    /**
     * Returns null when the first cell has neither an HTML nor a CSS value, which turns off
     * accumulation in mergeCellDimensions and leaves the merged cell without that dimension.
     */
    private ELengthValue getLengthValue(Element firstTD, Attribute htmlName, CSS.Attribute cssName)
    {
        final Object attribute = cellManager.getHTMLOrCSSAttribute(firstTD, htmlName, cssName);
        if (attribute != null)
        {
            return ELengthValue.parseCSSValue(attribute);
        }
        return null;
    }

    /**
     * Records each cell's start and end offsets in the cells' iteration order, so in mergeCells
     * the first entry belongs to the merge target. Operations lying wholly inside the other cells
     * are accepted now, before those cells are removed.
     */
    private Collection storeCellLocations(LorvoriaHTMLDocument document, OperationManager operationManager, Collection cells, Element firstTD)
        throws BadLocationException
    {
        Collection cellLocations = new ArrayList();
        for (Object cellObject : cells) {
            Element cell = (Element)cellObject;
            cellLocations.add(new int[] {cell.getStartOffset(), cell.getEndOffset()});

            if (cell != firstTD)
            {
                acceptOperationsInCell(document, operationManager, cell);
            }
        }
        return cellLocations;
    }

    /**
     * True when every child is a selected cell other than firstTD; a single unselected child, or
     * firstTD itself, makes it false. An element with no children also returns true.
     */
    private boolean isRowGoingToBeEmpty(Collection cells, Element firstTD, Element next)
    {
        for (int i = 0; i < next.getElementCount(); i++)
        {
            Element cell = next.getElement(i);
            if (!(cells.contains(cell) && cell != firstTD))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the attribute string after the tag name and ends the tag with a newline.
     */
    private void appendOpenTag(Object tagName, AttributeSet attrs, StringBuffer buf)
    {
        buf.append('<');
        buf.append(tagName);
        buf.append(LorvoriaHTMLWriter.getAttributesAsString(attrs, asf.ordered(), null));
        buf.append(">\n");
    }

    /**
     * Reports the rewrite to the operation manager as untracked changes. Each non-first cell's
     * recorded range is removed, and one insertion is placed one position before the first cell's
     * end offset, its length being the sum of each removed cell's length less one. Example: first
     * cell [10,15], others [15,20] and [30,33] give insertLength 4 + 2 = 6 and an insert over
     * [14,20]. The manager must be an OperationManagerImpl or the cast fails.
     */
    private void adjustExistingOperationOffsets(LorvoriaHTMLDocument document, OperationManager operationManager, Collection cellLocations)
    {
        int insertLength = 0;
        Iterator i = cellLocations.iterator();
        int[] firstOffset = (int[]) i.next();  // always interested in the first in the collection
        while (i.hasNext())
        {
            int[] cellOffsets = (int[]) i.next();
            int startCellOffset = cellOffsets[0];
            int endCellOffset = cellOffsets[1];
            insertLength += (endCellOffset - startCellOffset) - 1;
            ((OperationManagerImpl)operationManager).adjustOffsetsForUntrackedRemove(document, startCellOffset, endCellOffset);
        }

        int insertOffset = firstOffset[1] - 1;
        ((OperationManagerImpl)operationManager).adjustOffsetsForUntrackedInsert(document, insertOffset, insertOffset + insertLength);
    }

    /**
     * Of the operations the manager reports in the cell's range, only those starting and ending
     * inside the cell are accepted; ones straddling a cell edge are left alone.
     */
    private void acceptOperationsInCell (LorvoriaHTMLDocument document, OperationManager operationManager, Element cell)
        throws BadLocationException
    {
        Collection operationsInRange = operationManager.getOperationsToRenderInRange(cell.getStartOffset(), cell.getEndOffset());

        for (Object anOperationsInRange : operationsInRange) {
            InternalOperation op = (InternalOperation) anOperationsInRange;

            if (op.getStartAffectedRange() >= cell.getStartOffset() && op.getEndAffectedRange() <= cell.getEndOffset())
            {
                operationManager.accept(op, document);
            }
        }
    }

}
