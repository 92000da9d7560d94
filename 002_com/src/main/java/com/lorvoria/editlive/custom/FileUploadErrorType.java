package com.lorvoria.editlive.custom;

/**
 * Various types of error that may have occurred. These indicate
 * why an upload failed.
 */
public enum FileUploadErrorType {
    ERROR_TOO_LARGE,
    ERROR_DUPLICATE_FILENAME,
    ERROR_UNAUTHORISED,
    ERROR_SOURCE_MISSING,
    ERROR_INVALID_UPLOAD_URL,
    ERROR_UPLOAD_URL_NOT_FOUND,
    ERROR_UNSUPPORTED_MEDIA_TYPE, // The file type is not permitted for that upload
    /**
     * Catch-all for failures that no other constant describes.
     */
    ERROR_OTHER
}
