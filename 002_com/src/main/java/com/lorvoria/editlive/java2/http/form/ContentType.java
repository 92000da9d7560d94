/*
 * Lists the MIME types a multipart part can declare, each carrying the label written after its
 * Content-Type header.
 */
package com.lorvoria.editlive.java2.http.form;

import com.lorvoria.enums.Labeled;

public enum ContentType implements Labeled {
    application_octet_stream("application/octet-stream"),
    text_plain("text/plain"),
    ;

    private final String label;

    ContentType(final String label) {
        this.label = label;
    }

    @Override
    public final String getLabel() {
        return label;
    }
}
