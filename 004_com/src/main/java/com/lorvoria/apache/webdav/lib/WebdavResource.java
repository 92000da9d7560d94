package com.lorvoria.apache.webdav.lib;

import java.io.IOException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpURL;

/**
 * Slide's WebDAV resource with the editor's additions: the authentication challenge of the last
 * answer, and the proxy host in use, so that the user can be asked for the right credentials.
 */
public class WebdavResource extends org.apache.webdav.lib.WebdavResource {

    /**
     * Set while the superclass constructor already talks to the server, so it has no initializer.
     */
    private String authHeader;

    public WebdavResource(HttpURL httpURL, int depth) throws HttpException, IOException {
        super(httpURL, depth);
    }

    protected WebdavResource(HttpClient client) {
        super(client);
    }

    public int executeHttpRequestMethod(HttpClient client, HttpMethod method) throws IOException, HttpException {
        final int status = super.executeHttpRequestMethod(client, method);
        final Header challenge = method.getResponseHeader(status == 407 ? "Proxy-Authenticate" : "WWW-Authenticate");
        authHeader = challenge == null ? null : challenge.getValue();
        return status;
    }

    /**
     * The WWW-Authenticate (or, after a 407, Proxy-Authenticate) header of the last answer.
     */
    public String getAuthHeader() {
        return authHeader;
    }

    public String getProxyHost() {
        return proxyHost;
    }
}
