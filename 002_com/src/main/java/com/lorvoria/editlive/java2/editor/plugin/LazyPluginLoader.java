/*
 * Defers loading one plugin until load is first called, then asks the stored source to load its
 * URL and entries in immediate mode; later calls do nothing.
 */
package com.lorvoria.editlive.java2.editor.plugin;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.net.URL;
import java.util.List;

class LazyPluginLoader {
    private static final Log log = LogFactory.getLog(LazyPluginLoader.class);

    private final PluginSource source;
    private final URL url;
    private final List<PluginEntry> entries;
    private boolean loaded;

    public LazyPluginLoader(final PluginSource source, final URL url, final List<PluginEntry> entries) {
        this.source = source;
        this.url = url;
        this.entries = entries;
    }

    public final void load() {
        if (!loaded) {
            log.debug("Loading plugin with method 'lazy' in response to trigger activation");
            source.loadPlugin(url, LoadMode.IMMEDIATE, entries);
            // The flag is set only after loadPlugin returns, so if loadPlugin throws, the next
            // load call tries again.
            loaded = true;
        }
    }
}
