/*
 * Enum-keyed parameter lookups, which ParametersFactory hands out and DefaultParameters implements
 * alongside its string-keyed forms.
 */
package com.lorvoria.editlive.applets.parameters.api;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.editlive.applets.enums.AppletParameters;

/**
 * applets internal api, not to be used by clients.
 */
public interface InternalParameters {

    Optional<String> getOpt(AppletParameters name);

    String get(AppletParameters name);

    boolean exists(AppletParameters name);

    boolean getBoolean(AppletParameters name);

    String[] getArray(AppletParameters name);
}
