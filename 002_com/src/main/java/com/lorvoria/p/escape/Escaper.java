package com.lorvoria.p.escape;

/**
 * Escapes text that is used as the replacement of a regular-expression match, where '$' and '\'
 * have a meaning of their own.
 */
public final class Escaper {

    private Escaper() {
    }

    public static String escapeBackslashes(final String text) {
        return text.replace("\\", "\\\\");
    }

    public static String escapeDollars(final String text) {
        return text.replace("$", "\\$");
    }
}
