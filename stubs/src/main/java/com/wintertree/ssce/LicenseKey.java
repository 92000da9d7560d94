/*
 * Stand-in for the spelling engine's licence key holder (the engine is a commercial library that no
 * registry serves). It only records the key the editor hands it; the stand-in engine checks nothing.
 */
package com.wintertree.ssce;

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
