/*
 * Exception holding a format specifier string that must not be null; the same string is returned
 * unchanged as its message.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.util;

public class MissingFormatWidthException_ extends IllegalFormatException_ {
    private String formatSpecifier;

    public MissingFormatWidthException_(String s) {
        if (s == null) throw new NullPointerException();
        this.formatSpecifier = s;
    }

    public String getFormatSpecifier() {
        return formatSpecifier;
    }

    public String getMessage() {
        return formatSpecifier;
    }
}
