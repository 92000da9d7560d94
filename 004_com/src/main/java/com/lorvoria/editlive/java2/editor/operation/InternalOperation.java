package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;

import java.util.Collection;

import javax.swing.text.BadLocationException;

public interface InternalOperation extends Operation {

    /**
     * Performs the operation on the document, answering whether it changed anything
     * @throws BadLocationException if the affected range is out of the bounds of the document's content
     */
    boolean doOperation(LorvoriaHTMLDocument document) throws BadLocationException;

    void undoOperation(LorvoriaHTMLDocument document) throws BadLocationException;

    /**
     * Returns the operations that stand in for this one once operation is taken into account.
     * extraOperations may receive further operations to apply.
     */
    Collection<Operation> transformInclude(LorvoriaHTMLDocument document, InternalOperation operation, boolean allowMerging, Collection<Operation> extraOperations) throws BadLocationException;

    InternalOperation getConsumingOperation();

    void setConsumingOperation(InternalOperation op);

    boolean transformExclude(LorvoriaHTMLDocument document, Operation operation);

    /**
     * Returns the pieces of this operation split at offset. A split at an edge may return this
     * operation alone.
     */
    Collection split(LorvoriaHTMLDocument document, int offset);

    /**
     * Apply the changes of this operation
     * @throws BadLocationException if the affected range is out of the bounds of the document's content
     */
    boolean applyChanges(LorvoriaHTMLDocument document) throws BadLocationException;

    /**
     * Unapply or roll back the changes of this operation
     * @throws BadLocationException if the affected range is out of the bounds of the document's content
     */
    void unapplyChanges(LorvoriaHTMLDocument document) throws BadLocationException;

    /**
     * Inserts check this flag before undoing.
     */
    void setApplied(boolean applied);
}
