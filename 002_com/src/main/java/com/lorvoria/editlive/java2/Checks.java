package com.lorvoria.editlive.java2;

/**
 * Guards against a missing value where one is required.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * Gives the value back; a null value throws NullPointerException.
     */
    public static <T> T check(final T value) {
        if(value == null) {
            throw new NullPointerException("A required value is missing");
        }
        return value;
    }

    public static <T> T checkRequire(final T value) {
        return check(value);
    }
}
