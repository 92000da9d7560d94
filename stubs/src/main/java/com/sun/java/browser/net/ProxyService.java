/*
 * Stand-in for the browser Java plug-in's proxy service (not part of JDK 17).
 */
package com.sun.java.browser.net;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers from the JVM's own proxy selector, which stands where the browser's proxy settings
 * stood.
 */
public final class ProxyService {

    private ProxyService() {
    }

    /**
     * The proxies to use for url, none for a direct connection.
     */
    public static ProxyInfo[] getProxyInfo(URL url) throws URISyntaxException {
        final List<ProxyInfo> result = new ArrayList<ProxyInfo>();
        final ProxySelector selector = ProxySelector.getDefault();
        if (selector != null) {
            for (Proxy proxy : selector.select(url.toURI())) {
                if (proxy.type() != Proxy.Type.DIRECT && proxy.address() instanceof InetSocketAddress) {
                    final InetSocketAddress address = (InetSocketAddress) proxy.address();
                    result.add(new ProxyInfo(address.getHostString(), address.getPort()));
                }
            }
        }
        return result.toArray(new ProxyInfo[result.size()]);
    }
}
