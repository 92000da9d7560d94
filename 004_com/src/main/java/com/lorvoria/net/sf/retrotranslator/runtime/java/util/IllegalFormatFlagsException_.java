/*
 * Exception holding a flag string that must not be null and is returned unchanged as its message.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.util;

public class IllegalFormatFlagsException_ extends IllegalFormatException_ {
    private String flags;

    public IllegalFormatFlagsException_(String f) {
        if (f == null) throw new NullPointerException();
        this.flags = f;
    }

    public String getFlags() {
        return flags;
    }

    public String getMessage() {
        return flags;
    }
}
