/*
 * Stand-in for the FLEXlm licence-server client (a proprietary library that no registry serves).
 * It never grants a licence: creating a licence source always fails, and every check-out is refused.
 */
package com.macrovision.flexlm;

public class FlexlmException extends Exception {
    private final int major;

    public FlexlmException(String message, int major) {
        super(message);
        this.major = major;
    }

    public int getMajor() {
        return major;
    }
}
