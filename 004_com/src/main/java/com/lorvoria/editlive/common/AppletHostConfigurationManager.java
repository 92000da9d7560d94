/*
 * Sets the proxy host and port on an HttpClient HostConfiguration for the configured URL. On Java
 * 1.4 it asks the browser plugin's ProxyService. On later versions it calls java.net.ProxySelector
 * through reflection handles that are cached in static fields on first use. Any Throwable on
 * either path falls back to parsing plugin or VM system properties.
 * cacheProxyMethodsForJava5AndAbove must run before getProxies, isDirectProxy or setProxy, because
 * they use the cached handles.
 */
package com.lorvoria.editlive.common;

import org.apache.commons.httpclient.HostConfiguration;
import com.lorvoria.apache.commons.httpclient.proxy.HostConfigurationManager;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.sun.java.browser.net.ProxyInfo;
import com.sun.java.browser.net.ProxyService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.StringTokenizer;

final class AppletHostConfigurationManager implements HostConfigurationManager {

    private static final Log log = LogFactory.getLog(AppletHostConfigurationManager.class);

    /**
     * Written only by parseSystemProxies. Being static, it is shared by all instances and keeps
     * its value between calls. A later non-Apple call that finds no http= entry therefore passes
     * on the earlier host.
     */
    private static String proxyHost;

    /**
     * -1 means no port and is set again whenever the target host bypasses the proxy.
     */
    private static int proxyPort = -1;

    /**
     * The reflective handles below are filled together on first use and stay null until then.
     */
    private static Method SELECT_PROXY;
    private static Object DIRECT_PROXY_TYPE;
    private static Method GET_PROXY_TYPE;
    private static Method GET_PROXY_ADDRESS;
    private static Object PROXY_SELECTOR;

    /**
     * Reaches java.net.Proxy and ProxySelector by reflection rather than direct references. The
     * PROXY_SELECTOR null check lets later calls reuse the cached handles.
     */
    private static void cacheProxyMethodsForJava5AndAbove() throws Exception {
        if (PROXY_SELECTOR == null) {
            // Set before the default selector is fetched, asking it to consult the operating
            // system's proxy settings.
            System.setProperty("java.net.useSystemProxies", "true");

            final Class proxyClass = Class.forName("java.net.Proxy");

            final Class selectorClass = Class.forName("java.net.ProxySelector");

            final Method getDefault = selectorClass.getDeclaredMethod("getDefault");
            PROXY_SELECTOR = getDefault.invoke(null);

            SELECT_PROXY = selectorClass.getDeclaredMethod("select", new Class[]{URI.class});
            GET_PROXY_TYPE = proxyClass.getDeclaredMethod("type");
            GET_PROXY_ADDRESS = proxyClass.getDeclaredMethod("address");

            final Class proxyTypeEnum = Class.forName("java.net.Proxy$Type");
            final Field directField = proxyTypeEnum.getDeclaredField("DIRECT");
            // Static enum constant, read with a null target and kept for comparison with each
            // proxy's type.
            DIRECT_PROXY_TYPE = directField.get(null);
        }
    }

    public void adjustConfiguration(HostConfiguration config) {
        try {
            // A malformed host URL throws into the catch below and takes the system-property
            // fallback.
            final URL url = new URL(config.getHostURL());
            if (VersionUtils.isJava4()) {
                final ProxyInfo[] pi = ProxyService.getProxyInfo(url);

                if (pi.length > 0) {
                    // Only the first entry the plugin reports is used.
                    setAndLogProxyDetails(config, pi[0].getHost(), pi[0].getPort());
                } else {
                    // An empty list clears any proxy by passing null and -1.
                    setAndLogProxyDetails(config, null, -1);
                }
            } else {
                cacheProxyMethodsForJava5AndAbove();
                final List proxies = getProxies(url);

                log.debug("Proxy list: " + proxies);

                // Unlike the plugin path, an empty list leaves the configuration unchanged and
                // does not fall back to system properties.
                if (!proxies.isEmpty()) {
                    setProxy(config, proxies);
                } else {
                    log.debug("No proxies specified in the Java Control Panel");
                }
            }
        } catch (Throwable t) {
            // Catches Throwable so that missing plugin classes or reflection failures also lead to
            // the fallback.
            log.debug("Couldn't use sun plugin proxy info classes: ", t);
            parseSystemProxies(config);
        }
    }

