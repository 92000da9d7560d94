/*
 * Keeps two process-wide byte counts, one for input and one for output, in static fields that
 * every caller shares.
 */
package com.lorvoria.apache.commons.stream;

/**
 * Tallies the bytes that pass through the digest streams, read and written separately.
 */
final class StreamDigest {

    private static long inputBytes;
    private static long outputBytes;

    private StreamDigest() {
    }

    /**
     * Synchronized on the class, so concurrent increments of the shared long are not lost; the
     * byte value itself is never read.
     */
    static synchronized void updateInput(final int b) {
        inputBytes++;
    }

    /**
     * The whole-array form delegates, so a null array throws NullPointerException at buf.length.
     */
    static void updateInput(final byte[] buf) {
        updateInput(buf, 0, buf.length);
    }

    static synchronized void updateInput(final byte[] buf, final int offset, final int length) {
        inputBytes += length;
    }

    static synchronized void updateOutput(final int b) {
        outputBytes++;
    }

    static void updateOutput(final byte[] buf) {
        updateOutput(buf, 0, buf.length);
    }

    static synchronized void updateOutput(final byte[] buf, final int offset, final int length) {
        outputBytes += length;
    }
}
