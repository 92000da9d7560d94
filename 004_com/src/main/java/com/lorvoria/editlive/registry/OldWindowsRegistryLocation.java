package com.lorvoria.editlive.registry;

import com.lorvoria.editlive.util.core.VersionUtils;

import java.io.File;

/**
 * Dealing with Windows.
 */
class OldWindowsRegistryLocation implements OldRegistryLocation {
    private static final String FILENAME = "EditLiveForJava.ini";

    private File userHomeDir = new File(System.getProperty("user.home"));
    /**
     * Taken from the original home directory when the field is initialised, before the constructor
     * may append AppData/LocalLow, so that change never affects it.
     */
    private final File registryDir = userHomeDir.getParentFile();

    public OldWindowsRegistryLocation() {
        if (VersionUtils.IS_VISTA_OR_HIGHER) {
            userHomeDir = new File(userHomeDir, "AppData/LocalLow");
        }
    }

    /**
     * Get the registry file in existence
     *
     * @return registry file or null when not found
     */
    public File getOldRegistryFile() {
        File registryDirFile = getPreferredFile();
        File homeFile = getAlternateFile();

        // Checks the alternate file before the preferred one, and returns null when neither
        // exists.
        return homeFile.exists() ? homeFile : registryDirFile.exists() ? registryDirFile : null;
    }

    /**
     * @return the registry file in the user's home dir (AppData/LocalLow on Vista or higher).
     */
    public File getPreferredFile() {
        return new File(userHomeDir, FILENAME);
    }

    /**
     * @return the registry file in the parent of the user's home dir.
     */
    public File getAlternateFile() {
        return new File(registryDir, FILENAME);
    }
}
