/*
 * Gathers plugin XML definitions from pipe-separated URL lists, pipe-separated encoded text, the
 * config's plugins element and a name-keyed cache, then applies each plugin root in one routine.
 * That routine records menu items, loads each advanced API class immediately, on a background
 * task, or not here at all for lazy plugins, and evaluates script resources through the parent
 * applet. Lazy plugins register placeholder items whose actions, built by create, load the plugin
 * on use. Callers run loadSystemPlugins, optionally loadPlugins, then finishLoadingWithConfig,
 * which waits for the system list, loads config plugins and last writes the collected menu items
 * into the configuration.
 */
package com.lorvoria.editlive.java2.editor.plugins;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.CaseInsensitiveSet;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.applets.ELJApplet;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.pool.TaskRunner;
import com.lorvoria.editlive.http.manager.text.HttpTextManager;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.plugins.classloader.ClassLoaderFactory;
import com.lorvoria.editlive.java2.editor.plugins.classloader.PluginClassLoader;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.DelegatingAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actionsource.LorvoriaActionSource;
import com.lorvoria.collections.cache.CaseInsensitiveMap;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.core.XMLParsingUtils;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PluginLoader implements LorvoriaActionSource {
  public static final String COMMON_JAR_NAME = "editlive-common.jar"; //$NON-NLS-1$

  private static final Log log = LogFactory.getLog(PluginLoader.class);

  /**
   * Loading policies chosen from the plugin root's load attribute by getLoadingMethod; load acts
   * only on immediate and background, and lazy plugins are deferred to LazyLoadingInfo.
   */
  static final int LOAD_IMMEDIATE = 0;
  static final int LOAD_BACKGROUND = 1;
  static final int LOAD_LAZY = 2;

  private final HttpTextManager _httpManager;

  private final URL _baseUrl;
  private final URL _pluginBaseURL;
  /**
   * createClassLoader asks this factory whether the shared parent loader exists before building
   * one.
   */
  private ClassLoaderFactory _classLoaderFactory = new ClassLoaderFactory();

  // the menu items to add to the configuration.
  private final List<Element> _pluginMenuItems = new LinkedList<Element>();

  // the menu items to add when added via lazy loading.
  final Map<String, LazyLoadingMenuItem> _unloadedPluginMenuItems = new HashMap<String, LazyLoadingMenuItem>();

  ELJBean _bean;

  private final SystemPluginDownloader _systemPluginDownloader;

  /**
   * Plugin root elements by name, filled by waitForSystemPluginXML from the system list and by
   * loadPluginByName after a successful download.
   */
  private final Map<String, Element> _pluginCache = new CaseInsensitiveMap<Element>();

  /**
   * Names loadPluginByName has already applied; such a name is never loaded again.
   */
  private final Set<String> _pluginsLoadedFromCache = new CaseInsensitiveSet();

  boolean _testingMode;

    /**
     * Null until loadPluginsFromConfig runs, so plugins loaded earlier through loadPlugins see no
     * config menu names when their items are checked.
     */
    private XMLConfig _config;
    /**
     * Names from the config's menuBar and toolbars, appended on every loadPluginFromElement call;
     * plugin items whose name appears here are not added.
     */
    private final List<String> _configMenuItems = new LinkedList<String>();

  public PluginLoader(URL baseUrl, URL pluginBaseUrl, HttpTextManager httpManager, ELJBean bean, SystemPluginDownloader systemPluginDownloader) {
    _baseUrl = baseUrl;
    _pluginBaseURL = pluginBaseUrl;
    _httpManager = httpManager;
    _bean = bean;
    _systemPluginDownloader = systemPluginDownloader;
  }

    public boolean isSystemPluginsXMLLoaded() {
        return _systemPluginDownloader.isSystemPluginsXMLLoaded();
    }

    public void loadSystemPlugins() {
        _systemPluginDownloader.beginDownload();
    }

    /**
     * Returns at once if beginDownload was never called; otherwise blocks until the download ends,
     * then copies every system plugin entry into _pluginCache so loadPluginByName can find them.
     */
    void waitForSystemPluginXML() {
        _systemPluginDownloader.waitForDownloadToFinish();
        _pluginCache.putAll(_systemPluginDownloader.getSystemPluginCache());
  }

    /**
     * Either source may be null and is then skipped; URL-listed plugins are loaded before text
     * ones.
     */
    public void loadPlugins(String pluginUrls, String pluginsAsText, String textPluginBaseUrls) {
    if(pluginUrls != null) {
      // we have some plugin urls
        loadPluginsFromUrls(pluginUrls);
    }
    if(pluginsAsText != null) {
        loadPluginsFromConfigText(pluginsAsText, textPluginBaseUrls);
    }
    }

  /**
   * The order matters: config plugins referenced by name need the system entries merged first, and
   * menu items are written last so they include plugins from both loadPlugins and the config.
   */
  public void finishLoadingWithConfig(XMLConfig config) {
    waitForSystemPluginXML();
    incrementProgress(1, "system plugin xml loaded"); //$NON-NLS-1$
      loadPluginsFromConfig(config);
      incrementProgress(1, "plugins loaded from config"); //$NON-NLS-1$
      addPluginMenuItemsToConfiguration(config.getRootConfigItem());
  }

  private void incrementProgress(int val, String message) {
    _bean.getEventBroadcaster().broadcastEvent(new TextEvent(this, 83, message, val));
  }

    void loadPluginsFromConfig(XMLConfig config) {
    _config = config;
    Node pluginsElement = config.getNodeFor("plugins");
    if(pluginsElement != null) {
      // there are some plugins listed in the config.
      NodeList pluginElements = pluginsElement.getChildNodes();
      for(int i = 0; i < pluginElements.getLength(); i++) {
        Node plugin = pluginElements.item(i);
        // Only element children are plugins, so whitespace text is skipped. A name attribute wins
        // over url, and an element with neither is itself the definition, resolved against
        // _baseUrl.
        if(plugin.getNodeType() == Node.ELEMENT_NODE) {
          // we found a plugin
            Node nameAttribute = plugin.getAttributes().getNamedItem("name");
          if(nameAttribute == null) {
            Node urlAttribute = plugin.getAttributes().getNamedItem("url");
            if(urlAttribute == null) {
              loadPluginFromElement((Element) plugin, _baseUrl);
            }
            else {
                // plugin file url
                loadPluginFromUrl(urlAttribute.getNodeValue());
            }
          }
          else {
              // plugin in system plugin list
            String pluginName = nameAttribute.getNodeValue();
              loadPluginByName(pluginName);
          }
        }
      }
    }
  }

    /**
     * Plugins and base URLs are consumed in step: with pluginText "a|b" and bases "%|extra/", a
     * uses _baseUrl and b uses extra/ resolved against it; later plugins fall back to _baseUrl. A
     * malformed base is rethrown unchecked and stops the remaining plugins.
     */
    private void loadPluginsFromConfigText(String pluginText, String textPluginBaseUrls) {
    StringTokenizer baseUrls = null;
    if (textPluginBaseUrls != null) {
      // there are some base urls for the plugins listed in the configText
      baseUrls = new StringTokenizer(textPluginBaseUrls, "|");
    }
      StringTokenizer st = new StringTokenizer(pluginText, "|");
    while (st.hasMoreElements()) {
      // we have a plugin, create a normal url using the baseUrl and then load the plugin as normal
      try {
        URL pluginBaseUrl = calculateBaseUrlForPlugin(baseUrls);
        // decode the plugin first
        loadPluginFromText(URLUtils.decode(st.nextToken()), pluginBaseUrl);
      } catch (MalformedURLException e) {
        throw new RuntimeException(e);
      }
    }
    }

  /**
   * Takes one token per call; "%" or an absent or exhausted tokenizer means the default _baseUrl.
   */
  private URL calculateBaseUrlForPlugin(StringTokenizer baseUrls) throws MalformedURLException {
    URL pluginBaseUrl = _baseUrl;
    if (baseUrls != null && baseUrls.hasMoreElements()) {
      String pluginBase = baseUrls.nextToken();
      if (!pluginBase.equals("%")) {
        // we have one, use it
        pluginBaseUrl = new URL(_baseUrl, pluginBase);
      }
    }
    return pluginBaseUrl;
  }

  private void loadPluginsFromUrls(String pluginUrls) {
    StringTokenizer st = new StringTokenizer(pluginUrls, "|");
    while(st.hasMoreElements()) {
      String relativeUrl = st.nextToken();
      loadPluginFromUrl(relativeUrl);
    }
  }

  private void loadPluginFromUrl(String relativeUrl) {
    loadPluginFromUrl(_baseUrl, relativeUrl);
  }

    /**
     * Any failure is logged and turned into null so one bad plugin does not stop the others; the
     * throwable first goes to ExceptionUtils.rethrowIfThreadDeath.
     */
    Element loadPluginFromUrl(URL baseUrl, String relativeUrl) {
    try {
        return tryLoadPluginFromUrl(baseUrl, relativeUrl);
    } catch (Throwable t) {
      log.error("Failed to download plugin configuration: " + relativeUrl + " using base URL: "  + baseUrl, t); //$NON-NLS-1$
        ExceptionUtils.rethrowIfThreadDeath(t);
        return null;
    }
  }

    /**
     * The resolved file URL becomes the plugin's base URL, so its jars and scripts resolve
     * relative to the plugin XML, e.g. plugins/a.xml with src="a.js" fetches plugins/a.js.
     */
    Element tryLoadPluginFromUrl(URL baseUrl, String relativeUrl) {
    URL configFileUrl = URLUtils.combineURL(baseUrl, relativeUrl);
    String configText = _httpManager.getXMLString(configFileUrl);
    if(configText != null) {
      return loadPluginFromText(configText, configFileUrl);
    }
    log.error("Failed to download plugin configuration: " + configFileUrl);
      return null;
  }

    /**
     * Returns null when the parsed document has no root; loadPluginByName caches whatever element
     * comes back.
     */
    private Element loadPluginFromText(String configText, URL baseUrl) {
      log.debug("Loading plugin: " + configText); //$NON-NLS-1$
    Document configDom = XMLParsingUtils.parseXML(configText);
    Element pluginDOM = configDom.getDocumentElement();
    if(pluginDOM != null) {
      loadPluginFromElement(pluginDOM, baseUrl);
    } else {
      log.error("Plugin could not be loaded as the configuration was invalid.");
    }
        return pluginDOM;
  }

  /**
   * Config names are refreshed first so the conflict check sees _config; lazy plugins get
   * placeholders while others store full items, then classes and scripts load in that order.
   */
  private void loadPluginFromElement(Element configRoot, URL baseUrl) {
    int loadingMethod = getLoadingMethod(configRoot);

    addAllConfigMenuItemNamesToList(_config, _configMenuItems);
    if (loadingMethod == LOAD_LAZY) {
      addBackgroundLoadingMenuItems(configRoot, baseUrl);
    }
    else {
      storeMenuItems(configRoot);
    }

    loadAdvancedApis(configRoot, baseUrl, loadingMethod);
    loadJavaScriptResources(configRoot, baseUrl);
  }

  /**
   * getAttribute yields an empty string when load is absent, so missing or unknown values mean
   * immediate; case is ignored, e.g. load="Background" gives LOAD_BACKGROUND.
   */
  private int getLoadingMethod(Element configRoot) {
    String load = configRoot.getAttribute("load"); //$NON-NLS-1$
      log.debug("Plugin loading policy: " + load); //$NON-NLS-1$
    return "lazy".equalsIgnoreCase(load)
            ? LOAD_LAZY
            : "background".equalsIgnoreCase(load)
                ? LOAD_BACKGROUND
                : LOAD_IMMEDIATE;
  }

  /**
   * Every script element at any depth has its src resolved against baseUrl and the fetched text
   * passed to the applet's eval, which requires the bean's parent to be an ELJApplet. A null body
   * is skipped, and only malformed URLs are caught.
   */
  private void loadJavaScriptResources(Element configRoot, URL baseUrl) {
    NodeList scripts = configRoot.getElementsByTagName("script"); //$NON-NLS-1$
    for(int i = 0; i < scripts.getLength(); i++) {
      Element script = (Element) scripts.item(i);
      String src = script.getAttribute("src"); //$NON-NLS-1$
      try {
        String javascript = _httpManager.getString(new URL(baseUrl, src));
        if(javascript != null) {
            if (log.isDebugEnabled()) {
            log.debug("Loading JavaScript: " + javascript); //$NON-NLS-1$
          }
          ELJApplet applet = (ELJApplet)_bean.getParent();
          applet.callJavaScript("eval", Collections.singleton(javascript)); //$NON-NLS-1$
        }
      } catch (MalformedURLException e) {
        log.error("Failed to download JavaScript resource for plugin.", e);
      }
    }
  }

    /**
     * Adds the name of each element grandchild of menuBar and of toolbars, e.g. menuBar/menu/item
     * name="bold" adds "bold"; an element without name adds an empty string. Nothing is added when
     * config is null.
     */
    void addAllConfigMenuItemNamesToList(XMLConfig config, List<String> list) {
    if (config != null) {
      addChildElementNamesToList(config, list, "menuBar");
      addChildElementNamesToList(config, list, "toolbars");
    }
  }

    private void addChildElementNamesToList(XMLConfig config, List<String> list, String path) {
        Node node = config.getNodeFor(path);
        if(node != null) {
            NodeList menuElements = node.getChildNodes();
            for(int i = 0; i < menuElements.getLength(); i++) {
                NodeList menuItem = menuElements.item(i).getChildNodes();
                for(int j = 0; j < menuItem.getLength(); j++) {
                    Node item = menuItem.item(j);
                    if(item instanceof Element) {
                        Element itemEl = (Element) item;
                        String attribute = itemEl.getAttribute("name");
                        list.add(attribute);
                    }
                }
            }
        }
    }

    /**
     * All items of the plugin share one LazyLoadingInfo. Each element child of the first menu is
     * registered under its lower-cased name, and a placeholder with the same tag and only that
     * name goes to the configuration, e.g. <button name="Spell"> gives key "spell". The conflict
     * check still uses the original case.
     */
    private void addBackgroundLoadingMenuItems(Element configRoot, URL baseUrl) {
    NodeList menus = configRoot.getElementsByTagName("menu"); //$NON-NLS-1$
    LazyLoadingInfo loadingInfo = new LazyLoadingInfo(this, configRoot, baseUrl);

    if(menus.getLength() > 0) {
      // there are menus in the plugin
      NodeList menuItems = getFirstItemsChildren(menus);
      for(int i = 0; i < menuItems.getLength(); i++) {
        Node item = menuItems.item(i);
        if(item instanceof Element) {
          Element itemEl = (Element) item;
          LazyLoadingMenuItem menuItem
              = new LazyLoadingMenuItem(loadingInfo, itemEl);
          String attribute = itemEl.getAttribute("name"); //$NON-NLS-1$
          _unloadedPluginMenuItems.put(attribute.toLowerCase(), menuItem);
              // create a cut down element which will be used for configuration purposes
          Element placeHolder =  itemEl.getOwnerDocument().createElement(itemEl.getNodeName());
          placeHolder.setAttribute("name", attribute.toLowerCase());
            addPluginMenuItemUnlessItAlreadyExists(placeHolder, attribute);
        }
      }
    }
  }

    /**
     * Only the first menu element found anywhere in the plugin is used; callers check the list is
     * non-empty.
     */
    private NodeList getFirstItemsChildren(NodeList menus) {
    Element menu = (Element) menus.item(0);
    return menu.getChildNodes();
  }

  /**
   * Non-lazy plugins keep the full item element so every attribute reaches the configuration.
   */
  private void storeMenuItems(Element configRoot) {
    NodeList menus = configRoot.getElementsByTagName("menu"); //$NON-NLS-1$
    if(menus.getLength() > 0) {
      // there are menus in the plugin
      NodeList menuItems = getFirstItemsChildren(menus);
      for(int i = 0; i < menuItems.getLength(); i++) {
        Node item = menuItems.item(i);
        if(item instanceof Element) {
          Element itemEl = (Element) item;
          String attribute = itemEl.getAttribute("name"); //$NON-NLS-1$
            addPluginMenuItemUnlessItAlreadyExists(itemEl, attribute);
        }
      }
    }
  }

    /**
     * Only config names are checked, with exact case; items from different plugins sharing a name
     * are all kept.
     */
    private void addPluginMenuItemUnlessItAlreadyExists(Element element, String name) {
    if (_configMenuItems.contains(name)) {
      // user has specified an item with the same name both in their config and in a plugin!
      log.warn("Plugin menu item name " + name + " is already used in config. This may cause problems with the plugin.");
    }
    else {
      _pluginMenuItems.add(element);
    }
  }

  /**
   * Each advancedapis element is handled on its own, so a failure in one does not stop the rest.
   */
  void loadAdvancedApis(Element configRoot, URL baseUrl, int loadingMethod) {
    NodeList advApiList = configRoot.getElementsByTagName("advancedapis"); //$NON-NLS-1$
    for(int i = 0; i < advApiList.getLength(); i++) {
      Element advApi = (Element) advApiList.item(i);
      initAdvancedApisClass(baseUrl, advApi, loadingMethod);
    }
  }

  /**
   * Missing class or jar attributes come back as empty strings, and an empty jar means this
   * class's own loader. Every throwable is caught and logged.
   */
  void initAdvancedApisClass(URL baseUrl, Element advApi, int loadingMethod) {
    String className = advApi.getAttribute("class"); //$NON-NLS-1$
    String jarUrl = advApi.getAttribute("jar"); //$NON-NLS-1$

    try {
        ClassLoader loader = createClassLoader(jarUrl, baseUrl);
        InitClassRunnable initClassRunnable = createInitClassRunnable(baseUrl, className, jarUrl, loader, loadingMethod);

        load(loadingMethod, loader, initClassRunnable);
    } catch( java.lang.Throwable e) {
      log.error(new StringBuffer().append( "Failed to load '" ).append( className ).append( "' from '" ).append( jarUrl ).append( "' using base URL '" ).append( baseUrl ).append( "'." ).toString(), e); //$NON-NLS-1$
    }
  }

    /**
     * LOAD_LAZY matches neither branch, so nothing happens here.
     */
    void load(int loadingMethod, ClassLoader loader, InitClassRunnable initClassRunnable) {
    if (loadingMethod == LOAD_IMMEDIATE) {
      loadImmediately(loader, initClassRunnable);
    }
    else if (loadingMethod == LOAD_BACKGROUND) {
      loadInBackground(initClassRunnable);
    }
  }

    void loadInBackground(InitClassRunnable initClassRunnable) {
        TaskRunner.runAsync(initClassRunnable);
    }

    /**
     * Runs the class initialisation on the calling thread, after turning off the PluginClassLoader
     * dialog.
     */
    void loadImmediately(ClassLoader loader, InitClassRunnable initClassRunnable) {
    if (loader instanceof PluginClassLoader) {
      ((PluginClassLoader)loader).setShowDialog(false);
    }
    initClassRunnable.run();
  }

    InitClassRunnable createInitClassRunnable(URL baseUrl, String className, String jarURL, ClassLoader loader, int loadingMethod) {
      return new InitClassRunnable(_bean, baseUrl, className, jarURL, loader, loadingMethod == LOAD_IMMEDIATE);
  }

  /**
   * Synchronized so the check and creation of the shared parent loader happen together. The parent
   * is built once from the common jar under _pluginBaseURL, only when that URL is set; each jar is
   * then resolved against baseUrl, e.g. base .../plugins/ and jar x.jar gives .../plugins/x.jar.
   */
  synchronized ClassLoader createClassLoader(String jarUrl, URL baseUrl) {
    if (jarUrl == null || jarUrl.length() == 0) {
      return getClass().getClassLoader();
    } else {
      if (_pluginBaseURL != null && !_classLoaderFactory.isParentClassLoaderCreated()) {
        URL parentURL = URLUtils.combineURL(_pluginBaseURL, COMMON_JAR_NAME);
          log.debug("Creating parent class loader from: " + parentURL); //$NON-NLS-1$
        _classLoaderFactory.createParentClassLoader(parentURL);
      }
      return _classLoaderFactory.createClassLoader(URLUtils.combineURL(baseUrl, jarUrl));
    }
  }

  public void setClassLoaderFactory( ClassLoaderFactory classLoaderFactory ) {
    _classLoaderFactory = classLoaderFactory;
  }

  /**
   * Each stored element becomes a child of the plugins menu with the same tag and a copy of every
   * attribute. The list is never cleared, so a second call appends the same items again.
   */
  public void addPluginMenuItemsToConfiguration(ConfigItem rootConfigItem) {
    for (Element item : _pluginMenuItems) {
      String name = item.getAttribute("name");
      ConfigItem pluginsMenu = getPluginsMenu(rootConfigItem);
      ConfigItem menuItem = pluginsMenu.addChildItem(item.getNodeName());
      log.debug("Added plugin menu item, name=" + name);

      NamedNodeMap attrs = item.getAttributes();
      for (int j = 0; j < attrs.getLength(); j++) {
        Attr attr = (Attr) attrs.item(j);
        menuItem.setSetting(attr.getName(), attr.getValue());
      }
    }
  }

  /**
   * Finds the menu named by getPluginsMenuName through the root item; when absent it is created
   * under menuBar, which is itself created if missing.
   */
  private ConfigItem getPluginsMenu(ConfigItem rootConfigItem) {
    ConfigItem menubar = rootConfigItem.getFirstChildItem("menuBar");
    if (menubar == null) {
      menubar = rootConfigItem.addChildItem("menuBar");
    }
    ConfigItem pluginsMenu =
      rootConfigItem.getFirstChildItemWithSetting("menu", "name", getPluginsMenuName());
    if (pluginsMenu == null) {
      pluginsMenu = menubar.addChildItem("menu");
      pluginsMenu.setSetting("name", getPluginsMenuName());
    }
    return pluginsMenu;
  }

  String getPluginsMenuName() {
    return"lorvoria_plugins";
  }

  /**
   * Returns null for any name not registered by a lazy plugin. Lookup uses the name as passed
   * while keys were lower-cased, so "Spell" misses where "spell" matches. The original item's
   * attributes, not the placeholder's, build the action.
   */
  public LorvoriaAction create(String name) {
    LazyLoadingMenuItem loadingMenuItem = _unloadedPluginMenuItems.get(name);

    if (loadingMenuItem != null) {
      Element menuItemDefinition = loadingMenuItem.getMenuItemConfig();

      Map<String, String> map = new HashMap<String, String>();
      NamedNodeMap attrs = menuItemDefinition.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++) {
        Attr attr = (Attr) attrs.item(i);
        map.put(attr.getName(), attr.getValue());
      }
      log.debug(new StringBuffer().append( "Creating plugin loading action: " ).append( map ).toString()); //$NON-NLS-1$
      return createPluginLoadingAction(_bean.getAction(map),
                                                 loadingMenuItem.getLoadingInfo());
    }
    return null;
  }

  private LorvoriaAction createPluginLoadingAction(LorvoriaAction action,
                                                final LazyLoadingInfo loadingInfo) {
    // Calls loadPlugin on every invocation before delegating, so the wrapped action runs only
    // after the plugin has been asked to load.
    return new DelegatingAction(action) {
      private static final long serialVersionUID = 8148735003669549235L;

      public void actionPerformed(ActionEvent e) {
        loadingInfo.loadPlugin();
        super.actionPerformed(e);
      }
    };
  }

  public URL getBaseUrl() {
    return _baseUrl;
  }

  public URL getPluginBaseUrl() {
    return _pluginBaseURL;
  }


  /**
   * Returns the live map rather than a copy.
   */
  public Map<String, Element> getPluginCache() {
    return _pluginCache;
  }

  /**
   * A name already applied returns true without reloading. A cached entry is applied against
   * _pluginBaseURL and marked; otherwise name.toLowerCase()+".xml" is downloaded from
   * _pluginBaseURL, e.g. "SpellCheck" fetches spellcheck.xml, applied during the download and
   * cached on success. Without _pluginBaseURL an uncached name returns false.
   */
  public boolean loadPluginByName(String pluginName) {
    if (!_pluginsLoadedFromCache.contains(pluginName)) {
      //plugin has not been loaded previously
      if (_pluginCache.containsKey(pluginName)) {
        //The plugin is in the cache, so extract it from there
        Element pluginDOM = _pluginCache.get(pluginName);
          loadPluginFromElement(pluginDOM, _pluginBaseURL);
        _pluginsLoadedFromCache.add(pluginName);
      }
      else {
        //The plugin was not in the cache, so try and get it from the plugin directory
        String pluginXML = pluginName.toLowerCase() + ".xml";
        if (_pluginBaseURL == null) {
          log.error(new StringBuffer().append( "Unable to download plugin configuration " ).append( pluginXML ).
                    append( ", plugin XML download not supported in this configuration" ).toString()); //$NON-NLS-1$
          return false;
        }
        Element pluginDOM = loadPluginFromUrl(_pluginBaseURL, pluginXML);
        //store the plugin for future reference
        if (pluginDOM != null) {
          _pluginCache.put(pluginName, pluginDOM);
          _pluginsLoadedFromCache.add(pluginName);
        }
      }
    }
    return _pluginsLoadedFromCache.contains(pluginName);
  }
}
