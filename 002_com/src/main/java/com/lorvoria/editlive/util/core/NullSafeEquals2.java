package com.lorvoria.editlive.util.core;

/**
 * Equality in which two nulls are equal and null equals nothing else.
 */
public final class NullSafeEquals2 {

    private NullSafeEquals2() {
    }

    public static boolean areEqual(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
