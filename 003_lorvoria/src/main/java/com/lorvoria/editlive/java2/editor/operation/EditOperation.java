package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.util.Collection;

import javax.swing.text.BadLocationException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/** An operation which changes the document. */
public interface EditOperation extends Operation {
    /**
     * InsertOperation2 and InsertStringOperation always return true, even when nothing was
     * inserted.
     */
    boolean apply(EditorDocument doc) throws BadLocationException;

    /**
     * Undoes this operation.
     */
    void revert(EditorDocument doc) throws BadLocationException;

    /**
     * Transforms this operation against another operation and returns the operations which take its place.
     */
    Collection<Operation> transform(EditorDocument doc, EditOperation other, boolean acceptFirst, Collection<Operation> previous) throws BadLocationException;

    /**
     * Returns the counterpart of this operation, or null if there is none.
     */
    EditOperation getCounterpart();

    /** Returns true if this operation absorbed the given one. */
    boolean absorbs(EditorDocument doc, Operation newOp);

    /**
     * ListOperation.transform also checks whether the counterpart's range is covered.
     */
    void setCounterpart(EditOperation counterOp);

    /**
     * Splits this Operation at the given offset.
     */
    Collection<Operation> splitAt(EditorDocument doc, int offset);

    /**
     * Tries to merge this Operation.
     * @return true if merge succeeds
     */
    boolean tryMerge(EditorDocument doc) throws BadLocationException;

    /**
     * Span offsets are adjusted differently for applied and unapplied operations during transform.
     */
    void setApplied(boolean applied);

    void writeXml(ContentHandler hand) throws SAXException;

    void refresh(EditorDocument doc) throws BadLocationException;

    void undo(EditorDocument doc) throws BadLocationException;
}
