package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.util.core.LoggingManager;

/**
 * Sets the applet's log level once the class loads: "error", unless the registry names another.
 */
public class LoggingSetup {

    public void setup() {
        // A level set earlier (by a bean in the same JVM) is kept.
        if (!LoggingManager.isLogLevelSet()) {
            LoggingManager.setDebugLevel("error");
            LoggingManager.setDebugLevelFromRegistry();
        }
    }
}
