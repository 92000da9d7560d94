/*
 * Exception holding a flag string and a conversion character; a null flag string is rejected at
 * construction.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.util;

public class FormatFlagsConversionMismatchException_ extends IllegalFormatException_ {
    private String flags;
    private char conversion;

    public FormatFlagsConversionMismatchException_(String f, char c) {
        if (f == null) throw new NullPointerException();
        this.flags = f;
        this.conversion = c;
    }

    public String getFlags() {
        return flags;
    }

    public char getConversion() {
        return conversion;
    }

    public String getMessage() {
        // Joins both with a space, e.g. flags "#" and 'd' give "# d".
        return new StringBuffer().append(flags).append(" ").append(conversion).toString();
    }
}
