package com.lorvoria.editlive.java2.editor.operation;

/**
 * The track changes data saved with a document could not be read back.
 */
public class OperationParsingException extends Exception {

    private static final long serialVersionUID = 1L;

    public OperationParsingException(Throwable cause) {
        super(cause);
    }
}
