/*
 * Static helpers prepare a URLConnection before it connects and, afterwards, hand its response
 * headers to the image upload callback. The cookie string and domain are static fields of
 * SunOperation, so every operation shares them.
 */
package com.lorvoria.editlive.java2.http.client.sun;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.java2.http.HttpOperation;
import com.lorvoria.editlive.java2.http.HttpUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class Utils {
    private Utils() {
        
    }

    public static void ifProperDomainSetCookies(SunOperation o) {
        if (correctDomainForCookies(o)) {
            URLConnection c = o.connection;
            c.setRequestProperty("Cookie", SunOperation.cookieString);
        }
    }

    /**
     * Cookies go out only if a domain is stored and the host equals it, or the domain starts with
     * a dot and the host ends with it. With '.example.com', host 'img.example.com' matches but
     * 'example.com' does not.
     */
    private static boolean correctDomainForCookies(SunOperation o) {
        String domain = SunOperation.domain;
        String host = o.url.getHost();
        return (
            domain != null
                && (host.equals(domain)
                || (domain.startsWith(".") && host.endsWith(domain))));
    }

    static void setupHttpConnection(URLConnection connection) {
        // Only HTTP connections are configured, and doOutput must be true before getOutputStream
        // can be called.
        if (connection instanceof HttpURLConnection) {
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setAllowUserInteraction(true);
            connection.setUseCaches(false);
            // setFollowRedirects is static, so it changes redirect handling for every
            // HttpURLConnection in the JVM.
            HttpURLConnection.setFollowRedirects(true);
        }
    }


    /**
     * Sets the multipart content type, the accepted content type and the cookies for the connection.
     */
    static void setupEntity(URLConnection connection, SunOperation operation) {
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=----------------314159265358979323846");
        connection.setRequestProperty("Accept", "application/octet-stream");
        ifProperDomainSetCookies(operation);
    }


    static void setupImageCallback(URLConnection connection, EditorCommandHandler edCommand, File file) {
        // add the image upload callback's request headers to the connection
        if (edCommand.getImageUploadHttpRequestCallback() != null) {
            HTTPHeaders headers = edCommand.getImageUploadHttpRequestCallback().getRequestHeaders(file.getPath());

            List<String[]> l =  headers.getHeaders();
            for(String[] s : l) {
                // Each entry is a name/value pair, and setRequestProperty replaces an earlier
                // value of the same name, so the last duplicate wins.
                connection.setRequestProperty(s[0], s[1]);
            }
        }
    }


    static void handleCallbacks(URLConnection connection, EditorCommandHandler edCommand, URL url, HttpOperation operation) {
        // check the callback & call if necessary
        HTTPRequestCallback imageUploadHttpRequestCallback = edCommand.getImageUploadHttpRequestCallback();
        // Because the protocol must equal exactly 'http', https uploads never reach the callback.
        if (imageUploadHttpRequestCallback != null && url.getProtocol().equals("http")) {
            HTTPHeaders headers = new HTTPHeaders();

            Map<String, List<String>> headerMap = connection.getHeaderFields();
            // getHeaderFields also holds the status line under a null key, so that line is copied
            // too. Each value of a multi-valued header becomes its own entry.
            for(Map.Entry<String, List<String>> headerEntries : headerMap.entrySet()) {
                List<String> headerValues = headerEntries.getValue();
                for(String headerValue : headerValues) {
                    headers.addRequestHeader(headerEntries.getKey(), headerValue);
                }
            }

            HttpUtils.passResponseThroughImageUploadCallback(operation, headers, imageUploadHttpRequestCallback);
        }


    }
}
