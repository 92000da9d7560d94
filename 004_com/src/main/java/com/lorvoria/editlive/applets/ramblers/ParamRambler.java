/*
 * Builds a deferred Effect that prints three build and integration version parameters to standard
 * error, each after its label.
 */
package com.lorvoria.editlive.applets.ramblers;

import com.lorvoria.editlive.applets.enums.AppletParameters;
import com.lorvoria.editlive.applets.parameters.api.InternalParameters;
import com.lorvoria.functional.closures.Effect;

public class ParamRambler {

    private ParamRambler() {}

    public static Effect ramble(final InternalParameters parameters) {
        return new Effect() {
            public void perform() {
                ramble(AppletParameters.IBMBuildNo, "WCM Version: ");
                ramble(AppletParameters.IBMLorvoriaVersion, "WCM Lorvoria Integration Version: ");
                ramble(AppletParameters.IntegrationVersion,"Integration Version: ");
            }


            public void ramble(final AppletParameters paramName, final String description) {
                // Parameters with a null value are skipped. The value is fetched twice, once for
                // the test and once to print.
                if (parameters.get(paramName) != null) {
                    System.err.println(description + parameters.get(paramName));
                }

            }
        };
    }
}
