package com.lorvoria.editlive.java2.editor.plugins;

import java.net.URL;

import org.w3c.dom.Element;

/**
 * A plugin whose menu items are shown before it is loaded: the first use of one of them loads the
 * plugin's classes.
 */
public class LazyLoadingInfo {

    private final PluginLoader _loader;
    private final Element _configRoot;
    private final URL _baseUrl;
    private boolean _loaded;

    public LazyLoadingInfo(PluginLoader loader, Element configRoot, URL baseUrl) {
        _loader = loader;
        _configRoot = configRoot;
        _baseUrl = baseUrl;
    }

    /**
     * Loads the plugin's advanced API classes, once.
     */
    public synchronized void loadPlugin() {
        if (!_loaded) {
            _loaded = true;
            _loader.loadAdvancedApis(_configRoot, _baseUrl, PluginLoader.LOAD_IMMEDIATE);
        }
    }
}
