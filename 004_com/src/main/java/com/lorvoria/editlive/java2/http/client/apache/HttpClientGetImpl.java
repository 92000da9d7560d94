package com.lorvoria.editlive.java2.http.client.apache;

import org.apache.commons.httpclient.HostConfiguration;
import com.lorvoria.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.GetMethod;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.util.core.URLUtils;

import java.net.URL;
import java.util.Date;

/**
 * This class abstracts ony the actual HTTP request/response interaction
 * this sort of thing should tend to stay the same across the different
 * methods (GET, PUT, POST, etc.) Schemes like FTP probably do it differently
 * so they should not need to subclass this class or should subclass
 * a very basic generic XXXXImplBase class. This subclass is intended
 * specifically for HTTP like requests (HTTP, WebDav, etc.)
 */
public class HttpClientGetImpl extends HttpClientImplBase {

    static final Log log = LogFactory.getLog(HttpClientGetImpl.class);
    private final Date _lastModified;

    /**
     * Creates the HTTP connection based on the URL passed in.
     * This constructor does not determine the authorization protocol used
     * on the page.
     * @param url The URL.
     * @param client The HTTPClient object.
     */
    public HttpClientGetImpl(URL url, HttpClient client, Date lastModified) {
        // The superclass constructor may already have rewritten the URL through the URL callback,
        // so getURL() from here on returns that result.
        super(url, client);
        // This must be assigned before connect(), because connect() calls createMethod(), which
        // reads it.
        _lastModified = lastModified;
        // The request runs inside the constructor, so a constructed instance already holds the
        // response or the failure.
        connect();
    }

    /**
     * Create the appropriate HttpMethod for the request in question. If no HTTP
     * request is made at this use the protected method SetMethod to indicate this. This method will be
     * called by connect(), which handles most of the rest of the
     * HTTP request/response, including authentication, redirect, etc.
     */
    protected void createMethod() {
        String urlAsString = getURL().toString();
        log.debug("Url as string: " + getURL().toString());
        
        try {
            setMethod(new GetMethod(urlAsString));
        } catch (IllegalArgumentException iae) {
            log.debug("Illegal URL detected, '" + urlAsString + "', URL encoding to attempt to fix it.");
            
            // Fallback for a URL the GetMethod constructor rejects: build the method from the
            // URL's parts instead.
            GetMethod method = new GetMethod();
            final HostConfiguration hostConfiguration = new HostConfiguration();
            // getPort() is -1 when the URL names no explicit port.
            hostConfiguration.setHost(getURL().getHost(), getURL().getPort(), getURL().getProtocol());
            method.setHostConfiguration(hostConfiguration);
            // Only the path is encoded, as ISO-8859-1; the query string is passed on unchanged.
            method.setPath(getURL().getPath() == null ? "/" : URLUtils.encode(getURL().getPath(), "ISO-8859-1"));
            method.setQueryString(getURL().getQuery());
            setMethod(method);
        }

        // Now that we have a method set it's last modified header.
        if (_lastModified != null) {
            // The header is added after either branch, so both ways of building the method get it,
            // but only when a date was supplied.
            String lastModified = HttpUtils.DATE_FORMATTER.format(_lastModified);
            getHttpMethod().addRequestHeader("If-Modified-Since", lastModified);
        }
    }

    /** Acquires the charset used for this particular request/response pair */
    public String getCharset() {
        // For local files connect() never creates an HTTP method, so the platform's default file
        // encoding is used.
        if (URLUtils.isLocalFileProtocol(getURL().getProtocol())) {
            return System.getProperty("file.encoding");
        } else {
            return ((HttpMethodBase)getHttpMethod()).getResponseCharSet();
        }
    }

}
