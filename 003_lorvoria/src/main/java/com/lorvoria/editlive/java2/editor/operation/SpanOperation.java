/*
 * Base for operations on a contiguous span from the start offset to an exclusive endOffset, whose
 * length is also their length delta. Moving the start shifts the end by the same amount, and
 * setEndAffectedRange takes a length, so the span keeps its size unless resized. resolveWith fits
 * the span around another operation: applied content changes resize, shift or split around it,
 * unapplied ones yield a ContentOperation over the overlap, list changes are checked for
 * containment and anything else resizes it. revert undoes an applied span through a
 * ContentOperation with an empty attribute map over it.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.AttributeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * An operation which affects a continuous span of characters.
 */
public abstract class SpanOperation extends BaseChange {
    /** The (exclusive) offset of the end of the affected range. */
    protected int endOffset;
    
    @Override
    protected final boolean isBlockOperation(Operation other) {
        return false;
    }

    @Override
    public final Collection<Operation> transform(EditorDocument doc, EditOperation other, boolean acceptFirst, Collection<Operation> previous) throws BadLocationException {
        // Content and list operations always reach the base transform with acceptFirst true.
        return super.transform(doc, other, acceptFirst || other instanceof ContentOperation || other instanceof ListOperation, previous);
    }

    @Override
    protected final Collection<Operation> resolveWith(EditorDocument doc, EditOperation other, Collection<Operation> previous) throws BadLocationException {
        // Distance from this start to the other's start; negative when the other begins earlier.
        final int sentOffset = other.getStartAffectedRange() - getStartAffectedRange();
        if (other instanceof ContentOperation) {
            if (other.isApplied()) {
                // For a change inside the span, the span is resized by the delta: span 10 to 20
                // and an insert of 3 at 12 give an end of 23. A non-positive result drops this
                // operation.
                if (other.getStartAffectedRange() >= getStartAffectedRange() && other.getStartAffectedRange() + Math.abs(other.getLengthDelta()) <= endOffset) {
                    return resizeBy(other.getLengthDelta());
                } else if (other.getStartAffectedRange() + Math.abs(other.getLengthDelta()) <= getStartAffectedRange()) {
                    // For a change wholly before the span, the start, and through the override the
                    // end, move by the delta.
                    setStartAffectedRange(getStartAffectedRange() + other.getLengthDelta());
                } else if (other.getStartAffectedRange() < getStartAffectedRange()) {
                    //partial interior insert at start or delete from start
                    previous = new ArrayList<Operation>();
                    previous.add(other);
                    previous.addAll(resizeBy(other.getLengthDelta() - sentOffset));
                    setStartAffectedRange(other.getEndAffectedRange());
                    return previous;
                } else if (other.getStartAffectedRange() < endOffset) {
                    //partial interior insert at end or delete from end
                    previous = new ArrayList<Operation>();
                    // On overlap at the end, this is cut back to end at the other's start and the
                    // other follows; span 10 to 20 with the other at 15 keeps 10 to 15.
                    previous.addAll(resizeBy(other.getStartAffectedRange() - endOffset));
                    previous.add(other);
                    return previous;
                }
                return pairWith(other);
            } else {
                // For an unapplied content change, a ContentOperation with its attributes is added
                // to previous for the overlap only, in place: 10 to 20 against 15 to 30 adds 15 to
                // 20.
                final int start = Math.max(other.getStartAffectedRange(), getStartAffectedRange());
                final int end = Math.min(other.getEndAffectedRange(), endOffset);
                if (start < end) {
                    final ContentOperation toAdd = new ContentOperation(start, end, ((ContentOperation) other).getAttributes());
                    previous.add(toAdd);
                }
                return pairWith(other);
            }
        } else if (other instanceof ListOperation) {
            return transformContained(doc, other, previous);
        } else {
            return resizeBy(other.getLengthDelta());
        }
    }

    @Override
    protected final Collection<Operation> transformContained(EditorDocument doc, EditOperation other, Collection<Operation> previous) throws BadLocationException {
        int end = other.getEndAffectedRange();
        // A newline as the last character of the other range is left out of the containment test;
        // end must be at least 1, since getText throws BadLocationException for offset -1.
        final String endText = doc.getText(end - 1, 1);
        if (endText.charAt(0) == '\n') end--;
        // A list change contained in the span is dropped, and only this is returned.
        if (other.getStartAffectedRange() >= getStartAffectedRange() && end <= endOffset) {
            return Collections.<Operation>singleton(this);
        }

        return pairWith(other);
    }

    private Collection<Operation> resizeBy(int delta) {
        final int length = endOffset - getStartAffectedRange() + delta;
        // An empty or negative length yields an empty collection, so the operation disappears from
        // the result.
        if (length <= 0) return Collections.emptySet();
        setEndAffectedRange(length);
        return Collections.<Operation>singleton(this);
    }

    @Override
    public final Collection<Operation> splitAt(EditorDocument doc, int offset) {
        if (offset == getStartAffectedRange() || offset == endOffset) return Collections.<Operation>singleton(this);
        // The tail becomes a new empty-text InsertStringOperation from offset to endOffset, with
        // the same author and applied state; this keeps the head. Span 10 to 20 split at 14 gives
        // 10 to 14 and 14 to 20.
        final InsertStringOperation br = new InsertStringOperation(offset, new AttributeSetImpl(), "");
        br.setEndAffectedRange(endOffset - offset);
        br.setAuthor(getAuthor());
        br.setApplied(isApplied());
        setEndAffectedRange(offset - getStartAffectedRange());
        return pairWith(br);
    }

    @Override
    public int getLengthDelta() {
        return endOffset - getStartAffectedRange();
    }

    @Override
    public String getDescription() { return Languages.getString(1485); }

    @Override
    public boolean isUnderline() { return true; }

    @Override
    public final void writeXml(ContentHandler hand) throws SAXException {
        AttributeUtil.writeElement(hand, "insert", toAttributes());
    }

    @Override
    public int getEndAffectedRange() { return endOffset; }
    @Override
    protected final void setEndAffectedRange(int len) {
        endOffset = getStartAffectedRange() + len;
    }

    @Override
    protected final void setStartAffectedRange(int start) {
        // The end is shifted before the start changes, so the span's length is kept.
        endOffset += start - getStartAffectedRange();
        super.setStartAffectedRange(start);
    }

    @Override
    public final void revert(EditorDocument doc) throws BadLocationException {
        // Only applied spans are undone; the flag is cleared before the content operation is
        // merged into the document.
        if (isApplied()) {
            super.setApplied(false);
            final ContentOperation ad = new ContentOperation(getStartAffectedRange(), endOffset, Collections.<Object, Object>emptyMap());
            ad.finish();
            ad.tryMerge(doc);
        }
    }
}
