package com.lorvoria.editlive;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.api.impl.EditorRegistry;
import com.lorvoria.editlive.applet.parameters.Parameters;
import com.lorvoria.editlive.common.CrashListener;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.ViewClickListener;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.custom.FileUploader;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.custom.HTTPUrlCallback;
import com.lorvoria.editlive.custom.HyperlinkDialogComponent;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.ephoxaction.toolbar.ToolbarFactory;
import com.lorvoria.editlive.http.manager.HttpManagerFactory;
import com.lorvoria.editlive.impl.DownloadLocations;
import com.lorvoria.editlive.api.EditorApi;
import com.lorvoria.editlive.api.EditorBean;
import com.lorvoria.editlive.api.EditorBean2;
import com.lorvoria.editlive.api.EditorEnvironment;
import com.lorvoria.editlive.api.EditorFocusTraversalPolicy;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.listeners.ListenerList;
import com.lorvoria.editlive.mode.EditorMode;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.editlive.spelling.SpellerLoader;
import com.lorvoria.editlive.util.core.LocaleUtils;
import com.lorvoria.editlive.view.EditorActions;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;
import com.lorvoria.editlive.view.selection.SelectionManager;
import com.lorvoria.editlive.view.style.StyleManager;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.h.c.a.ActionResult;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.data.ref.Ref;
import com.lorvoria.registry.Registry;
import com.lorvoria.version.VersionManager;

import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Document;

/**
 * Java Bean facade over the editor core.
 */
public class ELJBean extends JPanel
{
    /**
     * Shared by every instance; output goes through the commons-logging facade.
     */
    static final Log logger = LogFactory.getLog(ELJBean.class);

    /**
     * Runs once when the class loads, so antialiasing is switched on before any editor component
     * is built or painted.
     */
    static
    {
        EditorEnvironment.enableFontAntialiasing();
    }

    /**
     * The static methods below act on the editor environment, which every bean in the JVM shares,
     * not on one instance.
     */
    public static String getVersion()
    {
        return EditorEnvironment.getVersion();
    }

    public static Locale getGlobalLocale()
    {
        return EditorEnvironment.getLocale();
    }

    /**
     * Affects every editor in the JVM, not only beans created after this call.
     */
    public static void setGlobalLocale(final String localeString)
    {
        EditorEnvironment.setLocaleTag(localeString);
    }

    public static void setSettingsDirectory(final File settingsDir)
    {
        EditorEnvironment.setSettingsDir(settingsDir);
    }

    public static void enableDebugLogging()
    {
        EditorEnvironment.enableHttpLogging();
    }

    /**
     * Notifies each registered CrashListener by calling its core() method. Every listener counts
     * as successful, so one listener never stops the ones after it from being called.
     */
    final ListenerList<CrashListener, ActionResult> crashListeners = ListenerList.create(new Function<CrashListener, ActionResult>()
    {
        public ActionResult apply(final CrashListener crashListener)
        {
            crashListener.core();
            return ActionResult.ACTION_SUCCESSFUL;
        }
    });

    /**
     * Holds the core once the private constructor has created it. Every delegating method goes
     * through getCore(), so the holder must be set before anything can call back into this bean.
     */
    final Ref<EditorApi> coreHolder = Ref.create();
    /**
     * Field initialisers run before any constructor body, so this handler exists before the
     * private constructor passes it to the EditorBean. It is built from a bean that is still under
     * construction.
     */
    private final Action2 commandHandler = new ELJBeanCommandHandler(this).toAction();

    /**
     * Default bean: with a user interface, 800 by 600, no configuration and no image upload
     * setting.
     */
    public ELJBean()
    {
        this(true);
    }

    /**
     * Used by subclasses that supply their own command handler. It always builds without a user
     * interface, at 800 by 600, with no image upload setting.
     */
    ELJBean(final EditorCommandHandler baseCommandHandler)
    {
        this(false, null, null, 800, 600, Maybe.<ConfigSource>nothing(), baseCommandHandler);
    }

    public ELJBean(final boolean ui)
    {
        this(ui, null, null, 800, 600, Maybe.<ConfigSource>nothing(), null);
    }

    /**
     * The public constructors differ only in how the image upload target is given (URL, string,
     * directory or DOM) and whether a user interface is built. Each one converts that target with
     * ConfigSource.from.
     */
    public ELJBean(final String configurationUrl, final String configuration, final int width, final int height,
                   final URL imageUploadUrl)
    {
        this(true, configurationUrl, configuration, width, height, ConfigSource.from(imageUploadUrl), null);
    }

