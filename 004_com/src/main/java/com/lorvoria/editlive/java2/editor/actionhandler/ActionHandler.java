/*
 * Builds and caches the Swing actions behind the editor's menu bar, toolbars, context menu and
 * double-click handling, reading their layout from the editor's XML configuration. Actions are
 * created on demand by normalized name, first from the built-in table in createAction and
 * otherwise from the registered action sources, and each name is cached so repeated lookups share
 * one instance. Clicking an action fires a numbered TextEvent through one of two routes: the
 * delegating listener, which targets a delegate command handler when one is set, or the main-only
 * listener. The handler registers itself with the command handlers, and its raiseEvent hands every
 * incoming event to the enabled filters, togglers and self-listening actions collected in
 * editorEventListeners. Config items whose definition sets text, shortcut, icon, value, tag or
 * event are wrapped in a DelegatingAction that carries those settings and its own filters.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ephoxaction.filter.EnableInTagFilter;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.DelegatingAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.EnableTrackChangesAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.LorvoriaCustomDropdownAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.LorvoriaFontAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.LorvoriaHelpAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.LorvoriaSelectAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.ParagraphMarkersAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.ResolveChangeAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.SynonymsAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actionsource.BaseLorvoriaActionSource;
import com.lorvoria.editlive.java2.editor.actionhandler.actionsource.EditActionSource;
import com.lorvoria.editlive.java2.editor.actionhandler.actionsource.LorvoriaActionSource;
import com.lorvoria.editlive.java2.editor.actionhandler.actionsource.FileActionSource;
import com.lorvoria.editlive.java2.editor.actionhandler.actionsource.FormattingActionSource;
import com.lorvoria.editlive.java2.editor.actionhandler.actionsource.HelpLorvoriaActionSource;
import com.lorvoria.editlive.java2.editor.actionhandler.actionsource.TableActionSource;
import com.lorvoria.editlive.java2.editor.customactions.CustomAction;
import com.lorvoria.editlive.java2.editor.formatting.FontConfigReader;
import com.lorvoria.editlive.java2.editor.mathml.MathMLUtils;
import com.lorvoria.editlive.java2.editor.plugins.PluginLoader;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.uitoolkit.icon.IconFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Implements EventListener so the main command handler, and any delegate, can push every editor
 * event into it; raiseEvent then passes each event on to the filters, togglers and listening
 * actions that the action builders below register.
 */
public class ActionHandler implements EventListener
{
    
    private static final Log log = LogFactory.getLog(ActionHandler.class);

    /**
     * Definition key for an item's name. getAction(Map) uses it as the cache key and falls back to
     * it when the action key is absent.
     */
    protected final static String NAME = "name";

    /**
     * Definition key naming the action to run. When present it takes priority over the name key in
     * choosing the underlying action, and CustomAction.actionFor turns its text into the number an
     * added event listener fires.
     */
    protected final static String ACTION = "action";

    /**
     * Read from definitions and also stored on the action with putValue, so the item's value is
     * found under the same key on both sides.
     */
    protected final static String VALUE = "value";

    protected final static String XMLID = "XMLID";

    /**
     * Definition key holding a tag name. When it is set, the action gets an EnableInTagFilter for
     * that tag, and the tag is appended to the action's value after a colon.
     */
    public static final String ENABLE_ONLY_IN_TAG = "enableintag";

    /**
     * Main command handler. The constructor registers this handler with it, and it supplies the
     * config, page URL, download URL, plugin loader and element namer; mainOnlyEventListener
     * always broadcasts here.
     */
    private final EditorCommandHandler edCommand;

    /**
     * Optional second command handler. While it is set, delegatingEventListener sends events here
     * instead of to the main handler, and this handler listens to it as well. It is changed only
     * through setDelegateCommandHandler.
     */
    private EditorCommandHandler delegateCommandHandler;

    /**
     * Maps a normalized action name to its shared action. A name whose creation failed is stored
     * with a null value, so getAction tries to create it again on every later call.
     */
    private final Map<String,LorvoriaAction> actionCache = new HashMap<String,LorvoriaAction>();

    /**
     * Built by createDesignViewEnabledFilter so a subclass can supply its own. Most editing
     * actions use it, and so do config items marked designViewOnly.
     */
    protected final GenericEnabledFilter designViewFilter;

    /**
     * Built from the same two event numbers as the default design view filter, but in reverse
     * order and with false. Among the actions built here, only reformat uses it.
     */
    protected final GenericEnabledFilter codeViewFilter = new GenericEnabledFilter(30,
                                                                                 29,
                                                                                 false);

    /**
     * Mask combined into the built-in accelerators: hyperlink, alignment, remove formatting,
     * format painter and track changes. It defaults to KeyEvent.CTRL_MASK and can be replaced
     * through a system property read in the constructor.
     */
    private int modifierKey = KeyEvent.CTRL_MASK;

    /**
     * Every listener here receives each event passed to raiseEvent, in insertion order. Shared
     * filters, per-action filters, tag filters, togglers and self-listening actions are appended
     * as actions are built; the list is private and nothing in the class removes entries.
     */
    private final List<EventListener> editorEventListeners = new LinkedList<EventListener>();

    /**
     * Sends each event to the delegate command handler when one is set, otherwise to the main one.
     * Most document-changing actions are wired through it.
     */
    protected final EventListener delegatingEventListener = new DelegatingEventListener();

    /**
     * Built from the same arguments as the default design view filter, but as a separate instance.
     * Actions such as wordcount, getdocument, getbody, setbody, scrollto, paragraphmarker and the
     * toggling spell-check actions use it in place of the editable and design view pair.
     */
    protected final GenericEnabledFilter allDesignViewEnabledListener
        = new GenericEnabledFilter(29,
                                      30,
                                      true);

    /**
     * Always broadcasts on the main command handler and ignores any delegate. View switching,
     * spelling, help, track changes and whole-document access actions are wired through it.
     */
    protected final EventListener mainOnlyEventListener = new MainEventListener();

    /**
     * Registered in the constructor like the other shared filters; propsection and removesection
     * use it.
     */
    protected final GenericEnabledFilter inDivFilter = new GenericEnabledFilter(325,
                                                                            326,
                                                                            false);

    /**
     * Shared by split and tableautofit, and handed to action sources through getInTableFilter.
     */
    protected final GenericEnabledFilter inTableFilter = new GenericEnabledFilter(12,
                                                                            11,
                                                                            false);

    /**
     * Used by hyperlink and removehyperlink; hlink fires the same event but does not use this
     * filter.
     */
    protected final GenericEnabledFilter inHyperlinkFilter = new GenericEnabledFilter(87,
                                                                            88,
                                                                            false);

    /**
     * Used by removebookmark. editbookmark builds its own filter from the same two numbers instead
     * of reusing this instance.
     */
    protected final GenericEnabledFilter inBookmarkFilter = new GenericEnabledFilter(93,
                                                                            94,
                                                                            false);

    /**
     * No action built in this class attaches it; action sources reach it through
     * getTextSelectedEnabledFilter.
     */
    protected final GenericEnabledFilter textSelectedEnabledFilter = new
        GenericEnabledFilter(9,
                             10,
                             false);

    /**
     * Added to nearly every editing action, either alone or together with the design view filter.
     * Config-defined items always receive it when they are wrapped.
     */
    protected final GenericEnabledFilter editableEnabledFilter
        = new GenericEnabledFilter(289,
                290,
                true);

    /**
     * Gates the single-change actions acceptchange and rejectchange.
     */
    private final GenericEnabledFilter inChangeEnabledFilter
        = new GenericEnabledFilter(298, 299, false);


    /**
     * Gates nextchange, previouschange, acceptallchanges and rejectallchanges, each combined with
     * the design view filter.
     */
    private final GenericEnabledFilter haveOperationsFilter
        = new GenericEnabledFilter(317, 318,
                                   false);

    /**
     * createAction consults these in insertion order for names it does not handle itself: the five
     * built-in sources first, then the plugin loader if there is one, then any source added
     * through addActionSource.
     */
    private final Collection<LorvoriaActionSource> actionSources = new ArrayList<LorvoriaActionSource>();

    /**
     * True only when the config item sourceEditor.enableFormattingCommands is exactly "true".
     * Several formatting and insert actions then skip the design view filter. It stays false when
     * there is no config.
     */
    private boolean extraEnableInCodeView;

    /**
     * Registers with the main command handler and adds every shared filter before any action is
     * built, so each shared filter is already in the broadcast list by the time an action attaches
     * it.
     */
    public ActionHandler(EditorCommandHandler edCommand)
    {
        this.edCommand = edCommand;
        // The system property can replace the accelerator modifier with an integer mask, for
        // example the numeric value of KeyEvent.META_MASK. A value that does not parse is logged
        // at debug level and Ctrl stays in effect.
        if (System.getProperty("EMenuBar.modifierKey") != null)
        {
            try
            {
                modifierKey = Integer.parseInt(System.getProperty("EMenuBar.modifierKey"));
            }
            catch (Exception e)
            {
                log.debug("Failed to set modifier key.", e);
            }
        }
        // From here on, events broadcast on the main handler reach raiseEvent and so reach every
        // listener in editorEventListeners.
        edCommand.registerEditorListener(this);
        // An overridable method called during construction runs before any subclass constructor
        // body, so an override cannot rely on subclass fields being set yet.
        designViewFilter = createDesignViewEnabledFilter();
        addEditorEventListener(designViewFilter);
        addEditorEventListener(codeViewFilter);
        addEditorEventListener(inDivFilter);
        addEditorEventListener(inTableFilter);
        addEditorEventListener(inHyperlinkFilter);
        addEditorEventListener(inBookmarkFilter);
        addEditorEventListener(allDesignViewEnabledListener);
        addEditorEventListener(editableEnabledFilter);
        addEditorEventListener(textSelectedEnabledFilter);
        addEditorEventListener(inChangeEnabledFilter);
        addEditorEventListener(haveOperationsFilter);
        // Read before the action sources are constructed, so a source that calls
        // getEnableFormattingInCodeView while it is being built sees the configured value.
        if(edCommand.getConfig() != null){
            this.extraEnableInCodeView = "true".equals(edCommand.getConfig().
                getItem("sourceEditor.enableFormattingCommands"));
        }
        // The plugin loader goes after the built-in sources, so any name a built-in source can
        // create is never offered to plugins.
        addActionSources();
        if(edCommand.getPluginLoader() != null){
            log.debug("Registering plugin loader as an action source.");
            actionSources.add(edCommand.getPluginLoader());
        }
    }

