/*
 * Exception holding a conversion string used unchanged as its message; unlike its siblings it
 * accepts null, giving a null message.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.util;

public class UnknownFormatConversionException_ extends IllegalFormatException_ {
    private String conversion;

    public UnknownFormatConversionException_(String s) {
        this.conversion = s;
    }

    public String getConversion() {
        return conversion;
    }

    public String getMessage() {
        return conversion;
    }
}
