package com.lorvoria.editlive.java2.http.client.apache;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import com.lorvoria.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.http.HttpOperation;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.java2.http.auth.AuthManager;
import com.lorvoria.editlive.java2.http.auth.AuthorizationInformation;
import com.lorvoria.editlive.java2.http.client.formatter.ResponseBodyAsStringFormatter;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.URLUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class abstracts out only the actual HTTP request/response interaction.
 * Any protocols that implement any form of HTTP request should make use of the
 * methods in this class.
 */
public abstract class HttpClientImplBase implements HttpOperation {

    private static final Log log = LogFactory.getLog(HttpClientImplBase.class);

    protected final HttpClient _client;
    protected HttpMethod _method;
    protected InputStream _in;
    /**
     * Package-private and mutable: redirects in connect() replace it.
     */
    URL _url;
    private boolean _notModified;

    private final ResponseBodyAsStringFormatter bodyAsStringFormatter = new ResponseBodyAsStringFormatter(this);

    /**
     * Creates the HTTP connection based on the URL passed in. This constructor
     * does not determine the authorization protocol used on the page.
     * 
     * @param url
     *            The URL.
     */
    public HttpClientImplBase(URL url, HttpClient client) {

        // The URL callback is applied once, here; redirect targets later set through setURL() are
        // not passed through it.
        if (HttpManagerImpl.getHttpUrlCallback() != null) {
            _url = HttpManagerImpl.getHttpUrlCallback().transformUrl(url);

            if (log.isDebugEnabled()) {
                log.debug("HttpUrlCallback transformed '" + url + "' to '" + _url + "'.");
            }
        } else {
            _url = url;
        }

        // connect() stays out of this constructor because createMethod() is abstract and would run
        // before subclass fields are assigned.
        _client = client;

        // connect is not automatically called here.
        // The constructors in the derived classes will call it.
    }

    /** The HTTP method that was used to create this connection. */
    protected HttpMethod getHttpMethod() {
        return _method;
    }

    protected void setMethod(HttpMethod method) {
        _method = method;
    }

    /**
     * Create the appropriate HttpMethod for the request in question. If no HTTP
     * request is made at this use the protected method SetMethod to indicate
     * this. This method will be called by connect(), which handles most
     * of the rest of the HTTP request/response, including authentication,
     * redirect, etc.
     */
    protected abstract void createMethod();

    /**
     * Safe place to execute postHttpOperation() code.
     */
    protected void postExecute() {

    }

    protected URL getURL() {
        return _url;
    }

    protected void setURL(URL url) {
        this._url = url;
    }

