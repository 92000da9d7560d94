/*
 * Wraps an output stream so that each write goes first to the wrapped stream and then to
 * StreamDigest.updateOutput, so a write that throws is never recorded. wrapConnection decorates a
 * function that opens a connection's output stream, so every stream it returns is wrapped this
 * way.
 */
package com.lorvoria.apache.commons.stream;

import com.lorvoria.fp.function.ThrowingFunction;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;

public final class DigestOutputStream extends FilterOutputStream {

    private final OutputStream out;

    public DigestOutputStream(OutputStream out) {
        super(out);
        this.out = out;
    }

    /**
     * The returned function calls f and then wraps its result; an IOException from f propagates
     * before any wrapper is built.
     */
    public static ThrowingFunction<URLConnection, OutputStream, IOException> wrapConnection(
            final ThrowingFunction<URLConnection, OutputStream, IOException> f) {
        return new ThrowingFunction<URLConnection, OutputStream, IOException>() {
            @Override
            public OutputStream apply(final URLConnection val) throws IOException {
                return new DigestOutputStream(f.apply(val));
            }
        };
    }

    /**
     * Overriding the array forms passes the whole range to the wrapped stream in one call, instead
     * of FilterOutputStream's default of writing byte by byte.
     */
    @Override
    public void write(byte[] buf, int off, int len) throws IOException {
        out.write(buf, off, len);
        StreamDigest.updateOutput(buf, off, len);
    }

    @Override
    public void write(int i) throws IOException {
        out.write(i);
        StreamDigest.updateOutput(i);
    }

    @Override
    public void write(byte[] buf) throws IOException {
        out.write(buf);
        StreamDigest.updateOutput(buf);
    }

}
