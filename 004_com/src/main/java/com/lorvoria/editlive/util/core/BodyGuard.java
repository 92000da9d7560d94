/*
 * Argument checks that throw IllegalArgumentException for a null reference or an empty string.
 */
package com.lorvoria.editlive.util.core;

public class BodyGuard {

    private BodyGuard() {
    }

    public static void noNulls(final Object arg) throws IllegalArgumentException {
        if (null == arg) {
            throw new IllegalArgumentException("Illegal argument: null");
        }
    }

    /**
     * A null string passes here, since "".equals(null) is false; call noNulls as well to reject
     * both.
     */
    public static void noEmptyStrings(final String arg) throws IllegalArgumentException {
        if ("".equals(arg)) {
            throw new IllegalArgumentException("Illegal argument: empty string");
        }
    }
}
