/*
 * Stand-in for the FLEXlm licence-server client (a proprietary library that no registry serves).
 * It never grants a licence: creating a licence source always fails, and every check-out is refused.
 */
package com.macrovision.flexlm;

public class License {
    public License(FeatureSpecifier fs, LicenseSource ls) {
    }

    public void setLinger(int seconds) {
    }

    /** Always refused. */
    public boolean checkout(int count) throws FlexlmException {
        throw new FlexlmException("No such feature exists", -5);
    }

    public void checkin() throws FlexlmException {
    }
}
