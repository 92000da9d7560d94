package com.lorvoria.version.info;

import com.lorvoria.version.platform.VersionNumber;
import com.lorvoria.version.platform.Platform;

/**
 * The Java version and the operating system the editor runs on.
 */
public final class VersionInfo {
    public final VersionNumber version;
    public final Platform platform;

    public VersionInfo(VersionNumber version, Platform platform) {
        this.version = version;
        this.platform = platform;
    }

    @Override
    public String toString() {
        return "Java " + version + " on " + platform;
    }
}
