package com.lorvoria.apache.commons.logging;

/**
 * Written from its callers: after a start parameter has set the debug level, the user's saved
 * preference gets its say.
 */
public final class l {

    private l() {
    }

    public static void a() {
        DebugLevelConfig.applyRegistryLevel();
    }
}
