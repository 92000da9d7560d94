package com.lorvoria.version.info;

import com.lorvoria.version.util.VersionParser;
import com.lorvoria.version.platform.Platform;

/**
 * Reads the running Java version and operating system from the system properties.
 */
public final class VersionInfoFactory {
    private VersionInfoFactory() {
    }

    public static VersionInfo create() {
        return new VersionInfo(VersionParser.parseVersion(System.getProperty("java.version")),
                Platform.fromOsName(System.getProperty("os.name")));
    }
}
