/*
 * Stand-in for the thesaurus engine's licence key holder (commercial, not served). It only records
 * the key the editor hands it; the stand-in checks nothing.
 */
package com.wintertree.wthes;

public class LicenseKey {

    private static int key;

    private LicenseKey() {
    }

    public static void setKey(int licenseKey) {
        key = licenseKey;
    }

    public static int getKey() {
        return key;
    }
}
