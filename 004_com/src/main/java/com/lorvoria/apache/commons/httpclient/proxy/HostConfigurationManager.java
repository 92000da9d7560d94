package com.lorvoria.apache.commons.httpclient.proxy;

import org.apache.commons.httpclient.HostConfiguration;

/**
 * Sets the proxy of a request's host configuration, for the host it goes to.
 */
public interface HostConfigurationManager {

    void adjustConfiguration(HostConfiguration config);
}
