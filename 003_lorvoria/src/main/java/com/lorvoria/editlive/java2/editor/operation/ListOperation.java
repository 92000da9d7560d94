/*
 * Base class for list changes over a run of paragraphs from the start offset to endOffset. apply
 * first records the list depth from the ancestor at nestingLevel, then hands over to the
 * subclass's applyToDocument. refresh, splitAt and createBuilder find the affected paragraphs at
 * that depth, using the stored positions when present. The remaining overrides keep the range in
 * step with other operations: a list change reports a length delta of zero, is absorbed or resized
 * by edits inside it, splits at paragraph boundaries and is written as an XML element named by the
 * subclass.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.caret.CaretPosition;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.lists.listmodel.ListBuilder;
import com.lorvoria.editlive.java2.editor.lists.listmodel.ListItem;
import com.lorvoria.editlive.util.core.AttributeUtil;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Represents some kind of operation which operates on a list of paragraph elements.
 */
public abstract class ListOperation extends BaseChange
{
    private static final Log LOG = LogFactory.getLog(ListOperation.class);
    
    protected HTML.Tag listTag;
    /**
     * Absolute exclusive end offset; setEndAffectedRange takes a length, and shiftStart moves the
     * end together with the start.
     */
    protected int endOffset;
    protected HTML.Tag originalListTag;
    protected String listType;
    protected String listLabel;
    /**
     * Depth of the ancestor used to compute listDepth in apply.
     */
    private int nestingLevel;
    /**
     * Element depth of the enclosing list, or of the element itself; computed by updateDepth and
     * carried over by copyTo.
     */
    private int listDepth;

    @Override
    public final boolean apply(EditorDocument doc) throws BadLocationException {
    	// updateDepth runs before applyToDocument, so listDepth reflects the document as it is
    	// before the change.
    	updateDepth(ElementUtils.getAncestorAtDepth(doc, getStartAffectedRange(), nestingLevel));
    	applyToDocument(doc);
    	return true;
    }
    
    public final void updateDepth(Element element) {
    	// Uses the nearest list outside a table cell when there is one, else the element itself.
    	final Element list = ElementUtils.findListAncestorOutsideCell(element);
        listDepth = EditorCaret.computeDepth(list == null ? element : list);
    }
    
    protected abstract void applyToDocument(EditorDocument doc) throws BadLocationException;

    @Override
    public final void refresh(final EditorDocument doc) throws BadLocationException {
        for (ListItem paragraph : findParagraphs(doc, createBuilder(doc))) {
        	Element elem = doc.getParagraphElement(paragraph.getStartOffset());
        	// An implied paragraph is swapped for its parent, so the mark lands on the real block
        	// element.
        	if (ElementUtils.getTag(elem) == HTML.Tag.IMPLIED) elem = elem.getParentElement();
        	markChange(elem);
        }
        // Clearing positions makes later paragraph lookups use the stored start and end offsets.
        positions = null;
    }

    @Override
    AttributesImpl toAttributes()
    {
        final AttributesImpl at = super.toAttributes();
        // originalListTag must be set before serializing, since toString is called on it.
        AttributeUtil.addAttribute(at, "originalListTag", originalListTag.toString());
        if (listType != null) AttributeUtil.addAttribute(at, "originalListType", listType);        
        
        return at;
    }

    @Override
    public final void writeXml(ContentHandler hand) throws SAXException
    {
        AttributeUtil.writeElement(hand, getElementName(), toAttributes());
    }

    protected final ListBuilder createBuilder(EditorDocument doc) {
        final Collection<Element> paragraphs = findListParagraphs(doc);
        return new ListBuilder(paragraphs, null);
    }

    private Collection<Element> findListParagraphs(EditorDocument doc)
    {
        int start = this.getStartAffectedRange();
        int end = this.endOffset;
        // Positions, when present, replace the stored offsets for the search range; the
        // list-element test below still uses the stored start.
        if (positions != null) {
            start = positions[0].getOffset();
            end = positions[1].getOffset();
        }
        int depth = listDepth;
        // When the start position is itself a list element at that depth, paragraphs are collected
        // two levels deeper.
        if (ListActions.isListElement(CaretPosition.positionAt(doc, this.getStartAffectedRange(), Position.Bias.Forward, depth))) depth += 2;

        return EditorCaret.collectElements(doc, start, end, Position.Bias.Forward, Position.Bias.Backward, depth);
    }

    public final HTML.Tag getListTag() {
        return listTag;
    }

    public final int getNestingLevel()
    {
        return nestingLevel;
    }

    public final void setNestingLevel(int nestingLevel)
    {
        this.nestingLevel = nestingLevel;
    }

    @Override
    protected final void copyTo(BaseChange newAuth) {
        // Callers must pass a ListOperation; the cast fails otherwise.
        final ListOperation b = (ListOperation) newAuth;
        b.originalListTag = originalListTag;
        b.setListType(listType);
        b.listDepth = listDepth;
        super.copyTo(newAuth);
    }

    @Override
    public final boolean absorbs(EditorDocument doc, Operation newAuth) {
        // An operation starting at or after the start and ending before endOffset is absorbed. Net
        // effect: endOffset drops by the new operation's length delta, so an end of 30 and a delta
        // of 5 give 25.
        if (newAuth.getStartAffectedRange() >= getStartAffectedRange() && newAuth.getEndAffectedRange() < endOffset) {
            //the operation lies inside the list
            setEndAffectedRange(endOffset - getStartAffectedRange() - newAuth.getLengthDelta());
            return true;
        }
        return super.absorbs(doc, newAuth);
    }

