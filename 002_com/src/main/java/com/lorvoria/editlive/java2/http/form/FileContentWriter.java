/*
 * Copies a file's bytes into a part's output stream, opening the file again on every call so one
 * writer can be reused.
 */
package com.lorvoria.editlive.java2.http.form;

import com.lorvoria.functional.fn.ThrowingConsumer;
import com.lorvoria.io.StreamLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class FileContentWriter extends ThrowingConsumer<OutputStream, IOException> {

    private File file;

    FileContentWriter(final File file) {
        this.file = file;
    }

    @Override
    public final void accept(final OutputStream t) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        try {
            StreamLoader.copy(inputStream, t);
        } finally {
            inputStream.close();
        }
    }
}
