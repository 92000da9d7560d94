package com.lorvoria.editlive.errors;

/**
 * An unexpected failure inside the editor, carrying the exception that caused it.
 */
public class EditLiveException extends RuntimeException {
    public EditLiveException(Throwable cause) {
        super(cause);
    }

    public EditLiveException(String message, Throwable cause) {
        super(message, cause);
    }
}
