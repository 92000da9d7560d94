package com.lorvoria.editlive.applets;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.applets.enums.AppletParameters;
import com.lorvoria.editlive.applets.parameters.api.InternalParameters;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.plugins.PluginLoader;
import com.lorvoria.editlive.java2.editor.plugins.SystemPluginDownloader;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;

import java.net.URL;

/**
 * Begins the plugin loading process.
 */
public class AppletPluginLoadStarter {

  private static final Log log = LogFactory.getLog(AppletPluginLoadStarter.class);

  /**
   * Static entry point only, never instantiated.
   */
  private AppletPluginLoadStarter() {
  }

  /**
   * Assuming that plugin loading should commence, do it. The responsible trio that performs this is the
   * {@link SystemPluginDownloader}, the {@link PluginLoader} and the {@link EditorCommandHandler}.
   *
   * @param parameters Holds the various plugin values supplied by the user.
   * @param edCommand The editor command handler.
   * @param documentBase The document base of the applet.
   * @param bean The bean.
   */
  public static void loadPlugins(final InternalParameters parameters, final EditorCommandHandler edCommand,
                                 final URL documentBase, final ELJBean bean) {
    // Any of these may be unset. They are logged and passed on exactly as read.
    String pluginUrls = parameters.get(AppletParameters.PluginUrls);
    String pluginText = parameters.get(AppletParameters.PluginText);
    String pluginTextBaseUrls = parameters.get(AppletParameters.PluginTextBaseUrls);
    URL systemPluginBaseUrl = edCommand.getPluginDownloadURL();

    log.debug("Plugin URLs: " + pluginUrls);
    log.debug("Plugin text: " + pluginText);
    log.debug("Plugin text base URLs: " + pluginTextBaseUrls);
    log.debug("System Plugin base URL: " + systemPluginBaseUrl);

    // The downloader and the loader each get their own HttpManagerImpl, and both are built even
    // when loading is skipped.
    SystemPluginDownloader systemPluginDownloader = new SystemPluginDownloader(systemPluginBaseUrl, new HttpManagerImpl());
    PluginLoader pluginLoader = new PluginLoader(documentBase, systemPluginBaseUrl,
      new HttpManagerImpl(), bean, systemPluginDownloader);

    // Plugins are only loaded when dialogs are not hidden
    if (!parameters.getBoolean(AppletParameters.hideDialogs)) {
      pluginLoader.loadSystemPlugins();
      pluginLoader.loadPlugins(pluginUrls, pluginText, pluginTextBaseUrls);
      edCommand.setPluginLoader(pluginLoader);
    }
  }

}
