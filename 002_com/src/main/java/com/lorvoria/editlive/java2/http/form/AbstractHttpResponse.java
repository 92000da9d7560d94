package com.lorvoria.editlive.java2.http.form;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.cache.CaseInsensitiveMap;
import com.lorvoria.editlive.cache.CachedUrlConnection;
import com.lorvoria.editlive.java2.http.AsyncHttpResponse;
import com.lorvoria.editlive.java2.http.CharsetParser;
import com.lorvoria.editlive.java2.http.text.TextBodyReader;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.fn.Joiner;
import com.lorvoria.fn.Lazies;
import com.lorvoria.io.StreamLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Does the access to the HTTP calls
 */
public abstract class AbstractHttpResponse implements AsyncHttpResponse {

    private static final Log log = LogFactory.getLog(AbstractHttpResponse.class);

    /**
     * Url, not null.
     */
    protected final URL url;

    /**
     * Our inputStream, if we retrieved successfully.
     */
    protected InputStream inputStream;

    /**
     * Cookie and cookie domain, may be null.
     */
    protected static String cookie, cookieDomain;

    /**
     * Couple to our underlying connection.
     */
    protected URLConnection connection;

    /**
     * Text reader (reads the body).
     */
    private final TextBodyReader textReader = new TextBodyReader(this);

    /**
     * Create a new AbstractHttpResponse for the given url..
     * @param url some url, not null.
     */
    public AbstractHttpResponse(final URL url) {
        this.url = url;
    }

    /**
     * {@link AsyncHttpResponse#getInputStream}
     */
    @Override
    public InputStream getInputStream() {
        return this.inputStream;
    }

    /**
     * {@link AsyncHttpResponse#getBody}
     */
    @Override
    public final byte[] getBody() throws IOException {
        // Without a stream there is no body; TextBodyReader turns this into "" or null depending
        // on the response code.
        if (this.inputStream == null) {
            return null;
        }
        // Buffer the body so the stream can be read again.
        byte[] body = StreamLoader.readBytes(this.inputStream);
        // The whole body is held in memory, and later calls and getInputStream read the buffered
        // copy from its start. Bytes already read from the stream before the first call are not
        // included, and the original stream is not closed here.
        this.inputStream = new ByteArrayInputStream(body);
        return body;
    }

    /**
     * {@link com.lorvoria.editlive.java2.http.AsyncHttpResponse#getResponseCode}
     */
    @Override
    public int getResponseCode() {
        final LoggedOptional<Integer> responseCodeAsync = this.getResponseCodeAsync();
        // Any failure is logged and reported as 404.
        return responseCodeAsync.withErrorMessage("Failed to obtain valid response code, assuming 404.").
                onFailure(com.lorvoria.apache.commons.logging.CollectionLogActions.debugEach(log)).orValue(404);
    }

    /**
     * {@link com.lorvoria.editlive.java2.http.AsyncHttpResponse#getResponseMessage()}
     * Get the message for a HTTP response.
     * @return the message associated to this HTTP request's response.
     */
    @Override
    public String getResponseMessage() {
        // A null connection reads as "Not Found" and any non-http connection, such as a file, as
        // "OK".
        if (this.connection instanceof HttpURLConnection) {
            return getResponseMessageOr((HttpURLConnection)this.connection, "Not Found");

        } else if (this.connection == null) {
            return "Not Found";

        } else {
            // Assume it's okay, this is file stuff.
            return "OK";
        }
    }

    /**
     * Returns the response message or the or value.
     * @param connection a http connection, cannot be null.
     * @param or default message when retrieving response message fails.
     * @return either a response message or or.
     */
    private static String getResponseMessageOr(final HttpURLConnection connection, final String or) {
        try {
            return connection.getResponseMessage();
        } catch (IOException e) {
            log.error("Failed to obtain valid response message, assuming 'Not Found'.");
            return or;
        }
    }

    /**
     * If a http request returns a content type, the charset string returned is extracted from the header.
     * @return a charset string or an empty string when none is given.
     */
    @Override
    public String getCharset() {
        // A null connection is parsed as an empty content type.
        return CharsetParser.parse(this.connection == null ? "" : this.connection.getContentType()).toString();
    }

    /**
     * {@link AsyncHttpResponse#isNotModified}
     */
    @Override
    public boolean isNotModified() {
        // Checked before the http case, so a cached connection always counts as not modified.
        if (this.connection instanceof CachedUrlConnection) {
            return true;
        }
        if (this.connection instanceof HttpURLConnection) {
            return isNotModifiedResponse((HttpURLConnection) this.connection);
        }
        return false;
    }

