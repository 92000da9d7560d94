/*
 * Answers parameter queries by passing each name to a ParameterLookup and treating a null result
 * as an absent parameter. Name-based and ParameterKey-based methods all lead into get, exists or
 * getArray. Only exists and getArray log the value they find, so plain reads through get stay
 * silent. The constructor is package-private, so instances are built through ParameterSources.
 */
package com.lorvoria.editlive.applets.parameters;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applet.parameters.Parameters;
import com.lorvoria.editlive.applets.lookup.ParameterLookup;
import com.lorvoria.editlive.applets.keys.ParameterKey;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Supplier;

/**
 * Reads parameters through a {@link ParameterLookup}, logging the values found
 * when debug logging is enabled.
 */
public final class AppletParameters implements Parameters, ParameterSource {

    private static final Log LOG = LogFactory.getLog(AppletParameters.class);

    private final ParameterLookup lookup;

    AppletParameters(ParameterLookup lookup) {
        this.lookup = lookup;
    }

    public final boolean exists(String name) {
        String result = lookup.lookup(name);
        logParameter(name, result);
        return result != null;
    }

    private static void logParameter(String name, String result) {
        if (result != null && LOG != null && LOG.isDebugEnabled())
            LOG.debug("--PARAM--" + name + '=' + result);
    }

    public final String get(String name) {
        return lookup.lookup(name);
    }

    public final String getParameter(String name) {
        return get(name);
    }

    public final String getOr(String name, String defaultValue) {
        String value;
        // Only null selects the default; an empty string is returned as is.
        if ((value = get(name)) == null)
            return defaultValue;
        return value;
    }

    public final String[] getArray(String name) {
        return getArray(name, "\\|");
    }

    public final String[] getArray(String name, String separator) {
        String property = lookup.lookup(name);
        logParameter(name, property);
        if (property == null || property.isEmpty())
            return new String[0];
        // The separator is a regular expression, so the default "\\|" splits on a literal pipe.
        // For example, "a|b" gives [a, b], and trailing empty pieces are dropped, so "a||" gives
        // [a].
        return property.split(separator);
    }

    public final boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    public final boolean getBoolean(String name, boolean defaultValue) {
        if (exists(name)) {
            // Looks the name up a second time; Boolean.valueOf yields true only for "true" in any
            // letter case, so "yes" gives false.
            return Boolean.valueOf(get(name));
        } else {
            return defaultValue;
        }
    }

    public final boolean hasParameter(ParameterKey parameterKey) {
        return exists(parameterKey.getKey());
    }

    public final boolean hasValue(ParameterKey parameterKey) {
        // Same null test as hasParameter, but through get, so nothing is logged.
        return getString(parameterKey) != null;
    }

    public final boolean getBooleanOrTrue(ParameterKey parameterKey) {
        return getBoolean(parameterKey.getKey(), true);
    }

    public final boolean getBoolean(ParameterKey parameterKey) {
        return getBoolean(parameterKey.getKey());
    }

    public final String[] getArray(ParameterKey parameterKey) {
        return getArray(parameterKey.getKey());
    }

    public final Option2<String> getLazy(final ParameterKey key) {
        // hasParameter is evaluated now, while the supplier defers reading the value until it is
        // invoked.
        return Option2.<String>lazyIf(new Supplier<String>() {
            public String get() {
                return AppletParameters.this.getString(key);
            }
        }, hasParameter(key));
    }

    public final String getString(ParameterKey parameterKey) {
        return get(parameterKey.getKey());
    }
}
