/*
 * Holds one snapshot of the runtime's vendor, Java version, operating system, OS version and
 * architecture. It is built through the of factory, and toString prints it as three labelled
 * lines.
 */
package com.lorvoria.version.platform;

public final class PlatformInfo {

    public final JavaVendor vendor;
    public final VersionNumber javaVersion;
    public final OperatingSystem os;
    public final VersionNumber osVersion;
    /**
     * Unlike the other fields it has no public access; only toString reads it.
     */
    private Architecture architecture;

    private PlatformInfo(JavaVendor _vendor,
                         VersionNumber _javaVersion,
                         OperatingSystem _os,
                         VersionNumber _osVersion,
                         Architecture _architecture) {
        vendor = _vendor;
        javaVersion = _javaVersion;
        os = _os;
        osVersion = _osVersion;
        architecture = _architecture;
    }

    public static PlatformInfo of(JavaVendor vendor,
                                  VersionNumber javaVersion,
                                  OperatingSystem os,
                                  VersionNumber osVersion,
                                  Architecture osArch) {
        return new PlatformInfo(vendor, javaVersion, os, osVersion, osArch);
    }

    @Override
    public final String toString() {
        return "Java vendor: " + vendor + "\nJava version: " + javaVersion + "\n" +
                "OS: " + os + " version " + osVersion + "\n" +
                "Jvm architecture: " + architecture;
    }

}
