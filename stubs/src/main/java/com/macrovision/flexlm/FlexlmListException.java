/*
 * Stand-in for the FLEXlm licence-server client (a proprietary library that no registry serves).
 * It never grants a licence: creating a licence source always fails, and every check-out is refused.
 */
package com.macrovision.flexlm;

public class FlexlmListException extends FlexlmException {
    private final FlexlmException[] list;

    public FlexlmListException(FlexlmException[] list) {
        super(list[0].getMessage(), list[0].getMajor());
        this.list = list;
    }

    public FlexlmException[] getExceptionList() {
        return list;
    }
}
