/*
 * Contract for looking up parameters by name and for managing overrides that shadow them.
 */
package com.lorvoria.editlive.applets.parameters.source;

import com.lorvoria.editlive.applets.enums.AppletParameters;

public interface ParameterSource {
    String getParameter(String name);
    void addOverride(AppletParameters parameter, String value);
    void clearOverrides();
}
