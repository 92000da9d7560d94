package com.lorvoria.editlive.java2.editor.plugin;

import java.net.URL;
import java.util.List;

/**
 * Loads the plugin jar at a URL in the given mode and registers the entries it declares.
 */
public interface PluginSource {
    void loadPlugin(URL url, LoadMode mode, List<PluginEntry> entries);
}
