/*
 * Reads named parameters from a ParameterSource and turns them into strings, defaults, booleans,
 * arrays and optionals. Every typed accessor ends in source.getParameter, where a null result
 * means the parameter is absent. The AppletParameters overloads convert the enum with toString and
 * reuse the string-keyed versions. Non-null values are written to the debug log by exists and
 * getArray, but get does not log.
 */
package com.lorvoria.editlive.applets.parameters.api;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.editlive.applet.parameters.Parameters;
import com.lorvoria.editlive.applets.enums.AppletParameters;
import com.lorvoria.editlive.applets.parameters.source.ParameterSource;
import com.lorvoria.functional.closures.Thunk;

public final class DefaultParameters implements InternalParameters, Parameters {

    private final static Log log = LogFactory.getLog(DefaultParameters.class);

    private final ParameterSource source;

    /**
     * Package-private, so instances come from ParametersFactory in the same package.
     */
    DefaultParameters(ParameterSource source) {
        this.source = source;
    }

    public boolean exists(String name) {
        boolean exists;
        String value = source.getParameter(name);
        log(name, value);
        exists = (value != null);
        return exists;
    }

    private void log(final String name, final String value) {
        if (value != null && log != null && log.isDebugEnabled())
            log.debug("--PARAM--" + name + '=' + value);
    }

    public String get(String name) {
        String value = source.getParameter(name);
        return value;
    }


    public String getOr(String name, String theDefault) {
        String result = get(name);
        // Only null is replaced by the default; an empty string is returned as is.
        if(result == null) result = theDefault;
        return result;
    }


    public String[] getArray(String name) {
        // The regex \\| matches a literal pipe, so "a|b|c" gives {"a","b","c"}.
        return getArray(name, "\\|");
    }

    public String[] getArray(String name, String delimiterRegex) {
        String[] result = new String[0];
        String value = source.getParameter(name);
        log(name, value);
        // A missing or empty value yields a zero-length array, where splitting "" would have given
        // {""}.
        if (value != null && value.length() != 0) {

            // String.split drops trailing empty strings, so "a||" gives just {"a"}.
            result = value.split(delimiterRegex);
        }
        return result;
    }

    public boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        // The source is read twice, once here and once by get. Boolean.valueOf is true only for
        // "true" in any letter case, so "yes" or "1" give false, while an absent parameter gives
        // defaultValue.
        if (exists(name)) {
            String sBool = get(name);
            Boolean bool = Boolean.valueOf(sBool);
            return bool;
        } else {
            return defaultValue;
        }
    }

    public boolean exists(AppletParameters name) {
        return exists(name.toString());
    }

    public boolean getBoolean(AppletParameters name) {
        return getBoolean(name.toString());
    }

    public String[] getArray(AppletParameters name) {
        return getArray(name.toString());
    }


    public Optional<String> getOpt(final AppletParameters name) {
        // exists runs at once, while the value lookup is wrapped in the thunk from getF and handed
        // to Optional.
        return Optional.fromThunkBoolean(getF(name), exists(name));
    }

    private Thunk<String> getF(final AppletParameters name) {
        return new Thunk<String>() {
            public String get() {
                return DefaultParameters.this.get(name);
            }
        };
    }

    public String get(AppletParameters name) {
        return get(name.toString());
    }


}
