/*
 * Static helpers that give a CharBuffer Appendable-style append and Readable-style read, each done
 * through put calls on the buffer.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.nio;

import java.nio.CharBuffer;

public class _CharBuffer {

    public static CharBuffer append(CharBuffer charBuffer, CharSequence csq) {
        // String.valueOf turns a null csq into "null", so a null sequence appends four characters.
        return charBuffer.put(String.valueOf(csq));
    }

    public static CharBuffer append(CharBuffer charBuffer, CharSequence csq, int start, int end) {
        return charBuffer.put(String.valueOf(csq).substring(start, end));
    }

    public static CharBuffer append(CharBuffer charBuffer, char c) {
        return charBuffer.put(c);
    }

    /**
     * Returns -1 when source is empty, else the count copied; e.g. 10 chars into room for 4 copies
     * 4 and leaves 6 in source.
     */
    public static int read(CharBuffer source, CharBuffer target) {
        int sourceRemaining = source.remaining();
        if (sourceRemaining == 0) {
            return -1;
        }
        int targetRemaining = target.remaining();
        if (sourceRemaining <= targetRemaining) {
            target.put(source);
            return sourceRemaining;
        }
        // copy only as much as the target can take, then restore the source limit
        int sourceLimit = source.limit();
        try {
            // Narrowing the limit makes put take only as many chars as fit, since put throws when
            // the source has more than the target holds.
            source.limit(source.position() + targetRemaining);
            target.put(source);
        } finally {
            source.limit(sourceLimit);
        }
        return targetRemaining;
    }

}
