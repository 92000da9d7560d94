package com.lorvoria.editlive.api.impl;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.version.VersionManager;

/**
 * Stateless; every answer comes from VersionUtils.
 */
public class DefaultVersionManager implements VersionManager {
    private final static Log LOG = LogFactory.getLog(VersionManager.class);

    public boolean isJava4() {
        return VersionUtils.isJava4();
    }

    public boolean isJava5() {
        return VersionUtils.isJava5();
    }

    public boolean isJava6() {
        return VersionUtils.isJava6();
    }

    public boolean isJava7() {
        return VersionUtils.isJava7();
    }

    public boolean isJava4OrAbove() {
        return VersionUtils.isJava4OrAbove();
    }

    public boolean isJava5OrAbove() {
        return VersionUtils.isJava5OrAbove();
    }

    public boolean isJava6OrAbove() {
        return VersionUtils.isJava6OrAbove();
    }

    public boolean isJava7OrAbove() {
        return VersionUtils.isJava7OrAbove();
    }

    public boolean isWindows() {
        return VersionUtils.IS_WINDOWS;
    }
    
    public boolean isVistaOrHigher() {
        return VersionUtils.IS_VISTA_OR_HIGHER;
    }

    public boolean isMac() {
        return VersionUtils.IS_MAC;
    }

    public boolean isMacOsX5OrAbove() {
        return VersionUtils.isMacOsX5OrAbove();
    }

    public boolean isMacOsX6OrAbove() {
        return VersionUtils.IS_10_6_OR_HIGHER;
    }

    public boolean isSolaris() {
        return VersionUtils.IS_SOLARIS;
    }

    public boolean isVersionRightForPlugin(String minVersion, String componentName) {
        // Despite the name, an equal version also passes. A failure is logged at error level.
        boolean isGreaterThan = isEditLiveVersionGreaterThan(ELJBean.getVersion(), minVersion);

        if (!isGreaterThan) {
            LOG.error("EditLive! version is not greater than the required version " + minVersion + " for plugin "
                    + componentName);
        }
        return isGreaterThan;
    }

    /**
     * Compares the editor version against a minimum version, part by part as numbers, for as many parts as the
     * minimum version has.
     *
     * @param eljVersion current editor version
     * @param minimumVersionRequired minimum version
     *
     * @return true if current version is equal to or greater than a given version number, false if it is older or a
     * part is not a number.
     */
    boolean isEditLiveVersionGreaterThan(final String eljVersion, final String minimumVersionRequired) {
        // An unstamped placeholder version starting with "@@!VERSION" passes any minimum.
        final boolean isVersionStampedIn = eljVersion.startsWith("@@!VERSION");
        if (isVersionStampedIn) {
            // No version has been stamped in, so treat it as new enough.
            return true;
        }

        final String[] eljVersions = eljVersion.split("\\.");
        final String[] minVersions = minimumVersionRequired.split("\\.");
        // Only as many parts as the minimum has are compared; for example, "7.2.1" against "7.1"
        // is decided at the second part. A part missing from the editor version counts as 0.
        for (int i = 0; i < minVersions.length; i++) {
            try {
                // Parts are compared as numbers, so "10" is greater than "9" and "07" equals 7.
                int eljPart = i < eljVersions.length ? Integer.valueOf(eljVersions[i]) : 0;
                int minPart = Integer.valueOf(minVersions[i]);
                if (eljPart < minPart) {
                    return false;
                } else if (eljPart > minPart) {
                    return true;
                }
            } catch (NumberFormatException nfe) {
                // A non-numeric part on either side, such as "beta", makes the check fail.
                LOG.debug(minimumVersionRequired + "is not a number, returning false for version check");
                return false;
            }
        }
        // All compared parts are equal, as with "7.1.0" against "7.1", so the version passes.
        return true;
    }
}
