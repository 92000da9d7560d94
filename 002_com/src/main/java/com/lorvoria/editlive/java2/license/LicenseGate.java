/*
 * Gates an action on license access. Access is always allowed when there is no license, and
 * otherwise the license decides, with dialogs enabled when a task is run.
 */
package com.lorvoria.editlive.java2.license;

import com.lorvoria.functional.core.Task;

public final class LicenseGate {
    public static boolean allowsAccess(final License license, final boolean showDialog) {
        return license == null || license.includesEnterpriseEdition(showDialog);
    }

    public static void performIfLicensed(final License license, Task task) {
        if (allowsAccess(license, true)) {
            task.perform();
        }
    }
}
