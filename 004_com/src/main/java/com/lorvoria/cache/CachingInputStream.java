package com.lorvoria.cache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads through to the wrapped stream and writes a copy of every byte read to the cache output;
 * closing it closes both.
 */
public class CachingInputStream extends FilterInputStream {

    private final OutputStream copy;

    public CachingInputStream(InputStream in, OutputStream copy) {
        super(in);
        this.copy = copy;
    }

    public int read() throws IOException {
        final int b = super.read();
        if (b != -1) {
            copy.write(b);
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        final int count = super.read(b, off, len);
        if (count > 0) {
            copy.write(b, off, count);
        }
        return count;
    }

    public long skip(long n) throws IOException {
        // Skipped bytes are read, so that the copy stays whole.
        final byte[] buffer = new byte[(int) Math.min(n, 4096)];
        long skipped = 0;
        while (skipped < n) {
            final int count = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
            if (count < 0) {
                break;
            }
            skipped += count;
        }
        return skipped;
    }

    public boolean markSupported() {
        return false;
    }

    public void close() throws IOException {
        try {
            super.close();
        } finally {
            copy.close();
        }
    }
}
