/*
 * Applies the DebugLevel parameter to LoggingManager when present and does nothing when it is
 * absent.
 */
package com.lorvoria.editlive.applets.parameters.handlers;

import com.lorvoria.editlive.applet.parameters.Parameters;
import com.lorvoria.editlive.util.core.LoggingManager;

public class DebugLevelParamHandler implements ParamHandler {

    /** {@inheritDoc} */
    public void handle(Parameters parameters) {
        if (parameters.get("DebugLevel") != null) {
            final String level = parameters.get("DebugLevel");
            System.err.println("Setting debug level to " + level);
            LoggingManager.setDebugLevel(level);
            // Runs after the parameter value is applied, so whatever the registry step sets takes
            // effect last.
            LoggingManager.setDebugLevelFromRegistry();
        }
    }
}
