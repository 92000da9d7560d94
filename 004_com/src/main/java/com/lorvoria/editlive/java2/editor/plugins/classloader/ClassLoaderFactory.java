package com.lorvoria.editlive.java2.editor.plugins.classloader;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to create plugin class loaders which share an optional common parent classloader.
 */
public class ClassLoaderFactory {

    private static final Log log = LogFactory.getLog(ClassLoaderFactory.class);
    private final Map<URL, ClassLoader> _classLoaderCache = new HashMap<URL, ClassLoader>();

    ClassLoader _parentClassLoader;

    /**
     * Returns the classloader for <code>url</code> from the cache if one exists.
     * Otherwise it creates one and inserts into the cache
     */
    public synchronized ClassLoader createClassLoader(URL url) {
        // One loader per URL, so repeated calls for the same jar share one loader and its defined
        // classes.
        ClassLoader result = _classLoaderCache.get(url);

        if (result == null) {
            log.debug(new StringBuffer().append("creating Class loader for:").append(url).toString());
            result = new PluginClassLoader(url, getParentClassLoader());
            _classLoaderCache.put(url, result);
        }
        return result;
    }

    ClassLoader getParentClassLoader() {
        // Until createParentClassLoader runs, this factory's own loader is the parent. Loaders
        // already cached keep the parent they were built with.
        return _parentClassLoader == null? getClass().getClassLoader() : _parentClassLoader;
    }

    public synchronized void createParentClassLoader(URL parentPluginURL) {
        final PluginClassLoader parent = new PluginClassLoader(parentPluginURL, getClass().getClassLoader());
        // The parent jar downloads without a dialog, and this blocks while holding the factory
        // lock. createClassLoader calls wait until it is done.
        parent.setShowDialog(false);
        parent.ensureDownloadComplete();
        _parentClassLoader = parent;
    }

    public synchronized boolean isParentClassLoaderCreated() {
        return _parentClassLoader != null;
    }
}
