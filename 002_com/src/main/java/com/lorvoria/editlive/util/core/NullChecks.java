/*
 * Throws IllegalArgumentException for a null argument and does nothing otherwise.
 */
package com.lorvoria.editlive.util.core;

public final class NullChecks {
    public static void checkNotNull(Object arg) throws IllegalArgumentException {
        if (null == arg) {
            throw new IllegalArgumentException("Illegal argument: null");
        }
    }

}