    /**
     * Is the given connection giving a 304 not modified response code.
     * @param connection some connection, not null.
     * @return true if the given connection gave a 304.
     */
    private static boolean isNotModifiedResponse(final HttpURLConnection connection) {
        try {
            // Only an exact 304 counts; an IOException counts as modified.
            return connection.getResponseCode() == 304;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets the cookies sent to the given domain.
     * @param domain a domain to set cookies on; a leading dot also matches its subdomains.
     * @param cookies the actual cookies to use.
     */
    public static void setCookies(final String domain, final String cookies) {
        log.debug("Setting cookies for domain " + domain);
        // Replaces the previous pair, so only one domain receives cookies at a time; it applies to
        // connections opened afterwards by HttpConnections.openConnection.
        AbstractHttpResponse.cookie = cookies;
        AbstractHttpResponse.cookieDomain = domain;
    }

    /**
     * Safely get the url.
     * @return the url.
     */
    public final URL getUrl() {
        return this.url;
    }

    /**
     * Gets the response code, or a failure when it cannot be obtained.
     */
    @Override
    public final LoggedOptional<Integer> getResponseCodeAsync() {
        if (this.connection instanceof HttpURLConnection) {
            return responseCodeOf((HttpURLConnection)this.connection);
        } else if (this.connection == null) {
            return LoggedOptional.failed("Unable to get response code - connection was null.");
        } else {
            // Non-http connections, such as files, report 200.
            return LoggedOptional.of(200);//assume local files
        }
    }

    /**
     * Get the response code of a given http connection, message logged if fail.
     * @param connection some http connection.
     * @return the response code, or the failure.
     */
    private static LoggedOptional<Integer> responseCodeOf(final HttpURLConnection connection) {
        try {
            // HttpURLConnection gives -1 when the response is not valid HTTP, and that value is
            // returned as a success.
            return LoggedOptional.of(connection.getResponseCode());
        } catch (IOException e) {
            return LoggedOptional.fromException(e).withMessages(Collections.singletonList("Unable to get response code."));
        }
    }

    /**
     * Set the connection behind this response if one is available.
     * @param newConnection some optional connection.
     */
    protected final void setConnection(final Option2<URLConnection> newConnection) {
        // An absent connection leaves the current one unchanged.
        newConnection.runSome(new Consumer<URLConnection>() {
            @Override
            public final void perform(final URLConnection t) {
                AbstractHttpResponse.this.connection = t;
                }
            });
    }

    /**
     * Gets the response header with the given key, referencing a previous cached copy.
     * @param field the (case-insensitive) header key to use.
     * @return the value associated to the given header, or null.
     */
    @Override
    public String getResponseHeader(final String field) {
        return this.getHeaderAsync(field).getOrNull();
    }

    /**
     * Gets the values of a header joined by commas.
     * @param field the header key to use.
     * @return the header, if present.
     */
    @Override
    public final Option2<String> getHeaderAsync(final String field) {
        // Needs a connection, since the header map reads the connection's header fields directly.
        final List<String> headerNames = this.getHeaderMap().get(field);
        if (headerNames == null || headerNames.isEmpty()) {
            return Option2.none();
        } else {
            // Multiple values are joined, e.g. ["a", "b"] becomes "a, b".
            return Option2.some(Joiner.join(", ", headerNames));
        }
    }

    /**
     * Requests a list of headers with the given key, referencing a previous cached copy.
     * @param field the key of the header to use.
     * @return a maybe empty list of Strings.
     */
    @Override
    public List<String> getResponseHeaders(final String field) {
        final List<String> values = this.getHeaderMap().get(field);
        // Absent headers give an empty, immutable list rather than null.
        return values == null ? Collections.<String>emptyList() : values;
    }

    /**
     * Retrieve the extracted map of headers.
     * @return the header map.
     */
    private Map<String, List<String>> getHeaderMap() {
        return headerMapSupplier.get();
    }

    /**
     * Caches the process of creating a map of headers for later use.
     */
    private final Supplier<Map<String, List<String>>> headerMapSupplier = Lazies.memoize(new Supplier<Map<String, List<String>>>() {
        @Override
        public final Map<String, List<String>> get() {
            // Built once on first use, so headers are not re-read afterwards; it requires a
            // non-null connection.
            final CaseInsensitiveMap<List<String>> constructedHeaderMap = new CaseInsensitiveMap<List<String>>();
            for (final Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null) {  // ignore Http-Response status message
                    constructedHeaderMap.putCaseInsensitive(entry.getKey(), entry.getValue());
                }
            }
            return constructedHeaderMap;
        }
    });

    /**
     * Get the body as a string.
     * @return the response body as text, or null.
     */
    @Override
    public String getResponseBody() {
        return this.textReader.readText();
    }

    /**
     * Get the response header names.
     * @return the names.
     */
    @Override
    public List<String> getResponseHeaderNames() {
        // A copy, so callers may change it without affecting the cached map.
        return new LinkedList<String>(this.getHeaderMap().keySet());
    }

}
