/*
 * Escapes and unescapes text with the default Entities table, writing into a StringWriter sized at
 * 1.5 times the input length; null input returns null.
 */
package com.lorvoria.apache.commons.util;

import java.io.IOException;
import java.io.StringWriter;

public final class StringCodec {

    public static final String encode(final String string) {
        if(string == null) {
            return null;
        }

        try {
            final StringWriter sw = new StringWriter((int)(string.length() * 1.5));
            final String buffer = string;
            Entities.DEFAULT.escape(sw, buffer);
            return sw.toString();
        }
        catch(final IOException e) {
            throw new Error(e);
        }
    }

    public static final String decode(final String string) {
        if(string == null) {
            return null;
        }

        try {
            final StringWriter sw = new StringWriter((int)(string.length() * 1.5));
            final String buffer = string;
            Entities.DEFAULT.unescape(sw, buffer);
            return sw.toString();
        }
        catch(final IOException e) {
            throw new Error(e);
        }
    }

}