    /**
     * Package-level hook for adding more sources. They are appended after the plugin loader, so
     * they are asked last.
     */
    void addActionSource(BaseLorvoriaActionSource source){
        actionSources.add(source);
    }

    /**
     * createAction stops at the first source that returns an action, so for a name two sources
     * both know, the earlier source in this order wins.
     */
    private void addActionSources()
    {
        actionSources.add(new FormattingActionSource(this));
        actionSources.add(new FileActionSource(this));
        actionSources.add(new EditActionSource(this));
        actionSources.add(new TableActionSource(this));
        actionSources.add(new HelpLorvoriaActionSource(this));
    }

    /**
     * Returns a new filter built from the same arguments as allDesignViewEnabledListener.
     * Subclasses may override it to change the filter that design-view-only actions share.
     */
    protected GenericEnabledFilter createDesignViewEnabledFilter()
    {
        return new GenericEnabledFilter(29, 30, true);
    }

    /**
     * Turns one config item definition into an action and caches it under the item's normalized
     * name. The underlying action comes from getAction(String), keyed by the action key if present
     * and by the name key otherwise. A definition with neither key reaches normalizeName with
     * null, which throws NullPointerException. The method never returns null.
     */
    public LorvoriaAction getAction(Map<String,String> def)
    {
        // For {name: "tlbBold"} the lookup name is "tlbBold". For {name: "myItem", action:
        // "insertHTMLAtCursor"} it is "insertHTMLAtCursor", while the result is still cached under
        // "myitem" further down.
        String name = def.get(def.get(ACTION) == null ? NAME : ACTION);
        LorvoriaAction action = getAction(name);

        String actionStr = null;
        String value = null;
        String text = null;
        // Neither the built-in table nor any action source knows the name. A plain action is made
        // that raises a custom event carrying the name as its value. The text is forced to empty,
        // so the definition's own text key is not read in this case, and the action string is
        // fixed to "raiseEvent".
        if (action == null)
        {
            action = new LorvoriaAction(name);
            value = name;
            text = "";
            actionStr = "raiseEvent";
            // Only unknown names trigger plugin loading; the plugin key of a definition for a
            // known action is not read.
            checkForPlugin(def);
        }

        String imageURL = def.get("imageURL");
        String mnemonic = def.get("mnemonic");
        String accel = def.get("shortcut");
        String enabled = def.get("enabled");
        String selected = def.get("selected");
        String tag = def.get(ENABLE_ONLY_IN_TAG);
        String designViewOnly = def.get("designViewOnly");

        // These three fallbacks leave the values chosen for an unknown name as they are and
        // otherwise take them from the definition.
        if (text == null)
        {
            text = def.get("text");
        }
        if (actionStr == null)
        {
            actionStr = def.get(ACTION);
        }
        if (value == null)
        {
            value = def.get(VALUE);
        }

        // The action is wrapped only when at least one key customizes the item. A definition with
        // just a name returns the shared cached action itself. An image URL that is blank or only
        // spaces does not count.
        if (text != null || mnemonic != null || accel != null || enabled != null
            || selected != null || actionStr != null || isAValidImageURL(imageURL)
            || value != null || tag != null || designViewOnly != null)
        {
            // From here on, action refers to the wrapper, so the filters and values below are
            // added to it, and the wrapper is what gets cached and returned.
            action = new DelegatingAction(action);

            // Only the exact lowercase "true" adds the filter. createDropdownAction uses the
            // opposite default and adds it unless the value is "false".
            if ("true".equals(designViewOnly))
            {
                action.addEnabledFilter(designViewFilter);
            }

            if (tag != null)
            {

                // The value gains the tag after a colon: value "note" and tag "div" give
                // "note:div". With no value, string concatenation yields "null:div".
                value = value + ':' + tag;

                EnableInTagFilter enableInTagFilter = new
                    EnableInTagFilter(tag);
                action.addEnabledFilter(enableInTagFilter);
                // The tag filter also needs editor events, so it joins the broadcast list. Each
                // wrapped definition with a tag adds its own new filter.
                addEditorEventListener(enableInTagFilter);
            }

            if (text != null)
            {
                action.putValue(Action.NAME, text);
            }

            if (mnemonic != null)
            {
                action.setMnemonicFromString(mnemonic);
            }
            if (accel != null)
            {
                // KeyStroke.getKeyStroke(String) parses forms such as "ctrl shift K" and returns
                // null for text it cannot parse; that null is then stored as the accelerator.
                action.putValue(Action.ACCELERATOR_KEY,
                                KeyStroke.getKeyStroke(accel));
            }
            if (enabled != null)
            {
                // Any value other than "false", ignoring case, enables the action; for example
                // "no" or "0" still enable it.
                action.setEnabled(!enabled.equalsIgnoreCase("false"));
            }
            if (selected != null)
            {
                // Only "true", ignoring case, selects the action; every other value deselects it.
                action.setSelected(selected.equalsIgnoreCase("true"));
            }

            if (isAValidImageURL(imageURL))
            {
                try
                {
                    // The image path is combined with the page URL's string form through
                    // URLUtils.combineURL. The fetch is started asynchronously with a loader bound
                    // to this action, so the action is returned before the image arrives.
                    URL url = new URL(URLUtils
                            .combineURL(String.valueOf(edCommand.getPageURL()), 
                                imageURL));
                    log.debug(
                            "Downloading toolbar image: "
                                    + imageURL
                                    );
                    new HttpManagerImpl().getImageAsync(url,
                            new BackgroundActionImageLoader(action));
                }
                catch (MalformedURLException e)
                {
                    // A URL that cannot be built only logs an error, naming the item by its name
                    // key; the action is still returned, without an image.
                    log.error(
                            "Failed to load icon for action: "
                                    + def.get("name"), e);
                }
            }

            if (value != null)
            {
                // Stored under the VALUE key; the event listener below is also given the same
                // value directly.
                action.putValue(VALUE, value);
            }

            if (actionStr != null)
            {
                // CustomAction.actionFor turns the action text into a number; a negative result
                // means no event listener is added here.
                int actionInt = CustomAction.actionFor(actionStr);
                if (actionInt >= 0)
                {
                   // Config-driven events all use event number 82 and carry the item's value plus
                   // the number from actionFor. This matches the built-in names such as
                   // inserthtmlatcursor and raiseevent, which fire 82 with fixed numbers.
                   EventFiringActionListener listener = new EventFiringActionListener(
                       82,
                       value,
                       actionInt);
                   action.addActionListener(listener);
                   listener.addEventListener(delegatingEventListener);
                }
            }
            // Every wrapped item gets the editable filter, whatever its other keys are.
            action.addEnabledFilter(editableEnabledFilter);
        }

        // Cached under the normalized name key rather than the action key, so a later getAction
        // with that name returns this wrapper. An item with only an action key is not cached here,
        // although getAction(String) has already cached the underlying action.
        String actionName = def.get(NAME);
        if (actionName != null)
        {
            cacheAction(normalizeName(actionName), action);
        }

        return action;
    }

    private void checkForPlugin(Map<String,String> def)
    {
        String plugin = def.get("plugin");
        if (plugin != null)
        {
            // Load plugin.
            PluginLoader pluginLoader = edCommand.getPluginLoader();
            // Without a plugin loader the plugin key is skipped without any log message.
            if(pluginLoader != null)
            {
                pluginLoader.loadPluginByName(plugin);
            }
        }
    }

    /**
     * Null, empty and whitespace-only URLs are all treated as absent.
     */
    private boolean isAValidImageURL(String imageURL)
    {
        return imageURL != null && imageURL.trim().length() != 0;
    }

    /**
     * Get a named action, creating it if it doesn't already exist.
     * Returns null if it fails.
     * Don't forget to register for it if you want to listen to it!
     */
    public synchronized LorvoriaAction getAction(String name)
    {
        // Normalizing lets "tlbBold", "mnuBold" and " BOLD " share the single cache entry "bold".
        String n = normalizeName(name);
        LorvoriaAction action = getActionFromCache(n);
        if (action == null)
        {
            action = createAction(n);
            // A null result is cached too. The cache is read with a plain get, so such a name is
            // retried on each later call.
            cacheAction(n, action);
        }
        return action;
    }

    /**
     * Protected so a subclass can change how actions are looked up; it locks the handler like
     * getAction.
     */
    protected synchronized LorvoriaAction getActionFromCache(String name)
    {
        return actionCache.get(name);
    }

    /**
     * Overwrites any earlier entry for the name, which is how getAction(Map) replaces a shared
     * action with its wrapper.
     */
    protected synchronized void cacheAction(String name, LorvoriaAction action)
    {
        actionCache.put(name, action);
    }

    /**
     * Create the toolbars defined in the config file.
     * Toolbars without a name are skipped.
     */
    public LorvoriaAction[] getToolbars()
    {
        // A config is required, because getConfigRoot reads it without a null check. A config
        // without a toolbars element yields an empty array, never null.
        ConfigItem root = getConfigRoot();
        ConfigItem toolbarsNode = root.getFirstChildItem("toolbars");
        if (toolbarsNode == null)
        {
            return new LorvoriaAction[0];
        }
        List<ConfigItem> toolbars = toolbarsNode.getAllChildItems();
        List<LorvoriaAction> resultList = new ArrayList<LorvoriaAction>();
        for (ConfigItem toolbar : toolbars)
        {
            // Children that getToolbarFromConfigItem rejects for lacking a name come back null and
            // are dropped, so the array can be shorter than the number of child elements.
            LorvoriaAction tbAction = getToolbarFromConfigItem(toolbar);
            if (tbAction != null)
            {
                resultList.add(tbAction);
            }
        }
        LorvoriaAction[] result = new LorvoriaAction[resultList.size()];
        return resultList.toArray(result);
    }

    private ConfigItem getConfigRoot()
    {
        XMLConfig config = edCommand.getConfig();
        return config.getRootConfigItem();
    }

