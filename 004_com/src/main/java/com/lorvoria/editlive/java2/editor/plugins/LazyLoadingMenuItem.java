package com.lorvoria.editlive.java2.editor.plugins;

import org.w3c.dom.Element;

/**
 * A menu item of a plugin that is not loaded yet: its configuration and the plugin it loads.
 */
public class LazyLoadingMenuItem {

    private final LazyLoadingInfo _loadingInfo;
    private final Element _menuItemConfig;

    public LazyLoadingMenuItem(LazyLoadingInfo loadingInfo, Element menuItemConfig) {
        _loadingInfo = loadingInfo;
        _menuItemConfig = menuItemConfig;
    }

    public Element getMenuItemConfig() {
        return _menuItemConfig;
    }

    public LazyLoadingInfo getLoadingInfo() {
        return _loadingInfo;
    }
}
