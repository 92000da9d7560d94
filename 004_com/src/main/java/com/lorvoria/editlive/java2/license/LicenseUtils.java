/*
 * Treats a null license as licensed; otherwise it asks includesEnterpriseEdition, which may start
 * a trial.
 */
package com.lorvoria.editlive.java2.license;

public class LicenseUtils {

    private LicenseUtils() {
    }

    public static boolean isLicensedForEnterpriseEdition(License license, boolean startTrial) {
        return license == null || license.includesEnterpriseEdition(startTrial);
    }
}
