package com.telberen.mathflow.sdk.license;

/**
 * Thrown when a feature is asked for without a licence that grants it.
 */
public class LicenseException extends Exception {

    private int status;

    public LicenseException(String message) {
        this(message, 0);
    }

    public LicenseException(String message, int status) {
        super(message);
        this.status = status;
    }
}
