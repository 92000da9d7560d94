/*
 * Applies the debug-level parameter to logging, then runs the registry-level step in every case.
 */
package com.lorvoria.editlive.applets.actions;

import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.DebugLevelConfig;
import com.lorvoria.editlive.applets.parameters.ParameterSource;
import com.lorvoria.editlive.applets.keys.ParameterKey;

public final class DebugLevelSetter implements ParameterAction {

    public final void apply(ParameterSource params) {
        final String debugLevel = params.getParameter(ParameterKey.DebugLevel.getKey());
        if (debugLevel != null) {
            System.err.println("Setting debug level to " + debugLevel);
            LogFactory.setLevel(debugLevel);
        }
        // Runs whether or not the parameter was given, and after any level set above.
        DebugLevelConfig.applyRegistryLevel();
    }
}
