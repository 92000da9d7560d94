package com.lorvoria.apache.util;

import org.apache.commons.httpclient.URIException;

/**
 * An HTTP URL with the helpers the WebDAV browser uses to walk up a repository and show its
 * addresses (the editor's own additions to the library's HttpURL).
 */
public class HttpURL extends org.apache.commons.httpclient.HttpURL {

    private static final long serialVersionUID = 1L;

    public HttpURL(String original) throws URIException {
        super(original);
    }

    public HttpURL(org.apache.commons.httpclient.HttpURL url) throws URIException {
        super(url.getEscapedURI().toCharArray());
    }

    /**
     * The path of the level above this one ("/a/b/" gives "/a"), unescaped.
     */
    public String getParent() throws URIException {
        return getAboveHierPath();
    }

    public String getEscapedScheme() {
        return getScheme();
    }

    public String getEscapedHost() {
        char[] host = getRawHost();
        return host != null ? new String(host) : null;
    }

    /**
     * The URL as text, unescaped, without any user name and password.
     */
    public String getUnescapedHttpURLExceptForUserInfo() throws URIException {
        StringBuffer url = new StringBuffer();
        url.append(getScheme()).append("://").append(getHost());
        if (getPort() != -1 && getPort() != DEFAULT_PORT) {
            url.append(':').append(getPort());
        }
        String path = getPath();
        url.append(path != null ? path : "/");
        String query = getQuery();
        if (query != null) {
            url.append('?').append(query);
        }
        return url.toString();
    }
}
