/*
 * Turns a response's body bytes into text, using the charset that the response reports.
 */
package com.lorvoria.editlive.java2.http.text;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.http.AsyncHttpResponse;
import com.lorvoria.editlive.java2.http.HttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Reads text HTTP bodies.
 */
public class TextBodyReader {

    private static final Log log = LogFactory.getLog(TextBodyReader.class);

    private final AsyncHttpResponse response;

    public TextBodyReader(final AsyncHttpResponse response) {
        this.response = response;
    }

    public final String readText() {
        byte[] body;

        try {
            // For AbstractHttpResponse, getBody buffers the stream, so the text can be read more
            // than once.
            body = response.getBody();
        } catch (IOException e) {
            TextBodyReader.log.error("Failed to read from text stream.", e);
            return null;
        }

        if (body == null) {
            // A missing body reads as empty text for a success code, such as a HEAD request
            // answered 200, and as null otherwise.
            return HttpUtils.isSuccessCode(this.response.getResponseCode()) ? "" : null;
        }

        try {
            return new String(body, this.response.getCharset());
        } catch (UnsupportedEncodingException e) {
            TextBodyReader.log.
                    error("Unsupported character set when downloading text.",
                            e);
            // An unsupported charset name falls back to the platform's default decoding rather
            // than failing.
            return new String(body);
        }
    }

}
