package com.lorvoria.editlive.util.io;

import java.nio.charset.Charset;

/**
 * The character set the editor reads and writes documents in when none is given: UTF-8.
 */
public final class Charsets {
    public static final Charset DEFAULT = Charset.forName("UTF-8");

    private Charsets() {
    }
}
