package com.lorvoria.editlive.java2.http.form;

import com.lorvoria.apache.commons.stream.l;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.deferred.actions.AuthenticatorActions;
import com.lorvoria.collections.deferred.actions.SystemPropertyActions;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.java2.http.AsyncHttpResponse;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.java2.http.request.HttpMethod;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.Functions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class HttpConnections {

    private HttpConnections() {
    }

    private static final Log log = LogFactory.getLog(HttpConnections.class);

    /**
     * Forwards the connection's headers to the editor's image upload callback, if any.
     * @param connection the connection to fetch headers from.
     * @param editor the editor supplying the callback.
     */
    static void forwardImageUploadHeaders(final URLConnection connection,
                                          final EditorCommandHandler editor,
                                          final URL url,
                                          final AsyncHttpResponse response) {

        // Only http and https urls are forwarded. Reading
        // the header fields sends the request if it has not been sent yet.
        final HTTPRequestCallback callback = editor.getImageUploadHttpRequestCallback();

        if (callback != null && ("http".equals(url.getProtocol()) || "https".equals(url.getProtocol()))) {
            // Translate to HttpHeaders used by the editor
            final HTTPHeaders headers = new HTTPHeaders();
            Iterator<Map.Entry<String, List<String>>> headerEntries = connection.getHeaderFields().entrySet().iterator();

            while (headerEntries.hasNext()) {
                final Map.Entry<String, List<String>> headerValues = headerEntries.next();

                final Iterator<String> headerValueEntries = headerValues.getValue().iterator();
                // Each value of a multi-valued header is added as a separate entry.
                while (headerValueEntries.hasNext()) {
                    headers.addRequestHeader(headerValues.getKey(), headerValueEntries.next());
                }
            }

            HttpUtils.setResponseBody(response, headers, callback);
        }
    }

    /**
     * Opens a Connection to download, configured using the connection properties.
     *
     * @param httpMethod the HttpMethod to use.
     * @param somedate an optional date to use in the If-Modified-Since header.
     * @param useCaches whether to use caches.
     * @return the configured connection, or none when it could not be opened.
     */
    public static Option2<URLConnection> openConnection(final URL url,
                                                        final HttpMethod httpMethod,
                                                        final Option2<Date> somedate,
                                                        final boolean useCaches,
                                                        final boolean followRedirects) {

        try {
            if (log.isDebugEnabled()) {
                log.debug("Connecting with method " + httpMethod + " using OracleOperation to: " + url);
            }
            // Opening does not connect yet, so the request properties below can still be set.
            final URLConnection connection = url.openConnection();

            // Locale.toString uses an underscore, so a US English locale is sent as "en_US".
            connection.setRequestProperty("Content-Language", Languages.getLocale().toString());

            connection.setRequestProperty("Pragma", "cache");
            connection.setRequestProperty("Cache-Control", "public");

            for (final Date date : somedate) {
                connection.addRequestProperty("If-Modified-Since", HttpUtils.HTTP_DATE_FORMAT.format(date));
            }

            // Method and redirect handling apply only to http connections; an unknown method makes
            // setRequestMethod throw a ProtocolException, which ends in none.
            if (connection instanceof HttpURLConnection ) {
                final HttpURLConnection huc = (HttpURLConnection) connection;
                huc.setRequestMethod(httpMethod.toString());
                huc.setInstanceFollowRedirects(followRedirects);
            }
            // Output is enabled for every method, and user interaction is allowed so
            // authentication may involve the user.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setAllowUserInteraction(true);
            connection.setUseCaches(useCaches);

            // send cookies to the cookie domain and, for a leading dot, to its subdomains
            final String cookieDomain = AbstractHttpResponse.cookieDomain;
            final String host = url.getHost();
            // && binds tighter than ||: the host must equal the domain, or the domain starts with
            // a dot and the host ends with it. A dotted domain therefore does not match the bare
            // name without its dot.
            if (cookieDomain != null
                    && (host.equals(cookieDomain) || cookieDomain.startsWith(".") && host.endsWith(cookieDomain))) {
                connection.setRequestProperty("Cookie", AbstractHttpResponse.cookie);
            }

            // Five seconds to establish the connection; the read timeout keeps its default.
            connection.setConnectTimeout(5000);

            return Option2.some(connection);
        } catch (IOException e) {
            // Any failure to open or configure the connection yields none.
            log.error("Failed to open connection stream to '" + url + "'.", e);
            return Option2.none();
        }
    }

    /**
     * Returns an InputStream or the error stream if an exception is encountered on the normal inputstream.  When debug
     * logging is enabled, bodies that are not jars or images and are at most 100kb are wrapped for logging.
     * @param connection the connection to read from.
     * @param url the url being read.
     * @return the optional stream.
     */
    public static Option2<InputStream> getInputStreamOrError(final URLConnection connection,
                                                             final URL url) {

        final Function<InputStream, InputStream> wrapper;
        // Reading these response headers sends the request here when debug logging is on.
        if (log.isDebugEnabled()) {
            final String contentType = connection.getHeaderField("Content-Type");
            // -1 when the length is absent, so bodies of unknown length count as small and are
            // wrapped.
            final int contentLength = connection.getHeaderFieldInt("Content-Length", -1);

            final boolean isJar = NonBlankString.of(contentType).
                    mapOr(HttpUtils.IS_JAR_TYPE, false) || url.toExternalForm().toLowerCase().endsWith(".jar");

            if (isJar) {
                log.debug("Content downloading, body not written to console as file is a jar.");
                wrapper = Functions.identity();
            } else if (NonBlankString.of(contentType).mapOr(HttpUtils.IS_IMAGE_TYPE, false)) {
                log.debug("Content downloading, body not written to console as file is an image.");
                wrapper = Functions.identity();
            } else if (contentLength > 100 * 1024) {
                log.debug("Content downloading, body not written to console as file is larger than 100kb...");
                wrapper = Functions.identity();
            } else {
                wrapper = new Function<InputStream, InputStream>() {
                    @Override
                    public final InputStream apply(final InputStream t) {
                        return new l(t);
                    }
                };

            }
        } else {
            wrapper = Functions.identity();
        }

        return HttpConnections.getInputOrErrorStream(connection, url).flatMap(wrapper);
    }

    /**
     * Returns an InputStream or the error stream if an exception is encountered on the normal inputstream.
     * @param connection the connection to read from.
     * @return InputStream, which may be null and should be treated as opaque.
     */
    private static Option2<InputStream> getInputOrErrorStream(final URLConnection connection,
                                                              final URL url) {
        try {
            // For http, this throws on error codes of 400 and above, which is why the error stream
            // is tried next.
            final InputStream inputStream = connection.getInputStream();

            log.debug("HTTP response headers were: " + connection.getHeaderFields());

            return Option2.some(inputStream);
        } catch (IOException e) {
            log.error("Failed to obtain input stream from '" + url + "'. ", e);

            if (connection instanceof HttpURLConnection) {
                log.error("Trying to get http error stream instead...");
                // getErrorStream returns null when there is no error body, so the result may be
                // some(null).
                final InputStream errorStream = ((HttpURLConnection) connection).getErrorStream();
                log.debug("HTTP response headers were: " + connection.getHeaderFields());
                return Option2.some(errorStream);
            } else {
                // Non-http connections get no fallback.
                return Option2.none();
            }
        }
    }

    /**
     * Prints the request headers of the given connection to the log.
     * @param connection the connection to check.
     */
    public static void logRequestHeaders(final URLConnection connection) {
        log.debug("HTTP request headers: " + connection.getRequestProperties());
    }


    /**
     * Applies any transform of the given url, specified by the user.
     * @param url the url to transform.
     * @return a transform of the given url.
     */
    public static URL applyUrlTransform(final URL url) {
        // The callback is looked up on every call; without one the url is returned unchanged.
        if (CachingHttpManager.getUrlCallback() == null) {
            return url;
        } else {
            return CachingHttpManager.getUrlCallback().transformUrl(url);
        }
    }

    /**
     * Installs the default authenticator when authentication is enabled, otherwise clears it.
     */
    public static void installAuthenticator() {
        // Replaces the JVM-wide default Authenticator; a disabled setting clears it to null so no
        // credentials are supplied.
        SystemPropertyActions.isAuthenticationEnabled().map(new Function<Boolean, Object>() {
            @Override
            public final Object apply(final Boolean isEnabled) {
                return AuthenticatorActions.setDefaultAuthenticator(isEnabled ? new CredentialsAuthenticator() : null);
            }
        }).run();
    }
}
