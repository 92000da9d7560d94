package com.telberen.mathflow.sdk.license;

/**
 * A licence that grants features, such as "StyleEditor" or "EquationComposerForJava".
 */
public interface LicenseInterface {

    /**
     * @return 0 (invalid), 1 (expired), 2 (could not be checked out) or 3 (granted)
     */
    public int getLicenseStatus(String feature);

    public boolean checkOutLicense(String feature);

    public void checkInLicense(String feature);
}
