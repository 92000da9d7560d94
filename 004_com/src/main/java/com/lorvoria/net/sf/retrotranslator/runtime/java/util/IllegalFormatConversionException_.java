/*
 * Exception pairing a conversion character with an argument class; a null class is rejected at
 * construction, so getMessage can always call getName.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.util;

public class IllegalFormatConversionException_ extends IllegalFormatException_ {
    private char conversion;
    private Class<?> argumentClass;

    public IllegalFormatConversionException_(char c, Class<?> arg) {
        if (arg == null) throw new NullPointerException();
        this.conversion = c;
        this.argumentClass = arg;
    }

    public char getConversion() {
        return conversion;
    }

    public Class<?> getArgumentClass() {
        return argumentClass;
    }

    public String getMessage() {
        // e.g. 'd' with String gives "d != java.lang.String".
        return new StringBuffer().append(conversion).append(" != ").append(argumentClass.getName()).toString();
    }
}
