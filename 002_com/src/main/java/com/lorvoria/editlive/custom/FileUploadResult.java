package com.lorvoria.editlive.custom;

import com.lorvoria.either.Either;

import javax.swing.text.AttributeSet;

/**
 * Describes whether an upload succeeded or failed.
 * @see FileUploadSuccess
 * @see FileUploadError
 * @see FileUploadErrorType
 */
public final class FileUploadResult {
    /**
     * Left holds the success and right holds the error. Exactly one side is set.
     */
    private final Either<FileUploadSuccess, FileUploadError> outcome;

    /**
     * Private, so only the static factories decide which side is set.
     */
    private FileUploadResult(Either<FileUploadSuccess, FileUploadError> outcome) {
        this.outcome = outcome;
    }

    /**
     * Represents a successful upload.
     *
     * @param url The URL where the file can be found.
     * @param extraAttributes Additional information about the uploaded file.
     * @return FileUploadResult representing this successful upload.
     */
    public static FileUploadResult success(String url, AttributeSet extraAttributes) {
        return new FileUploadResult(Either.<FileUploadSuccess, FileUploadError>left(FileUploadSuccess.fileUploadSuccess(url, extraAttributes)));
    }

    /**
     * Without extra attributes, the success gets an empty attribute set rather than null.
     */
    public static FileUploadResult success(String url) {
        return new FileUploadResult(Either.<FileUploadSuccess, FileUploadError>left(FileUploadSuccess.fileUploadSuccess(url)));
    }

    /**
     * Represents an upload that did not succeed.
     *
     * @param type A FileUploadErrorType indicating why the upload failed
     * @param message Describes the error in detail
     * @return FileUploadResult representing the upload error.
     */
    public static FileUploadResult error(FileUploadErrorType type, String message) {
        return new FileUploadResult(Either.<FileUploadSuccess, FileUploadError>right(FileUploadError.fileUploadError(type, message)));
    }

    public static FileUploadResult error(FileUploadErrorType type) {
        return new FileUploadResult(Either.<FileUploadSuccess, FileUploadError>right(FileUploadError.fileUploadError(type)));
    }

    /**
     * Check this before calling getSuccess or getError, because only one side holds a value.
     */
    public boolean isSuccess() {
        return outcome.isLeft();
    }

    public FileUploadSuccess getSuccess() {
        return outcome.getLeft();
    }

    public FileUploadError getError() {
        return outcome.getRight();
    }

    /**
     * Equal only when both are successes or both are errors, with equal contents on that side.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileUploadResult)) return false;
        FileUploadResult that = (FileUploadResult) obj;
        return outcome.equalsEither(that.outcome);
    }
}
