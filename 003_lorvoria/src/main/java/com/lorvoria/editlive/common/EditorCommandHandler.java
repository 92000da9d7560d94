/*
 * Holds the state of one editor instance: configuration, licence result, page and base URLs,
 * charsets, cookie, registered dialog components, filters, uploaders and timers. Instances come
 * only from the static editorCommandHandler factories, which wire a broadcaster listener for a few
 * command codes. Configuration enters through initWithURL, which feeds initWithXML, then
 * doInitWithDOM, then doInitWithXmlConfig, and all of these end in init. init resolves head
 * stylesheets, base href and plugins, then checks licences and trial, and finally registers image
 * browsers. The preferences registry is static and shared by every instance, while cleanUp
 * detaches listeners, pane and config.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editlive.SourceFilter;
import com.lorvoria.editlive.api.impl.StyleManagerFactory;
import com.lorvoria.editlive.applets.AppletContext;
import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.broadcast.DefaultBroadcaster;
import com.lorvoria.editlive.common.undo.UndoRedoHandler;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.custom.ActionControllers;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.custom.FileUploader;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.custom.HTTPUrlCallback;
import com.lorvoria.editlive.custom.HyperlinkDialogComponent;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.dance.DanceCommanderConfig;
import com.lorvoria.editlive.event.Eventer;
import com.lorvoria.editlive.java2.AboutDialog;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionContext;
import com.lorvoria.editlive.java2.editor.caret.CaretEventListener;
import com.lorvoria.editlive.java2.editor.fontsize.DocumentRef;
import com.lorvoria.editlive.java2.editor.image.dialog.ComponentDescriptor;
import com.lorvoria.editlive.java2.editor.image.imagebrowser.ImageBrowser;
import com.lorvoria.editlive.java2.editor.pasteas.ImportMode;
import com.lorvoria.editlive.applets.plugin.PluginLoader;
import com.lorvoria.editlive.java2.editor.spell.dictionary.CustomDictionary;
import com.lorvoria.editlive.java2.editor.spelling.model.SpellCheckModel;
import com.lorvoria.editlive.java2.editor.table.GridlinesManager;
import com.lorvoria.editlive.java2.editor.toolbar.ElementNamer;
import com.lorvoria.editlive.java2.http.CachingHttpManager;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.java2.license.LicenseChecker;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.editlive.runtime.timer.ActiveLoadTimer;
import com.lorvoria.editlive.runtime.timer.DisabledLoadTimer;
import com.lorvoria.editlive.core.context.EditorContext;
import com.lorvoria.editlive.runtime.timer.EditorHost;
import com.lorvoria.editlive.util.core.Assertions;
import com.lorvoria.editlive.util.core.DomPrinter;
import com.lorvoria.editlive.util.core.UrlFiles;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.editlive.util.core.XmlParser;
import com.lorvoria.editlive.util.core.trial.TrialCheck;
import com.lorvoria.editlive.util.io.Charsets;
import com.lorvoria.functional.collection.CollectionUtil;
import com.lorvoria.functional.data.mutable.Cell;
import com.lorvoria.h.c.a.ActionResult;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.j.Memoizer;
import com.lorvoria.registry.Registry;
import com.lorvoria.text.CharUtil;
import com.lorvoria.threading.swing.EventQueue;
import com.lorvoria.ui.swing.SwingFunctions;

import java.awt.Frame;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JColorChooser;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;

public class EditorCommandHandler implements EditContext, EditorHost {

    /**
     * Shared by all instances. getRegistry creates it lazily, and setRegistry can replace it.
     */
    private static Registry registry;

    private EditorPane ePane;
    public final Broadcaster broadcaster;
    private String cookie = "";
    /**
     * Starts UNLICENSED. init may change it through a developer key or through the config licence
     * list. Only LICENSED makes isValidLicenseFound return true.
     */
    private LicenseChecker.Status licenseStatus = LicenseChecker.Status.UNLICENSED;
    private boolean crippled = true; // the application is running with as crippled version
    private boolean initialised; // Has the config file been initialised?
    private boolean localLicenseFailed; // Have all valid key tags failed?
    XMLConfig config; // configuration file object
    private URL downloadURL;
    private URL pageURL;
    private URL documentBaseURL;
    private String currentFile; // the file currently being edited
    private Charset charset; // the character set the file currently being edited
    /**
     * Deleted in one pass by removeScheduledFiles, which cleanUp also calls.
     */
    private final List<File> filesForDeletion = new ArrayList<File>(0);
    private final static Log log;
    private License license;
    public final GridlinesManager gridlinesManager = new GridlinesManager();

    // The tabs to be added to the form
    // [0] = (String) Name, [1] = (Component) Panel/Control
    private final List<Object[]> tabs = new ArrayList<Object[]>(2);
    private ActionContext actionHandler;
    private final UndoRedoHandler undoRedoHandler;
    private Charset outputCharset; // the output character set if different from the current character set

    private final List<ComponentDescriptor> imageDialogComponents = new ArrayList<ComponentDescriptor>(0);
    /**
     * Keyed by implementation class, so adding the same class again replaces its earlier
     * constructor parameters.
     */
    private final Map<Class<? extends HyperlinkDialogComponent>, Object[]> hyperlinkDialogComponents = new HashMap<Class<? extends HyperlinkDialogComponent>, Object[]>(0);
    private volatile HTTPRequestCallback imageUploadHttpRequestCallback;

    private volatile ImportMode pasteSpecialOption = ImportMode.NONE;
    /**
     * Only the first non-empty message sticks, because setLoadtimeErrorMessage ignores later ones.
     * init may reset it to empty directly.
     */
    private volatile String loadtimeErrorMessage = "";
    private volatile SourceFilter filter;
    private final ElementNamer elementNamer = new ElementNamer();
    private final List<PasteFilter> pasteFilters = new ArrayList<PasteFilter>(0);

    private PluginLoader pluginLoader;

    private final Cell<DocumentRef> pageWidth = Cell.of(DocumentRef.create());

    private volatile FileUploader fileUploader;
    private final CustomTagController customTagController = new CustomTagController();
    private ActionController actionController;
    private boolean ibmLicense;
    private String direction;
    private final List<PreProcessor> imagePreProcessors = new ArrayList<PreProcessor>(1);
    /**
     * Replaced wholesale by disableLoadTimer and restoreLoadTimer. isDead tests which kind is
     * current.
     */
    private EditorContext loadTimer = new ActiveLoadTimer();
    private DanceCommanderConfig danceCommanderConfig;

    // toolbar offset event, getter and source
    private final Cell<Integer> toolbarOffsetHolder;
    /**
     * Read-only view of toolbarOffsetHolder. Changes go through setToolbarOffset, which also fires
     * toolbarOffsetEventer.
     */
    public final Supplier<java.lang.Integer> getToolbarOffset;
    public final Eventer<Function<Integer, ActionResult>, Integer> toolbarOffsetEventer;

    private final EditorContentAccess sourceController;

    /**
     * Evaluated on each get, so it follows the current config and uploader settings. It needs
     * config to be non-null at that moment.
     */
    public final Supplier<Boolean> allowLocalImages = new Supplier<Boolean>() {
            public Boolean get() {
                return EditorCommandHandler.this.config.wysiwygEditor_allowLocalImagesWithoutUploader() || EditorCommandHandler.this.hasImageUploadHandler();
            }
        };

    public final Supplier<JColorChooser> colorChooserF = Memoizer.memoize(new ColorChooserSupplier());

    static {
        // Runs once when the class loads, before any instance exists. The log field is assigned
        // here so that all instance code can use it.
        com.lorvoria.editlive.http.manager.HttpManagerSetup.setup();
        com.lorvoria.editlive.util.core.operations.OperationsSetup.setup();
        log = LogFactory.getLog(EditorCommandHandler.class);
    }

    public EditorContentAccess sourcer() {
        return sourceController;
    }

    /**
     * Uses a new DefaultBroadcaster and the shared ContentCache instance.
     */
    public static EditorCommandHandler editorCommandHandler(final XMLConfig xmlConfig) {
        return editorCommandHandler(xmlConfig, new DefaultBroadcaster());
    }

    public static EditorCommandHandler editorCommandHandler(final XMLConfig xmlConfig, final Broadcaster b) {
        return editorCommandHandler(xmlConfig, b, ContentCache.getInstance());
    }

    public static EditorCommandHandler editorCommandHandler(final XMLConfig xmlConfig, final Broadcaster b, final ContentCache contentCache) {
        return new EditorCommandHandler(b, contentCache, xmlConfig);
    }

    /**
     * No-cache entries are expired from the given cache on every construction.
     */
    private EditorCommandHandler(final Broadcaster b, final ContentCache cache, final XMLConfig xmlConfig) {
        broadcaster = b;
        this.config = xmlConfig;
        cache.expireNoCacheItems();

        // Reacts to four command codes. Any other code is ignored.
        broadcaster.addListener(new EventListener() {
            public final void raiseEvent(final TextEvent event) {
                switch (event.getActionCommand()) {
                    case 84:
                        // No logo URL is available until a DanceCommanderConfig has been set,
                        // either by doInitWithXmlConfig or by setDanceCommander.
                        final Maybe<URL> lorvoriaLogoUrl =
                            danceCommanderConfig == null ? Maybe.<URL>nothing() : danceCommanderConfig.getLogoUrl();
                        final Frame parent = JOptionPane.getFrameForComponent(ePane);
                        // The dialog receives the host of the page URL, or null when no page URL
                        // is set.
                        final URL documentBaseURL = pageURL;
                        new AboutDialog(
                            parent,
                            getProductName(),
                            license,
                            ibmLicense,
                            documentBaseURL == null ? null : documentBaseURL.getHost(),
                            lorvoriaLogoUrl)
                            .setVisible(true);
                        // Focus returns to the editor pane once setVisible returns. This needs a
                        // pane to be set.
                        getEPane().requestFocus();
                        break;
                    case 6:
                        // cleanUp clears every broadcaster listener, including this one, so later
                        // events no longer reach it.
                        cleanUp();
                        break;
                    case 259:
                        try {
                            // Re-runs init with the current page URL. Any exception, such as one
                            // from an unset URL, is logged instead of propagating into the
                            // broadcaster.
                            init(pageURL);
                        } catch (Exception e) {
                            log.error("Failed to reinitialize.", e);
                        }
                        break;
                    case 323:
                        config.logConfiguration();
                        log.debug("Current license: " + license);
                        break;
                }
            }
        });

        broadcaster.addListener(new CaretEventListener());

        // Reads ePane on each call, so the undo handler and source controller see a pane set later
        // through setEPane, or null after cleanUp.
        final Supplier<EditorPane> epSup = new Supplier<EditorPane>() {
            public EditorPane get() {
                return ePane;
                }
            };

        // Dirty-state changes from undo and redo are routed back through setIsDirty.
        undoRedoHandler = new UndoRedoHandler(b, epSup, new Callback<Boolean>() {
            public void perform(final Boolean value) {
                setIsDirty(value);
                }
            });

        sourceController = new EditorContentAccess(epSup, b);

        // The toolbar offset starts at 0. toolbarOffsetEventer is fired only by setToolbarOffset.
        toolbarOffsetHolder = Cell.of(0);
        getToolbarOffset = toolbarOffsetHolder.getter;
        toolbarOffsetEventer = Eventer.create();

    }

    /**
     * Scans mediaSettings.images for entries whose XMLID equals imageBrowser, ignoring case, and
     * that carry an href. Each match registers an ImageBrowser with this handler and the entry map
     * as parameters. Each call appends, and nothing here removes earlier registrations.
     */
    public void setupCaches() {
        List<Map> imageBrowsers = config.getList("mediaSettings.images");
        for (Map assoc : imageBrowsers) {
            final String id = (String) assoc.get("XMLID");
            if("imageBrowser".equalsIgnoreCase(id)) {
                if (assoc.containsKey("href")) {
                    final Object[] params = new Object[] {this,assoc};
                    addImageDialogComponent(ImageBrowser.class, params);
                }
            }
        }
        log.debug("Image Dialog configured from config");
    }

    /**
     * A null download result records a load-time error and returns, leaving the handler
     * uninitialised. Otherwise the text is parsed and initialised through initWithXML.
     */
    public void initWithURL(final URL urlXMLFile, final URL urlPage, final AppletContext appletContext) {
        log.debug("Initialising HTTPManager to download config");
        final CachingHttpManager httpManager = new CachingHttpManager();
        final String xml = httpManager.getXMLString(urlXMLFile);
        if (xml == null) {
            final String httpErrorMessage = Languages.getString(1185, new String[]{urlXMLFile.toExternalForm(),
                                                                                    Languages.getString(1602), ""
            });
            setLoadtimeErrorMessage(httpErrorMessage);
            log.debug("Unable to download XML Config from " + urlPage + " using URL " + urlXMLFile);
            return;
        }
        log.debug("XML Config downloaded");
        initWithXML(xml, urlPage, appletContext);
    }

    /**
     * Sets configuration file from a preparsed DOM.
     * 
     * @param doc a Document representing a parsed XML configuration file.
     * @param urlPage The base url of the page to be edited.
     */
    public void initWithDOM(final Document doc, final URL urlPage, final AppletContext appletContext) {
        // The document is printed only when debug logging is on, because printing the whole DOM
        // costs time.
        if (log.isDebugEnabled()) {
            log.debug("Configuration File specified as DOM. " + DomPrinter.print(doc));
        }
        doInitWithDOM(doc, urlPage, appletContext);
    }

    /**
     * Wraps the DOM in an XMLConfig and continues with the same steps as a config passed directly.
     */
    public void doInitWithDOM(final Document doc, final URL urlPage, final AppletContext appletContext) {
        final XMLConfig xmlConfig = XMLConfig.xmlConfig(doc);
        doInitWithXmlConfig(urlPage, appletContext, xmlConfig);
    }

    /**
     * Replaces the current config and builds a new DanceCommanderConfig from it before init. init
     * then reads this config.
     */
    public void doInitWithXmlConfig(final URL urlPage, final AppletContext appletContext, final XMLConfig xmlConfig) {
        this.config = xmlConfig;
        danceCommanderConfig = new DanceCommanderConfig(config, appletContext);
        log.debug("Parsed XML Config");
        init(urlPage);
    }

    /**
     * Sets configuration file from a preparsed XML string.
     * 
     * @param sXML a String representing an XML configuration file.
     * @param urlPage The base url of the page to be edited.
     */
    public void initWithXML(final String sXML, final URL urlPage, final AppletContext appletContext) {
        // The whole XML text is logged only at debug level.
        if (log.isDebugEnabled()) {
            log.debug("Configuration File From Javascript: " + sXML);
        }

        // Now Parse the content
        try {
            log.debug("Parsing XML Config");
            final Document doc = XmlParser.parse(sXML);
            doInitWithDOM(doc, urlPage, appletContext);
        } catch (final Exception e) {
            setLoadtimeErrorMessage(Languages.getString(1195));
            log.error("Unable to parse the XML configuration file", e);
        }
    }

    /**
     * Order matters. pageURL is set first because stylesheet resolution and licence domain checks
     * read it. Licensing runs before setupCaches, and initialised becomes true only after all
     * earlier steps finish.
     */
    public void init(final URL urlPage) {
        Assertions.notNull(urlPage);

        pageURL = urlPage;

        // Stylesheets resolve against the document base as it stands before the base href below is
        // applied. That base is the page's base unless a base was set earlier.
        final List<Map> head = config.getList("document.html.head");
        final List<URL> styleSheet = CollectionUtil.collect(headLinkConverter, head);
        if (!styleSheet.isEmpty()) {
            final Function tie = (Function) SwingFunctions.importStyleSheet(EditorStyleSheet.SHARED);
            CollectionUtil.forEach(tie, styleSheet);
        }

        final String baseHref = config.baseHref();

        // A null or blank base href leaves the current document base unchanged.
        if (baseHref != null && !baseHref.trim().isEmpty()) {
            setDocumentBaseURL(baseHref);
        }

        if (pluginLoader != null) {
            pluginLoader.load(config);
        }

        final String domainName = urlPage.getHost();

        final Registry registry = getRegistry();

        // A component ID is generated only once per registry. Later inits reuse the stored value.
        if (!registry.contains("Component ID")) {
            final ComponentIdGenerator g = new ComponentIdGenerator();
            registry.addProperty("Component ID", g.generate());
        }

        log.debug("Read from registry without exception.");

        // Check for a developer key in the registry
        final String key = registry.getProperty("License_DEVELOPER");

        // A developer key in the registry is tried first. Any result other than UNLICENSED clears
        // crippled and records a DEVELOPER licence.
        if (key != null && !key.isEmpty()) {
            licenseStatus = LicenseChecker.checkKey(key, "DEVELOPER", registry);
            if (licenseStatus != LicenseChecker.Status.UNLICENSED) {
                crippled = false;
                license = new License("", "", "DEVELOPER", key, "");
            }
        }


        // Config licences are consulted only when the developer key did not change the status.
        if (licenseStatus == LicenseChecker.Status.UNLICENSED) {
            final List<Map> licenses = config.getList("lorvoriaLicenses");
            // Stays true when the list is empty or when every entry reports localhost.
            boolean allLocalHost = true;
            if (!licenses.isEmpty()) {
                boolean found = false;
                for (final Map assoc : licenses) {
                    final License l = new License(assoc);
                    if (!l.isLocalhost()) {
                        allLocalHost = false;
                    }

                    log.debug("Check license local.");

                    // The loop stops only on LICENSED. Any other status lets later entries be
                    // checked, and each check overwrites licenseStatus and localLicenseFailed. For
                    // example, if the first entry is UNLICENSED and the second is LICENSED, the
                    // licence becomes the second entry.
                    if (!isValidLicenseFound()) {
                        final LicenseChecker licenseChecker = new LicenseChecker(getRegistry(), l, domainName);
                        licenseStatus = licenseChecker.check();
                        final String errorMessage = licenseChecker.getErrorMessage();
                        // Because of setLoadtimeErrorMessage, only the first checker's error
                        // message is kept.
                        if (errorMessage != null) {
                            setLoadtimeErrorMessage(errorMessage);
                        }

                        log.debug("Local license checked as: " + licenseStatus);

                        // Reflects only the most recently checked entry, not all of them.
                        if (licenseStatus == LicenseChecker.Status.UNLICENSED) {
                            localLicenseFailed = true;
                        } else {
                            localLicenseFailed = false;
                            license = l;
                            crippled = false;
                        }
                    } else {
                        log.debug("Ignoring license element with key " + l.getKey2() + ", already licensed.");
                    }
                    if (isValidLicenseFound()) {
                        found = true;
                        break;
                    }
                }
                if ((!licenses.isEmpty()) && (!found)) {
                    log.error("No valid licenses found.");
                }
            }


            // Clears any load-time error, including one set by a checker above, when the status is
            // not UNLICENSED, when the last check did not fail, or when every entry is localhost.
            // For example, an empty licence list leaves allLocalHost true, so the message is
            // cleared.
            if (licenseStatus != LicenseChecker.Status.UNLICENSED || !localLicenseFailed || allLocalHost) {
                loadtimeErrorMessage = "";
            }
        }
        log.debug("Licenses from config file checked");

        // The trial clears crippled but leaves licenseStatus UNLICENSED, so isValidLicenseFound
        // still returns false.
        if (licenseStatus == LicenseChecker.Status.UNLICENSED) {
            log.debug("about to check 30 day trial in EditorCommandHandler");
            if (TrialCheck.isAvailable(domainName)) {
                log.debug("Using 30 day trial.");
                crippled = false;
            } else {
                log.debug("30 day trial is not available");
                setLoadtimeErrorMessage(Languages.getString(265));
            }
            log.debug("finished checking 30 day trial in EditorCommandHandler");
        }

        // Runs on every init, so re-initialising appends another ImageBrowser for each matching
        // entry.
        setupCaches();

        initialised = true;
        log.debug("Configuration init complete");

        log.trace("exit initWithURL(String sXML, URL urlPage)");

        // Applies the configured gridline setting to the shared gridlinesManager.
        gridlinesManager.setShowGridlines(config.wysiwygEditor_showGridlines());
    }

    /**
     * Keeps only link entries whose rel is stylesheet and that have an href. The href passes
     * through HtmlAttributeEscaper and is resolved against getDocumentBaseURL, which needs pageURL
     * or a base to be set. A malformed result yields nothing, so it drops out of the collected
     * list.
     */
    private final Function<Map<String, String>, Maybe<URL>> headLinkConverter = new Function() {
        private Maybe<URL> convert(final Map<String, String> assoc) {
            if ("link".equalsIgnoreCase(assoc.get("XMLID")) && "stylesheet".equalsIgnoreCase(assoc.get("rel")) && assoc.containsKey("href")) {
                final String href = com.lorvoria.apache.commons.b.HtmlAttributeEscaper.b(assoc.get("href"));
                final String input = getDocumentBaseURL().toString();
                final String prefix = input;
                final String resolved = UrlUtil.resolvePath(prefix, href);
                try {
                    final URL url = new URL(resolved);
                    return Maybe.just(url);
                } catch (MalformedURLException mue) {
                    // mal formed
                }
            }
            return Maybe.nothing();
        }

        // Raw Function entry point. The argument is cast unchecked to the string map that convert
        // expects.
        public final Object apply(final Object o) {
            return convert((Map<String, String>) o);
        }

    };


    public boolean isValidLicenseFound() {
        if (licenseStatus == LicenseChecker.Status.LICENSED) {
            return true;
        }
        return false;
    }

    /**
     * Synchronised so that concurrent first calls create only one PreferencesRegistry.
     */
    public synchronized static Registry getRegistry() {
        if (registry == null) {
            registry = new com.lorvoria.editlive.prefs.PreferencesRegistry();
        }

        return registry;
    }

    public String getHTTPLocalImageRoot() {
        Assertions.notNull(config);
        // Returns an empty string when the config resolves no local image root.
        return config.resolveHTTPLocalImageRoot().getOrElse("");
    }

    public String getHTTPImagePostAcceptorURL() {
        // Derived from the page URL, so its value depends on init or setPageURL having run.
        return config.httpBase(pageURL);
    }

    public String[][] getPredefinedHyperlinkList() {
        return config.getHyperlinkList();
    }

    public String[][] getPredefinedEmailList() {
        // A null config, as after cleanUp, yields an empty array instead of a
        // NullPointerException.
        if (config == null) {
            return new String[0][0];
        }
        return config.getMailToList();
    }

    public XMLConfig getConfig() {
        return config;
    }

    public URL getPageURL() {
        return pageURL;
    }

    public void setPageURL(final URL url) {
        pageURL = url;
    }

    public boolean isCrippled() {
        return crippled;
    }

    public boolean isInitialised() {
        return initialised;
    }


    /**
     * A null cookie is ignored. A cookie without '=' is stored but not passed to the HTTP manager.
     * The domain drops the first host label, for example "docs.example.com" becomes
     * ".example.com". A host of one or two labels, such as "localhost" or "example.com", or a
     * numeric address is used unchanged.
     */
    public void setCookie(final String newCookie, final URL pageUrl) {
        if (newCookie != null) {
            cookie = newCookie;

            if (pageUrl == null) {
                log.error("Failed to set cookie due to no domain.");
            } else {
                if (newCookie.indexOf('=') >= 0) {
                    String host = pageUrl.getHost();
                    if (host.indexOf('.') != host.lastIndexOf('.') && !host.matches("[0-9.]+")) {
                        host = host.substring(host.indexOf('.'));
                    }
                    CachingHttpManager.setProperty(host, newCookie);
                }
            }
        }
    }

    public String getCookie() {
        return cookie;
    }

    public String getCurrentFile() {
        return currentFile;
    }

    /**
     * Values starting with http, in any case and including https, are returned unchanged. Anything
     * else is treated as a file path, so "/tmp/a.html" becomes "file:/tmp/a.html". A null file
     * gives null.
     */
    public String getCurrentFileAsURL() {
        if (currentFile == null) {
            return null;
        }
        if (currentFile.toLowerCase().startsWith("http")) {
            return currentFile;
        }
        final File f = new File(currentFile);
        try {
            return f.toURI().toURL().toString();
        } catch (final MalformedURLException e) {
            log.error("Failed to convert file path to an URL.");
            return null;
        }
    }

    public void setCurrentFile(final String newfile) {
        currentFile = newfile;
    }

    /**
     * Both dirty accessors delegate to the pane and need setEPane to have supplied one.
     */
    public boolean isDirty() {
        return ePane.isStateBlank();
    }

    public void setIsDirty(final boolean isNowDirty) {
        ePane.setInputStyle(isNowDirty);
    }

    public void setCharset(final Charset characterSet) {
        // characterSet must not be null. getCharset supplies the default when none is set.
        Assertions.notNull(characterSet);
        charset = characterSet;
    }

    public Charset getCharset() {
        return charset == null ? Charsets.DEFAULT : charset;
    }

    public Charset getOutputCharset() {
        // Falls back to the edit charset, which in turn falls back to Charsets.DEFAULT.
        return outputCharset == null ? getCharset() : outputCharset;
    }

    public void setOutputCharset(final String sOutputCharset) {
        // An unsupported name leaves outputCharset as it was. Charset.isSupported throws instead
        // of returning false for a null or syntactically illegal name.
        if (Charset.isSupported(sOutputCharset)) {
            outputCharset = Charset.forName(sOutputCharset);
        } else {
            log.error("Unsupported ouput character set: " + sOutputCharset + ", defaulting to UTF-8");
        }
    }

    public void cleanUp() {
        // Listeners are cleared first, so no broadcast reaches the pane or config after they are
        // nulled. After this call, methods that read config or ePane directly fail until both are
        // set again.
        broadcaster.clearListeners();
        ePane = null;
        config = null;
        customTagController.clear();
        initialised = false;
        removeScheduledFiles();
    }

    public void removeScheduledFiles() {
        // Deletes every file in the list through UrlFiles.deleteAll.
        UrlFiles.deleteAll(filesForDeletion);
    }

    public void addFileForDeletion(final File file) {
        log.debug("Scheduling file for removal: " + file);

        filesForDeletion.add(file);
    }

    public Object[] getTab(int nTab) {
        // An index at or past the end returns null. A negative index still throws from
        // ArrayList.get.
        if (nTab >= tabs.size()) {
            return null;
        } else {
            return tabs.get(nTab);
        }
    }

    public void addTab(final String sCaption, final Object panel) {
        // Each tab is stored as a caption, a panel and a flag that always starts as Boolean.FALSE.
        final Object[] objTab = {sCaption, panel, Boolean.FALSE};
        tabs.add(objTab);
    }

    public static String getProductName() {
        return "EditLive!";
    }

    public void setActionHandler(final ActionContext ah) {
        actionHandler = ah;

        // The ActionController is rebuilt from each new handler, so the two never come from
        // different handlers.
        actionController = ActionControllers.create(ah);
    }

    public ActionContext getActionHandler() {
        return actionHandler;
    }

    public UndoRedoHandler getUndoRedoHandler(){
        return undoRedoHandler;
    }

    public EditorPane getEPane(){
        return ePane;
    }

    public void setEPane(EditorPane ePane) {
        this.ePane = ePane;
    }

    public void addCustomDictionaryWord(String sWord) {

        // words in the dictionary should not be of the form [word]'s or word'.
        final String sCustSingle =
            sWord.endsWith("'s") || sWord.endsWith("'") ? sWord.substring(0, sWord.lastIndexOf('\'')) : sWord;

        CustomDictionary.addWord(sWord);

        SpellCheckModel sc;
        // With no pane or no spell checker, only the stored dictionary is updated.
        if (ePane == null || ((sc = ePane.getSpellChecker()) == null)) {
            return;
        }
        sc.addWord(sCustSingle);
        // The document is re-checked, the checker refreshed and the design pane repainted, so that
        // existing marks on the word are redrawn.
        sc.recheck();
        sc.refresh();
        ePane.getDesignPane().repaint();
    }

    public static void setRegistry(Registry newRegistry) {
        registry = newRegistry;
    }

    public void setDocumentBaseURL(String sDocBase) {
        try {
            documentBaseURL = new URL(sDocBase.endsWith("/") ? sDocBase : sDocBase + '/');
        } catch (Exception e) {
            log.error("An exception occured while setting the document base.", e);
        }
    }

    public URL getDocumentBaseURL() {
        // Without an explicit base href, the base is derived from the page URL.
        if (documentBaseURL == null) {
            return derivePageBaseURL();
        }
        else {
            return documentBaseURL;
        }
    }

    private URL derivePageBaseURL() {
        final URL urlPage = this.pageURL;
        try {
            // Returns null when no page URL is set. In every failing or null case it returns the
            // page URL itself instead of throwing.
            if (urlPage == null) {
                return urlPage;
            }
            String absolutePath = new com.lorvoria.apache.commons.a.h(urlPage.toString()).a_5();
            if (absolutePath == null) {
                return urlPage;
            } else {
                // Resolved against the page URL using the text up to the last slash.
                return new URL(urlPage, CharUtil.upToLast(absolutePath, "/"));
            }
        } catch (Exception e) {
            log.debug("unable to retrieve the base page url.", e);
            return urlPage;
        }
    }

    public void addImageDialogComponent(final Class<? extends ImageDialogComponent> componentImpl,
                                        final Object[] constructorParameters) {
        // Kept in insertion order, and the getter exposes it read-only.
        imageDialogComponents.add(new ComponentDescriptor(componentImpl, constructorParameters));
    }

    public List<ComponentDescriptor> getImageDialogComponents() {
        return Collections.unmodifiableList(imageDialogComponents);
    }

    public void addHyperlinkDialogComponent(final Class<? extends HyperlinkDialogComponent> componentImpl,
                                            final Object[] constructorParameters){
        hyperlinkDialogComponents.put(componentImpl, constructorParameters);
    }

    public Map<Class<? extends HyperlinkDialogComponent>, Object[]> getHyperlinkDialogComponents() {
        // Read-only view. Changes go through addHyperlinkDialogComponent only.
        return Collections.unmodifiableMap(hyperlinkDialogComponents);
    }

    public void setImageUploadHTTPRequestCallback(final HTTPRequestCallback cb) {
        imageUploadHttpRequestCallback = cb;
    }

    public HTTPRequestCallback getImageUploadHttpRequestCallback() {
        return imageUploadHttpRequestCallback;
    }

    public static void setHTTPUrlCallback(final HTTPUrlCallback cb) {
        CachingHttpManager.setUrlCallback(cb);
    }

    public static HTTPUrlCallback getHttpUrlCallback() {
        return CachingHttpManager.getUrlCallback();
    }

    public void setPasteSpecialOption(final ImportMode p) {
        pasteSpecialOption = p;
    }

    public ImportMode getPasteSpecialOption() {
        return pasteSpecialOption;
    }

    public String getLoadtimeErrorMessage() {
        return loadtimeErrorMessage;
    }

    public void setLoadtimeErrorMessage(final String m) {
        // First message wins. Later calls are ignored until init resets the field to empty.
        if (loadtimeErrorMessage.isEmpty()) {
            loadtimeErrorMessage = m;
        }
    }

    public SourceFilter getFilter() {
        return filter;
    }

    public void setFilter(final SourceFilter filter) {
        this.filter = filter;
    }

    public License getLicense() {
        return license;
    }

    public URL getPluginDownloadURL() {
        // Null until a download URL is set. Otherwise plugins/ is resolved beneath it.
        if (downloadURL == null) {
            return null;
        }
        return UrlUtil.resolveUrl(this.downloadURL, "plugins/");
    }

    public URL getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(final URL downlodURL) {
        this.downloadURL = downlodURL;
    }

    public ElementNamer getElementNamer() {
        return elementNamer;
    }

    public PasteFilter[] getPasteFilters() {
        // Returns a copy, so callers cannot change the registered filter list.
        return pasteFilters.toArray(new PasteFilter[pasteFilters.size()]);
    }

    public void addPasteFilter(final PasteFilter f) {
        pasteFilters.add(f);
    }

    public PluginLoader getPluginLoader() {
        return pluginLoader;
    }

    public void setPluginLoader(PluginLoader p) {
        pluginLoader = p;
    }

    public FileUploader getFileUploader() {
        return fileUploader;
    }

    public void setFileUploader(final FileUploader fileUploader) {
        this.fileUploader = fileUploader;
        // Only when both an uploader and a pane exist are styles re-applied across the whole
        // document, from offset 0 to its length. The update runs later on the event queue.
        if (fileUploader != null && ePane != null) {
            EventQueue.runLater(new Action2() {
                    public final void perform() {
                        final EditorDocument doc = ePane.getDocumentForUpdate();
                        // Update the styles in the existing document.
                        StyleManagerFactory.applyStyles(0, doc.getLength(), doc, broadcaster);
                    }
                });
        }
    }

    public CustomTagController getCustomTagController() {
        return customTagController;
    }

    public ActionController getActionController() {
        return actionController;
    }

    public void setIBMLicense(final boolean val) {
        ibmLicense = val;
    }

    public boolean isIBMLicense() {
        return ibmLicense;
    }

    public void setDirection(final String direction) {
        this.direction = direction;
    }

    public String getDirection() {
        return direction;
    }

    public void addImagePreProcessor(final PreProcessor p) {
        imagePreProcessors.add(p);
    }

    public List<PreProcessor> getImagePreProcessors() {
        return Collections.unmodifiableList(imagePreProcessors);
    }

    public DanceCommanderConfig danceCommander() {
        return danceCommanderConfig;
    }

    public EditorContext loadTimer() {
        return loadTimer;
    }

    public void disableLoadTimer() {
        // The disabled timer replaces the active one until restoreLoadTimer installs a fresh
        // ActiveLoadTimer.
        loadTimer = new DisabledLoadTimer();
    }

    public void restoreLoadTimer() {
        loadTimer = new ActiveLoadTimer();
    }

    public void setMinCrashTimeout(final int minCrashTimeOutInSeconds) {
        // Goes to whichever timer is current. A restore creates a new instance, so a value set
        // before it does not carry over.
        loadTimer.setMinCrashTimeout(minCrashTimeOutInSeconds);
    }

    public boolean isDead() {
        // True from disableLoadTimer until the next restoreLoadTimer.
        return loadTimer instanceof DisabledLoadTimer;
    }

    public void setDanceCommander(DanceCommanderConfig danceCommanderConfig) {
        this.danceCommanderConfig = danceCommanderConfig;
    }

    public void setConfig(XMLConfig config) {
        this.config = config;
    }

    public boolean hasImageUploadHandler() {
        // True with a non-empty image post acceptor URL or with any file uploader.
        return (getHTTPImagePostAcceptorURL() != null && !getHTTPImagePostAcceptorURL().isEmpty()) || fileUploader != null;
    }

    public Cell<DocumentRef> getPageWidth() {
        return pageWidth;
    }

    public void setToolbarOffset(final int x) {
        final int oldX = toolbarOffsetHolder.get();
        // Repeating the current value or passing a negative value does nothing. Any other value is
        // stored, announced to listeners and repainted, which needs a pane to be set.
        if (oldX == x || x < 0) {
            // no announcement here
        } else {
            toolbarOffsetHolder.set(x);
            toolbarOffsetEventer.fire(x);
            ePane.getDesignPane().repaint();
        }
    }

    public void insertHTMLAtCursor(final String rawHTML){
        // The HTML is encoded with the current edit charset, then broadcast as command 82 with
        // argument 2 for a listener to insert.
        final String encodedContent = UrlUtil.encode(rawHTML, getCharset());
        broadcaster.broadcastEvent(new TextEvent(this, 82, encodedContent, 2));
    }

    public EventBroadcaster getEventBroadcaster() {
        // Always returns null, so callers must handle a missing broadcaster.
        return null;
    }

}
