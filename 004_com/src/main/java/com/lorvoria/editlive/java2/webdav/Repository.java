/*
 * Immutable description of one configured WebDAV server: base URL, optional default directory,
 * display name, credentials, optional domain, a base mapping, a custom property name, and whether
 * filtering uses MIME types. The eight-argument constructor delegates with a null domain.
 * getDefaultURL resolves the default directory against the base URL, which is why the constructor
 * checks for values that look absolute.
 */
package com.lorvoria.editlive.java2.webdav;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.net.MalformedURLException;
import java.net.URL;

public class Repository {
    private static final Log log = LogFactory.getLog(Repository.class);

    private final URL baseURL;
    private final String defaultDir;
    private final String name;
    private final String username;
    private final String password;
    private final String baseDirMapping;
    private final String customAttr;
    private final boolean useMime;
    private final String domain;


    public Repository(URL baseURL, String defaultDir, String name, String mapping, String customAttr, boolean useMime, String username, String password) {
        this(baseURL, defaultDir, name, mapping, customAttr, useMime, username, password, null);
    }

    /**
     * As above, with the NT domain the configuration gives for the server's login (null when none).
     */
    public Repository(URL baseURL, String defaultDir, String name, String mapping, String customAttr, boolean useMime, String username, String password, String domain) {
        this.domain = domain;
        this.baseURL = baseURL;
        // Only logs a warning; the value is still kept. A leading "/" or "..", or a ':' that could
        // carry a scheme, would escape or replace the base path when resolved.
        if ((defaultDir != null)
                && (defaultDir.startsWith("/") ||  defaultDir.startsWith("..") ||  defaultDir.indexOf(':') >= 0)) {
            log.warn(new StringBuffer().append("Default dir should be relative, the default of (")
                    .append(defaultDir).append(") for the repository named (").append(name)
                    .append(") looks suspect.").toString());
        }

        this.defaultDir = defaultDir;
        this.name = name;
        this.baseDirMapping = mapping;
        this.customAttr = customAttr;
        this.useMime = useMime;
        this.username = username;
        this.password = password;
    }

    public URL getBaseURL() {
        return baseURL;
    }

    public URL getDefaultURL() throws MalformedURLException {
        // Uses java.net.URL relative resolution. A base path of /dav/ with "docs/" gives
        // /dav/docs/, but a base of /dav without the trailing slash gives /docs/. A null or empty
        // directory falls back to the base URL.
        return (defaultDir != null) && (defaultDir.length() != 0)?(new URL(baseURL, defaultDir)):baseURL;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    public String getBaseMapping() {
        return baseDirMapping;
    }

    public String getCustomAttribute() {
        return customAttr;
    }

    public boolean getUseMime() {
        return useMime;
    }

    public String toString() {
        return getName();
    }

}