    private void setProxy(HostConfiguration config, List proxies) throws Exception {
        // The first non-DIRECT proxy with an InetSocketAddress wins. For example, [DIRECT, HTTP at
        // host:3128] yields host:3128, while a list of only DIRECT entries sets nothing.
        for (Object proxy : proxies) {
            if (isDirectProxy(proxy)) {
                log.debug("Ignoring direct proxy");
                continue;
            }
            final Object socketAddress = GET_PROXY_ADDRESS.invoke(proxy);
            if (socketAddress instanceof InetSocketAddress) {
                final InetSocketAddress socket = (InetSocketAddress)socketAddress;
                // Passes the resolved IP address when there is one, else the unresolved host name.
                final String host = socket.getAddress() != null ? socket.getAddress().getHostAddress() : socket.getHostName();
                setAndLogProxyDetails(config, host, socket.getPort());
                break;
            } else {
                // Other address types are only logged, and the loop moves on to the next proxy.
                if (log.isDebugEnabled()) {
                    final Class socketClass = socketAddress.getClass();
                    log.debug("Unable to read proxy address, class type was " + socketClass.getPackage() + '.' + socketClass.getName());
                }
            }
        }
    }

    private List getProxies(URL url) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, URISyntaxException {
        // A URISyntaxException propagates to adjustConfiguration and triggers the fallback.
        final URI uri = new URI(url.toExternalForm());
        return (List)SELECT_PROXY.invoke(PROXY_SELECTOR, new Object[]{uri});
    }

    private boolean isDirectProxy(Object proxy) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        final Object proxyType = GET_PROXY_TYPE.invoke(proxy);
        return proxyType.equals(DIRECT_PROXY_TYPE);
    }

    private void parseSystemProxies(HostConfiguration config) {
        String noProxy;

        try {
            // Apple VMs read the standard http.* properties; a missing port parses "-1".
            if (System.getProperty("java.vm.vendor").toLowerCase().contains("apple")) {
                proxyHost = System.getProperty("http.proxyHost");
                noProxy = System.getProperty("http.nonProxyHosts", "");
                proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "-1"));
            } else {
                String proxy = System.getProperty("javaplugin.proxy.config.list", "");
                noProxy = System.getProperty("javaplugin.proxy.config.bypass", "");
                // The match is case-insensitive, but the substring keeps the original case. For
                // example, "http=host:3128,https=other:443" is cut to "host:3128", giving host
                // "host" and port 3128. Without a colon the port defaults to 8080, and a
                // non-numeric port throws into the catch below.
                if (proxy.toLowerCase().contains("http=")) {
                    // format for this system property is [http=URL, ...]
                    proxy = proxy.substring(proxy.toLowerCase().indexOf("http=") + "http=".length());

                    if (proxy.indexOf(',') >= 0) {
                        proxy = proxy.substring(0, proxy.indexOf(','));
                    }

                    proxyHost = proxy;
                    proxyPort = 8080;

                    if (proxy.indexOf(':') >= 0) {
                        proxyHost = proxy.substring(0, proxy.indexOf(':'));
                        proxyPort = Integer.parseInt(proxy.substring(proxy.indexOf(':') + 1));
                    }
                }
            }

            if (noProxy.contains("<local>")) {
                final InetAddress local = InetAddress.getLocalHost();

                final String ip = local.getHostAddress();

                noProxy += ',' + ip; // address
                noProxy += ',' + local.getHostName(); // name

                if ((ip != null) && (ip.indexOf('.') >= 0)) {
                    noProxy += ',' + ip.substring(0, ip.lastIndexOf('.') + 1) + '*';
                }

                noProxy += ",localhost,127.0.0.1";
            }

            // StringTokenizer skips empty tokens, so an empty noProxy gives a zero-length array,
            // and the leading commas added above create no blank entries.
            final StringTokenizer st = new StringTokenizer(noProxy, ",");
            final String[] noProxyHosts = new String[st.countTokens()];

            for (int i = 0; i < noProxyHosts.length; i++) {
                noProxyHosts[i] = st.nextToken();
            }

            // When useProxy rejects the target host against the bypass list, the shared static
            // host and port are cleared before being applied.
            if (!EditorCommandHandler.useProxy(config.getHost(), noProxyHosts)) {
                proxyHost = null;
                proxyPort = -1;
            }

            // The host may be null here, for example on an Apple VM without http.proxyHost.
            setAndLogProxyDetails(config, proxyHost, proxyPort);
        } catch (Exception e) {
            // On failure the configuration is left as it was.
            log.error("Failed to detect proxy settings.");
            e.printStackTrace();
        }
    }

    /**
     * The parameters shadow the static fields of the same name; every path that changes the proxy
     * goes through here.
     */
    private void setAndLogProxyDetails(HostConfiguration config, String proxyHost, int proxyPort) {
        log.debug("Setting proxy to: " + proxyHost + "  Port:" + proxyPort);
        config.setProxy(proxyHost, proxyPort);
    }
}
