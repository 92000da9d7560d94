/*
 * Map key for URLs that compares and hashes by the external form string instead of using
 * URL.equals. Keys built from a null URL are all equal to each other and hash to 0.
 */
package com.lorvoria.cache;

import java.net.MalformedURLException;
import java.net.URL;

class URLKey {
    
    private final URL url;
    private String externalForm;
    /**
     * Throws MalformedURLException for text the URL constructor rejects.
     */
    public URLKey(String url) throws MalformedURLException {
        this(new URL(url));
    }

    public URLKey(URL url) {
        this.url = url;
        if (url != null) {
            externalForm = url.toExternalForm();
        }
    }
    
    public boolean equals(Object obj) {
        if (!(obj instanceof URLKey)) {
            return false;
        }
        URLKey other = (URLKey)obj;
        if (externalForm == null) {
            return other.externalForm == null;
        }
        // hoping equals on Strings is quicker than for URLS
        return externalForm.equals(other.externalForm) ;
    }
    
    public int hashCode() {
        if (externalForm == null) return 0;
        return externalForm.hashCode();
    }

    public Object getURL() {
        return url;
    }
    
    /**
     * Returns null for a key made from a null URL.
     */
    public String toString() {
        return externalForm;
    }
}