    /**
     * 
     * Performs the actual HTTP connection
     * 
     */
    protected void connect() {
        // Counts retries after recoverable errors, separately from the pass counter b.
        int recursionCount = 0;
        // At most three passes; each pass rebuilds the method from the current URL, e.g. two
        // redirects and then the final fetch.
        for (int b = 0; b < 3; b++) {
            try {
                // Local files bypass HTTP; on failure _in stays null, and the return also skips
                // postExecute().
                if (isLocalFileProtocol()) {
                    try {
                        URL url = getURL();
                        _in = url.openStream();
                    } catch (Exception e) {
                        log.debug("Failed to load from a file, returning null.", e);
                    }
                    return;
                }
                // Recreated on every pass so the new method uses the current URL and any
                // credentials stored since the last pass.
                createMethod();

                // This return also skips postExecute().
                if (getHttpMethod() == null) {
                    log.debug("HttpMethod was not created.  Aborting connection attempt.");
                    // A possible cause is that createMethod was also overriden
                    // by a subclass and they explicitly
                    // chose not to call setMethod().
                    return;
                }

                int response = _client.executeMethod(getHttpMethod());
                // Any 2xx counts as success; keeping _in non-null stops the finally block from
                // releasing the connection the stream still reads from.
                if (response >= 200 && response < 300) {
                    // store input stream and cookies
                    _in = getHttpMethod().getResponseBodyAsStream();
                    break;
                } else if (response == 301 || response == 302 || response == 303 || response == 307) { // 301 and 302
                                                                                                       // are Moved
                                                                                                       // Permanantly
                                                                                                       // and Moved
                                                                                                       // Temporarily
                                                                                                       // respectively
                                                                                                       // -- records
                                                                                                       // the redirect
                                                                                                       // URL
                    Header locationHeader = getHttpMethod().getResponseHeader("location");
                    if (locationHeader != null) {
                        String newUrl = locationHeader.getValue();
                        try {
                            setURL(new URL(getURL(), newUrl));
                        } catch (MalformedURLException mue) {
                            // Unable to validate the URL so stop here.
                            log.error("Server redirected to an invalid URL.", mue);
                            break;
                        }
                    } else {
                        log.error("Redirect received from server but no location sepecified.");
                        break;
                    }
                } else if (response == 304) {
                    // Not modified.
                    _in = null;
                    // No body; callers check isNotModified().
                    _notModified = true;
                    break;
                } else if (response == 401 || response == 407) {
                    // 401 and 407 is a new request for authentication
                    _in = null;
                    AuthorizationInformation authInfo = HttpUtils.getHttpAuthInfo(response, getHttpMethod(), _client,
                            getURL());
                    if (authInfo == null) {
                        // Generally this is a bug -- a scheme has been requested
                        // but we don't appear to be providing a way to detect the
                        // server response. However, it may be a server issue or
                        // miscommunication.
                        log.error("Authentication requested from server but no authentiation method provided.");
                        break;
                    }

                    // restart the attempt count after supplying credentials
                    b = 0;
                    // Because b was set to 0, the loop's increment makes it 1, leaving two more
                    // passes; every accepted challenge resets it again.
                    boolean authSuccess = handleAuthentication(authInfo);
                    if (!authSuccess) {
                        // The user supplied no credentials, so stop instead of repeating the
                        // challenge.
                        break;
                    }
                } else if (response >= 300 && response < 400 && response != 300 && response != 304 && response != 305) {
                    log.debug("Redirect received.");
                    String newUrl = getHttpMethod().getResponseHeader("location").getValue();
                    log.debug("Redirecting to: " + newUrl);
                    if (newUrl.indexOf(':') < 0) {
                        // Relative URL
                        newUrl = URLUtils.combineURL(getURL().toString(), newUrl);
                    }
                    setURL(new URL(newUrl));
                } else {
                    // Any other status ends the loop with _in null, so the finally block releases
                    // the connection.
                    log.debug("Received error while downloading file.\nSrc: " + getURL().toString() + "\nResponse: "
                            + getHttpMethod().getStatusLine());
                    break;
                }
            } catch (HttpRecoverableException hre) {
                // A recoverable error retries only while recursionCount is under 3 and passes
                // remain in the loop.
                if (recursionCount < 3) {
                    log.warn("Recoverable exception thrown while downloading, retrying.", hre);
                    recursionCount++;
                } else {
                    log.error("Exception thrown while downloading resource: " + getURL(), hre);
                    break;
                }
            } catch (HttpException he) {
                log.error("Exception thrown while downloading resource: " + getURL(), he);
                break;
            } catch (ConnectException ce) {
                log.error("Exception thrown while downloading resource: " + getURL(), ce);
                break;
            } catch (IOException ioe) {
                // a lot of times this is recoverable, so in that case, try again
                if (recursionCount < 3 && ioe.getMessage() != null && ioe.getMessage().toLowerCase().contains("broken pipe")) {
                    log.warn("IOException thrown while downloading , retrying.", ioe);
                    recursionCount++;
                } else {
                    log.error("IOException thrown while downloading resource: " + getURL(), ioe);
                    break;
                }
            } finally {
                // If there was an error or the retry loop didn't pick up
                // then make sure it gets released.
                if (getHttpMethod() != null && _in == null) {
                    // Make sure that the connection goes away.
                    getHttpMethod().releaseConnection();
                }
            }
        }

        // Runs after the loop whatever the outcome, but not after the early returns for local
        // files or a missing method.
        postExecute();

    }

