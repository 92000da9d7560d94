/*
 * Stand-in for the FLEXlm licence-server client (a proprietary library that no registry serves).
 * It never grants a licence: creating a licence source always fails, and every check-out is refused.
 */
package com.macrovision.flexlm;

public class Userdata {
    public String getUsername() {
        return null;
    }
}
