/*
 * Stand-in for the FLEXlm licence-server client (a proprietary library that no registry serves).
 * It never grants a licence: creating a licence source always fails, and every check-out is refused.
 */
package com.macrovision.flexlm;

public class FeatureSpecifier {
    private final String name;
    private final String version;

    public FeatureSpecifier(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String toString() {
        return name + " " + version;
    }
}
