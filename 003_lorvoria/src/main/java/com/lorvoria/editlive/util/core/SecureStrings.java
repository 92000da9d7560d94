package com.lorvoria.editlive.util.core;

/**
 * Cleans text built from user or file input in place: control characters (NUL, line breaks and
 * the like) are removed, so the text cannot end a value or a line early.
 */
public final class SecureStrings {

    private SecureStrings() {
    }

    public static void secure(StringBuilder sb) {
        for (int i = sb.length() - 1; i >= 0; i--) {
            if (Character.isISOControl(sb.charAt(i))) {
                sb.deleteCharAt(i);
            }
        }
    }

    public static void sanitize(StringBuilder sb) {
        secure(sb);
    }

    public static void sanitise(StringBuilder sb) {
        secure(sb);
    }
}
