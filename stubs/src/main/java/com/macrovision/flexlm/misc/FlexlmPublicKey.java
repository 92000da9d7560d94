/*
 * Stand-in for the FLEXlm licence-server client (a proprietary library that no registry serves).
 * It never grants a licence: creating a licence source always fails, and every check-out is refused.
 */
package com.macrovision.flexlm.misc;

import java.security.PublicKey;

public class FlexlmPublicKey implements PublicKey {
    private final String vendor;
    private final String key;

    public FlexlmPublicKey(String vendor, String key) {
        this.vendor = vendor;
        this.key = key;
    }

    public String getAlgorithm() {
        return "FLEXlm";
    }

    public String getFormat() {
        return "hex";
    }

    public byte[] getEncoded() {
        return key.getBytes();
    }
}
