package com.lorvoria.version.platform;

/**
 * The operating system family the editor runs on.
 */
public enum Platform {
    WINDOWS, MAC, LINUX, OTHER;

    /**
     * The family an os.name value names.
     */
    public static Platform fromOsName(String osName) {
        String name = osName == null ? "" : osName.toLowerCase();
        if (name.startsWith("windows")) return WINDOWS;
        if (name.startsWith("mac")) return MAC;
        if (name.contains("linux")) return LINUX;
        return OTHER;
    }
}
