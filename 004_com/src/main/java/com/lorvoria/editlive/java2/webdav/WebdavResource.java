package com.lorvoria.editlive.java2.webdav;

import com.lorvoria.apache.util.HttpURL;
import com.lorvoria.apache.webdav.lib.WebdavSession;

import java.io.IOException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URIException;

/**
 * A WebDAV resource as the editor's dialogs use it: it works through the editor's shared HTTP
 * client (WebdavSession.client) when one is set, every request carries the extra header that
 * names the dialog asking, and its address comes with the browser's URL helpers.
 */
public class WebdavResource extends com.lorvoria.apache.webdav.lib.WebdavResource {

    /**
     * Sent with every request, e.g. "Lorvoria-Dialog: image"; null sends nothing.
     */
    public static Header _extraHeader;

    public WebdavResource(org.apache.commons.httpclient.HttpURL httpURL, int depth) throws HttpException, IOException {
        super(httpURL, depth);
    }

    protected WebdavResource(HttpClient client) {
        super(client);
    }

    /**
     * The children of a listed folder are resources of this kind too, as the browser takes them.
     */
    protected org.apache.webdav.lib.WebdavResource createWebdavResource(HttpClient client) {
        WebdavResource child = new WebdavResource(client);
        child.setProxy(proxyHost, proxyPort);
        child.setProxyCredentials(proxyCredentials);
        return child;
    }

    /**
     * The shared client when one is set, pointed at this resource's host; else a client of its own.
     */
    public HttpClient getSessionInstance(org.apache.commons.httpclient.HttpURL httpURL, boolean reset) throws IOException {
        if (WebdavSession.client == null) {
            return super.getSessionInstance(httpURL, reset);
        }
        client = WebdavSession.client;
        client.getHostConfiguration().setHost(httpURL);
        return client;
    }

    protected void generateTransactionHeader(HttpMethod method) {
        super.generateTransactionHeader(method);
        if (_extraHeader != null) {
            method.setRequestHeader(_extraHeader);
        }
    }

    public HttpClient getClient() {
        return client;
    }

    public HttpURL getHttpURL() {
        org.apache.commons.httpclient.HttpURL url = super.getHttpURL();
        try {
            return url == null || url instanceof HttpURL ? (HttpURL) url : new HttpURL(url);
        } catch (URIException e) {
            throw new IllegalStateException("Invalid resource URL: " + e.getMessage());
        }
    }
}
