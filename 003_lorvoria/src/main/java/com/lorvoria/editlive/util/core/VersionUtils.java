package com.lorvoria.editlive.util.core;

import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.io.FileUtils;
import com.lorvoria.version.VersionManager;
import com.lorvoria.version.platform.Platform;
import com.lorvoria.version.info.VersionInfo;

import java.io.IOException;

/**
 * Version checks for the editor and the platform it runs on.
 */
public final class VersionUtils {
    /**
     * Full version number - retrieved from jar
     */
    private static final String fullVersion = readResource(VersionManager.class, "full-version-number.txt");

    /**
     * Full version number but only major.minor
     */
    private static final String majorMinorVersion = readResource(VersionManager.class, "major-minor-version-number.txt");
    
	/**
	 * The version we're running on
	 */
	private static final VersionInfo platformVersion = VersionInfoHolder.versionInfo;

	/**
	 * Check for Version 6
	 */
    public static boolean isVersion6(VersionInfo versionInfo) {
        // isVersion6 and isVersion7 test for a range on component 1, whereas isVersion8 and
        // isVersion7Exact use matches.
        return hasVersionRange(versionInfo, 6);
    }

	/**
	 * Check for Version 7
	 */
	public static boolean isVersion7(VersionInfo versionInfo) {
	  return hasVersionRange(versionInfo, 7);
	}
	
	/**
	 * Check for Version 8
   */
	public static boolean isVersion8(VersionInfo versionInfo) {
		return matchesVersion(versionInfo, 8);
	}

  public static boolean isVersion7Exact(VersionInfo versionInfo) {
	  return matchesVersion(versionInfo, 7);
  }

	private static boolean matchesVersion(VersionInfo versionInfo, int version) {
	  return versionInfo.family.matches(1, version);
  }

	private static boolean hasVersionRange(VersionInfo versionInfo, int major) {
    return versionInfo.family.rangeOf(1, major).isPresent();
  }

	/**
	 * Check for windows
	 */
    public static boolean isWindows(final VersionInfo versionInfo) {
		return versionInfo.platform == Platform.WINDOWS;
    }
	
	/**
	 * Check for windows with a version of 6.0.0 or above.
	 */
    public static boolean isWindowsJava6(final VersionInfo versionInfo) {
	  // Needs both Windows and a Java version of at least 6.0.0.
	  return isWindows(versionInfo) && versionInfo.javaVersion.isAtLeast(6, 0, 0).isTrue();
    }

	/**
	 * If the current platform is a Mac
	 */
	public static boolean isRunningOnMac() {
    // Uses the VersionInfo captured when this class was initialised, not one passed in.
    return  platformVersion.platform == Platform.MAC;
	}

	
	/**
	 * If the platform is a Mac
	 */
    public static boolean isMac(VersionInfo version) {
		return version.platform == Platform.MAC;
    }

	/**
	 * If the platform is a Mac and the version check for 10.5 passes
	 */
    public static boolean isMacVersion5(VersionInfo version) {
	  return isMacRuntimeVersion(version, 5);
    }

	/**
	 * If the platform is a Mac and the version check for 10.6 passes
	 */
    public static boolean isMacVersion6(VersionInfo version) {
      return isMacRuntimeVersion(version, 6);
    }

  /**
   * If the platform is a Mac and the version check for 10.7 passes
   */
	public static boolean isMacVersion7(VersionInfo version) {
    return isMacRuntimeVersion(version, 7);
	}

  private static boolean isMacRuntimeVersion(VersionInfo versionInfo, int version) {
    // The Mac platform is checked before javaVersion.isSupported(10, version).
    return isMac(versionInfo) && versionInfo.javaVersion.isSupported(10, version);
  }

    /**
     * Returns the full version number of the editor
     */
    public static String getFullVersionNumber() {        
        return fullVersion;
    }

    /**
     * Returns the major.minor version number of the editor
     */
    public static String getMajorMinorVersionNumber() {
        return majorMinorVersion;
    }

    /**
     * Checks to see if this version number is a release version or an internal snapshot.
     *
     * @return true if Internal version number, false otherwise
     */
    public static boolean isInternalVersion(String verNum) {
        // verNum must not be null. Either marker, prefix or suffix, is enough to count as
        // internal.
        return verNum.startsWith("@@!VERSION") || verNum.endsWith("(internal)");
    }

    /**
     * Reads the specified filename stored in a jar file for the editor's VersionManager class
     */
    private static String readResource(Class<?> clazz, String filename) {
        // Used by the static fields, so a read failure fails class initialisation and no method
        // here can be used.
        try {
            return FileUtils.readResourceText(clazz, filename);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }
}
