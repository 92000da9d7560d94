/*
 * Answers platform and runtime version questions from one PlatformInfo, mostly through
 * PlatformVersions helpers, and gives fixed answers for the older runtime checks. It also decides
 * whether the running editor is new enough for a plugin by comparing dotted version strings number
 * by number, and logs an error when it is not.
 */
package com.lorvoria.editlive.api.adapter;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.util.core.PlatformVersions;
import com.lorvoria.version.VersionManager;
import com.lorvoria.version.platform.OperatingSystem;
import com.lorvoria.version.platform.PlatformInfo;

/**
 * 
 * Default Implementation of VersionManager
 */
public class VersionManagerImpl implements VersionManager {
    private static final Log log = LogFactory.getLog(VersionManager.class);
    private final PlatformInfo versionInfo;

    public VersionManagerImpl(PlatformInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    /**
     * Fixed answers: the exact checks for 4 and 5 are always false and the at-least checks for 4,
     * 5 and 6 are always true, whatever versionInfo holds.
     */
    public final boolean isJava4() {
        return false;
    }

    public final boolean isJava5() {
        return false;
    }

    public final boolean isJava6() {
        return PlatformVersions.isVersion6(versionInfo);
    }

    public final boolean isJava7() {
        return PlatformVersions.isVersion7(versionInfo);
    }

    public final boolean isJava4OrAbove() {
        return true;
    }

    public final boolean isJava5OrAbove() {
        return true;
    }

    public final boolean isJava6OrAbove() {
        return true;
    }

    public final boolean isJava7OrAbove() {
        return PlatformVersions.isVersionSeven(versionInfo);
    }

    public final boolean isWindows() {
        return PlatformVersions.isWindows(versionInfo);
    }

    public final boolean isVistaOrHigher() {
        return PlatformVersions.isWindowsVistaOrLater(versionInfo);
    }

    public final boolean isMac() {
        return PlatformVersions.isMac(versionInfo);
    }

    public final boolean isMacOsX5OrAbove() {
        return PlatformVersions.isMacOsVersion5(versionInfo);
    }

    public final boolean isMacOsX6OrAbove() {
        return PlatformVersions.isMacOsVersion6(versionInfo);
    }

    public final boolean isVersionRightForPlugin(String editLiveVersion, String pluginName) {
        boolean isRightVersion = isVersionAtLeast(ELJBean.getVersion(), editLiveVersion);
        if (!isRightVersion) {
            log.error("EditLive! version is not greater than the required version " + editLiveVersion + " for plugin "
                    + pluginName);

        }
        return isRightVersion;
    }

    public boolean isLinux() {
        // Compares the OS field directly instead of going through PlatformVersions.
        return versionInfo.os == OperatingSystem.LINUX;
    }

    private static boolean isVersionAtLeast(String majorVersion, String reqMajorVersion) {
        // A version that PlatformVersions treats as a placeholder passes every requirement.
        if (PlatformVersions.isVersionPlaceholder(majorVersion)) return true;

        String[] versionNumbers = majorVersion.split("\\.");
        String[] reqVersionNumbers = reqMajorVersion.split("\\.");
        // Walks the required parts from left to right; a missing part of the current version
        // counts as 0, and the first unequal part decides the result. For example, 7.2 against
        // 7.10 compares 7 with 7, then 2 with 10, and returns false, while 8 against 7.5 returns
        // true at the first part.
        for (int i = 0; i < reqVersionNumbers.length; i++) {
            int versionNumber;
            int reqVersionNumber;
            try {
                versionNumber = i < versionNumbers.length ? Integer.valueOf(versionNumbers[i]) : 0;
                reqVersionNumber = Integer.valueOf(reqVersionNumbers[i]);
            }
            catch (NumberFormatException e) {
                // A non-numeric part in either string fails the whole check rather than being
                // skipped.
                log.debug(reqMajorVersion + " is not a number, returning false for version check");
                return false;
            }
            if (versionNumber < reqVersionNumber) {
                return false;
            }
            else if (versionNumber > reqVersionNumber) {
                return true;
            }
        }
        // Reached when every required part is equal, so the current version 7.1.3 meets a
        // requirement of 7.1.
        return true;
    }


}
