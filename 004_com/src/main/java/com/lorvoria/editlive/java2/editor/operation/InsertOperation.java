package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.SaxUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.text.BadLocationException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An insert covering the range from its start offset up to _insertEndOffset. Its length delta is
 * that width, and it is dropped from merge results once that width reaches zero.
 */
public abstract class InsertOperation extends AbstractOperation {

    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    public static final String OPERATION_ELEMENT_NAME = "insert";

    /**
     * End offset of the inserted range. The start offset is held by the superclass.
     */
    protected int _insertEndOffset;

    /**
     * Save the configuration reference
     */
    protected final XMLConfig _config;

    public InsertOperation(XMLConfig config) {
        this._config = config;
    }


    /**
     * Remove and list operations are always allowed to merge with this
     * insert, whatever the caller asked for.
     */
    public Collection transformInclude(LorvoriaHTMLDocument document, InternalOperation operation, boolean mergable, Collection version)
            throws BadLocationException {
        if (operation instanceof RemoveOperation || operation instanceof ListOperation) {
            mergable = true;
        }
        return super.transformInclude(document, operation, mergable, version);
    }

    protected boolean isUnmergableOperationType(Operation operation) {
        return false;
    }

    protected Collection mergeOperation(LorvoriaHTMLDocument document, InternalOperation operation, Collection version)
            throws BadLocationException {
        // This is negative when the incoming operation begins before this insert. The
        // partial-overlap branch of the remove-element merge relies on that.
        int operationOffset = operation.getStartAffectedRange() - getStartAffectedRange();
        if (operation instanceof RemoveOperation) {
            // An applied remove has already changed the document, so this insert is shifted or
            // trimmed. An unapplied one instead produces a matching remove over the overlap.
            return operation.isApplied() ? mergeWithRemoveElementOperation(operation, operationOffset)
                    : mergeWithRemoveOperation(operation, version);
        } else if (operation instanceof ListOperation) {
            return mergeWithSetPropertiesOperation(document, operation, version);
        } else {
            return adjustLengthBy(operation.getLengthDelta());
        }
    }


    private Collection mergeWithRemoveElementOperation(Operation incomingRemove, int offsetInThisInsert) {
        // The remove's length delta is negative, hence the abs to find where the removed span
        // ends.
        int end = incomingRemove.getStartAffectedRange() + Math.abs(incomingRemove.getLengthDelta());

        if (incomingRemove.getStartAffectedRange() >= getStartAffectedRange()
                && end <= getEndAffectedRange()) {
            return adjustLengthBy(incomingRemove.getLengthDelta());
        } else if (end <= getStartAffectedRange()) {
            // if the entire length of the removeelement ends before the insert,
            // just adjust for the difference in the insert.
            setStartAffectedRange(getStartAffectedRange() + incomingRemove.getLengthDelta());
            return combineThisWithOperation(incomingRemove);
        } else if (incomingRemove.getStartAffectedRange() < getStartAffectedRange()) {
            // need to remove the operation, as well as remove as much from this operation as was just deleted elsewhere
            Collection newOperations = new LinkedList();
            // Only the part inside this insert is trimmed. Example: insert at 10, remove of 5
            // starting at 7. The offset is -3 and the delta is -5, so -5 - (-3) = -2 trims two
            // characters.
            newOperations.add(incomingRemove);

            // remove all of this insert that's deleted from us.
            newOperations.addAll(adjustLengthBy(incomingRemove.getLengthDelta() - offsetInThisInsert));
            // This runs after the trim. Moving the start keeps the length, so the insert now
            // begins where the remove ends.
            setStartAffectedRange(incomingRemove.getEndAffectedRange());
            return newOperations;

        } else if (end > getStartAffectedRange() && incomingRemove.getStartAffectedRange() < getEndAffectedRange()) {
            // we need to remove the operation, but first remove the rest from the insert up until the delete
            Collection newOperations = new LinkedList();

            // Zero or negative: the tail from the remove's start to this insert's end is gone.
            // Example: insert [10,20) and remove from 15 gives -5, leaving [10,15).
            int amountOfInsertRemoved = incomingRemove.getStartAffectedRange() - getEndAffectedRange();

            // The trimmed insert comes before the remove in the result.
            newOperations.addAll(adjustLengthBy(amountOfInsertRemoved));
            newOperations.add(incomingRemove);

            return newOperations;
        } else {
            return combineThisWithOperation(incomingRemove);
        }
    }