    boolean isLocalFileProtocol() {
        // The protocol is lowercased so "FILE" and "file" are treated alike.
        String protocol = getURL().getProtocol().toLowerCase();
        return URLUtils.isLocalFileProtocol(protocol);
    }

    /**
     * The inut stream corresponding to the data returned from the call to
     * connect().
     * 
     */
    public InputStream getInputStream() {
        return _in;
    }

    /**
     * Gets a byte array corresponding to the data returned from the call to
     * connect()
     */
    public byte[] getByteArray() throws IOException {
        // Null when nothing was fetched, e.g. a non-2xx status or a failed local file read.
        if (_in == null) {
            return null;
        }
        byte[] byteArray = HttpUtils.getBytesFromInputStream(_in);
        // The stream has been drained, so it is replaced by an in-memory copy; later calls to
        // getInputStream() or getByteArray() get the same bytes again.
        _in = new ByteArrayInputStream(byteArray);

        return byteArray;
    }

    /**
     * Returns the NOT MODIFIED http status for this connection. If we received
     * a 304 status then return true.
     * 
     * @return If we received a 304 status then return true.
     */
    public boolean isNotModified() {
        return _notModified;
    }

    /**
     * Returns the HTTP response code for this connection.
     * 
     * @see java.net.HttpURLConnection
     * 
     * @see HttpOperation#getResponseCode()
     */
    public int getResponseCode() {
        // Requires an HTTP method; none exists for local file URLs.
        return getHttpMethod().getStatusCode();
    }

    /**
     * Returns the HTTP response string for this connection.
     * 
     * @see HttpOperation#getResponseMessage()
     */
    public String getResponseMessage() {
        return getHttpMethod().getStatusText();
    }

    private boolean handleAuthentication(AuthorizationInformation authInfo) {
        log.debug("enter doAuthentication()");

        String realm = Languages.getString(304, authInfo.getProxyHost());

        log.debug("IsNTLM: " + authInfo.isNTLM() + "   " + authInfo.isProxyUsed() + "   " + authInfo.getProxyHost());

        log.debug("Requesting credentials.");
        Credentials cred2;

        // The cast assumes any stored credentials are UsernamePasswordCredentials.
        UsernamePasswordCredentials cred = (UsernamePasswordCredentials) authInfo.getCredentials();
        // Ask the AuthManager for the credentials to use for this host realm.
        cred2 = AuthManager.getAuthManager().getCredentials(authInfo.getHostRealm(), cred, authInfo.isNTLM(),
                authInfo.isProxyUsed(), realm, authInfo.getClient());

        log.debug("Cred2 supplied: " + (cred2 != null));

        if (cred2 != null) {
            if (authInfo.isProxyUsed()) {
                // The credentials are stored under both the parsed realm/host and the null
                // defaults, so a retry matches them whatever realm is requested.
                _client.getState().setProxyCredentials(authInfo.getParsedRealm(), authInfo.getProxyHost(), cred2);
                _client.getState().setProxyCredentials(null, null, cred2);
            } else {
                _client.getState().setCredentials(authInfo.getParsedRealm(), authInfo.getProxyHost(), cred2);
                _client.getState().setCredentials(null, null, cred2);
            }
            // True makes connect() send the request again with the stored credentials.
            return true;

        } else {
            return false;
        }
    }

    /** Acquires the charset used for this particular request/response pair */
    public String getCharset() {
        // Only GET requests report a response charset here; other methods return null unless a
        // subclass overrides this.
        if (getHttpMethod() instanceof GetMethod) {
            return ((HttpMethodBase) getHttpMethod()).getResponseCharSet();
        }
        return null;
    }

    public String getResponseHeader(String header) {
        // Returns null when there is no method or no such header.
        final HttpMethod m = getHttpMethod();
        String headerValue = null;
        if (m != null) {
            Header h = m.getResponseHeader(header);
            if (h != null) {
                headerValue = h.getValue();
            }
        }
        return headerValue;
    }

    public String getResponseBody() {
        return bodyAsStringFormatter.get();
    }
}
