/*
 * Keeps one PluginClassLoader per base URL, creating it on the first request and returning that
 * same instance afterwards. The map is static and shared by every cache instance, so the lock on
 * the map, not the method lock, keeps two callers from creating loaders for the same URL.
 */
package com.lorvoria.editlive.java2.editor.plugin.loader;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ClassLoaderCache {
    private static final Log log = LogFactory.getLog(ClassLoaderCache.class);

    private static final Map<URL, PluginClassLoader> loaders = new HashMap<URL, PluginClassLoader>(10);

    public final synchronized ClassLoader getLoader(final URL baseURL) {
        return this.getOrCreateLoader(baseURL, false);
    }

    public final synchronized PluginClassLoader getOrCreateLoader(final URL baseURL, final boolean showProgress) {
        synchronized (ClassLoaderCache.loaders) {
        PluginClassLoader loader;
        if ((loader = ClassLoaderCache.loaders.get(baseURL)) == null) {
            log.debug("creating Class loader for: " + baseURL);
            (loader = new PluginClassLoader(baseURL, this.getClass().getClassLoader())).setShowProgress(showProgress);
            ClassLoaderCache.loaders.put(baseURL, loader);
        }
        return loader;
        }
    }
}
