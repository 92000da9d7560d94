package com.lorvoria.editlive.util.io;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads text to its end.
 */
public final class TextReaders {

    private TextReaders() {
    }

    /**
     * The reader is read to its end and closed.
     */
    public static String readAll(final Reader reader) throws IOException {
        try {
            final StringBuilder text = new StringBuilder();
            final char[] buffer = new char[4096];
            int read;
            while((read = reader.read(buffer)) != -1) {
                text.append(buffer, 0, read);
            }
            return text.toString();
        }
        finally {
            reader.close();
        }
    }
}
