/*
 * Stand-in for the FLEXlm licence-server client (a proprietary library that no registry serves).
 * It never grants a licence: creating a licence source always fails, and every check-out is refused.
 */
package com.macrovision.flexlm;

import java.security.PublicKey;

public abstract class VendorInfo {
    public VendorInfo() throws FlexlmException {
    }

    public abstract String getVendorName();

    public abstract PublicKey getPublicKey(int level);

    public void useNativeHostIds(boolean use, String path) throws FlexlmException {
        throw new FlexlmException("native host ids are not available", -521);
    }
}
