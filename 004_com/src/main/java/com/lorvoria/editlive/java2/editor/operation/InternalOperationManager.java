package com.lorvoria.editlive.java2.editor.operation;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

/**
 * The operation manager as the document modifier uses it: it also carries out the operations.
 */
public interface InternalOperationManager extends OperationManager {

    /**
     * Records the operation while changes are tracked, else applies it to the document at once.
     */
    void performOperation(HTMLDocument doc, InternalOperation internalOperation) throws BadLocationException;
}
