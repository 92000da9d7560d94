package com.lorvoria.editlive.registry;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.File;

/**
 * Retrieve the OSX location of the registry file.
 */
class OldOSXRegistryLocation implements OldRegistryLocation {
    public static final Log log = LogFactory.getLog(OldOSXRegistryLocation.class);

    private final String userHome = System.getProperty("user.home");
    /**
     * Parent of the home directory, so /Users/x gives /Users/Shared/EditLiveForJava.ini as the
     * preferred file.
     */
    private final String regDir = new File(userHome).getParent();

    public OldOSXRegistryLocation() {
    }

    /**
     * @return the registry file in the shared dir next to the user's home dir.
     */
    public File getPreferredFile() {
        return new File(regDir + "/Shared/EditLiveForJava.ini");
    }

    /**
     * @return the registry file in the user's home dir
     */
    public File getAlternateFile() {
        return new File(userHome + "/EditLiveForJava.ini");
    }
}
