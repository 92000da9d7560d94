/*
 * Reads the product's version strings from resources once, when the class initializes, and answers
 * questions about an operating system and Java version. If a resource read fails, the exception
 * escapes the static initializer, so class initialization fails. The Mac check without arguments
 * uses the shared editor platform; the other predicates test a PlatformInfo passed in.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.io.ResourceReader;
import com.lorvoria.version.VersionManager;
import com.lorvoria.version.platform.OperatingSystem;
import com.lorvoria.version.platform.PlatformInfo;

import java.io.IOException;

/**
 * Module that determines properties of the current platform.
 */
public final class PlatformVersions
{
    public PlatformVersions()
    {
    }

    private static final String fullVersionNumber = readResource(VersionManager.class, "full-version-number.txt");

    private static final String majorMinorVersionNumber = readResource(VersionManager.class, "major-minor-version-number.txt");

    private static final PlatformInfo platform = EditorConstants.PLATFORM;

    public static boolean isVersionPlaceholder(final String version)
    {
        // A version starting with the unreplaced token, or one such as "3.1 (internal)", counts as
        // a placeholder; a null version throws.
        return version.startsWith("@@!VERSION") || version.endsWith("(internal)");
    }

    private static String readResource(final Class<?> cls, final String name)
    {
        try
        {
            return ResourceReader.readResource(cls, name);
        }
        catch (IOException e)
        {
            // Wraps the checked exception so the method can be used in static field initializers.
            throw new RuntimeException(e);
        }
    }

    public static String getFullVersionNumber()
    {
        return fullVersionNumber;
    }

    public static String getMajorMinorVersionNumber()
    {
        return majorMinorVersionNumber;
    }

    /**
     * Same test as isMac, but applied to the shared editor platform rather than an argument.
     */
    public static boolean isMacPlatform()
    {
        return platform.os == OperatingSystem.MAC;
    }

    public static boolean isWindows(final PlatformInfo platform)
    {
        return platform.os == OperatingSystem.WINDOWS;
    }

    public static boolean isWindowsVistaOrLater(final PlatformInfo platform)
    {
        // True only on Windows with an OS version compared as 6.0.0 or greater; for example, 6.1
        // gives true and 5.1 gives false.
        return isWindows(platform) && platform.osVersion.compareWith(6, 0, 0).isGreaterOrEqual();
    }

    public static boolean isMac(final PlatformInfo platform)
    {
        return platform.os == OperatingSystem.MAC;
    }

    public static boolean isVersion6(final PlatformInfo platformInfo)
    {
        return isVersionAtLeast(platformInfo, 6);
    }

    public static boolean isVersion7(final PlatformInfo platformInfo)
    {
        return isVersionAtLeast(platformInfo, 7);
    }

    public static boolean isMacOsVersion5(final PlatformInfo platform)
    {
        return isMacOsVersionAtLeast(platform, 5);
    }

    public static boolean isMacOsVersion6(final PlatformInfo platform)
    {
        return isMacOsVersionAtLeast(platform, 6);
    }

    public static boolean isMacOsVersion7(final PlatformInfo platform)
    {
        return isMacOsVersionAtLeast(platform, 7);
    }

    public static boolean isMacOsVersion8(final PlatformInfo platformInfo)
    {
        return isMacOsVersionAtLeast(platformInfo, 8);
    }

    public static boolean isVersionSeven(final PlatformInfo platformInfo)
    {
        // Unlike isVersion7, this needs Java major and minor to equal 1.7 exactly, so any 1.7
        // update matches and 1.8 does not.
        return hasVersion(platformInfo, 7);
    }

    private static boolean hasVersion(final PlatformInfo platformInfo, final int version)
    {
        return platformInfo.javaVersion.compareMajorMinor(1, version).isEqual();
    }

    private static boolean isVersionAtLeast(final PlatformInfo platformInfo, final int version)
    {
        return platformInfo.javaVersion.isAtLeast(1, version);
    }

    private static boolean isMacOsVersionAtLeast(final PlatformInfo platform, final int version)
    {
        // Needs an exact 10.x match: isMacOsVersion6 is true on 10.6 but false on 10.7.
        return isMac(platform) && platform.osVersion.compareMajorMinor(10, version).isEqual();
    }
}
