/*
 * Reads named parameters from a ParameterSource and converts them to booleans or string arrays;
 * exists and getArray log each value found at debug level, while get returns the raw value without
 * logging.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applet.parameters.Parameters;
import com.lorvoria.editlive.applets.parameters.ParameterSource;

public final class DefaultParameters implements Parameters {

    private static final Log log = LogFactory.getLog(DefaultParameters.class);

    private final ParameterSource source;

    public DefaultParameters(final ParameterSource source) {
        this.source = source;
    }

    /**
     * A parameter counts as present whenever the source returns non-null, so an empty string still
     * exists.
     */
    public boolean exists(final String name) {
        final String value = source.getParameter(name);
        log(name, value);
        return value != null;
    }

    private void log(final String name, final String value) {
        if (value != null && log != null && log.isDebugEnabled()) {
            log.debug("--PARAM--" + name + '=' + value);
        }
    }

    public String get(final String name) {
        return source.getParameter(name);
    }

    public String[] getArray(String name) {
        // Splits on a literal pipe; the delimiter is a regular expression, so the bar must be
        // escaped.
        return getArray(name, "\\|");
    }

    public String[] getArray(String name, String delimiterRegex) {
        final String value = source.getParameter(name);
        log(name, value);
        // A missing or empty value gives an empty array; otherwise String.split keeps inner empty
        // parts but drops trailing ones, so "a||b|" yields a, an empty string, and b.
        return value == null || value.length() == 0 ? new String[0] : value.split(delimiterRegex);
    }

    public boolean getBoolean(final String name) {
        return getBoolean(name, false);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        // Only "true" in any letter case gives true, so "yes" or "1" give false; the source is
        // queried twice, once by exists and once by get.
        return exists(name) ? Boolean.valueOf(get(name)).booleanValue() : defaultValue;
    }
}
