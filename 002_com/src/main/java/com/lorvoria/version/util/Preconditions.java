/*
 * Throws IllegalArgumentException reporting name and value for negative ints; zero and positives
 * pass.
 */
package com.lorvoria.version.util;

public final class Preconditions {

    public static void requireNonNegative(String name, int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException("Illegal argument: " + name + " == " + value);
        }
    }

}