    public ELJBean(final String configurationUrl, final String configuration, final int width, final int height,
                   final URL imageUploadUrl, final boolean ui)
    {
        this(ui, configurationUrl, configuration, width, height, ConfigSource.from(imageUploadUrl), null);
    }

    public ELJBean(final String configurationUrl, final String configuration, final int width, final int height,
                   final String imageUploadString)
    {
        this(true, configurationUrl, configuration, width, height, ConfigSource.from(imageUploadString), null);
    }

    public ELJBean(final String configurationUrl, final String configuration, final int width, final int height,
                   final String imageUploadString, final boolean ui)
    {
        this(ui, configurationUrl, configuration, width, height, ConfigSource.from(imageUploadString), null);
    }

    public ELJBean(final String configurationUrl, final String configuration, final int width, final int height,
                   final File imageUploadDirectory)
    {
        this(true, configurationUrl, configuration, width, height, ConfigSource.from(imageUploadDirectory), null);
    }

    public ELJBean(final String configurationUrl, final String configuration, final int width, final int height,
                   final File imageUploadDirectory, final boolean ui)
    {
        this(ui, configurationUrl, configuration, width, height, ConfigSource.from(imageUploadDirectory), null);
    }

    public ELJBean(final String configurationUrl, final String configuration, final int width, final int height,
                   final Document domConfiguration, final boolean ui)
    {
        this(ui, configurationUrl, configuration, width, height, ConfigSource.from(domConfiguration), null);
    }

    /**
     * Every constructor ends here. The order of steps matters: the core is created and published
     * in coreHolder before configure runs, so callbacks made during configuration can already
     * reach it through getCore().
     */
    private ELJBean(final boolean ui, final String configurationUrl, final String configuration,
                    final int width, final int height, final Maybe<ConfigSource> imageUploadConfig, final EditorCommandHandler baseCommandHandler)
    {
        final EditorBean bean = new EditorBean(this, this, commandHandler, VersionInfoHolder.versionInfo);
        coreHolder.set(bean);

        // Without a base handler there is no download location to ask for.
        final URL downloadUrl = baseCommandHandler == null ? null : baseCommandHandler.getDownloadURL();

        // Uses the default download location when there is no base handler or it returns null.
        // Passing null on to configure never happens from here.
        bean.configure(ui, configurationUrl, configuration, width, height, imageUploadConfig, baseCommandHandler, downloadUrl == null ? DownloadLocations.getDefault() : downloadUrl);

    }

    /**
     * Returns whatever the holder has. Every public accessor below depends on the constructor
     * having stored the core.
     */
    final EditorApi getCore()
    {
        return coreHolder.get();
    }

    /**
     * @return the core view.
     */
    final EditorBean2 getCoreView()
    {
        // The command handler, download directory and initial content are all reached through this
        // configuration object.
        return getCore().getEditorConfig();
    }

    public boolean isMenuEmbedded()
    {
        return getCore().isPreviewMode();
    }

    public void setMenuEmbedded(final boolean embeddedInBrowser)
    {
        getCore().setPreviewMode(embeddedInBrowser);
    }

    public JMenuBar getMenuBar()
    {
        return getCore().getMenuBar();
    }

    public boolean isToolBarEmbedded()
    {
        return getCore().isUndoAvailable();
    }

    public void setToolBarEmbedded(final boolean embeddedInBrowser)
    {
        getCore().setUndoAvailable(embeddedInBrowser);
    }

    public JComponent getToolBar()
    {
        return getCore().getToolbarComponent();
    }

    /**
     * Gets the contents of the editor.
     */
    public String getBody()
    {
        return getCore().getBody();
    }

    /**
     * Returns the body of the document being edited.
     *
     * @param xmlBody <code>true</code> to get the XML (DOM serialisation)
     *                of the body; <code>false</code> to get the HTML.
     */
    public String getBody(final boolean xmlBody)
    {
        return getCore().getBody(xmlBody);
    }

    /**
     * Sets the body of the document being edited.
     */
    public void setBody(final String data)
    {
        getCore().setBody(data);
    }

    public int getCharacterCount()
    {
        return getCore().getUndoLimit();
    }

    public int getWordCount()
    {
        final int result = getCore().getTabWidth();
        return result;
    }

