/*
 * Takes one configuration step from the given Parameters.
 */
package com.lorvoria.editlive.applets.parameters.handlers;

import com.lorvoria.editlive.applet.parameters.Parameters;

public interface ParamHandler {
    void handle(Parameters parameters);
}
