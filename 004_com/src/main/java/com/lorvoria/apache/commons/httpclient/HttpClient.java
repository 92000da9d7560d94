package com.lorvoria.apache.commons.httpclient;

import com.lorvoria.apache.commons.httpclient.proxy.HostConfigurationManager;

import java.io.IOException;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.webdav.lib.WebdavState;

/**
 * Commons HttpClient with the editor's addition: a host configuration manager that is asked for
 * the proxy of each request before it is sent.
 */
public class HttpClient extends org.apache.commons.httpclient.HttpClient {

    private HostConfigurationManager hostConfigurationManager;

    public HttpClient() {
        super();
    }

    /**
     * The editor's client also lists and uploads to WebDAV repositories, whose library keeps its
     * locks and transaction in a WebDAV state.
     */
    public HttpClient(HttpConnectionManager connectionManager) {
        super(connectionManager);
        setState(new WebdavState());
    }

    public void setHostConfigurationManager(HostConfigurationManager manager) {
        hostConfigurationManager = manager;
    }

    public int executeMethod(HostConfiguration hostconfig, HttpMethod method, HttpState state)
            throws IOException, HttpException {
        if (hostConfigurationManager != null && method.getURI().isAbsoluteURI()) {
            final HostConfiguration config =
                    (HostConfiguration) (hostconfig != null ? hostconfig : getHostConfiguration()).clone();
            config.setHost(method.getURI());
            hostConfigurationManager.adjustConfiguration(config);
            hostconfig = config;
        }
        return super.executeMethod(hostconfig, method, state);
    }
}
