/*
 * Pairs a plugin's DOM element with a LazyPluginLoader; both references are final, set in the
 * constructor and read only through the getters.
 */
package com.lorvoria.editlive.java2.editor.plugin;

import org.w3c.dom.Element;

final class PluginConfig {
    private final LazyPluginLoader loader;
    private final Element element;

    public PluginConfig(final LazyPluginLoader loader, final Element element) {
        this.loader = loader;
        this.element = element;
    }

    public final Element getElement() {
        return this.element;
    }

    public final LazyPluginLoader getLoader() {
        return this.loader;
    }
}
