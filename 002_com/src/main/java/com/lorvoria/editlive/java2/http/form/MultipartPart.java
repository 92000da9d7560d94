/*
 * Holds one multipart form part for the multipart writer. The name and an optional filename go
 * into the Content-Disposition line, and the content type label and an optional charset go into
 * the Content-Type line. After a blank line the writer streams the part's content. All fields are
 * final and set once through create.
 */
package com.lorvoria.editlive.java2.http.form;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.fn.ThrowingConsumer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A single part of a multipart encoded http post.
 */
public final class MultipartPart {

    private final String name;

    private final ContentType contentType;

    /**
     * When present, it is written as a quoted filename parameter after the name, and when absent
     * the part has none.
     */
    private final Option2<String> filenames;

    private final Option2<Charset> charsets;

    /**
     * Called with the request stream after the part's header lines, and it must leave the stream
     * open because the boundary and later parts follow.
     */
    private final ThrowingConsumer<OutputStream, IOException> writer;

    private MultipartPart(final String name,
                          final ContentType contentType,
                          final Option2<String> filenames,
                          final Option2<Charset> charsets,
                          final ThrowingConsumer<OutputStream, IOException> writer) {

        this.name = name;
        this.contentType = contentType;
        this.filenames = filenames;
        this.charsets = charsets;
        this.writer = writer;
    }

    public static MultipartPart create(final String name,
                                       final ContentType contentType,
                                       final Option2<String> filenames,
                                       final Option2<Charset> charsets,
                                       final ThrowingConsumer<OutputStream, IOException> writer) {

        return new MultipartPart(name, contentType, filenames, charsets, writer);
    }

    public final ThrowingConsumer<OutputStream, IOException> getWriter() {
        return writer;
    }

    public final String getName() {
        return name;
    }

    public final ContentType getContentType() {
        return contentType;
    }

    public final Option2<String> getFilenames() {
        return filenames;
    }

    public final Option2<Charset> getCharsets() {
        return charsets;
    }
}
