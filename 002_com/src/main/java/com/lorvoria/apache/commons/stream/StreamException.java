/*
 * An IOException that carries only a message; the two-argument constructor discards its byte
 * argument.
 */
package com.lorvoria.apache.commons.stream;

import java.io.IOException;

public final class StreamException extends IOException {
    public StreamException(final String errorMessage) {
        super(errorMessage);
    }

    public StreamException(final String errorMessage, final byte ignored) {
        this(errorMessage);
    }
}