    protected Collection mergeWithSetPropertiesOperation(LorvoriaHTMLDocument document, InternalOperation op, Collection newOperations)
            throws BadLocationException {
        // getText throws BadLocationException when end is 0.
        int end = op.getEndAffectedRange();

        // Test if the last char is a delimiter, this makes merges possible
        // where a setOperation should be applied to the insert (up until the
        // \n), and the setOperation should then be completely swallowed
        if (document.getText(end - 1, 1).charAt(0) == '\n') {
            end -= 1;
        }

        // Exactly within the bounds of the insert
        if (op.getStartAffectedRange() >= getStartAffectedRange()
                && end <= getEndAffectedRange()) {
            // The property change lies wholly within the insert, so only this insert is returned
            // and the other operation is swallowed.
            return Collections.singleton(this);
        }

        return combineThisWithOperation(op);
    }

    private Collection mergeWithRemoveOperation(Operation incomingRemoveOperation, Collection otherOperations) {
        // need to put a set of remove operations in place where
        // the removeoperation deleted stuff.
        int startOverlap = Math.max(incomingRemoveOperation.getStartAffectedRange(), getStartAffectedRange());
        // Example: remove [5,15) against insert [10,20) overlaps at [10,15).
        int endOverlap = Math.min(incomingRemoveOperation.getEndAffectedRange(), getEndAffectedRange());

        if (startOverlap < endOverlap) {
            // The cast holds because this merge is reached only for a RemoveOperation. The new
            // remove goes into the caller's collection, not the returned one.
            otherOperations.add(new RemoveOperation(startOverlap,
                    endOverlap,
                    ((RemoveOperation) incomingRemoveOperation).getCustomTags(),
                    _config));
        }

        return combineThisWithOperation(incomingRemoveOperation);
    }


    /**
     * i is normally negative. A result of zero or less removes this insert from the result
     * entirely.
     */
    private Collection adjustLengthBy(int i) {
        int length = getEndAffectedRange() - getStartAffectedRange();
        length = length + i;
        if (length <= 0) {
            // we've been entirely removed. Return nothing.
            return Collections.EMPTY_SET;
        } else {
            // this is still a valid operation, so keep it with its new length
            setAffectedLength(length);
            return Collections.singleton(this);
        }
    }

    public Collection split(LorvoriaHTMLDocument document, int offset) {
        // Splitting on an edge would leave an empty piece, so the insert stays whole.
        if (offset == getStartAffectedRange() || offset == getEndAffectedRange()) {
            return Collections.singleton(this);
        }

        // The tail piece has empty content, and its length is set next from the remaining range.
        // Example: [10,20) split at 14 gives [10,14) and [14,20).
        InsertOperation second = new InsertStringOperation(offset, asf.ordered(), "", _config);
        int secondLength = getEndAffectedRange() - offset;
        second.setAffectedLength(secondLength);

        // Author and applied state carry over so both halves undo alike.
        second.setAuthor(getAuthor());
        second.setApplied(isApplied());

        // Adjust this operation
        int length = offset - getStartAffectedRange();
        setAffectedLength(length);

        return combineThisWithOperation(second);
    }

    public int getLengthDelta() {
        return getEndAffectedRange() - getStartAffectedRange();
    }

    public String getDescription() {
        return Languages.getString(1485);
    }

    public boolean isUnderline() {
        return true;
    }

    public void serialize(ContentHandler saxListener) throws SAXException {
        AttributesImpl attrs = getDefaultAttributes();
        SaxUtils.addElement(saxListener, OPERATION_ELEMENT_NAME, attrs);
    }

    public int getEndAffectedRange() {
        return _insertEndOffset;
    }

    /**
     * The length is measured from the current start, so set the start before calling this.
     */
    protected void setAffectedLength(int length) {
        _insertEndOffset = getStartAffectedRange() + length;
    }

    /**
     * The end moves by the same amount as the start, keeping the length. This must run before the
     * superclass call while the old start is still readable.
     */
    protected void setStartAffectedRange(int newStart) {
        _insertEndOffset = _insertEndOffset + (newStart - getStartAffectedRange());
        super.setStartAffectedRange(newStart);
    }

    public void undoOperation(LorvoriaHTMLDocument document) throws BadLocationException {
        // A second undo does nothing, because the flag is cleared before the removal runs.
        if (isApplied()) {
            setApplied(false);
            RemoveOperation removeOperation = new RemoveOperation(getStartAffectedRange(), getEndAffectedRange(), Collections.EMPTY_MAP, _config);
            removeOperation.setAllowRemoveCell(true);
            removeOperation.applyChanges(document);
        }
    }
}
