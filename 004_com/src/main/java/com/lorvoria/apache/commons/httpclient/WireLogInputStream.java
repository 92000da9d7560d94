/*
 * Copies each byte read from the wrapped stream into debug log lines prefixed with "<<", while the
 * caller gets the same data.
 */
package com.lorvoria.apache.commons.httpclient;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes a response body through, writing what is read to the wire log at debug level.
 */
public class WireLogInputStream extends FilterInputStream {

    private static final Log wireLog = LogFactory.getLog(WireLogInputStream.class);

    public WireLogInputStream(InputStream in) {
        super(in);
    }

    public int read() throws IOException {
        final int b = super.read();
        // The isDebugEnabled check means no log string is built while debug is off.
        if (b != -1 && wireLog.isDebugEnabled()) {
            wireLog.debug("<< \"" + (char) b + "\"");
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        final int count = super.read(b, off, len);
        if (count > 0 && wireLog.isDebugEnabled()) {
            // ISO-8859-1 maps every byte value to one char, so binary data logs without decoding
            // errors. A count of 0 or -1 logs nothing.
            wireLog.debug("<< \"" + new String(b, off, count, "ISO-8859-1") + "\"");
        }
        return count;
    }
}
