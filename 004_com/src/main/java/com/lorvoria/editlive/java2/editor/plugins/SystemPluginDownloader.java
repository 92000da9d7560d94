/*
 * Downloads systemplugins.xml once on a background task and indexes the plugins it lists by name
 * for PluginLoader to merge. beginDownload raises the started flag and submits this object; run
 * marks loading finished in a finally block, and waitForDownloadToFinish polls both volatile
 * flags. The map is filled on the background thread, and PluginLoader reads it only after waiting.
 */
package com.lorvoria.editlive.java2.editor.plugins;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.pool.TaskRunner;
import com.lorvoria.editlive.http.manager.text.HttpTextManager;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.core.XMLParsingUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SystemPluginDownloader implements Runnable{

    private static final Log log = LogFactory.getLog(SystemPluginDownloader.class);
    private static final String SYSTEM_PLUGINS_XML = "systemplugins.xml";
    private volatile boolean _systemPluginsXMLLoaded;
    private volatile boolean _systemPluginsStartedLoading;

    private final URL _pluginBaseURL;
    private final HttpTextManager _httpManager;
    private final  Map _pluginCache = new HashMap();

    public SystemPluginDownloader(URL pluginBaseURL, HttpTextManager httpManager) {
        _pluginBaseURL = pluginBaseURL;
        _httpManager = httpManager;
    }

    /**
     * The finally block sets the flag even when the download or parse throws, so waiters stop
     * polling.
     */
    public void run() {
        try {
            downloadSystemPluginXML();
        } finally {
            _systemPluginsXMLLoaded = true;
        }
    }

    void downloadSystemPluginXML() {
        log.debug("Downloading system plugin definitions");
        // Without a plugin base URL the file is looked up as a class resource beside PluginLoader.
        URL systemPluginsURL = _pluginBaseURL == null
                               ? PluginLoader.class.getResource(SYSTEM_PLUGINS_XML)
                               : URLUtils.combineURL(_pluginBaseURL, SYSTEM_PLUGINS_XML);
        if (systemPluginsURL == null) {
            log.debug("No System Plugin XML found");
        } else {
            String systemPluginXML
                    = _httpManager.getString(systemPluginsURL);
            if (systemPluginXML == null) {
                log.debug("No System Plugin XML found");
            } else {
                parseSystemPluginXML(systemPluginXML);
            }
        }
    }

    private void parseSystemPluginXML(String systemPluginXML) {
        if(log.isDebugEnabled()) {
            log.debug("Loading systemplugins.xml. Content: \n" + systemPluginXML);
        }
        Document configDom = XMLParsingUtils.parseXML(systemPluginXML);
        if (configDom == null) {
            log.error("System plugins could not be downloaded");
        } else if (configDom.getDocumentElement() == null) {
            log.error("System plugins could not be loaded as the configuration was invalid.");
        } else {
        parsePluginsIntoPluginsCache(configDom);
      }
    }

  private void parsePluginsIntoPluginsCache(Document configDom) {
    // Only the first plugins element at any depth is read; children with a non-empty name are
    // stored, and a repeated name overwrites the earlier entry.
    NodeList plugins= configDom.getDocumentElement().getElementsByTagName("plugins");
        if(plugins.getLength() > 0) {
            Node pluginsElement = plugins.item(0);
            // there are some plugins listed in the config.
            NodeList pluginElements = pluginsElement.getChildNodes();
            for(int i = 0; i < pluginElements.getLength(); i++) {
                Node plugin = pluginElements.item(i);
                if(plugin.getNodeType() == Node.ELEMENT_NODE) {
                    // we found a plugin
                    Node name = plugin.getAttributes().getNamedItem("name");
                    if (name != null && name.getNodeValue().length() != 0) {
                        _pluginCache.put(name.getNodeValue(), plugin);
                    }
                }
            }
        }
    }

    public Map getSystemPluginCache() {
        return _pluginCache;
    }

    public boolean isSystemPluginsXMLLoaded() {
        return _systemPluginsXMLLoaded;
    }

    /**
     * Returns at once if beginDownload was never called, otherwise polls every 50 ms. On interrupt
     * it restores the interrupt flag and returns, possibly before the cache is filled.
     */
    public void waitForDownloadToFinish() {
        while(_systemPluginsStartedLoading && !_systemPluginsXMLLoaded) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                log.debug("Interrupted while waiting for system plugins", e);
                Thread.currentThread().interrupt();
                return;
            }
        }
    }


    /**
     * The started flag is set before submitting so a waiter arriving right after cannot return
     * early.
     */
    public void beginDownload() {
        _systemPluginsStartedLoading = true;
        TaskRunner.runAsync(this);
    }
}
