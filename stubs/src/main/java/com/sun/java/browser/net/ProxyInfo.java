/*
 * Stand-in for the browser Java plug-in's proxy description (not part of JDK 17): one proxy host
 * and port.
 */
package com.sun.java.browser.net;

public class ProxyInfo {

    private final String host;
    private final int port;

    public ProxyInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
