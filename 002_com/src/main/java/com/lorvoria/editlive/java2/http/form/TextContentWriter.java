/*
 * Writes a fixed string, encoded with the given charset, to a part's stream in a single write and
 * leaves the stream open.
 */
package com.lorvoria.editlive.java2.http.form;

import com.lorvoria.functional.fn.ThrowingConsumer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

final class TextContentWriter extends ThrowingConsumer<OutputStream, IOException> {

    private String text;
    private Charset charset;

    TextContentWriter(final String text, final Charset charset) {
        this.text = text;
        this.charset = charset;
    }

    @Override
    public final void accept(final OutputStream t) throws IOException {
        t.write(text.getBytes(charset));
    }
}
