/*
 * Reads all of a file's bytes, then decodes them in one step with the charset, so a character
 * split across two read chunks is still decoded whole.
 */
package com.lorvoria.editlive.util.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads a whole text file in a given charset, line ends kept as they are.
 */
public final class FileContents {

    private FileContents() {
    }

    public static String read(File file, Charset charset) throws IOException {
        final InputStream in = new FileInputStream(file);
        try {
            // The file length only sets the starting size of the buffer, which is at least 16 for
            // an empty file and grows if the file is longer.
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) Math.max(16, file.length()));
            final byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), charset);
        } finally {
            in.close();
        }
    }
}
