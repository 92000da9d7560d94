/*
 * Builds InternalParameters, each a DefaultParameters over either a supplied ParameterSource or a
 * read-only source backed by a map.
 */
package com.lorvoria.editlive.applets.parameters.api;

import com.lorvoria.editlive.applets.enums.AppletParameters;
import com.lorvoria.editlive.applets.parameters.source.ParameterSource;

import java.util.Collections;
import java.util.Map;

public final class ParametersFactory {

    private ParametersFactory() {}

    public static InternalParameters empty() {
        // A raw empty map, so every lookup returns null and every parameter reads as absent.
        return fromMap(Collections.EMPTY_MAP);
    }

    public static InternalParameters fromSource(ParameterSource source) {
        return new DefaultParameters(source);
    }

    public static InternalParameters fromMap(final Map<String, String> params) {
        // Lookups read the given map directly without copying it, so later changes to that map are
        // seen. Override calls throw UnsupportedOperationException.
        return new DefaultParameters(new ParameterSource() {
            public String getParameter(String name) {
                return params.get(name);
            }

            public void addOverride(AppletParameters parameter, String value) {
                throw new UnsupportedOperationException();
            }

            public void clearOverrides() {
                throw new UnsupportedOperationException();
            }
        });
    }

    public static InternalParameters single(String key, String value) {
        return fromMap(Collections.singletonMap(key, value));
    }
}
