package com.lorvoria.editlive.java2.http.client.apache;

import com.lorvoria.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.HeadMethod;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.net.URL;

/**
 * HEAD request: only the status and headers are of interest, and no body is expected.
 */
public final class HttpClientHeadImpl extends HttpClientImplBase {

    private static final Log log = LogFactory.getLog(HttpClientHeadImpl.class);

    /**
     * Creates the HTTP connection based on the URL passed in.
     * This constructor does not determine the authorization protocol used
     * on the page.
     *
     * @param url
     *            The URL.
     * @param client
     *            The HTTPClient object.
     */
    public HttpClientHeadImpl(URL url, HttpClient client) {
        super(url, client);
        // Runs the request at construction time, like the other implementations.
        connect();
    }

    /**
     * Create the appropriate HttpMethod for the request in question. If no
     * HTTP
     * request is made at this use the protected method SetMethod to indicate
     * this. This method will be
     * called by connect(), which handles most of the rest of the
     * HTTP request/response, including authentication, redirect, etc.
     */
    protected void createMethod() {
        setMethod(new HeadMethod(getURL().toExternalForm()));

    }

    /** Acquires the charset used for this particular request/response pair */
    public String getCharset() {
        return ((HttpMethodBase) getHttpMethod()).getResponseCharSet();
    }

    /**
     * Returns the HTTP response code. This method catches any exceptions
     * thrown as they generally indicate that the connection failed. But that
     * is such an extreme that it really doesn't matter what the cause
     * actually was. This should simply report a failure and move on.
     * <p>
     * If exceptions are expected (e.g.: Files that fail to download) this
     * method should be overridden.
     * <p>
     * Note: Usually when this happens there's no connection to get an input
     * stream from anyway.
     * 
     * @see com.lorvoria.editlive.java2.http.HttpOperation#getResponseCode()
     */
    public int getResponseCode() {
        try {
            // The superclass reads the status from the HTTP method, which throws if no method was
            // created, for example for a local file URL.
            return super.getResponseCode();
        } catch (Exception e) {
            log.debug("Exception while trying to connect to URL", e);
            // Integer.MAX_VALUE marks failure; it lies outside 200-299, so a caller testing for
            // success sees a failure.
            return Integer.MAX_VALUE;
        }
    }
}
