package com.telberen.mathflow.sdk.license;

/**
 * The kinds of licence that a {@link LicenseSource} can hold, and the statuses
 * that {@link LicenseInterface#getLicenseStatus(String)} returns.
 */
public interface LicenseConstants {

    /** A FLEXlm licence file (or port@host of a licence server). */
    public static final int FLEXLM_LICENSE = 0;

    /** A key string checked by {@link TelberenKey}. */
    public static final int TELBEREN_KEY = 1;

    public static final int LICENSE_INVALID = 0;
    public static final int LICENSE_EXPIRED = 1;
    public static final int LICENSE_NOT_CHECKED_OUT = 2;
    public static final int LICENSE_OK = 3;
}
