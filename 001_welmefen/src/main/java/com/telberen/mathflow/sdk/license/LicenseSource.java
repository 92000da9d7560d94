package com.telberen.mathflow.sdk.license;

/**
 * Holds the licence string given by the host and hands out the licence it stands for:
 * a key string for {@link LicenseConstants#TELBEREN_KEY}, otherwise a FLEXlm licence file.
 */
public class LicenseSource implements LicenseConstants {

    private String licenseString;
    private int licenseType;
    private LicenseInterface licenseInstance;

    public LicenseSource(String licenseString, int licenseType) {
        this.licenseString = licenseString;
        this.licenseType = licenseType;
    }

    /**
     * @return the licence, made on first use
     */
    public LicenseInterface getLicenseInstance() {
        if (licenseInstance == null) {
            if (licenseType == TELBEREN_KEY) {
                licenseInstance = new TelberenKey(licenseString);
            } else {
                licenseInstance = new FlexlmLicense(licenseString == null ? "" : licenseString);
            }
        }
        return licenseInstance;
    }

    public String getLicenseString() {
        return licenseString;
    }
}
