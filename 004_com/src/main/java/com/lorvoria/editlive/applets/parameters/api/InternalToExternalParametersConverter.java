package com.lorvoria.editlive.applets.parameters.api;

import com.lorvoria.editlive.applet.parameters.Parameters;

public final class InternalToExternalParametersConverter {

    private InternalToExternalParametersConverter() {}

    // Relies on the implementation also implementing the external Parameters interface.
    public static Parameters convert(InternalParameters parameters) {
        // This throws ClassCastException otherwise. Every ParametersFactory result is a
        // DefaultParameters, which implements both.
        Parameters params = (Parameters) parameters;
        return params;
    }
}