    /**
     * Builds one toolbar as an action whose sub items are its entries, with separators kept as
     * null entries. It returns null, after logging an error, when no name can be found.
     */
    public LorvoriaAction getToolbarFromConfigItem(ConfigItem configItem)
    {

        // An element named toolbar or inlinetoolbar takes its name setting. A formattoolbar
        // element becomes "format" and a commandtoolbar element becomes "command". Any other
        // element name gives null, and the toolbar is skipped.
        String name = getToolbarName(configItem, configItem.getName());

        if (name != null && !"".equals(name))
        {
            LorvoriaAction tbAction = new LorvoriaAction(name);
            List<ConfigItem> contents = configItem.getAllChildItems();
            List<LorvoriaAction> subItems = createItemsFromDefinitions(contents);
            tbAction.setSubItems(subItems);
            return tbAction;
        }
        else
        {
            log.error("Ignoring toolbar with no name.");
        }
        return null;
    }

    private String getToolbarName(ConfigItem toolbar, String itemName)
    {
        // Element names are compared ignoring case, so "FormatToolbar" also maps to "format".
        return !"toolbar".equalsIgnoreCase(itemName) && !"inlinetoolbar".equalsIgnoreCase(itemName) ?
                getLegacyName(itemName) : toolbar.getSetting(NAME);
    }

    private String getLegacyName(String itemName)
    {
        if ("formattoolbar".equalsIgnoreCase(itemName))
        {
            return "format";
        }
        else if("commandtoolbar".equalsIgnoreCase(itemName))
        {
            return "command";
        }
        return null;
    }

    /**
     * Filled on the first call to getMenubar and then kept. The empty array returned when the
     * menuBar element is missing is kept as well, so later config changes are not read again.
     */
    private LorvoriaAction[] menuBar;

    /**
     * Returns the same array object on every call after the first, so all callers share it.
     */
    public LorvoriaAction[] getMenubar()
    {
        if (menuBar == null)
        {
            menuBar = createMenuBar();
        }
        return menuBar;
    }

    /**
     * Create the menus defined in the config file, each with its items
     * as sub items, preceded by the about menu unless it is turned off.
     * 
     * This should only be called once, by getMenubar().
     * Others should use getMenubar to get the cached version.
     */
    private LorvoriaAction[] createMenuBar()
    {
        // A config is required; a missing menuBar element gives an empty array.
        ConfigItem config = getConfigRoot();
        ConfigItem menuBarElement = config.getFirstChildItem("menuBar");
        if (menuBarElement == null)
        {
            return new LorvoriaAction[0];
        }
        // The about menu is shown unless showAboutMenu is "false", ignoring case; a missing
        // setting shows it.
        boolean showAboutMenu = !"false".equalsIgnoreCase(
            menuBarElement.getSetting("showAboutMenu"));
        List<ConfigItem> menus = menuBarElement.getAllChildItems();
        int numMenus = menus.size();
        // The array has one slot per menu plus one for the about menu. With three configured menus
        // and the about menu on, there are four slots: the about menu at index 0 and the others at
        // 1 to 3 in config order.
        if (showAboutMenu)
        {
            numMenus++;
        }
        LorvoriaAction[] result = new LorvoriaAction[numMenus];
        int pos = 0;
        if (showAboutMenu)
        {
            // The about menu has no text, only the logo icon, and holds the eljAboutELJ and
            // enabledebug actions, fetched through the cache like any other action.
            LorvoriaAction iconMenu = new LorvoriaAction(null,
                                          getIcon(getClass().getResource(
                                  "/com/lorvoria/editlive/java2/images/Small_Logo.png")));
            List<LorvoriaAction> subItem = new ArrayList<LorvoriaAction>();
            subItem.add(getAction("eljAboutELJ"));
            subItem.add(getAction("enabledebug"));
            iconMenu.setSubItems(subItem);
            result[0] = iconMenu;
            pos++;
        }

        Iterator<ConfigItem> i = menus.iterator();
        while (i.hasNext())
        {
            ConfigItem menu = i.next();
            // Each menu's name setting becomes its text. Unlike a toolbar, a menu with no name is
            // not skipped; it is given null text.
            Map<String,String> settings = menu.getSettings();
            String menuName = settings.get(NAME);
            LorvoriaAction menuAction = new LorvoriaAction(menuName);
            result[pos] = menuAction;
            List<ConfigItem> contents = menu.getAllChildItems();
            List<LorvoriaAction> menuItems = createItemsFromDefinitions(contents);
            menuAction.setSubItems(menuItems);
            pos++;
        }
        return result;
    }

    /**
     * Get the context menu from the config.
     * Returns a single LorvoriaAction, with sub items.
     */
    public LorvoriaAction getContextMenu()
    {
        // Always returns a menu action. When either the shortcutMenu or the shrtMenu element is
        // missing, its sub item list is empty.
        ConfigItem config = getConfigRoot();
        ConfigItem shortcutMenuNode = config.getFirstChildItem("shortcutMenu");
        if(shortcutMenuNode != null)
        {
            ConfigItem shortcutMenu = shortcutMenuNode.getFirstChildItem(
                "shrtMenu");
            if (shortcutMenu != null)
            {
                List<ConfigItem> contents = shortcutMenu.getAllChildItems();
                List<LorvoriaAction> items = createItemsFromDefinitions(contents);
                return createMenu(items);
            }
        }
        List<LorvoriaAction> empty = new LinkedList<LorvoriaAction>();
        return createMenu(empty);
    }

    private LorvoriaAction createMenu(List<LorvoriaAction> items)
    {
        // The menu action itself has no text or icon; only its sub items are set.
        LorvoriaAction menu = new LorvoriaAction();
        menu.setSubItems(items);
        return menu;
    }

    /**
     * Generate a list of actions from a list of item definitions,
     * by parsing groups and assigning actions.
     * Separators are added as null entries.
     */
    private List<LorvoriaAction> createItemsFromDefinitions(List<ConfigItem> contents)
    {
        // Builds the list in config order. Separator elements add a null entry, and elements with
        // no name setting are skipped without a log message.
        List<LorvoriaAction> menuItems = new ArrayList<LorvoriaAction>();
        for (ConfigItem content : contents)
        {
            Map<String,String> item = content.getSettings();
            String tagName = content.getName();

            if ("menuSeparator".equalsIgnoreCase(tagName)
                    ||
                "shrtMenuSeparator".equalsIgnoreCase(tagName)
                    ||
                "toolbarSeparator".equalsIgnoreCase(tagName))
            {
                menuItems.add(null);
            }
            else
            {
                String itemName = item.get(NAME);

                if (itemName != null)
                {
                    // Group names are checked first, so an element whose name is a group such as
                    // "align" or "tlbAlign" expands into its member actions, even when the element
                    // is a combo box.
                    List<LorvoriaAction> groupActions = getGroupActions(itemName);
                    if (groupActions == null)
                    {
                        // customtoolbarcombobox elements bypass getAction(Map) and its cache, so
                        // each one builds a new dropdown action.
                        if("customtoolbarcombobox".equalsIgnoreCase(tagName))
                        {
                            createDropdownAction(item, menuItems, edCommand
                                .getConfig());
                        }
                        else
                        {
                            LorvoriaAction action = getAction(item);
                            if (action != null)
                            {
                                menuItems.add(action);
                            }
                        }
                    }
                    else
                    {
                        menuItems.addAll(groupActions);
                    }
                }
            }

        }
        return menuItems;
    }

    /**
     * Dropdown actions get the design view filter unless designViewOnly is exactly "false", so a
     * missing key adds it, the reverse of getAction(Map). The editable filter is always added, and
     * the item name also becomes the display text.
     */
    void createDropdownAction(Map<String,String> item,
            List<LorvoriaAction> menuItems,
            XMLConfig config)
    {
        String itemName = item.get(NAME);
        LorvoriaAction action = new LorvoriaCustomDropdownAction(this, config, itemName);
        action.putValue(Action.NAME, itemName);
        if (!"false".equals(item.get("designViewOnly")))
        {
            action.addEnabledFilter(designViewFilter);
        }
        action.addEnabledFilter(editableEnabledFilter);
        menuItems.add(action);
    }

    public LorvoriaAction getDoubleClickAction(Collection<String> currentTags)
    {
        // A config is required here, since it is read without a null check. Configured
        // doubleClickActions are tried first, in list order, and the first whose lowercased name
        // is among the current tags wins. The built-in tag rules apply only after that.
        // currentTags is compared as given, so it must hold lowercase names for either kind of
        // rule to match.
        List<Map<String,String>> definitions =
            edCommand.getConfig().getList(
            "wysiwygEditor.customTags.doubleClickActions");
        for (Map<String,String> def : definitions)
        {
           String name = def.get(NAME);
           if (name != null && currentTags.contains(name.toLowerCase()))
           {
               // For a custompropertiesdialog action the tag name is appended to the value: value
               // "props" and tag "mytag" give "props:mytag", or just "mytag" when there is no
               // value. The result is written back into the definition map before getAction(Map)
               // reads it.
               if("custompropertiesdialog".equalsIgnoreCase(def.get(ACTION)))
               {
                   String value = def.get(VALUE);
                   value = value == null ? name : value + ':' + name;
                   def.put(VALUE, value);
               }
               return getAction(def);
           }
        }
        // The built-in rules apply in this priority: math tags, custom, img, hr, object, then form
        // fields. With tags {custom, img} the result is edittag, because custom is tested first.
        if(currentTags.contains("elmath")
           || currentTags.contains("mathml")
           || currentTags.contains("math"))
        {
            // When MathML support is unavailable, only an error is logged and the remaining rules
            // are skipped, so the method returns null even if an img tag is also present.
            if(MathMLUtils.mathMLAvailable(edCommand))
            {
                return getAction("editequation");
            }
            else
            {
                log.error("Unable to edit MathML, WebEQ classes not available");
            }
        }
        else if(currentTags.contains("custom"))
        {
            return getAction("edittag");
        }
        else if(currentTags.contains("img"))
        {
            return getAction("propimage");
        }
        else if(currentTags.contains("hr"))
        {
            return getAction("prophr");
        }
        else if(currentTags.contains("object"))
        {
            return getAction("propobject");
        }
        else if(currentTags.contains("input") ||
                currentTags.contains("select") ||
                currentTags.contains("textarea"))
        {
            return getAction("propformfield");
        }
        // null tells the caller that no action applies to the double-clicked tags.
        return null;

    }

