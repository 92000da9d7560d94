/*
 * Loads a response inside its constructor. File-like URLs are read straight from the URL's stream.
 * Any other URL gets a GET connection, configured with the optional If-Modified-Since date, the
 * cache flag, redirect following and the caller's extra headers. The connection and its stream go
 * into the inherited fields, so the base class reads the status, headers and body from what was
 * loaded here.
 */
package com.lorvoria.editlive.java2.http.form;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.http.manager.NameValuePair;
import com.lorvoria.editlive.java2.http.request.HttpMethod;
import com.lorvoria.editlive.util.core.UrlUtils;
import com.lorvoria.either.Option2;

import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;

/**
 * Handles receiving http responses from file or http urls.
 */
public class FileOrHttpResponse extends AbstractHttpResponse {

    private static Log log = LogFactory.getLog(FileOrHttpResponse.class);

    /**
     * Wrapped from a nullable date, so passing null sends no If-Modified-Since header.
     */
    private final Option2<java.util.Date> ifModifiedSince;

    private final boolean useCaches;

    private final List<NameValuePair> headers;

    private FileOrHttpResponse(final URL url,
                               final Date ifModifiedSince,
                               final boolean useCaches,
                               final List<NameValuePair> headers,
                               final boolean followRedirects) {

        super(url);

        this.headers = headers;
        this.ifModifiedSince = Option2.ofNullable(ifModifiedSince);
        this.useCaches = useCaches;

        boolean wasResponseFile;

        // loadFromFile always returns true, so a file-like URL never falls back to a connection,
        // even when opening its stream failed and the stream is left null.
        if (UrlUtils.isFileLike(this.url)) {
            wasResponseFile = this.loadFromFile();
        } else {
            wasResponseFile = false;
        }

        if (!wasResponseFile) {
            Option2<URLConnection> connection = HttpConnections.openConnection(
                    this.getUrl(), HttpMethod.GET, this.ifModifiedSince, this.useCaches, followRedirects);

            for(final URLConnection urlConnection : connection) {
                // Headers are added before the stream is requested below, because requesting it
                // sends the request; addRequestProperty keeps earlier values for a repeated name.
                for (final NameValuePair header : this.headers) {
                    urlConnection.addRequestProperty(header.getName(), header.getValue());
                }

                HttpConnections.logRequestHeaders(urlConnection);
            }

            this.setConnection(connection);
            // The stream may be the error stream of a failed request, and it is null when neither
            // stream could be obtained.
            if (connection.isSome()) {
                this.inputStream = HttpConnections.getInputStreamOrError(this.connection, this.url).getOrNull();
            }
        }
    }

    public static FileOrHttpResponse create(final URL url,
                                            final Date ifModifiedSince,
                                            final boolean useCaches,
                                            final List<NameValuePair> headers,
                                            final boolean followRedirects) {

        return new FileOrHttpResponse(url, ifModifiedSince, useCaches, headers, followRedirects);
    }

    /**
     * Try to load the http response from a file.
     * @return always true, the input stream stays null when loading failed.
     */
    private boolean loadFromFile() {
        try {
            this.inputStream = url.openStream();
        } catch (Exception e) {
            FileOrHttpResponse.log.debug("Failed to load from a file, returning null.", e);
        }

        return true;
    }


}
