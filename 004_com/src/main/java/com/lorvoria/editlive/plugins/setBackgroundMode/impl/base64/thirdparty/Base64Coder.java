package com.lorvoria.editlive.plugins.setBackgroundMode.impl.base64.thirdparty;

/**
 * Base64 encoding (RFC 4648, with padding, no line breaks), by the JDK's encoder.
 */
public final class Base64Coder {

    private Base64Coder() {
    }

    public static char[] encode(byte[] in) {
        return java.util.Base64.getEncoder().encodeToString(in).toCharArray();
    }
}