    /**
     * Resolves "images/" plus the name relative to EPane's package through Class.getResource. A
     * null name or a missing resource gives a null icon.
     */
    public Icon getIcon(String name)
    {
        if (name != null)
        {
            String resourceName = "images/" + name;
            URL url = EPane.class.getResource(resourceName);
            return getIcon(url);
        }
        return null;
    }

    public Icon getIcon(URL url)
    {
        // Non-null URLs go to IconFactory.lazy; a null URL stays null.
        return url == null ? null : IconFactory.lazy(url);
    }

    /**
     * Look up group of actions.
     * Return null if not found.
     * Supported groups: align, list, sourceview, frameview, script
     */
    public List<LorvoriaAction> getGroupActions(String name)
    {
        // Returns a new list on each call, or null for names that are not groups, and
        // createItemsFromDefinitions relies on that null to tell groups from single items. Members
        // come through getAction, so they are the shared cached actions, and "tlbList" resolves to
        // the list group after normalizing.
        String n = normalizeName(name);

        List<LorvoriaAction> actions = new ArrayList<LorvoriaAction>();

        if (n.equals("align"))
        {
            actions.add(getAction("alignleft"));
            actions.add(getAction("aligncenter"));
            actions.add(getAction("alignright"));
        }
        else if (n.equals("list"))
        {
            actions.add(getAction("unorderedlist"));
            actions.add(getAction("orderedlist"));
        }
        else if (n.equals("sourceview"))
        {
            actions.add(getAction("designview"));
            actions.add(getAction("htmlview"));
        }
        else if (n.equals("frameview"))
        {
            actions.add(getAction("browserview"));
            actions.add(getAction("windowview"));
        }
        else if (n.equals("script"))
        {
            actions.add(getAction("superscript"));
            actions.add(getAction("subscript"));
        }
        else
        {
            actions = null;
        }
        return actions;
    }

    /**
     * Make lower case, stripping off any "tlb", "mnu" or "shrt" prefix.
     */
    protected String normalizeName(final String name)
    {
        // Lowercases and trims first, then removes at most one prefix. "TLBBold" becomes "bold"
        // and "shrtCut" becomes "cut". "mnuTlbX" becomes "tlbx", because only the first matching
        // prefix is removed. A null name throws NullPointerException.
        String n = name.toLowerCase().trim();
        return n.startsWith("tlb") ? n.substring("tlb".length()) :
                n.startsWith("mnu") ? n.substring("mnu".length()) :
                n.startsWith("shrt") ? n.substring("shrt".length()) :
                n;
    }

    /**
     * Synchronized with raiseEvent, so a listener added from another thread waits until a running
     * broadcast has finished.
     */
    public synchronized void addEditorEventListener(EventListener listener)
    {
        editorEventListeners.add(listener);
    }

    /**
     * Events arrive here from the main handler and from the current delegate, since this handler
     * registers with both. Each event goes to every listener in the order the listeners were
     * added.
     */
    public synchronized void raiseEvent(TextEvent e)
    {
        for (EventListener editorEventListener : editorEventListeners)
        {
            editorEventListener.raiseEvent(e);
        }
    }

    public synchronized EditorCommandHandler getCommandHandler()
    {
        return edCommand;
    }

    /**
     * The old delegate stops sending events to this handler and the new one starts, while the main
     * handler stays registered throughout. Passing null sends all delegating traffic back to the
     * main handler.
     */
    protected synchronized void setDelegateCommandHandler(EditorCommandHandler
                                                           edCommand)
    {
        if (delegateCommandHandler != null)
        {
            delegateCommandHandler.removeEditorListener(this);
        }
        delegateCommandHandler = edCommand;
        if (delegateCommandHandler != null)
        {
            delegateCommandHandler.registerEditorListener(this);
        }
    }

    protected synchronized EditorCommandHandler getDelegateCommandHandler()
    {
        return delegateCommandHandler;
    }

    /**
     * Chosen afresh on each call, so actions built earlier start targeting a new delegate as soon
     * as it is set. The choice is logged at debug level every time.
     */
    public synchronized EditorCommandHandler getCurrentCommandHandler()
    {
        if (getDelegateCommandHandler() == null)
        {
            log.debug("Using regular handler.");
            return getCommandHandler();
        }
        else
        {
            log.debug("Using delegate handler.");
            return getDelegateCommandHandler();
        }
    }

