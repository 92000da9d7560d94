package com.lorvoria.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Turns downloaded or cached bytes into the object a caller asked for. Converters are kept with
 * the cached items they belong to, so they are serializable.
 */
public interface ContentConverter<T> extends Serializable {

    T convert(InputStream data) throws IOException;

    /**
     * The charset the response named, for converters that read text.
     */
    void setCharset(String charset);

}
