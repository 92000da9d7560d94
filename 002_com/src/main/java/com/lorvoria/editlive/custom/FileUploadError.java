/*
 * Holds the failure side of an upload outcome: an error type and a message. Instances are made
 * only through the static factories, which pass both values to NullChecks.
 */
package com.lorvoria.editlive.custom;

import com.lorvoria.editlive.util.core.NullChecks;

/** Represents an unsuccessful file upload. */
public final class FileUploadError {
    private final FileUploadErrorType type;
    private final String message;

    private FileUploadError(FileUploadErrorType type, String message) {
        this.type = type;
        this.message = message;
    }

    public static FileUploadError fileUploadError(FileUploadErrorType type, String message) {
        NullChecks.checkNotNull(type);
        NullChecks.checkNotNull(message);
        return new FileUploadError(type, message);
    }

    public static FileUploadError fileUploadError(FileUploadErrorType type) {
        // Leaving out the message stores an empty string rather than null, so equals can call
        // message.equals directly.
        return fileUploadError(type, "");
    }

    public FileUploadErrorType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileUploadError)) return false;
        FileUploadError that = (FileUploadError) obj;
        // Both the type and the message text must match, so ERROR_TOO_LARGE with "" equals another
        // ERROR_TOO_LARGE built without a message.
        return type == that.type && message.equals(that.message);
    }
}
