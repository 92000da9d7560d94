/*
 * Wraps an input stream and reports each byte actually read to StreamDigest.updateInput, while
 * passing the wrapped stream's return values through unchanged.
 */
package com.lorvoria.apache.commons.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DigestInputStream extends FilterInputStream {

	private final InputStream source;

	public DigestInputStream(final InputStream in) {
		super(in);
		this.source = in;
	}

	@Override
	public final int read() throws IOException {
            final int i = source.read();
            // A result of -1 marks the end of the stream, so only real byte values from 0 to 255
            // reach the digest.
            if (i >= 0) {
                StreamDigest.updateInput(i);
            }
            return i;
        }

	@Override
	public final int read(final byte buf[]) throws IOException {
		final int i = source.read(buf);
		if (i > 0) {
			StreamDigest.updateInput(buf, 0, i);
		}
		return i;
	}

	@Override
	public final int read(final byte buf[], final int offset, final int length) throws IOException {
		final int i = source.read(buf, offset, length);
		// Only the i bytes just filled, starting at offset, go to the digest; a count of 0 or -1
		// adds nothing.
		if (i > 0) {
			StreamDigest.updateInput(buf, offset, i);
		}
		return i;
	}

}
