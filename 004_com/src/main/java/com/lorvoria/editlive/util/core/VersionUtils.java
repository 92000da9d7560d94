/*
 * Detects the running Java version and operating system at class load and exposes the results as
 * public static flags and query methods. The static block calls initProperties, which reads system
 * properties, takes FULL_VERSION from versions.nu(), and derives the Mac and Windows version flags
 * from os.version parsed into integers; the isJava methods compare FULL_VERSION through questions.
 * initProperties is public and can be called again, but the Mac and Vista flags are written only
 * on their own platform, so elsewhere they keep earlier values.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.version.DefaultJavaVersions;
import com.lorvoria.editlive.util.core.version.DefaultVersionsQuestions;
import com.lorvoria.editlive.util.core.version.JavaVersion;
import com.lorvoria.editlive.util.core.version.JavaVersions;
import com.lorvoria.editlive.util.core.version.VersionsQuestions;
import com.lorvoria.version.info.VersionInfo;
import com.lorvoria.version.platform.Platform;

import java.util.StringTokenizer;

/**
 * Utilities for java version and operating system checks.
 */

public final class VersionUtils {
	private static final Log log = LogFactory.getLog(VersionUtils.class);

    public static JavaVersion FULL_VERSION;
    public static boolean IS_MAC; 
    public static boolean IS_10_5_OR_HIGHER;
    public static boolean IS_WINDOWS;
    public static boolean IS_VISTA_OR_HIGHER;
    public static boolean IS_SOLARIS;
    public static boolean IS_10_6_OR_HIGHER;
    
    private static final JavaVersions versions = new DefaultJavaVersions();
    private static final VersionsQuestions questions = new DefaultVersionsQuestions();


    static {
        // Static initialisers run in textual order, so versions and questions above are already
        // set here; moving this block above them would leave versions null when initProperties
        // runs.
        initProperties();
    }

	private VersionUtils() {
		super();
	}
	
	public static void initProperties(){
	    // A Mac is detected by a non-empty mrj.version property, not by os.name.
	    IS_MAC = System.getProperty("mrj.version") != null &&
                System.getProperty("mrj.version").length() != 0;
	    IS_WINDOWS = System.getProperty("os.name").toLowerCase().contains("windows");
	    IS_SOLARIS = System.getProperty("os.name").toLowerCase().contains("sun");
	    FULL_VERSION = versions.nu();
	    	    
	    int[] osVersion = parseVersionParts(System.getProperty("os.version"));
	    if(IS_MAC){
	    	// Counts major 11 or more, or major 10 with a minor of at least the target: 10.4.11
	    	// parses to [10, 4, 11] and fails both checks, while 10.6.8 passes both.
	    	IS_10_5_OR_HIGHER = versionPartIsAtLeast(osVersion, 0, 11) || (versionPartIsAtLeast(osVersion, 0, 10) && versionPartIsAtLeast(osVersion, 1, 5));
	    	IS_10_6_OR_HIGHER = versionPartIsAtLeast(osVersion, 0, 11) || (versionPartIsAtLeast(osVersion, 0, 10) && versionPartIsAtLeast(osVersion, 1, 6));
	    } else if (IS_WINDOWS) {
	    	// Any major version of 6 or more counts, e.g. os.version 6.1 or 10.0.
	    	IS_VISTA_OR_HIGHER = versionPartIsAtLeast(osVersion, 0, 6);
	    }
	}
	
	/**
	 * Splits on '.', '_' and '-', so 2.6.32-generic gives [2, 6, 32, 0]; a token that is not a
	 * number stays 0.
	 */
	private static int[] parseVersionParts(String fullVers) {
        StringTokenizer st = new StringTokenizer(fullVers, "._-");
        int count = st.countTokens();
        int[] parsedVersion = new int[count];
        for (int i = 0; i < count; i++) {
            try {
                parsedVersion[i] = Integer.parseInt(st.nextToken());
            } catch (NumberFormatException e) {
                log.debug("Failed to parse java version: " + e.getMessage());
                // the unparsable part stays 0
            }
        }
        return parsedVersion;
	}
	
	public static boolean isJava4() {
		return questions.equal(FULL_VERSION, 1, 4);
		
	}
	
	public static boolean isJava5() {
		return questions.equal(FULL_VERSION, 1, 5);
	}
	
	public static boolean isJava6() {
		return questions.equal(FULL_VERSION, 1, 6);
	}

	public static boolean isJava7() {
		return questions.equal(FULL_VERSION, 1, 7);
	}

	public static boolean isJava4OrAbove() {
		return questions.equalOrGreater(FULL_VERSION, 1, 4);
		
	}
	
	public static boolean isJava5OrAbove() {
		return questions.equalOrGreater(FULL_VERSION, 1, 5);
	}
	
	public static boolean isJava6OrAbove() {
		return questions.equalOrGreater(FULL_VERSION, 1, 6);
	}

	public static boolean isJava7OrAbove() {
		return questions.equalOrGreater(FULL_VERSION, 1, 7);
	}

	public static boolean isMacOsX5OrAbove() {
		return IS_MAC && IS_10_5_OR_HIGHER;
	}

    /**
     * False when the version has too few parts, so a bare "10" never passes a check on the minor
     * version.
     */
    private static boolean versionPartIsAtLeast(int[] osVersion, int part, int required) {
    	return (osVersion.length > part && osVersion[part] >= required);
    }

    /**
     * If the platform of the given version information is a Mac
     */
    public static boolean isMac(VersionInfo version) {
        return version.platform == Platform.MAC;
    }

    /**
     * If the platform of the given version information is Windows
     */
    public static boolean isWindows(VersionInfo version) {
        return version.platform == Platform.WINDOWS;
    }
}