    @Override
    public Collection<Operation> transform(EditorDocument doc, EditOperation other, boolean acceptFirst, Collection<Operation> previous) throws BadLocationException {
        final boolean listOther = other instanceof ListOperation;
        if (!listOther) {
            // If the other operation or its counterpart covers this list range, the other replaces
            // this one; this is reverted first when the other is not yet applied.
            if (coversRange(other) || other.getCounterpart() != null && coversRange(other.getCounterpart())) {
                if (!other.isApplied()) revert(doc);
                return Collections.singleton(other);
            }
            if (getStartAffectedRange() <= other.getStartAffectedRange() && other.getStartAffectedRange() < endOffset) {
                // For another operation starting inside the range, the end moves by its delta but
                // never before its start. Example: start 10, end 30, other at 20 with delta -15
                // gives max(15, 20) = 20.
                setEndAffectedRange(Math.max(endOffset + other.getLengthDelta(), other.getStartAffectedRange()) - getStartAffectedRange());
                return pairWith(other);
            } else if (endOffset == other.getStartAffectedRange()) return pairWith(other);
        }
        // Two list operations always reach the base transform with acceptFirst true.
        return super.transform(doc, other, acceptFirst || listOther, previous);
    }

    @Override
    protected final boolean isBlockOperation(Operation auth) {
        return false;
    }
    
    @Override
    protected Collection<Operation> resolveWith(EditorDocument doc, EditOperation other, Collection<Operation> previous) throws BadLocationException {
        if (!endsAtStart(other) && !endsWhereStarts(other)) {
            // Unless endsAtStart or endsWhereStarts holds, the start moves by the other's delta
            // but not before the other's start, and the end moves by the delta. Example: start 10,
            // end 30, other at 2 with delta 3 gives 13 and 33.
            setStartAffectedRange(Math.max(getStartAffectedRange() + other.getLengthDelta(), other.getStartAffectedRange()));
            setEndAffectedRange(endOffset - getStartAffectedRange() + other.getLengthDelta());
        }
        return pairWith(other);
    }

    protected final Collection<ListItem> findParagraphs(EditorDocument doc, ListBuilder builder)
    {
        return builder.findItems(findListParagraphs(doc));
    }

    public abstract String getElementName();

    @Override
    public final Collection<Operation> splitAt(EditorDocument doc, int offset) {
        // Splitting at either edge leaves the operation whole.
        if (offset == getStartAffectedRange() || offset == endOffset) return Collections.<Operation>singleton(this);

        try {
            final Collection<ListItem> paragraphs = findParagraphs(doc, createBuilder(doc));

            int before = -1;
            for (ListItem pa : paragraphs)
            {
                // Takes the first item containing the offset; its start is the split point, or its
                // end when that start equals this operation's start. Example: range 10 to 40,
                // items 10-20 and 20-40, offset 15 gives a split at 20.
                if (pa.getStartOffset() > offset || pa.getEndOffset() < offset) continue;
                before = pa.getStartOffset();
                if (before == getStartAffectedRange()) before = pa.getEndOffset();
                break;
            }

            // No interior boundary found (before still -1, or outside the range) means no split.
            if (before <= getStartAffectedRange() || before >= endOffset) return Collections.<Operation>singleton(this);
            ListOperation another = createSublist(before, endOffset);
            // The sublist takes the tail from before to endOffset, and this keeps start to before,
            // listed first in the result.
            setEndAffectedRange(before - getStartAffectedRange());
            return pairWith(another);
        } catch (Exception e) {
            LOG.error("Failed to split list operation.", e);
        }
        return Collections.<Operation>singleton(this);
    }

    protected abstract ListOperation createSublist(int start, int end);

    @Override
    public int getEndAffectedRange() { return endOffset; }

    /**
     * Changing list formatting adds or removes no characters.
     */
    @Override
    public int getLengthDelta() { return 0; }

    @Override
    protected final void shiftStart(int by) { super.shiftStart(by); endOffset += by; }
    @Override
    protected final void setEndAffectedRange(int len) {
        endOffset = getStartAffectedRange() + len;
    }

    public final void setOriginalListTag(HTML.Tag originalListTag)
    {
        this.originalListTag = originalListTag;
    }

    public final HTML.Tag getOriginalListTag()
    {
        return originalListTag;
    }

    public final void setListType(String lt)
    {
        // Single-character type codes map to list-style names, for example "a" to "lower-alpha";
        // null, longer values and other characters are kept unchanged.
        if (lt == null || lt.length() != 1)
        {
            listType = lt;
        }
        else
        {
            switch (lt.charAt(0))
            {
                case 'I': listType = "upper-roman"; break;
                case 'i': listType = "lower-roman"; break;
                case 'A': listType = "upper-alpha"; break;
                case 'a': listType = "lower-alpha"; break;
                case '1': listType = "decimal"; break;
                default: listType = lt;
            }
        }
    }

    public final String getListType()
    {
        return listType;
    }

    public final String getListLabel()
    {
        return listLabel;
    }

    public final void setListLabel(String listLabel)
    {
        this.listLabel = listLabel;
    }
    
    @Override
    protected final boolean coversRange(Operation other) {        
        // Only content operations can cover a list. Besides the base test, one character of slack
        // is allowed at each end: with a range of 10 to 20, an operation from 9 whose effective
        // end is 19 covers it.
        return other instanceof ContentOperation && (super.coversRange(other) || other.getStartAffectedRange() <= getStartAffectedRange()-1 && effectiveEnd(other) >= endOffset-1);
    }
}