    /**
     * Create an action as described by its name.
     * Unknown names are passed on to the action sources.
     */
    protected LorvoriaAction createAction(String name)
    {
        // Built-in names are matched exactly against the already-normalized name. Each branch sets
        // text, icon, mnemonic and accelerator, wires a firer that sends a numbered event through
        // the delegating or the main-only listener, and attaches enabled filters. Names not listed
        // fall through to the action sources.
        LorvoriaAction action;
        if (name.equals("wordcount"))
        {
            // Fires through the delegating listener and uses allDesignViewEnabledListener alone,
            // rather than the editable and design view pair that editing actions use.
            action = new LorvoriaAction();
            action.putValue(Action.SMALL_ICON, getIcon("word_count_16.png"));
            action.putValue(
                Action.NAME, Languages.getString(261) + "...");
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_W));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    45, null, -1);
            firer.addEventListener(this.delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(allDesignViewEnabledListener);
        }
        else if (name.equals("spelling"))
        {
            // Sent to the main handler only. Its accelerator is F7 with no modifier, and its only
            // filter is the editable filter, with no design view filter.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(231));
            action.putValue(Action.SMALL_ICON, getIcon("spell_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            action.putValue(Action.ACCELERATOR_KEY,
                            KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
            
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    46, null, -1);
            firer.addEventListener(mainOnlyEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(editableEnabledFilter);
        }
        else if (name.equals("backgroundspellchecking"))
        {
            action = createBackgroundSpellingAction();

        }
        else if (name.equals("autocorrect"))
        {
            action = createAutoCorrectAction();

        }
        else if (name.equals("popout"))
        {
            action = createPopoutAction();
        }
        else if (name.equals("size") || name.equals("fontsize"))
        {
            // The three font actions (size, style and face) are event listeners themselves and
            // join the broadcast list, so they receive every editor event. They send through the
            // delegating listener and take the design view filter only when formatting in code
            // view is off.
            action = new LorvoriaFontAction(edCommand, FontConfigReader.SIZE, delegatingEventListener, null);
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            action.putValue(Action.NAME, Languages.getString(227));
            addEditorEventListener((EventListener)action);
            action.addEnabledFilter(editableEnabledFilter);
            if(!extraEnableInCodeView)
            {
                action.addEnabledFilter(designViewFilter);
            }
        }
        else if (name.equals("style"))
        {
            // Same wiring as size, but given the remove-formatting icon.
            action = new LorvoriaFontAction(edCommand, FontConfigReader.STYLE, delegatingEventListener,
                getIcon("remove_formatting_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
            action.putValue(Action.NAME, Languages.getString(305));
            addEditorEventListener((EventListener)action);
            action.addEnabledFilter(editableEnabledFilter);
            if(!extraEnableInCodeView)
            {
                action.addEnabledFilter(designViewFilter);
            }

        }
        else if (name.equals("face") || name.equals("fontface"))
        {
            // face and fontface are aliases, like size and fontsize.
            action = new LorvoriaFontAction(edCommand, FontConfigReader.FACE, delegatingEventListener, null);
            action.putValue(Action.NAME, Languages.getString(306));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_F));
            addEditorEventListener((EventListener)action);
            action.addEnabledFilter(editableEnabledFilter);
            if(!extraEnableInCodeView)
            {
                action.addEnabledFilter(designViewFilter);
            }
        }
        else if (name.equals("bookmark"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(23));
            action.putValue(Action.SMALL_ICON, getIcon("ins_bookmark_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_K));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    69, null, -1);
            // addDefaultFiltersEditableOnly routes the firer through the delegating listener and
            // adds both the design view and editable filters.
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if (name.equals("removebookmark"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1456));
            action.putValue(Action.SMALL_ICON, getIcon("del_bookmark_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_K));
            EventFiringActionListener firer =
                new EventFiringActionListener(295, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
            // Same event wiring as bookmark, plus the shared bookmark filter.
            action.addEnabledFilter(inBookmarkFilter);
        }
        else if (name.equals("hrule"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(281));
            action.putValue(Action.SMALL_ICON, getIcon("ins_hr_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_L));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    67, null, -1);
            firer.addEventListener(delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(editableEnabledFilter);
            if(!extraEnableInCodeView)
            {
                action.addEnabledFilter(designViewFilter);
            }
        }
        else if (name.equals("hlink"))
        {
            // hlink and hyperlink fire the same event. hlink has the modifier+K accelerator and no
            // hyperlink filter, while hyperlink has the hyperlink filter and no accelerator.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(271) + "...");
            action.putValue(Action.SMALL_ICON, getIcon("hyper_link_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_H));
            action.putValue(Action.ACCELERATOR_KEY,
                            KeyStroke.getKeyStroke(KeyEvent.VK_K, modifierKey));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    68, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if (name.equals("hyperlink"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(76));
            action.putValue(Action.SMALL_ICON, getIcon("hyper_link_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_H));
            EventFiringActionListener firer =
                new EventFiringActionListener(68, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
            action.addEnabledFilter(inHyperlinkFilter);
        }
        else if (name.equals("removehyperlink"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1131));
            action.putValue(Action.SMALL_ICON, getIcon("remove_hyperlink_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_H));
            EventFiringActionListener firer =
                new EventFiringActionListener(242, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
            action.addEnabledFilter(inHyperlinkFilter);
        }
        else if (name.equals("propimage"))
        {
            // Property actions like this one build a private GenericEnabledFilter and add it to
            // the broadcast list. Because getAction caches by name, each such filter is normally
            // made only once.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(83) + "...");
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    63, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            GenericEnabledFilter filter =
                new GenericEnabledFilter(89,
                                         90,
                                         false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(editableEnabledFilter);
        }
        else if (name.equals("editbookmark"))
        {
            // Fires the same event as bookmark. Its filter is a new one built from the same
            // numbers as inBookmarkFilter, not that shared instance.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(329));
            action.putValue(Action.SMALL_ICON, getIcon("ins_bookmark_16.png"));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    69, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            GenericEnabledFilter filter =
                new GenericEnabledFilter(93,
                                         94,
                                         false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(editableEnabledFilter);
        }
        else if (name.equals("edittag"))
        {
            // getDoubleClickAction returns this action when the double-clicked tags include
            // custom.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(60));
            EventFiringActionListener firer =
                new EventFiringActionListener(62, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            GenericEnabledFilter filter =
                new GenericEnabledFilter(91,
                                         92,
                                         false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(editableEnabledFilter);
        }
        else if (name.equals("insertcomment"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, 
                            Languages.getString(1116) + "...");
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
            action.putValue(Action.SMALL_ICON, getIcon("ins_html_comment_16.png"));
            EventFiringActionListener firer =
                new EventFiringActionListener(235, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("editequation"))
        {
            // getDoubleClickAction returns this action for math tags when MathML support is
            // available. Its private filter is built with true, like split's.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(316) + "...");
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    44, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            GenericEnabledFilter filter =
               new GenericEnabledFilter(255,
                                        256,
                                        true);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(editableEnabledFilter);
        }
        else if (name.equals("instable"))
        {
            // instable, symbol, hrule, the list actions and the table wizard follow the font
            // actions: they drop the design view filter when formatting is allowed in code view.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(94) + "...");
            action.putValue(Action.SMALL_ICON, getIcon("ins_table_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_I));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    59, null, -1);
            firer.addEventListener(delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(editableEnabledFilter);
            if(!extraEnableInCodeView)
            {
                action.addEnabledFilter(designViewFilter);
            }
        }
        else if(name.equals("instablewizard"))
        {
            action = createTableWizardAction();
        }
        else if (name.equals("imagelocal"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(105));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_M));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    61, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if (name.equals("imageserver"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(90) + "...");
            action.putValue(Action.SMALL_ICON, getIcon("InsertImage16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_I));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    60, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if (name.equals("symbol"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(93) + "...");
            action.putValue(Action.SMALL_ICON, getIcon("ins_symbol_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    47, null, -1);
            firer.addEventListener(delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(editableEnabledFilter);
            if(!extraEnableInCodeView)
            {
                action.addEnabledFilter(designViewFilter);
            }
        }
        else if (name.equals("increaseindent"))
        {
            // The two indent actions use the default editable-only wiring and differ only in text,
            // icon, mnemonic and event number.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(294));
            action.putValue(Action.SMALL_ICON, getIcon("indent_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    72, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }

        else if (name.equals("decreaseindent"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(295));
            action.putValue(Action.SMALL_ICON, getIcon("outdent_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    73, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if (name.equals("split"))
        {
            // split and merge build their private filters from the same two numbers in opposite
            // order: 195, 196, true and 196, 195, false. split also needs inTableFilter, then the
            // design view and editable filters.
            action = new LorvoriaAction(Languages.getString(297),
                         getIcon("Split16.gif"));
            action.addEnabledFilter(inTableFilter);
            GenericEnabledFilter filter = new GenericEnabledFilter(
                195,
                196,
                true);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            addDefaultEditableOnlyFilters(action);
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    48, null, -1);
            firer.addEventListener(delegatingEventListener);
            action.addActionListener(firer);
        }
        else if (name.equals("merge"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(298));
            action.putValue(Action.SMALL_ICON, getIcon("Merge16.gif"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_M));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    49, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            GenericEnabledFilter filter = new GenericEnabledFilter(
                196,
                195,
                false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(editableEnabledFilter);
        }
        else if(name.equals("insertequation"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(317));
            action.putValue(Action.SMALL_ICON, getIcon("equation_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    43, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if (name.equals("inserthtmlatcursor"))
        {
            // This group fires event 82, the same event config items use, with a fixed number as
            // the third argument in place of one from CustomAction.actionFor. The members differ
            // in route and filters; inserthtmlatcursor uses the delegating listener and only the
            // editable filter.
            action = new LorvoriaAction();
            EventFiringActionListener firer =
                new EventFiringActionListener(
                                       82,
                                       null,
                                       2);
            firer.addEventListener(delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(editableEnabledFilter);
        }
        else if (name.equals("scrollto"))
        {
            // Sent to the main handler only, under the whole-document filter.
            action = new LorvoriaAction();
            EventFiringActionListener firer =
                new EventFiringActionListener(
                                       82,
                                       null,
                                       21);
            firer.addEventListener(mainOnlyEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(allDesignViewEnabledListener);
        }
        else if (name.equals("insertinlinetag"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer =
                new EventFiringActionListener(
                                       82,
                                       null,
                                       18);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if (name.equals("insertandeditinlinetag"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer =
                new EventFiringActionListener(
                                       82,
                                       null,
                                       25);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if (name.equals("inserthyperlinkatcursor"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer =
                new EventFiringActionListener(
                                       82,
                                       null,
                                       1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if (name.equals("raiseevent"))
        {
            // Gets no enabled filter, unlike the other event-82 actions around it.
            action = new LorvoriaAction();
            EventFiringActionListener firer =
                new EventFiringActionListener(
                                       82,
                                       null,
                                       0);
            firer.addEventListener(mainOnlyEventListener);
            action.addActionListener(firer);
        }
        else if (name.equals("getdocument"))
        {
            // getdocument, getbody, setdocument and getwordcount go to the main handler, and
            // setbody uses the delegating listener; all of them use the whole-document filter.
            // getstyles, by contrast, uses designViewFilter.
            action = new LorvoriaAction();
            EventFiringActionListener firer =
                new EventFiringActionListener(
                                       82,
                                       null,
                                       3);
            firer.addEventListener(mainOnlyEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(allDesignViewEnabledListener);
        }
        else if (name.equals("getstyles"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer =
                new EventFiringActionListener(
                                       82,
                                       null,
                                       5);
            firer.addEventListener(mainOnlyEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(designViewFilter);
        }
        else if (name.equals("getbody"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer =
                new EventFiringActionListener(
                                       82,
                                       null,
                                       4);
            firer.addEventListener(mainOnlyEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(allDesignViewEnabledListener);
        }
        else if (name.equals("setbody"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    82,
                    null,
                    7);
            firer.addEventListener(delegatingEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(allDesignViewEnabledListener);
        }
        else if (name.equals("setdocument"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    82,
                    null,
                    6);
            firer.addEventListener(mainOnlyEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(allDesignViewEnabledListener);
        }
        else if (name.equals("custompropertiesdialog"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    82,
                    null,
                    11);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if (name.equals("getwordcount"))
        {
            action = new LorvoriaAction();
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    82,
                    null,
                    8);
            firer.addEventListener(mainOnlyEventListener);
            action.addActionListener(firer);
            action.addEnabledFilter(allDesignViewEnabledListener);
        }
        else if (name.equals("getcharactercount"))
        {
            // Unlike getwordcount, this goes through the delegating listener and only needs the
            // design view filter.
            action = new LorvoriaAction();
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    82,
                    null,
                    9);
            addDefaultFiltersDesignViewOnly(action, firer);
        }
        else if (name.equals("postdocument"))
        {
            // Delegating listener with no filter at all.
            action = new LorvoriaAction();
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    82,
                    null,
                    16
                    );
            firer.addEventListener(this.delegatingEventListener);
            action.addActionListener(firer);
        }
        else if (name.equals("removeformatting"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(333));
            action.putValue(Action.SMALL_ICON,
                            getIcon("remove_formatting_16.png"));
            // The accelerator is the modifier key plus the space bar.
            action.putValue(Action.ACCELERATOR_KEY,
                            KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, modifierKey));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            EventFiringActionListener firer =
                new EventFiringActionListener(104, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if (name.equals("reformat"))
        {
            // The only action built here that is gated on codeViewFilter; it gets no editable
            // filter.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1058));
            action.addEnabledFilter(codeViewFilter);
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    229, null, -1);
            firer.addEventListener(delegatingEventListener);
            action.addActionListener(firer);
        }
        else if (name.equals("proplist"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(338) + "...");
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
            EventFiringActionListener firer =
                new EventFiringActionListener(105, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            // The private filter pairs 106 with 13, which is also one of the numbers in the list
            // togglers below.
            GenericEnabledFilter filter = new GenericEnabledFilter(106,
                13,
                false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(editableEnabledFilter);
        }
        else if (name.equals("strike"))
        {
            // Checkmark actions pair an event firer with an ActionToggler added to the broadcast
            // list and set showcheckmark to TRUE. Strike's toggler is built from two numbers that
            // differ from the event it fires.
            action = new LorvoriaAction();
            action.putValue(Action.SMALL_ICON, getIcon("strike_16.png"));
            action.putValue(Action.NAME, Languages.getString(344));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            EventFiringActionListener firer = new EventFiringActionListener(
                109, null, -1);
            firer.addEventListener(this.delegatingEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            action.addEnabledFilter(designViewFilter);
            ActionToggler toggler = new ActionToggler(action,
                107, 108);
            addEditorEventListener(toggler);
            action.addEnabledFilter(editableEnabledFilter);
        }
        else if(name.equals("paragraphmarker"))
        {
            // The action object listens to editor events itself and sends through the main-only
            // listener.
            action = new ParagraphMarkersAction(mainOnlyEventListener, getIcon("paragraph_marker_16.png"));
            addEditorEventListener((EventListener)action);
            action.addEnabledFilter(allDesignViewEnabledListener);
        }
       else if(name.equals("select"))
       {
            // Built with the main handler's element namer, and added to the broadcast list like
            // the font actions.
            action = new LorvoriaSelectAction(Languages.getString(851),
                    delegatingEventListener,
                    edCommand.getElementNamer());
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
            addEditorEventListener((EventListener)action);
            action.addEnabledFilter(editableEnabledFilter);
        }
       else if(name.equals("prophr"))
       {
           // prophr, propobject, propform and propformfield follow the propimage pattern.
           // getDoubleClickAction returns prophr, propobject and propformfield for hr, object and
           // form field tags.
           action = new LorvoriaAction();
           action.putValue(Action.NAME, Languages.getString(1135) + "...");
           EventFiringActionListener firer = new EventFiringActionListener(244, null, -1);
           addDefaultFiltersDesignViewOnly(action, firer);
           GenericEnabledFilter filter = new GenericEnabledFilter(247, 248, false);
           addEditorEventListener(filter);
           action.addEnabledFilter(filter);
           action.addEnabledFilter(editableEnabledFilter);
       }
       else if(name.equals("insertobject"))
       {
           action = new LorvoriaAction();
           action.putValue(Action.NAME, Languages.getString(1156));
           EventFiringActionListener firer = new EventFiringActionListener(245, null, -1);
           addDefaultFiltersEditableOnly(action, firer);
       }
       else if(name.equals("propobject"))
       {
           action = new LorvoriaAction();
           action.putValue(Action.NAME, Languages.getString(1139) + "...");
           EventFiringActionListener firer = new EventFiringActionListener(246, null, -1);
           addDefaultFiltersDesignViewOnly(action, firer);
           GenericEnabledFilter filter = new GenericEnabledFilter(249, 250, false);
           addEditorEventListener(filter);
           action.addEnabledFilter(filter);
           action.addEnabledFilter(editableEnabledFilter);

       }
       else if(name.equals("formatpainter"))
       {
           // Starts unselected. Its accelerator is Shift plus the modifier plus C, and its toggler
           // listens to two numbers that differ from the event it fires.
           action = new LorvoriaAction();
           action.putValue(Action.NAME, Languages.getString(1168));
           action.setSelected(false);
           action.putValue(Action.SMALL_ICON, getIcon("format_painter_16.png"));
           action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.SHIFT_MASK | modifierKey));
           action.putValue("showcheckmark", Boolean.TRUE);
           EventFiringActionListener firer = new EventFiringActionListener(251, null, -1);
           addDefaultFiltersEditableOnly(action, firer);
           ActionToggler toggler = new ActionToggler(action, 254, 253);
           addEditorEventListener(toggler);
       }
        else if(name.equals("datetime"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1201) + "...");
            action.putValue(Action.SMALL_ICON, getIcon("ins_date_time_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
            EventFiringActionListener firer = new EventFiringActionListener(260, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("print"))
        {
            // Fires through the delegating listener and gets no enabled filters.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1204) + "...");
            action.putValue(Action.SMALL_ICON, getIcon("print_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
            EventFiringActionListener firer = new EventFiringActionListener(261, null, -1);
            firer.addEventListener(delegatingEventListener);
            action.addActionListener(firer);
        }
        else if(name.equals("propform"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1265) + "...");
            EventFiringActionListener firer = new EventFiringActionListener(266, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            GenericEnabledFilter filter = new GenericEnabledFilter(262, 263, false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(editableEnabledFilter);
        }
        else if(name.equals("propformfield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1266) + "...");
            EventFiringActionListener firer = new EventFiringActionListener(267, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            GenericEnabledFilter filter = new GenericEnabledFilter(264, 265, false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            action.addEnabledFilter(editableEnabledFilter);
        }
        else if(name.equals("insform"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1290));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_F));
            EventFiringActionListener firer = new EventFiringActionListener(270, null, -1);
            addDefaultFiltersDesignViewOnly(action, firer);
            // Its private filter reverses propform's numbers, 263 and 262 instead of 262 and 263.
            GenericEnabledFilter filter = new GenericEnabledFilter(263, 262, false);
            addEditorEventListener(filter);
            action.addEnabledFilter(filter);
            addDefaultEditableOnlyFilters(action);
        }
        else if(name.equals("instextfield"))
        {
            // The insert-field actions from here on differ only in text, mnemonic and event
            // number, and each uses the default editable-only wiring.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1291));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
            EventFiringActionListener firer = new EventFiringActionListener(271, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("inspasswordfield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1292));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
            EventFiringActionListener firer = new EventFiringActionListener(272, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("inshiddenfield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1293));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_H));
            EventFiringActionListener firer = new EventFiringActionListener(273, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("insfilefield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1294));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_I));
            EventFiringActionListener firer = new EventFiringActionListener(274, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("insbuttonfield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1295));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_B));
            EventFiringActionListener firer = new EventFiringActionListener(275, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("inssubmitfield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1297));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            EventFiringActionListener firer = new EventFiringActionListener(276, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("insresetfield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1299));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            EventFiringActionListener firer = new EventFiringActionListener(277, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("inscheckboxfield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1301));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
            EventFiringActionListener firer = new EventFiringActionListener(278, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("insradiofield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1302));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
            EventFiringActionListener firer = new EventFiringActionListener(279, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("instextareafield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1303));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
            EventFiringActionListener firer = new EventFiringActionListener(280, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("insselectfield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1304));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_L));
            EventFiringActionListener firer = new EventFiringActionListener(281, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("insimagefield"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1305));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_I));
            EventFiringActionListener firer = new EventFiringActionListener(282, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if (name.equals("superscript"))
        {
            // superscript and subscript make up the script group. Each toggler takes two event
            // numbers, neither of which is the event its action fires.
            action = new LorvoriaAction(Languages.getString(330), getIcon("sup_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            EventFiringActionListener firer = new EventFiringActionListener(
                99, null, -1);
            firer.addEventListener(this.delegatingEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            action.addEnabledFilter(designViewFilter);
            ActionToggler toggler =
                new ActionToggler(action,
                                  102,
                                  101);
            addEditorEventListener(toggler);
            action.addEnabledFilter(editableEnabledFilter);
        }
        else if (name.equals("subscript"))
        {
            action = new LorvoriaAction(Languages.getString(331), getIcon("sub_16.png"));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            EventFiringActionListener firer = new EventFiringActionListener(
                100, null, -1);
            firer.addEventListener(this.delegatingEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            action.addEnabledFilter(designViewFilter);
            ActionToggler toggler =
                new ActionToggler(action,
                                  103,
                                  285);
            addEditorEventListener(toggler);
            action.addEnabledFilter(editableEnabledFilter);
        }
        else if (name.equals("browserview"))
        {
            // browserview and windowview make up the frameview group, and both go to the main
            // handler. browserview starts selected, fires 5 and has a toggler built from 5 and 4.
            // windowview fires 4, and its toggler mirrors that with 4 and 5.
            action = new LorvoriaAction(Languages.getString(277));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    5, null, -1);
            firer.addEventListener(mainOnlyEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            action.setSelected(true);
            ActionToggler toggler =
                new ActionToggler(action,
                                  5,
                                  4);
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_B));
        }
        else if (name.equals("windowview"))
        {
            action = new LorvoriaAction(Languages.getString(278));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    4, null, -1);
            firer.addEventListener(mainOnlyEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            ActionToggler toggler =
                new ActionToggler(action,
                                  4,
                                  5);
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_W));

        }
        else if (name.equals("designview"))
        {
            // designview starts selected and fires 29 with the extra value "true"; htmlview fires
            // 30 with "false". Their togglers use the same pair in opposite orders, and 29 and 30
            // are also the numbers the design view and code view filters are built from.
            action = new LorvoriaAction(Languages.getString(276));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    29,
                    "true",
                    -1);
            firer.addEventListener(mainOnlyEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            action.setSelected(true);
            ActionToggler toggler =
                new ActionToggler(action,
                                  29,
                                  30);
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
        }
        else if (name.equals("htmlview"))
        {
            action = new LorvoriaAction(Languages.getString(275));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                    30,
                    "false",
                    -1);
            firer.addEventListener(mainOnlyEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            ActionToggler toggler =
                new ActionToggler(action,
                                  30,
                                  29);
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_H));
        }
        else if (name.equals("alignleft"))
        {
            // Each alignment toggler gets its own number plus an array of the other alignment
            // numbers; alignleft, for example, pairs 17 with 19, 18 and 16. The accelerators are
            // the modifier plus L, E and R.
            action = new LorvoriaAction(Languages.getString(285),
                         getIcon("align_left_16.png"));
            EventFiringActionListener firer = new EventFiringActionListener(
                36, null, -1);
            firer.addEventListener(this.delegatingEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            ActionToggler toggler =
                new ActionToggler(action,
                                  17,
                                  new int[]
                                  {19, 18, 16});
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_L));
            action.putValue(Action.ACCELERATOR_KEY,
                            KeyStroke.getKeyStroke(KeyEvent.VK_L, modifierKey));
            addDefaultEditableOnlyFilters(action);
        }
        else if (name.equals("aligncenter"))
        {
            action = new LorvoriaAction(Languages.getString(286),
                         getIcon("align_center_16.png"));
            EventFiringActionListener firer = new EventFiringActionListener(
                37, null, -1);
            firer.addEventListener(this.delegatingEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            ActionToggler toggler =
                new ActionToggler(action,
                                  18,
                                  new int[]
                                  {19, 17, 16});
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
            action.putValue(Action.ACCELERATOR_KEY,
                            KeyStroke.getKeyStroke(KeyEvent.VK_E, modifierKey));
            addDefaultEditableOnlyFilters(action);
        }
        else if (name.equals("alignright"))
        {
            action = new LorvoriaAction(Languages.getString(287),
                         getIcon("align_right_16.png"));
            EventFiringActionListener firer = new EventFiringActionListener(
                35, null, -1);
            firer.addEventListener(this.delegatingEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            ActionToggler toggler =
                new ActionToggler(action,
                                  19,
                                  new int[]
                                  {17, 18, 16});
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
            action.putValue(Action.ACCELERATOR_KEY,
                            KeyStroke.getKeyStroke(KeyEvent.VK_R, modifierKey));
            addDefaultEditableOnlyFilters(action);
        }
        else if (name.equals("unorderedlist"))
        {
            // The list togglers follow the same pattern: 15 against 13 and 14, and 14 against 13
            // and 15.
            action = new LorvoriaAction(Languages.getString(289), getIcon(
                "UnorderedList16.gif"));
            EventFiringActionListener firer = new EventFiringActionListener(
                65, null, -1);
            firer.addEventListener(this.delegatingEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            ActionToggler toggler =
                new ActionToggler(action,
                                  15,
                                  new int[]
                                  {13, 14});
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
            action.addEnabledFilter(editableEnabledFilter);
            if(!extraEnableInCodeView)
            {
                action.addEnabledFilter(designViewFilter);
            }
        }
        else if (name.equals("orderedlist"))
        {
            action = new LorvoriaAction(Languages.getString(288), getIcon(
                "OrderedList16.gif"));
            EventFiringActionListener firer = new EventFiringActionListener(
                64, null, -1);
            firer.addEventListener(this.delegatingEventListener);
            action.addActionListener(firer);
            action.putValue("showcheckmark", Boolean.TRUE);
            ActionToggler toggler =
                new ActionToggler(action,
                                  14,
                                  new int[]
                                  {13, 15});
            addEditorEventListener(toggler);
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
            action.addEnabledFilter(editableEnabledFilter);
            if(!extraEnableInCodeView)
            {
                action.addEnabledFilter(designViewFilter);
            }
        }
        else if(name.equals("showdocumentnavigator"))
        {
            action = createDocumentNavigatorAction();
        }
        else if (name.equals("thesaurus"))
        {
            // Sent through the delegating listener, with only the editable filter.
            action = new LorvoriaAction(new StringBuilder()
                .append(Languages.getString(1440)).append("...").toString());
            EventFiringActionListener firer =
                new EventFiringActionListener(
                                       293, null, -1);
            firer.addEventListener(delegatingEventListener);
            action.addActionListener(firer);
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
            action.addEnabledFilter(editableEnabledFilter);
        }
        else if (name.equals("synonyms"))
        {
            // SynonymsAction is given this handler itself together with the delegating listener.
            action = new SynonymsAction(this, delegatingEventListener);
            action.addEnabledFilter(editableEnabledFilter);
        } 
        else if(name.equals("tableautofit"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1435));
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_F));
            action.putValue(Action.SMALL_ICON, getIcon("fit_to_content_16.png"));
            EventFiringActionListener firer =
                new EventFiringActionListener(291, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
            action.addEnabledFilter(inTableFilter);
        }
        else if (name.equals("showhelp"))
        {
            action = createHelpAction();
        }
        else if(name.equals("enabletrackchanges"))
        {
            // Registered directly with the main command handler rather than added to the broadcast
            // list, so a delegate's events do not reach it through this handler. The accelerator
            // is Shift plus the modifier plus E.
            action = new EnableTrackChangesAction();
            ((EnableTrackChangesAction)action).addEventListener(mainOnlyEventListener);
            edCommand.registerEditorListener((EventListener)action);
            action.putValue(Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_E,
                                       KeyEvent.SHIFT_MASK  | modifierKey));
            action.putValue(Action.SMALL_ICON,
                getIcon("enable_disable_track_changes_16.png"));
            action.addEnabledFilter(designViewFilter);
            action.addEnabledFilter(editableEnabledFilter);
        }
        else if (name.equals("acceptchange"))
        {
            action = createResolveChangeAction(true);
        }
        else if (name.equals("acceptallchanges"))
        {
            action = createAcceptAllChangesAction();
        }
        else if (name.equals("rejectallchanges"))
        {
            action = createRejectAllChangesAction();
        }
        else if (name.equals("rejectchange"))
        {
            action = createResolveChangeAction(false);
        }
        else if (name.equals("showtrackchangesdialog"))
        {
            action = createShowTrackChangesDialog();
        }
        else if(name.equals("setusername"))
        {
            action = createSetUsernameAction();
        }
        else if(name.equals("nextchange"))
        {
            action = createNextChangeAction();
        }
        else if(name.equals("previouschange"))
        {
            action = createPrevChangeAction();
        }
        else if(name.equals("iwwcmimage"))
        {
            // These actions share one shape, built by the three-argument createAction: localized
            // text, an icon from the images folder and an event number, wired with the
            // editable-only defaults.
            action = createAction(Languages.getString(1550) + "...",
                "websphere_insert_image_16.png",
                310);
        }
        else if(name.equals("iwwcmlink"))
        {
            action = createAction(Languages.getString(1551) + "...",
                "websphere_hyper_link_16.png",
                311);
        }
        else if(name.equals("quickrimage"))
        {
            action = createAction(Languages.getString(90) + "...",
                "websphere_insert_image_16.png",
                330);
        }
        else if(name.equals("quickrlink"))
        {
            action = createAction(Languages.getString(1589) + "...",
                "quickr_link_16.png",
                331);
        }
        else if(name.equals("quickrlocal"))
        {
            action = createAction(Languages.getString(1588) + "...",
                "quickr_document_16.png",
                334);
        }
        else if(name.equals("quickrexternal"))
        {
            action = createAction(Languages.getString(1587)
                + "...",
                "hyper_link_16.png",
                335);
        }
        else if(name.equals("quickrremote"))
        {
            action = createAction(Languages.getString(1590)
                + "...",
                "remote_document_16.png",
                336);
        }
        else if(name.equals("iwwcmdominoimage"))
        {
            action = createAction(Languages.getString(1552) + "...",
                "notes_image.png",
                320);
        }
        else if(name.equals("iwwcmdominolink"))
        {
            action = createAction(Languages.getString(1553) + "...",
                "notes_hyper_link_16.png",
                321);
        }
        else if(name.equals("iwwcmdominofile"))
        {
            action = createAction(Languages.getString(1554) + "...",
                "notes_file_16.png",
                322);
        }
        else if(name.equals("importworddocument"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME,
                Languages.getString(1504) + "...");
            // Enabled at creation only when the os.name property contains "windows", ignoring
            // case; the design view and editable filters are then added as usual.
            action.setEnabled(System.getProperty("os.name").toLowerCase().contains("windows"));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                                       312, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("propsection"))
        {
            // Section properties and removal need inDivFilter; createsection does not.
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1546) + "...");
            action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
            EventFiringActionListener firer =
                new EventFiringActionListener(
                                       327, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
            action.addEnabledFilter(inDivFilter);
        }
        else if(name.equals("createsection"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1548));
            EventFiringActionListener firer =
                new EventFiringActionListener(328, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
        }
        else if(name.equals("removesection"))
        {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, Languages.getString(1549));
            EventFiringActionListener firer =
                new EventFiringActionListener(329, null, -1);
            addDefaultFiltersEditableOnly(action, firer);
            action.addEnabledFilter(inDivFilter);
        }
        else
        {
            action = null;
            // The first source that returns non-null wins. With no match the action stays null,
            // and getAction caches that null.
            for(LorvoriaActionSource actionSource : actionSources)
            {
                action = actionSource.create(name);
                if(action != null)
                {
                    break;
                }
            }
        }
        // setMnemonicFromName is called on every created action, including those from action
        // sources, after the explicit MNEMONIC_KEY values set above.
        if (action != null)
        {
            action.setMnemonicFromName();
        }
        return action;
    }

    /**
     * Shared shape for simple insert actions: a name, an icon looked up in the images folder, and
     * the given event fired with no value and -1 through the delegating listener, with the
     * editable-only defaults.
     */
    private LorvoriaAction createAction(String actionName,
                                     String gifName,
                                     int eventId)
    {
        LorvoriaAction action = new LorvoriaAction();
        action.putValue(Action.NAME, actionName);
        action.putValue(Action.SMALL_ICON, getIcon(gifName));
        EventFiringActionListener firer =
            new EventFiringActionListener(
                eventId, null, -1);
        addDefaultFiltersEditableOnly(action, firer);
        return action;
    }

    /**
     * Routes the firer through the delegating listener and adds both the design view and the
     * editable filter; most insert actions use it.
     */
    private void addDefaultFiltersEditableOnly(LorvoriaAction action,
                                               EventFiringActionListener firer)
    {
        firer.addEventListener(this.delegatingEventListener);
        action.addActionListener(firer);
        addDefaultEditableOnlyFilters(action);
    }

    private void addDefaultEditableOnlyFilters(LorvoriaAction action)
    {
        action.addEnabledFilter(designViewFilter);
        action.addEnabledFilter(editableEnabledFilter);
    }

    /**
     * Adds only the design view filter. Most callers then append the editable filter and their own
     * private filter.
     */
    private void addDefaultFiltersDesignViewOnly(LorvoriaAction action,
                                               EventFiringActionListener firer)
    {
        firer.addEventListener(this.delegatingEventListener);
        action.addActionListener(firer);
        action.addEnabledFilter(designViewFilter);

    }

    /**
     * Package-level. The help action receives the download URL in external form and sends through
     * the main-only listener. It is explicitly enabled and gets no filters.
     */
    LorvoriaAction createHelpAction()
    {
        String downloadDir = URLUtils.getExternalForm(edCommand.getDownloadURL());
        LorvoriaAction action = new LorvoriaHelpAction(new StringBuilder().append(
            Languages.getString(1436)).append("...").toString(),
            getIcon("help_16.png"),
            mainOnlyEventListener, downloadDir);
        action.setEnabled(true);
        return action;
    }

    /**
     * previouschange and nextchange both need haveOperationsFilter and the design view filter, and
     * fire 306 and 305 respectively through the delegating listener.
     */
    private LorvoriaAction createPrevChangeAction()
    {
        LorvoriaAction action = new LorvoriaAction(Languages.getString(1483));
        addGenericEventFiringListener(action,
                                  306);
        action.addEnabledFilter(haveOperationsFilter);
        action.addEnabledFilter(designViewFilter);
        action.putValue(Action.SMALL_ICON, getIcon("previous_change_16.png"));
        action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
        return action;
    }

    private LorvoriaAction createNextChangeAction()
    {
        LorvoriaAction action = new LorvoriaAction(Languages.getString(1482));
        addGenericEventFiringListener(action,
                                  305);
        action.addEnabledFilter(haveOperationsFilter);
        action.addEnabledFilter(designViewFilter);
        action.putValue(Action.SMALL_ICON, getIcon("next_change_16.png"));
        action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));
        return action;
    }

    /**
     * Gets only the editable filter, with no design view filter.
     */
    private LorvoriaAction createSetUsernameAction()
    {
        LorvoriaAction action = new LorvoriaAction(Languages.getString(1489));
        addGenericEventFiringListener(action,
                                  303);
        action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
        action.addEnabledFilter(editableEnabledFilter);
        return action;
    }

    /**
     * acceptallchanges and rejectallchanges share the shape of the change navigation actions and
     * fire 313 and 316.
     */
    private LorvoriaAction createAcceptAllChangesAction()
    {
        LorvoriaAction action = new LorvoriaAction(Languages.getString(1508));
        action.addEnabledFilter(haveOperationsFilter);
        action.addEnabledFilter(designViewFilter);
        addGenericEventFiringListener(action,
                                  313);
        action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
        return action;
    }

    private LorvoriaAction createRejectAllChangesAction()
    {
        LorvoriaAction action = new LorvoriaAction(Languages.getString(1511));
        action.addEnabledFilter(haveOperationsFilter);
        action.addEnabledFilter(designViewFilter);
        addGenericEventFiringListener(action,
                                  316);
        action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_L));
        return action;
    }

    /**
     * Accept and reject of a single change share ResolveChangeAction, told which one through
     * isAccept. It needs inChangeEnabledFilter and the design view filter, sends through the
     * delegating listener, and like enabletrackchanges is registered straight with the main
     * handler.
     */
    private LorvoriaAction createResolveChangeAction(boolean isAccept)
    {
        Icon icon = isAccept ? getIcon("accept_change_16.png")
            : getIcon("reject_change_16.png");
        ResolveChangeAction action = new ResolveChangeAction(isAccept);
        action.addEnabledFilter(inChangeEnabledFilter);
        action.addEventListener(delegatingEventListener);
        action.addEnabledFilter(designViewFilter);
        action.putValue(Action.SMALL_ICON, icon);
        edCommand.registerEditorListener(action);
        return action;
    }

    private LorvoriaAction createShowTrackChangesDialog()
    {
        LorvoriaAction action = new LorvoriaAction(Languages.getString(1487));
        addGenericEventFiringListener(action,
                                  302);
        action.addEnabledFilter(designViewFilter);
        action.addEnabledFilter(editableEnabledFilter);
        action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_V));
        return action;
    }

    /**
     * Fires the given event with no value and -1 through the delegating listener, and adds no
     * filters.
     */
    private void addGenericEventFiringListener(LorvoriaAction action,
                                           int event)
    {
        EventFiringActionListener listener = new EventFiringActionListener(
            event, null, -1);
        listener.addEventListener(delegatingEventListener);
        action.addActionListener(listener);
    }

    /**
     * The xmlEditor setting wins over the general one, and an empty value counts as missing. With
     * no setting at all, the navigator starts shown. For example, an empty xmlEditor key and a
     * general key of "False" give showDocNav false.
     */
    private LorvoriaAction createDocumentNavigatorAction()
    {
        String sDocNav = null;
        if (getCommandHandler() != null && getCommandHandler().getConfig() != null)
        {
            sDocNav = getCommandHandler().getConfig().getItem(
                "wysiwygEditor.xmlEditor.showDocumentNavigator");
            if(sDocNav == null || sDocNav.length() == 0)
            {
                sDocNav = getCommandHandler().getConfig().getItem(
                "wysiwygEditor.showDocumentNavigator");
            }
        }

        if (sDocNav == null || sDocNav.length() == 0)
        {
            sDocNav = "true";
        }

        final boolean showDocNav = "true".equalsIgnoreCase(sDocNav);

        final LorvoriaAction action = new LorvoriaAction(Languages.getString(858) );
        action.setSelected(showDocNav);
        action.putValue("showcheckmark", Boolean.TRUE);
        action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));
        // The toggler is registered with the command handler directly, not in the broadcast list.
        ActionToggler toggler = new ActionToggler(action, 222);
        getCommandHandler().registerEditorListener(toggler);
        action.addActionListener(new ActionListener()
        {
            // Sends event 222 to the main handler with the opposite of the current selection, for
            // example "false" while the action is selected. The listener itself does not change
            // the selection.
            public void actionPerformed(ActionEvent e)
            {
                 String show = String.valueOf(!action.isSelected());
                 getCommandHandler().broadcastEvent(
                     new TextEvent(this, 222, show, -1));
            }
        });
        action.addEnabledFilter(editableEnabledFilter);
        action.addEnabledFilter(allDesignViewEnabledListener);
        return action;
    }

    /**
     * The click path expects the ActionEvent source to be a Dimension and forwards it as event 241
     * through the delegating listener. Clicks with any other source do nothing. The action also
     * carries a tablewizard value of TRUE.
     */
    private LorvoriaAction createTableWizardAction()
    {
        LorvoriaAction action = new LorvoriaAction(Languages.getString(94),
             getIcon("ins_table_16.png"));
         action.putValue("tablewizard", Boolean.TRUE);
         action.addActionListener(new ActionListener()
         {
             public void actionPerformed(ActionEvent e)
             {
                 if(e.getSource() instanceof Dimension)
                 {
                     Dimension size = (Dimension)e.getSource();
                     // The TextEvent's source is the anonymous listener, not the action.
                     delegatingEventListener.raiseEvent(new TextEvent(this,
                         241,
                         size,
                         -1));
                 }
             }
         });
         action.addEnabledFilter(editableEnabledFilter);
         if(!extraEnableInCodeView)
         {
             action.addEnabledFilter(designViewFilter);
         }
         return action;
    }

    /**
     * The event is chosen at click time: a selected action sends 5 and an unselected one sends 4,
     * both to the main handler. Its toggler is built like windowview's, with 4 and 5.
     */
    private LorvoriaAction createPopoutAction()
    {
        LorvoriaAction action = new LorvoriaAction(Languages.getString(278),
                      getIcon("maximize_16.png"));
        EventFiringActionListener listener = new EventFiringActionListener()
       {
           protected TextEvent createEvent(Object source)
            {
                return action.isSelected() ?
                new TextEvent(source, 5, null, -1) :
                new TextEvent(source, 4, null, -1);
            }
       };
        action.addActionListener(listener);
        action.putValue("showcheckmark", Boolean.TRUE);
        listener.addEventListener(mainOnlyEventListener);
        ActionToggler toggler =
            new ActionToggler(action,
                              4,
                              5);
        addEditorEventListener(toggler);
        return action;
    }

    /**
     * The starting state comes from spellCheck.startBackgroundChecking. The editable filter is
     * added on top of the toggling action's own filter.
     */
    private LorvoriaAction createBackgroundSpellingAction()
    {
        final LorvoriaAction action = createTogglingEventAction(243,
                                            "spellCheck.startBackgroundChecking",
                                            1134,
                                            1133,
                                            getIcon("check_as_type_16.png"),
                                            Integer.valueOf(KeyEvent.VK_B));
        action.addEnabledFilter(editableEnabledFilter);
        return action;
    }

    private LorvoriaAction createAutoCorrectAction()
    {
        // Same builder, reading spellCheck.startAutoCorrect, with no icon and no mnemonic.
        final LorvoriaAction action = createTogglingEventAction(333,
            "spellCheck.startAutoCorrect",
            1574,
            1573, null, null);
        action.addEnabledFilter(editableEnabledFilter);
        return action;
    }

    /**
     * Shared builder for on/off features. The initial state is on unless the config item is
     * "false", ignoring case. Without a command handler or a config, the feature starts off.
     */
    private LorvoriaAction createTogglingEventAction(final int textEvent,
                                                  String startCheckingAttribute,
                                                  final int startedString,
                                                  final int stoppedString,
                                                  Icon icon,
                                                  Integer nmemonic)
    {
        boolean started = edCommand != null && edCommand.getConfig() != null &&
        !edCommand.getConfig().getItem(startCheckingAttribute).
        equalsIgnoreCase("false");
        String initialName = started
            ? Languages.getString(startedString) :
            Languages.getString(stoppedString);
        final LorvoriaAction action = icon == null ? new LorvoriaAction(initialName) : new LorvoriaAction(
            initialName, icon);
        // Example: with startBackgroundChecking set to "false", the action starts unselected and
        // named by string 1133. A click raises event 243 with "true" through the main handler.
        // When an event 243 with "true" later passes through raiseEvent, the listener below
        // renames the action with string 1134.
        action.setSelected(started);
        if (nmemonic != null)
        {
            action.putValue(Action.MNEMONIC_KEY, nmemonic);
        }
        action.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The event carries the negated selection as text, with the action as its source.
                mainOnlyEventListener.raiseEvent(new TextEvent(action,
                textEvent, String.valueOf(!action.isSelected()), -1));
            }
        });
        ActionToggler toggler = new ActionToggler(action, textEvent);
        addEditorEventListener(toggler);
        // Renames on every matching event that reaches raiseEvent, from either handler. Any extra
        // string other than "true", ignoring case, gives the stopped text.
        addEditorEventListener(new EventListener()
        {
            public void raiseEvent(TextEvent e)
            {
                 if(e.getActionCommand() == textEvent)
                 {
                     String newName = "true".equalsIgnoreCase(e.getExtraString())
                         ? Languages.getString(startedString) :
                         Languages.getString(stoppedString);
                    action.putValue(Action.NAME, newName);
                 }
            }
        });
        action.addEnabledFilter(allDesignViewEnabledListener);
        return action;
    }

    /**
     * Send an event to delegate, if there is one, else main.
     */

    protected class DelegatingEventListener implements EventListener
    {
        public void raiseEvent(TextEvent e)
        {
            // The target handler is looked up per event, so setting or clearing the delegate
            // redirects actions that were built earlier.
            EditorEventBroadcaster edCommand = getCurrentCommandHandler();
            edCommand.broadcastEvent(e);
        }

    }

    /**
     * Always targets the main handler, whether or not a delegate is set.
     */
    protected class MainEventListener implements EventListener
    {

        public void raiseEvent(TextEvent e)
        {
            getCommandHandler().broadcastEvent(e);
        }

    }

    /**
     * These accessors hand the shared listeners and filters to action sources and subclasses, so
     * their actions use the same instances that are already in the broadcast list.
     */
    public EventListener getDelegatingEventListener()
    {
        return delegatingEventListener;
    }


    /**
     * The mask that the built-in accelerators use, after any system property override.
     */
    public int getModifierKey()
    {
        return modifierKey;
    }

    public EnabledFilter getDesignViewFilter()
    {
        return designViewFilter;
    }

    public EnabledFilter getEditableEnabledFilter()
    {
        return editableEnabledFilter;
    }

    public EnabledFilter getInTableFilter()
    {
        return inTableFilter;
    }

    public EnabledFilter getAllDesignViewEnabledListener()
    {
        return allDesignViewEnabledListener;
    }

    public EventListener getMainOnlyEventListener()
    {
        return mainOnlyEventListener;
    }

    public EnabledFilter getTextSelectedEnabledFilter()
    {
        return textSelectedEnabledFilter;
    }

    /**
     * Reports the sourceEditor.enableFormattingCommands flag as it was read during construction.
     */
    public boolean getEnableFormattingInCodeView()
    {
        return extraEnableInCodeView;
    }

}
