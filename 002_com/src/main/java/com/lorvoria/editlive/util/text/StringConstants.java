package com.lorvoria.editlive.util.text;

import java.nio.charset.Charset;

/**
 * The charset the editor reads and writes text in where nothing names another: UTF-8, which is
 * also the charset of XML that declares none. The names are those the callers use.
 */
public final class StringConstants {

    private StringConstants() {
    }

    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static final Charset DEFAULT_CHARSET = UTF8;

    public static final Charset CHARSET = UTF8;

    public static final Charset DEFAULT_ENCODING = UTF8;

    public static final Charset charset = UTF8;
}