    /**
     * Returns the URL being edited as a string.
     */
    public String getCurrentURL()
    {
        return getCore().getCurrentUrl();
    }

    /**
     * Returns the URL pointing to the configuration file, as a String.
     */
    public String getConfigurationURL()
    {
        return getCore().getConfigurationUrl();
    }

    /**
     * Sets the URL pointing to the configuration file to be loaded.
     */
    public void setConfigurationURL(final String url)
    {
        // Converts the string with java.net.URL and passes it to the URL overload.
        try
        {
            setConfigurationURL(new URL(url));
        }
        catch (final MalformedURLException ex)
        {
            // Wraps the checked exception so callers don't have to declare it. A malformed string
            // reaches the caller as a RuntimeException that has the MalformedURLException as its
            // cause.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Sets the URL pointing to the configuration file to be loaded.
     *
     * @param url URL to use for configuration.
     */
    public void setConfigurationURL(final URL url)
    {
        getCore().setConfigurationUrl(url);
    }

    /**
     * Returns the configuration file.
     */
    public File getConfigurationFile()
    {
        return getCore().getConfigurationFile();
    }

    /**
     * Sets the file containing configuration to be loaded.
     */
    public void setConfigurationFile(final File configFile)
    {
        getCore().setConfigurationFile(configFile);
    }

    /**
     * Returns the configuration text.
     */
    public String getConfigurationText()
    {
        return getCore().getConfigurationText();
    }
    /**
     * Sets the SXML configuration text to be used.
     */
    public void setConfigurationText(final String configurationText)
    {
        getCore().setConfigurationText(configurationText);
    }

    /**
     * Returns the document being edited.
     */
    public String getDocument()
    {
        return getCore().getDocument();
    }

    /**
     * Returns the document being edited.
     *
     * @param xml <code>true</code> to get the XML (DOM serialisation)
     *            of the body; <code>false</code> to get the HTML.
     */
    public String getDocument(final boolean xml)
    {
        return getCore().getDocument(xml);
    }

    /**
     * Sets the document to be edited.
     *
     * @param document The new document.
     */
    public void setDocument(final String document)
    {
        getCore().setDocument(document);
    }

    /**
     * Gets the hyperlink which is at the current location in the document.
     *
     * @return the hyperlink at the current location in the document being edited.
     */
    public String getHyperlinkAtCursor()
    {
        return getCore().getHyperlinkAtCursor();
    }

    /**
     * Gets the text which is currently selected in the document.
     *
     * @return the selected text in the document being edited.
     */
    public String getSelectedText()
    {
        return getCore().getSelectedText();
    }

    /**
     * Gets the word which is beneath the current insertion point in the document.
     *
     * @return the word which is underneath the current caret position in the document being edited.
     */
    public String getWordAtCursor()
    {
        return getCore().getWordAtCursor();
    }

    public void clearUndos()
    {
        getCore().shutdown();
    }

    /**
     * The state is saved before the focus policy is installed. Subclasses may replace this method
     * entirely, and then neither step happens.
     */
    public void init()
    {
        logger.debug("Initializing ELJBean");

        getCore().saveState();

        final EditorBean2 coreView = getCore().getEditorConfig();

        // The traversal policy comes from the command handler held by the core view.
        this.setFocusTraversalPolicy(new EditorFocusTraversalPolicy(coreView.commandHandler));
        // Makes this panel supply its own traversal policy to its descendants, so focus moves
        // through the editor parts in the policy's order and not in Swing's default order.
        this.setFocusTraversalPolicyProvider(true);
    }

    /**
     * Sets the cookie.
     */
    public void setCookie(final String cookie)
    {
        getCore().setCookie(cookie);
    }

    public void setCookie(final String resource, final URL callbackUrl)
    {
        getCore().setCookie(resource, callbackUrl);
    }

    public String getCookie()
    {
        return getCore().getCookie();
    }

    public String getCustomTagContent(final String customTagAttribute)
    {
        return getCore().getCustomTagContent(customTagAttribute);
    }

    /**
     * Sets the content of an attribute in a custom tag.
     *
     * @param customTagAttribute Path for the custom tag attribute
     */
    public void setCustomTagContent(final String customTagAttribute, final String value)
    {
        getCore().setCustomTagContent(customTagAttribute, value);
    }

    /**
     * Sets the output character set for HTML serialisations of the
     * document.
     *
     * @param encoding The character encoding to use.
     */
    public void setOutputCharacterSet(final String encoding)
    {
        getCore().setOutputCharacterSet(encoding);
    }

    /**
     * Gets the output character encoding in use for HTML
     * serialisations of the document (if defined).
     *
     * @return The output character encoding, if defined.
     */
    public String getOutputCharacterSet()
    {
        return getCore().getOutputCharacterSet();
    }

    /**
     * Sets the width of the editor.
     *
     * @param width New width of the editor.
     */
    public void setWidth(final int width)
    {
        // Keeps the current height. Because getHeight() is read at call time, a subclass that
        // overrides it decides the height that is kept.
        setSize(new Dimension(width, getHeight()));
    }

    /**
     * Sets the height of the editor.
     *
     * @param height New height of the editor.
     */
    public void setHeight(final int height)
    {
        // Keeps the current width, read through getWidth() at call time.
        setSize(new Dimension(getWidth(), height));
    }

    /**
     * Sets the styles to be loaded.
     */
    public void setStyles(final String customStyleSheetUrl)
    {
        getCore().setStyles(customStyleSheetUrl);
    }

    /**
     * Returns the styles being used.
     */
    public String getStyles()
    {
        return getCore().getStyles();
    }

    /**
     * Returns true if the document has been modified.
     */
    public boolean isDirty()
    {
        return getCore().isDirty();
    }

    /**
     * Sets the dirty flag.
     */
    public void setDirty(final boolean dirty)
    {
        getCore().setDirty(dirty);
    }

    public boolean hasSpellingError()
    {
        return getCore().hasSpellingError();
    }

    /**
     * This returns the editor pane; same as {@link #getEditorPane()}.
     */
    public synchronized JTextPane getHTMLPane()
    {
        // Same object as getEditorPane(). Both methods lock this bean, so the nested call takes
        // the lock again on the same thread.
        return getEditorPane();
    }

    /**
     * This returns the pane representing the editor.
     */
    public synchronized LorvoriaEditorPane getEditorPane()
    {
        // These pane accessors are synchronized on this bean instance. Concurrent callers wait for
        // each other, not for Swing's tree lock.
        return getCore().getEditorPane();
    }

    /**
     * This returns the text component of the editor.
     */
    public synchronized JTextComponent getTextPane()
    {
        return getCore().getTextComponent();
    }

    /**
     * Registers a custom block tag element.
     *
     * @param tagName The name of the tag.
     * @param icon An icon to represent the tag.
     * @param tooltip The tooltip text for the icon.
     * @param altIcon An alternative icon.
     * @param toolbarTooltip The toolbar tooltip.
     * @param clickListener the click listener for the icon.
     *
     * @see #registerCustomBlockView(String, Class, java.lang.Object)
     */
    public void registerCustomBlockTag(final String tagName, final Icon icon, final String tooltip, final Icon altIcon,
                                       final String toolbarTooltip, final ViewClickListener clickListener)
    {
        getCustomTagController().registerCustomBlockTag(tagName, icon, tooltip, altIcon, toolbarTooltip, clickListener);
    }

    /**
     * Registers a custom inline tag element.
     *
     * @param tagName The name of the tag.
     * @param icon An icon to represent the tag.
     * @param tooltip The tooltip
     * @param altIcon An alternative icon.
     * @param toolbarTooltip The toolbar tooltip.
     * @param clickListener the click listener for the icon.
     *
     * @see #registerCustomInlineView(String, Class, Object)
     */
    public void registerCustomInlineTag(final String tagName, final Icon icon, final String tooltip, final Icon altIcon,
                                        final String toolbarTooltip, final ViewClickListener clickListener)
    {
        getCustomTagController().
            registerCustomInlineTag(tagName, icon, tooltip, altIcon, toolbarTooltip, clickListener);
    }

    /**
     * Registers a custom empty tag element.
     *
     * @param tagName The name of the tag.
     * @param icon An icon to represent the tag.
     * @param tooltip The tooltip
     * @param clickListener the click listener for the icon.
     *
     * @see #registerCustomEmptyView(String, Class, Object)
     */
    public void registerCustomEmptyTag(final String tagName, final Icon icon, final String tooltip,
                                       final ViewClickListener clickListener)
    {
        getCustomTagController().registerCustomEmptyTag(tagName, icon, tooltip, clickListener);
    }

    /**
     * Register a block view for a given tag name. If <code>viewClassName</code> is not a class name, no view will be
     * registered.
     *
     * @param tagName The name of the tag.
     * @param viewClassName The name of the view class to use.
     * @param factory The factory to use to create the views.
     * 
     * @see #registerCustomBlockTag 
     */
    public void registerCustomBlockView(final String tagName, final String viewClassName, final Object factory)
    {
        // Class.forName loads and initialises the named class through this class's class loader.
        try
        {
            registerCustomBlockView(tagName, Class.forName(viewClassName), factory);
        }
        catch (final ClassNotFoundException ex)
        {
            // An unknown class name is logged and otherwise ignored, so the caller gets no
            // exception and no view is registered. Other errors raised while loading the class are
            // not caught.
            logger.error("Failed to register view.", ex);
        }
    }

    /**
     * Register a block view for the given tag name.
     *
     * @param tagName The name of the tag to register this view for.
     * @param viewFactoryClass The view class.
     * @param factory The factory to use to create the views.
     *
     * @see #registerCustomBlockTag(String, Icon, String, Icon, String, ViewClickListener)  
     */
    public void registerCustomBlockView(final String tagName, final Class<?> viewFactoryClass, final Object factory)
    {
        getCustomTagController().registerCustomBlockView(tagName, viewFactoryClass, factory);
    }

    /**
     * Register an inline view class for a given tag name. If <code>inlineViewClassName</code> is not a class name,
     * no view will be registered.
     *
     * @param tagName The name of the tag.
     * @param inlineViewClassName The name of the view class to represent this inline tag.
     * @param factory The factory to use to create the views.
     */
    public void registerCustomInlineView(final String tagName, final String inlineViewClassName, final Object factory)
    {
        // Same lookup rules as the block view overload: an unknown name is logged and nothing is
        // registered.
        try
        {
            registerCustomInlineView(tagName, Class.forName(inlineViewClassName), factory);
        }
        catch (final ClassNotFoundException ex)
        {
            logger.error("Failed to register view.", ex);
        }
    }

    /**
     * Register an inline view for the given tag name.
     *
     * @param tagName The name of the tag to register this view for.
     * @param viewFactoryClass The view class.
     * @param factory The factory to use to create the views.
     */
    public void registerCustomInlineView(final String tagName, final Class<?> viewFactoryClass, final Object factory)
    {
        getCustomTagController().registerCustomInlineView(tagName, viewFactoryClass, factory);
    }

    /**
     * Register an empty tag view class for a given tag name. If <code>emptyViewClassName</code> is not a class name,
     * no view will be registered.
     *
     * @param tagName The name of the tag.
     * @param emptyViewClassName The name of the view class to represent this empty tag.
     * @param factory The factory to use to create the views.
     */
    public void registerCustomEmptyView(final String tagName, final String emptyViewClassName, final Object factory)
    {
        // Same lookup rules as the block view overload: an unknown name is logged and nothing is
        // registered.
        try
        {
            registerCustomEmptyView(tagName, Class.forName(emptyViewClassName), factory);
        }
        catch (final ClassNotFoundException ex)
        {
            logger.error("Failed to register view.", ex);
        }
    }

    /**
     * Register an empty tag view for the given tag name.
     *
     * @param tagName The name of the tag to register this view for.
     * @param viewFactoryClass The view class.
     * @param factory The factory to use to create the views.
     */
    public void registerCustomEmptyView(final String tagName, final Class<?> viewFactoryClass, final Object factory)
    {
        getCustomTagController().registerCustomEmptyView(tagName, viewFactoryClass, factory);
    }

    /**
     * Register a collapsed view class for a given tag name. If <code>collapsedViewClassName</code> is not a class
     * name, no view will be registered.
     *
     * @param tagName The name of the tag.
     * @param collapsedViewClassName The name of the view class to use.
     */
    public void registerCustomCollapsedView(final String tagName, final String collapsedViewClassName, final Object factory)
    {
        // Same lookup rules as the block view overload: an unknown name is logged and nothing is
        // registered.
        try
        {
            registerCustomCollapsedView(tagName, Class.forName(collapsedViewClassName), factory);
        }
        catch (final ClassNotFoundException ex)
        {
            logger.error("Failed to register view.", ex);
        }
    }

    /**
     * Register a collapsed view for the given tag name.
     *
     * @param tagName The name of the tag to register this view for.
     * @param viewFactoryClass The view class.
     * @param factory The factory to use to create the views.
     */
    public void registerCustomCollapsedView(final String tagName, final Class<?> viewFactoryClass, final Object factory)
    {
        getCustomTagController().registerCustomCollapsedView(tagName, viewFactoryClass, factory);
    }

    /**
     * Set the view to use for all custom tags that do not have a registered view.
     * 
     * @param factoryClass The view class.
     * @param factory The factory to use to create the views.
     */
    public void setUnregisteredCustomTagView(final Class<?> factoryClass, final Object factory)
    {
        getCustomTagController().setUnregisteredCustomTagView(factoryClass, factory);
    }

    /**
     * Returns the configuration DOM.
     */
    public Document getConfigurationDOM()
    {
        return getCore().getConfigurationDom();
    }

    /**
     * Sets the configuration DOM.
     *
     * @param doc The configuration document.
     */
    public void setConfigurationDOM(final Document doc)
    {
        getCore().setConfigurationDom(doc);
    }

    /**
     * Inserts HTML into the editor at the current cursor position.
     */
    public void insertHTMLAtCursor(final String html)
    {
        getCore().insertAtSelection(html);
    }

    /**
     * Uploads the local images within the editor.
     */
    public void uploadLocalImages()
    {
        getCore().refresh();
    }

    public boolean isCrippled()
    {
        return getCore().isModified();
    }

    /**
     * Sets the browser callback object.
     */
    public void setBrowserCallback(final Object window)
    {
        // The function is handed each JSCallback the registry supplies, and the given window
        // object is passed to it. Every callback receives the same window object.
        getCore().getEventBroadcaster().registerCallback(new Function<JSCallback, Object>()
        {
            public Object apply(final JSCallback method)
            {
                method.registerLorvoriaCore(window);
                // The callback produces no result of its own.
                return null;
            }
        });
    }

    /**
     * Loads the class by name. A missing class is logged and nothing is added. The cast is not
     * checked against ImageDialogComponent at this point.
     */
    public void addImageDialogComponent(final String dialogComponentClass, final Object[] callbackParameters)
    {
        try
        {
            final Class<?> clazz = Class.forName(dialogComponentClass);
            addImageDialogComponent((Class<? extends ImageDialogComponent>)clazz, callbackParameters);//todo unsafe cast
        }
        catch (final ClassNotFoundException e)
        {
            logger.error("Failed to register image dialog component: " + dialogComponentClass, e);
        }
    }

    public void addImageDialogComponent(final Class<? extends ImageDialogComponent> dialogComponentClass, final Object[] callbackParameters)
    {
        getCore().addImageDialogComponent(dialogComponentClass, callbackParameters);
    }

    /**
     * Loads the class by name. A missing class is logged and nothing is added. The cast is not
     * checked against HyperlinkDialogComponent at this point.
     */
    public void addHyperlinkDialogComponent(final String dialogComponentClass, final Object[] callbackParameters)
    {
        try
        {
            final Class<?> clazz = Class.forName(dialogComponentClass);
            addHyperlinkDialogComponent((Class<? extends HyperlinkDialogComponent>)clazz, callbackParameters);//todo unsafe cast
        }
        catch (final ClassNotFoundException e)
        {
            logger.error("Failed to register hyperlink dialog component: " + dialogComponentClass, e);
        }
    }

    public void addHyperlinkDialogComponent(final Class<? extends HyperlinkDialogComponent> dialogComponentClass, final Object[] callbackParameters)
    {
        getCore().addHyperlinkDialogComponent(dialogComponentClass, callbackParameters);
    }

    public String getBaseURL()
    {
        return getCore().getBaseUrl();
    }

    public void setBaseURL(final String baseURL)
    {
        getCore().setBaseUrl(baseURL);
    }

    /**
     * Sets a HTTPRequestCallback used to upload images.
     *
     * @param callback Callback to use for image uploads.
     */
    public void setImageUploadHTTPRequestCallback(final HTTPRequestCallback callback)
    {
        getCore().setRequestCallback(callback);
    }

    public void setHTTPUrlCallback(final HTTPUrlCallback callback)
    {
        getCore().setUrlCallback(callback);
    }

    public HTTPUrlCallback getHttpUrlCallback()
    {
        return getCore().getUrlCallback();
    }

    /**
     * Sets the bundle in the shared environment, so every editor in the JVM sees it, not just this
     * bean.
     */
    public void setCustomResourceBundle(final ResourceBundle customResourceBundle)
    {
        EditorEnvironment.setCustomBundle(customResourceBundle);
    }

    public void setFilter(final SourceFilter filter)
    {
        getCore().setSourceFilter(filter);
    }

    public SourceFilter getFilter()
    {
        return getCore().getSourceFilter();
    }

    /**
     * @return returns true if the editor has finished loading its content
     */
    public boolean isInitFinished()
    {
        final boolean core = getCore().isInitFinished();
        return core;
    }


    /**
     * Returns null when the core has no action controller yet, and does not throw.
     */
    public LorvoriaAction getAction(final String actionCode)
    {
        final ActionController controller = getActionController();
        if (controller == null)
        {
            return null;
        }
        else
        {
            return controller.getAction(actionCode);
        }
    }

    /**
     * Same null rule as the string overload: no controller means a null result.
     */
    public LorvoriaAction getAction(final Map<String, String> map)
    {
        final ActionController controller = getActionController();
        if (controller == null)
        {
            return null;
        }
        else
        {
            return controller.getAction(map);
        }
    }

    public OperationManager getOperationManager()
    {
        return getCore().getOperationManager();
    }

    public DocumentModifier getDocumentModifier()
    {
        return getCore().getDocumentModifier();
    }

    public void setReadOnly(final boolean readOnly)
    {
        getCore().setToolbarVisible(readOnly);
    }

    public boolean getReadOnly()
    {
        final boolean readOnly = getCore().isToolbarVisible();
        return readOnly;
    }

    /**
     * Set the pastefilter. This is the same as calling addPasteFilter.
     *
     * @param pasteFilter A PasteFilter to add to the paste filter list.
     */
    public void setPasteFilter(final PasteFilter pasteFilter)
    {
        addPasteFilter(pasteFilter);
    }

    /**
     *
     * @return The first pastefilter in the list, or null if this has no pastefilters.
     */
   public PasteFilter getPasteFilter()
   {
       PasteFilter[] pasteFilters = getPasteFilters();
       return (pasteFilters.length > 0) ? pasteFilters[0] : null;
   }

    
    public void addPasteFilter(final PasteFilter pasteFilter)
    {
        getCore().addPasteFilter(pasteFilter);
    }

    public PasteFilter[] getPasteFilters()
    {
        return getCore().getPasteFilters();
    }

    public void setUsername(final String userName)
    {
        getCore().setUsername(userName);
    }

    public JScrollPane getScrollPane()
    {
        return getCore().getScrollPane();
    }

    /**
     * Sets the current file.
     *
     * @param currentFileCanonicalPath the current file
     */
    public void setCurrentFile(final File currentFileCanonicalPath)
    {
        getCore().setCurrentFile(currentFileCanonicalPath);
    }

    /**
     * Gets the current file.
     *
     * @return the current file.
     */
    public File getCurrentFile()
    {
        return getCore().getCurrentFile();
    }

    /**
     * Get the error message for problems that occurred during loading.
     *
     * @return loaderror message
     */
    public String getLoadTimeErrorMessage()
    {
        return getCore().getLoadTimeErrorMessage();
    }

    /**
     * Returns whether the editor is licensed for the Enterprise Edition.
     *
     * @param enterprise Whether to claim enterprise edition status
     * for this component.
     */
    public final boolean isLicensedForEnterpriseEdition(final boolean enterprise)
    {
        final boolean core = getCore().toggleEditable(enterprise);
        return core;
    }

    public void setFileUploader(final FileUploader fileUploader)
    {
        getCore().setFileUploader(fileUploader);
    }

    public ConfigItem getConfig()
    {
        return getCore().getConfigItem();
    }

    public CustomTagController getCustomTagController()
    {
        return getCore().getCustomTagController();
    }

    public ActionController getActionController()
    {
        return getCore().getActionController();
    }

    /**
     * Adds an infobar to the editor.
     * @param panel
     */
    public void addInfobar(final JPanel panel)
    {
        getCore().addPanel(panel);
    }

    public void removeInfobar(final JPanel panel)
    {
        getCore().removePanel(panel);
    }

    /**
     * Cleans up the editor.
     */
    public void cleanup()
    {
        getCore().cleanup();
    }

    public void addEditorEventListener(final EventListener eventListener)
    {
        getEventBroadcaster().registerBeanEditorListener(eventListener);
    }

    public void removeEditorEventListener(final EventListener eventListener)
    {
        getEventBroadcaster().removeBeanEditorListener(eventListener);
    }

    public void raiseEvent(final TextEvent textEvent)
    {
        getEventBroadcaster().broadcastEvent(textEvent);
    }

    public TableManager getTableManager()
    {
        return getCore().getTableManager();
    }

    public DocumentManager getDocumentManager()
    {
        return getCore().getDocumentManager();
    }

    public CacheManager getCacheManager()
    {
        return getCore().getCacheManager();
    }

    public SelectionManager getSelectionManager()
    {
        return getCore().getSelectionManager();
    }

    public StyleManager getStyleManager()
    {
        return getCore().getStyleManager();
    }

    public ViewManager getViewManager()
    {
        return getCore().getViewManager();
    }

    public VersionManager getVersionManager()
    {
        return getCore().getVersionManager();
    }

    /**
     * Subclasses may wrap a different broadcaster here. The listener add and remove methods and
     * raiseEvent all go through this method, so they follow any override.
     */
    public EventBroadcaster getEventBroadcaster()
    {
        return getCore().getEventBroadcaster();
    }

    /**
     * True only for instances of the EditLiveApplet subclass. A plain bean always answers false.
     */
    public boolean isEditorRunningAsApplet()
    {
        final boolean b = this instanceof EditLiveApplet;
        return b;
    }

    /**
     * A plain bean has no applet parameters. EditLiveApplet overrides this method, so callers
     * should check isEditorRunningAsApplet() first.
     */
    public Parameters getAppletParameters()
    {
        throw new UnsupportedOperationException("EditLive! is not running as an applet");
    }

    /**
     * A new registry is created on every call. Nothing is cached on the bean.
     */
    public Registry getLorvoriaRegistry()
    {
        return new EditorRegistry();
    }

    /**
     * Sets the locale for the editor.
     *
     * @param locale A {@link Locale} object.
     */
    @Override
    public void setLocale(final Locale locale)
    {
        getCore().setLocale(locale);
    }

    /**
     * Always returns the shared environment locale, not a value kept by this bean or set through
     * setLocale.
     */
    @Override
    public Locale getLocale()
    {
        return EditorEnvironment.getLocale();
    }

    public void addImagePreProcessor(final PreProcessor preProcessor)
    {
        getCore().addImagePreProcessor(preProcessor);
    }

    public HttpManagerFactory getHttpFactory()
    {
        return getCore().getHttpManagerFactory();
    }

    public ToolbarFactory getToolbarFactory()
    {
        return getCore().getToolbarFactory();
    }

    public ImageManager getImageManager()
    {
        return getCore().getImageManager();
    }

    public EditorActions getEditorActions()
    {
        return getCore().getEditorActions();
    }

    /**
     * Sets the minimum crash timeout.
     *
     * @param crashTimeout the timeout.
     */
    public void setMinCrashTimeout(final int crashTimeout)
    {
        getCore().setMinCrashTimeout(crashTimeout);
    }

    /**
     * Listeners are kept on this bean in the ListenerList built above. EditLiveApplet rejects this
     * call.
     */
    public void addCrashListener(final CrashListener crashListener)
    {
        crashListeners.add(crashListener);
    }

    /**
     * Only an applet has its own download directory. EditLiveApplet overrides this method.
     */
    public URL getAppletDownloadDirectory()
    {
        throw new UnsupportedOperationException("EditLive! is not running as an applet");
    }

    public URL getDownloadDirectory()
    {
        // Read from the command handler each time, so a later setDownloadDirectory is seen here.
        return getCoreView().commandHandler.getDownloadURL();
    }

    public void setDownloadDirectory(final URL emiUrl)
    {
        getCoreView().commandHandler.setDownloadURL(emiUrl);
    }

    public void setSpellerLocale(String localeTag)
    {
        // A null tag is passed on as a null Locale. Any other tag is parsed with LocaleUtils.
        setSpellerLocale(localeTag == null ? null : LocaleUtils.toLocale(localeTag));
    }

    public void setSpellerLocale(Locale locale)
    {
        getCore().setUiLocale(locale);
    }

    public Locale getSpellerLocale()
    {
        return getCore().getUiLocale();
    }

    public void setSpellerLoader(SpellerLoader spellerLoader)
    {
        getCore().setSpellerLoader(spellerLoader);
    }

    public EditorMode getEditorMode()
    {
        return getCore().getEditorMode();
    }

}
