/*
 * Decides whether to load plugin configuration. If loading goes ahead, it builds and loads a
 * PluginConfig, registers it with the command handler and returns it. In preload mode, or when the
 * handler has no plugin download URL, it logs the reason and returns an empty option.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.applets.parameters.ParameterSource;
import com.lorvoria.editlive.applets.keys.ParameterKey;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.plugin.PluginConfig;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.either.Option2;

import java.net.URL;

public final class PluginConfigLoader {

    private PluginConfigLoader() {
    }

    private static final Log log = LogFactory.getLog(PluginConfigLoader.class);

    public static Option2<PluginConfig> loadPlugins(ParameterSource p, EditorCommandHandler ch, URL dwnUrl, ELJBean bean) {
        URL downloadPluginURL = ch.getPluginDownloadURL();
        // The preload check comes first, so plugins are skipped in preload mode even when a
        // download URL exists.
        if (p.getBoolean(ParameterKey.hideDialogs)) {
            log.debug("Ignoring plugin configuration, applet is in preload mode");
        }
        else if (downloadPluginURL != null) {
            // The null check uses the handler's URL, but the config is built from the dwnUrl
            // argument, with a caching HTTP manager and the handler's charset.
            final PluginConfig pluginConfig = PluginConfig.of(dwnUrl, new CachingHttpManager(), bean, ch.getCharset());
            // The config is loaded from three parameters: the plugin URLs, the inline plugin text
            // and the base URLs for that text.
            pluginConfig.load(p.getString(ParameterKey.PluginUrls), p.getString(ParameterKey.PluginText), p.getString(ParameterKey.PluginTextBaseUrls));
            ch.setPluginLoader(pluginConfig);
            return Option2.some(pluginConfig);
        }
        else {
            log.debug("Ignoring plugin configuration, applet has no plugin base URL");
        }
        return Option2.none();
    }
}
