/*
 * Declares the parameter queries keyed by ParameterKey; AppletParameters implements them, treating
 * a missing value as absent and supplying false, true or an empty array as defaults.
 */
package com.lorvoria.editlive.applets.parameters;

import com.lorvoria.editlive.applets.keys.ParameterKey;
import com.lorvoria.either.Option2;

public interface ParameterSource {

    public boolean hasParameter(ParameterKey parameterKey);

    public String getString(ParameterKey parameterKey);

    public Option2<String> getLazy(ParameterKey parameterKey);

    public boolean getBoolean(ParameterKey parameterKey);

    public String[] getArray(ParameterKey parameterKey);

    public boolean hasValue(ParameterKey parameterKey);

    public boolean getBooleanOrTrue(ParameterKey parameterKey);
}
