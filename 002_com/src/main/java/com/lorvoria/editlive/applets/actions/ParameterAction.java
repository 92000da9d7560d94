package com.lorvoria.editlive.applets.actions;

import com.lorvoria.editlive.applets.parameters.ParameterSource;

/**
 * An action configured from parameters.
 */
public interface ParameterAction {
    /**
     * Takes parameters from params and does something on the basis of them.
     */
    public void apply(ParameterSource params);
}
