package com.lorvoria.editlive.http;

import java.io.InputStream;

/**
 * The answer to an HTTP request: status, headers and body.
 */
public interface HttpResponse {

    int getResponseCode();

    String getResponseMessage();

    /**
     * True when the server answered that the cached copy is still current.
     */
    boolean isNotModified();

    /**
     * The character set the body is written in.
     */
    String getCharset();

    String getResponseHeader(String name);

    String getResponseBody();

    InputStream getInputStream();
}
