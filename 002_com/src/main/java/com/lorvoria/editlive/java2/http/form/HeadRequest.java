/*
 * Sends a HEAD request from the constructor, with no If-Modified-Since date, caching off and
 * redirects followed, so the base class can report the status and headers. The input stream is
 * never set, so the body reads as null.
 */
package com.lorvoria.editlive.java2.http.form;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.http.request.HttpMethod;
import com.lorvoria.either.Option2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * Obtains http info using a head request.
 */
public final class HeadRequest extends AbstractHttpResponse {

    private final static Log log = LogFactory.getLog(HeadRequest.class);

    public HeadRequest(final URL url) {
        super(url);

        final Option2<URLConnection> connection = HttpConnections.openConnection(
                this.url, HttpMethod.HEAD, Option2.<Date>none(), false, true);

        // Stored before connecting, so the base class keeps the connection even when connecting
        // throws.
        this.setConnection(connection);

        for(final URLConnection urlConnection : connection) {
            try {
                HttpConnections.logRequestHeaders(urlConnection);

                urlConnection.connect();

                log.debug("HTTP response headers: " + urlConnection.getHeaderFields());
            } catch (IOException e) {
                log.debug("Exception while trying to connect to URL", e);
            } finally {
                // HTTP connections are disconnected whether or not connecting succeeded.
                if (urlConnection instanceof HttpURLConnection) {
                    ((HttpURLConnection) urlConnection).disconnect();
                }
            }
        }
    }
}
