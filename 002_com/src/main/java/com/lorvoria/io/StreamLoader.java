package com.lorvoria.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import com.lorvoria.either.LoggedOptional;

/**
 * Reads streams to their end: into memory, into text or into a temporary file. The streams
 * given are read but not closed.
 */
public final class StreamLoader {

    private StreamLoader() {
    }

    public static void copy(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        int read;
        while((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static byte[] readBytes(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    public static byte[] readFully(final InputStream in) throws IOException {
        return readBytes(in);
    }

    public static String load(final InputStream in, final Charset charset) throws IOException {
        return new String(readBytes(in), charset);
    }

    /**
     * Copies the stream into a new temporary file, deleted when the program exits.
     */
    public static File toTempFile(final InputStream in) throws IOException {
        final File file = File.createTempFile("lorvoria", ".tmp");
        file.deleteOnExit();
        final OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        }
        finally {
            out.close();
        }
        return file;
    }

    /**
     * Like toTempFile, with a failure in place of the exception.
     */
    public static LoggedOptional<File> load(final InputStream in) {
        try {
            return LoggedOptional.of(toTempFile(in));
        }
        catch(IOException e) {
            return LoggedOptional.ofFailure(e);
        }
    }
}
