package com.lorvoria.editlive.java2.util;

/**
 * util for editlive-java2.
 *
 */
public final class Util {
    /**
     * Private constructor so the class cannot be instantiated.
     */
    private Util() {}
}
