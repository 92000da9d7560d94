/*
 * Exception carrying an int code point that it reports in hex.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.util;

public class IllegalFormatCodePointException_ extends IllegalFormatException_ {
    private int codePoint;

    public IllegalFormatCodePointException_(int c) {
        this.codePoint = c;
    }

    public int getCodePoint() {
        return codePoint;
    }

    public String getMessage() {
        // Integer.toHexString gives lowercase digits, e.g. 255 gives "+Uff".
        return new StringBuffer().append("+U").append(Integer.toHexString(codePoint)).toString();
    }
}
