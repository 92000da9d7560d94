/*
 * Hands out ParameterSource instances backed by AppletParameters.
 */
package com.lorvoria.editlive.applets.parameters;

import com.lorvoria.editlive.applets.lookup.ParameterLookup;

public final class ParameterSources {

    /**
     * Its lookup returns null for every key, so this one shared instance reports every parameter
     * as absent: null strings, empty arrays, and each boolean method's default.
     */
    private static final AppletParameters DEFAULT_PARAMETERS = new AppletParameters(new ParameterLookup() {
        public final String lookup(String key) {
            return null;
        }
    });

    public static ParameterSource getDefault() {
        return DEFAULT_PARAMETERS;
    }

    public static ParameterSource create(ParameterLookup lookup) {
        return new AppletParameters(lookup);
    }
}
