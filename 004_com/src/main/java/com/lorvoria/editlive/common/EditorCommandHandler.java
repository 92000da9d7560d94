/*
 * Acts as the per-editor controller that loads the XML configuration, checks licenses, routes
 * editor events and holds document state for one editor pane, while sharing one HTTP client, one
 * registry and the browser flags statically across all handlers. Loading runs initWithURL, which
 * downloads the XML, then initWithXML, which parses it, then initWithDOM, which builds the
 * XMLConfig, then init, which sets up the client, base URL, plugins, licensing, caches and
 * defaults. Events pass through broadcastEvent, first to bean listeners until one marks the event
 * handled, then to the registered editor listeners, this handler included, whose raiseEvent can
 * show the about box, log state, reinitialize or clean up. Most config-reading methods need init
 * to have stored xmlConf, and cleanUp nulls it again.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editlive.SourceFilter;
import com.lorvoria.editlive.common.undo.UndoRedoHandler;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.custom.ActionControllerFactory;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.custom.FileUploader;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.custom.HTTPUrlCallback;
import com.lorvoria.editlive.custom.HyperlinkDialogComponent;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.java2.AboutDialog;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.caret.ECaretCleanupListener;
import com.lorvoria.editlive.java2.editor.color.ColorDialogListener;
import com.lorvoria.editlive.java2.editor.image.imagebrowser.ImageBrowser;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.plugins.PluginLoader;
import com.lorvoria.editlive.java2.editor.spelling.StringParserFactory;
import com.lorvoria.editlive.java2.editor.ui.ElementNamer;
import com.lorvoria.editlive.java2.editor.views.EBlockView;
import com.lorvoria.editlive.java2.editor.views.EObjectView;
import com.lorvoria.editlive.java2.editor.views.table.ETableView;
import com.lorvoria.editlive.java2.http.HttpLayerListener;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.java2.license.ServerRegister;
import com.lorvoria.editlive.java2.registry.UnableToCreateRegistryException;
import com.lorvoria.editlive.java2.registry.UnableToReadRegistryException;
import com.lorvoria.editlive.java2.webdav.Repository;
import com.lorvoria.editlive.java2.webdav.WebDavRepositoryLoader;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.linux.registry.PreferencesRegistry;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.editlive.registry.FileRegistry;
import com.lorvoria.editlive.util.core.SunHack;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.core.XMLParsingUtils;
import com.lorvoria.editlive.util.core.registry.RegistryUtils;
import com.lorvoria.registry.Registry;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import org.w3c.dom.Document;

/**
 * The bulk of the functionality of the editor.
 *
 * Each editor (may run more than one in the same applet) has its own TextEditor
 * object which matches HTMLEditor with the toolbar.
 */
public class EditorCommandHandler implements EditorEventBroadcaster, DocumentInfo, EventListener {

    /**
     * Within this class these flags are only ever assigned true, in setUserAgent; being static, a
     * browser detected by one handler is seen by every handler in the same JVM.
     */
    public static boolean IS_SAFARI      = false;
    public static boolean IS_OPERA       = false;
    public static boolean IS_NETSCAPE    = false;
    public static boolean IS_NETSCAPE4   = false;
    public static boolean IS_IE          = false;

    /**
     * Shared by all handlers and created lazily by getRegistry for the current OS unless
     * setRegistry supplies one; it stores the component ID, the developer license and the custom
     * dictionary words.
     */
    private static Registry registry;

    // this is a class wide client shared by all EditorCommandHandlers
    protected static HttpClient client;

    static {
        // Runs once when the class is loaded, before any handler is constructed.
        SunHack.fixDialogMemoryLeak();
    }

    /**
     * HTML_VIEW and DESIGN_VIEW are distinct bare objects, so they can only be told apart by
     * reference comparison.
     */
    public static final Object HTML_VIEW = new Object();
    public static final Object DESIGN_VIEW = new Object();
    /**
     * Static although its accessors are instance methods, so the download flag set through one
     * handler applies to all of them.
     */
    private static boolean isSpellCheckerDownloading;

    /**
     * Set by registerEditorListener whenever an EPane registers, so the last EPane registered
     * wins; the source, style and about-box methods read through it and cleanUp nulls it.
     */
    private EPane storedEditor;

    /**
     * Copy-on-write: registering or removing a listener replaces this field with a new list, so a
     * broadcast already iterating the old list is not disturbed; cleanUp is the one place that
     * clears the list in place.
     */
    private List registeredListeners = new ArrayList();

    /**
     * Bean listeners see each event before the editor listeners and can stop it from reaching them
     * by marking it handled.
     */
    private List beanListeners = new ArrayList();

    /** The host product cookie to send with each request.
     */
    private String cookie = "";

    private String pageID = "";



    /**
     * Filled by setupCaches from the configured upload href and made absolute against the page URL
     * when it does not start with "http".
     */
    private String httpImagePostAcceptorURL;

    /**
     * Predefined [name,img] list
     */
    private String[][] imageList = new String[0][];

    /**
     * Zero means no license has been accepted; isValidLicenseFound treats only the value 1 as a
     * valid license, and the value is taken from ServerRegister results.
     */
    private int licenseType = 0;

    /**
     * Starts true and is cleared only when a developer license, a config license or the 30-day
     * trial is accepted in init.
     */
    private boolean bCrippled = true;

    /**
     * are we initialised
     */
    private boolean bInitialised;

    /**
     * Reflects the most recent serverRegister check: true when that check returned 0; init reads
     * it to decide whether to keep the load-time error message.
     */
    private boolean regoFailed;

    /**
     * Configuration XML object
     */
    XMLConfig xmlConf;

    /**
     * Base for the default plugin download location, which is this URL plus "plugins/".
     */
    URL downloadDir;

    /**
     * The page hosting the editor, set by init; its host is used as the license domain and it
     * anchors relative upload URLs and the default document base.
     */
    private URL urlParentPage;

    /**
     * Set from the config base href or setDocumentBaseURL and always stored with a trailing '/';
     * when null, getDocumentBaseURL falls back to the page's directory.
     */
    private URL urlDocumentBase;

    private boolean bGridlines = true;

    private String currentFile;

    private Repository currentWebDaveRepository;



    /**
     * Changed through setIsDirty, which broadcasts only when the value actually flips.
     */
    private boolean isDirty;

    /**
     * Only assigned through setCharset after the name has been shown to encode, so it stays null
     * or holds a supported encoding.
     */
    private String charSet;
    private String userAgent = "";

    /**
     * Whether full HTML should be retrieved by getSource.
     */
    private boolean headIncluded = true;

    /**
     * Whether the getSource method should return just the body contents or the whole page with the <HTML> tags etc.
     */
    private String returnBodyOnly = "true";


    /**
     * Upon destruction, have all registered files removed.
     */
    private final List removeFiles = new LinkedList();

    private static final Log log = LogFactory.getLog(EditorCommandHandler.class);
    private License license;
    /**
     * Used as a weak set of table views (values are always null), so views no longer referenced
     * elsewhere drop out and are not updated by setGridlines.
     */
    private final WeakHashMap tableViews = new WeakHashMap();
    /**
     * Each entry is an Object[] of name, content and a Boolean that says whether the content is a
     * URL, in the order tabs were added.
     */
    private final List tabs = new LinkedList();
    private ActionHandler actionHandler;
    /**
     * Created once in the constructor with this handler, so it is never null.
     */
    private final UndoRedoHandler undoHandler;
    /**
     * When null, getOutputCharset falls back to the input charset field.
     */
    private String outputEncoding;

    private String commentTemplate = "";

    /**
     * Each entry is an Object[] of the component class and its constructor parameters; entries
     * keep insertion order and duplicates are allowed.
     */
    private final List<Object[]> customIDCComponents = new LinkedList<Object[]>();

    /**
     * Keyed by component class, so adding the same class twice keeps only the later parameters.
     */
    private final Map<Class<? extends HyperlinkDialogComponent>, Object> customHDCComponents = new HashMap<Class<? extends HyperlinkDialogComponent>, Object>();

    private HTTPRequestCallback imageHTTPCallback;

    private boolean preserveStructure;

    private boolean showSpellChecker;

    /**
     * Holds -1 until setPasteSpecialOption stores a value.
     */
    private int pasteSpecialOption = -1;

    /**
     * The empty string means no error; setLoadtimeErrorMessage keeps only the first message, but
     * init may reset it directly to empty.
     */
    private String loadtimeErrorMessage = "";

    private SourceFilter sourceFilter;

    /**
     * Built on first use by getColorChooser and reused afterwards, so every caller gets the same
     * chooser instance.
     */
    private JColorChooser cachedColorChooser;

    private final ElementNamer elementNamer = new ElementNamer();

    /**
     * Paste filters in the order added; getPasteFilters returns them as a new array.
     */
    private final List pasteFilters = new ArrayList();

    private PluginLoader pluginLoader;

    private FileUploader fileUploader;

    private URL pluginDownloadURL;

    private CustomTagController customTagController;

    private ActionController actionController;

    private boolean isIBMLicense;

    private String direction;

    private final List imagePreProcessors = new LinkedList();

    private String documentName;
    private String targetFrame;
    private boolean readOnly;
    private Object userObject;

    /**
     * The handler registers itself first, so among editor listeners its own raiseEvent runs before
     * the caret cleanup and HTTP layer listeners; during the cleanup event it clears the list
     * before the others are reached, which the copy in broadcastEventToEditorListeners accounts
     * for.
     */
    public EditorCommandHandler() {
        // Expires the shared content cache's no-cache entries each time a handler is created.
        ContentCache.getInstance().expireNoCacheItems();

        registerEditorListener(this);

        customTagController = new CustomTagController();

        undoHandler = new UndoRedoHandler(this);

        registerStandaloneListeners();
    }

    /**
     * Adds the two listeners every handler needs, after the handler itself, keeping that order in
     * the listener list.
     */
    private void registerStandaloneListeners() {
        registerEditorListener(new ECaretCleanupListener());
        registerEditorListener(new HttpLayerListener());
    }

    /**
     * Sets up the shared HTTP client, its cookie handling and https support.
     */
    public static synchronized void setupClient() {
        // The method is synchronized and returns early once a client exists, so concurrent callers
        // end up sharing a single client.
        if (client != null) {
            return; //already setup
        }

        // A multi-threaded connection manager lets several threads issue requests through the one
        // shared client.
        MultiThreadedHttpConnectionManager connmgr = new MultiThreadedHttpConnectionManager();

        client = new HttpClient(connmgr);
        client.getState().setCookiePolicy(0);
        client.setHostConfigurationManager(new AppletHostConfigurationManager());

        // Preemptive authentication sends known credentials with the first request instead of
        // waiting for a server challenge.
        client.getState().setAuthenticationPreemptive(true);

        try {
            // Tracing the parse: for "1.8" the major part is "1" and the minor part is "8", so the
            // https protocol is registered; for "17" there is no dot and registration happens
            // directly; if parsing throws, the outer catch only logs it.
            String vers = System.getProperty("java.specification.version");
            if(vers!=null) {
                // From Java 9 on the version is a single number ("17"), and https is always there.
                boolean singleNumber = vers.indexOf('.') < 0;
                String major = singleNumber ? vers : vers.substring(0, vers.indexOf('.'));
                int lastDot = vers.indexOf('.', vers.indexOf('.'));
                String minor = singleNumber ? "" : lastDot==-1 ? vers.substring(vers.indexOf('.')+1, lastDot) : vers.substring(vers.indexOf('.')+1);
                if (singleNumber || (Integer.parseInt(major)>=1 && Integer.parseInt(minor)>=4)) {
                    try {
                        // Registering through Protocol replaces the https handler globally for the
                        // JVM, with 443 as the default port.
                        Protocol myHTTPS = new Protocol("https", new SSLProtocolSocketFactory(), 443);
                        Protocol.registerProtocol("https", myHTTPS);
                    }
                    catch (NoClassDefFoundError e) {
                        // gotta have JSSE to get https working
                        log.debug("JSSE is not available, https connections will fail.", e);
                    }
                }
                else {
                    // Reached for versions that parse but fall below the 1.4 threshold; the client
                    // still works for plain http.
                    log.debug("Java 1.3 does not support HTTPS connections.");
                }
            }
            else
                log.debug("Could not detect java specification version.");
        }
        catch (Exception e) {
            // gotta have JSSE to get https working
            log.debug("JSSE is not available prior to 1.4, https connections will fail.", e);
        }
    }

    /**
     * @return true if the proxy should be used for the host.
     */
    protected static boolean useProxy(String hostname, String[] noProxyHosts) {
        // A null host always goes through the proxy. Patterns are checked in order and the first
        // match bypasses the proxy: "*" alone matches every host, "*.example.com" matches any host
        // ending in ".example.com", "intranet*" matches any host starting with "intranet", and
        // anything else must equal the host, ignoring case. For example "Docs.Example.com" is
        // lowercased to "docs.example.com" and matches "*.example.com", giving false.
        if (hostname == null) {
            return true;
        }
        hostname = hostname.toLowerCase();

        for (String noProxyHost : noProxyHosts) {
            if (noProxyHost.startsWith("*")) {
                if (noProxyHost.length() == 1) {
                    return false;
                }
                else if (hostname.endsWith(noProxyHost.substring(1).toLowerCase())) {
                    return false;
                }
            }
            else if (noProxyHost.endsWith("*")) {
                if (hostname.startsWith(noProxyHost.substring(0, noProxyHost.length() - 1).toLowerCase())) {
                    return false;
                }
            }
            else {
                if (hostname.equalsIgnoreCase(noProxyHost)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Needs xmlConf to be loaded and, for a relative upload URL, a page URL; it is called from
     * init before the handler is marked initialised.
     */
    public void setupCaches() {

        imageList = xmlConf.getServerImageList();
        List imageOptions = xmlConf.getList("mediaSettings.images");
        for (Object imageOption : imageOptions) {
            Hashtable node = (Hashtable) imageOption;
            // Only image option nodes whose XMLID is "imageBrowser" and that carry an href become
            // image dialog components, each built with this handler and the node's settings.
            if ("imageBrowser".equals(node.get("XMLID")) && node.containsKey("href")) {
                Object[] params       = { this, node };
                addImageDialogComponent(ImageBrowser.class, params);
            }
        }

        incrementProgress(1, "Image Dialog configured from config");
        // image upload
        httpImagePostAcceptorURL = xmlConf.getItem( "mediaSettings.httpUpload.href");
        // A missing or empty value under the newer key falls back to the older
        // images.httpImageUpload key.
        if (httpImagePostAcceptorURL == null || httpImagePostAcceptorURL.length()==0) {
            // try old one
            httpImagePostAcceptorURL = xmlConf.getItem( "mediaSettings.images.httpImageUpload.href");
        }
        //convert relative paths to absolute ones
        if(httpImagePostAcceptorURL!=null && !httpImagePostAcceptorURL.startsWith("http")
        && !httpImagePostAcceptorURL.equalsIgnoreCase("")){
            // Only non-empty values not starting with "http" are combined with the page URL; since
            // "https" starts with "http", absolute https URLs are kept as they are.
            httpImagePostAcceptorURL = URLUtils.combineURL(
                getPageURL().toExternalForm(),
                httpImagePostAcceptorURL);
        }

        incrementProgress(1, "Image Upload configured from config");

        setupDefaultCustomViews();

    }

    /**
     * Registers the default custom views: several inline tags with no view class, object, applet
     * and embed with EObjectView, and e-comment as a custom inline tag set to break out of an
     * enclosing inline tag.
     */
    void setupDefaultCustomViews() {
        CustomTagController customTagController = getCustomTagController();
        customTagController.addCustomView("span", 0, null, null);
        customTagController.addCustomView("object", 3, EObjectView.class, null);
        customTagController.addCustomView("applet", 3, EObjectView.class, null);
        customTagController.addCustomView("embed", 3, EObjectView.class, null);
        customTagController.addCustomView("label", 0, null, null);
        customTagController.addCustomView("blink", 0, null, null);
        customTagController.addCustomView("marquee", 0, null, null);
        customTagController.addCustomView("acronym", 0, null, null);
        customTagController.addCustomView("abbr", 0, null, null);
        customTagController.registerCustomInlineTag("e-comment", null, null, null, null, null);
        customTagController.getCustomTagBehaviour("e-comment").setBreakOutOfInlineTag(true);

        // fieldset and legend go through the guarded helper so a tag already declared in ETag
        // keeps its existing definition.
        addCustomViewIfNotRegistered("fieldset", 1, EBlockView.class, null);
        addCustomViewIfNotRegistered("legend", 0, null, null);
    }

    /**
     * Adds the custom view only when ETag has no declared tag of that name; otherwise the call
     * does nothing.
     */
    void addCustomViewIfNotRegistered(String tagName, int type, Class<?> viewClass, Object aObjToConstructorAsArg) {
        if (ETag.getDeclaredETag(tagName) == null) {
            getCustomTagController().addCustomView(tagName, type, viewClass, aObjToConstructorAsArg);
        }
    }



    /**
     * Sends progress as event 83 carrying the message and the amount; like any broadcast, a bean
     * listener that marks it handled keeps it from the editor listeners.
     */
    public void incrementProgress(int val, String message){
        broadcastEvent(new TextEvent(this, 83, message, val));
    }

    /**
     * A null download sets an error message and returns without initialising, while a malformed
     * URL sets a message and rethrows; other exceptions from the download propagate with no
     * message set.
     */
    public void initWithURL(String sXML, URL urlPage) throws Exception {
        incrementProgress(1, "Initialising HTTPManager to download config");
        setupClient();

        try{
            // use the same HTTP Manager to load the config in
            String xml = new HttpManagerImpl().getXMLString( new URL(sXML));

            if (xml != null) {
                incrementProgress(5, "XML Config downloaded");
                initWithXML(xml, urlPage);
            } else {
                log.debug("Unable to download XML Config from " + urlPage);
                setLoadtimeErrorMessage(Languages.getString(
                    1185, new String[]{sXML, Languages.getString(1602), ""}));
            }
        }catch(MalformedURLException e){
            log.debug("Unable to download XML Config from " + urlPage);
            setLoadtimeErrorMessage(
                Languages.getString(1185, new String[]{
                sXML, "Connection failed or file not found", ""}));
            throw e;
        }
    }

    /**
     * Builds the configuration from an already parsed DOM and then runs the full init with the
     * page URL.
     */
    public void initWithDOM(Document dom, URL urlPage) throws Exception{
        xmlConf = new XMLConfig(dom);
        incrementProgress(2, "Parsed XML Config");
        init(urlPage);
    }

    /**
     * Any exception from parsing or from the whole init chain is caught here and recorded as a
     * load-time error, unless an earlier error message was already kept.
     */
    public void initWithXML(String sXML, URL urlPage){
        if (log.isDebugEnabled()) {
            log.debug("XML Configuration File: " + sXML);
        }
        try{
            incrementProgress(1, "Parsing XML Config");
            initWithDOM(XMLParsingUtils.parseXML(sXML), urlPage);
        } catch (Exception e) {
            setLoadtimeErrorMessage(Languages.getString(1195));
            e.printStackTrace();
        }
    }

    /**
     * Requires xmlConf to be set and urlPage to be non-null, because the page host is read
     * unconditionally; it is also rerun by reinitialize with the current page URL.
     */
    public void init(URL urlPage) throws Exception {
        setupClient();
        incrementProgress(1, "after checking if HTTPManager is initialised");

        urlParentPage = urlPage;



        // Only a non-blank base href in the configuration overrides the document base; otherwise
        // the page directory is used later.
        String baseURL = xmlConf.getItem("document.html.head.base.href");
        if(baseURL!=null && !"".equals(baseURL.trim())){
            setDocumentBaseURL(baseURL);
        }



        // do any plugin initialisation
        if (pluginLoader!=null) {
            // Plugins complete their setup here, after the configuration is available and before
            // licensing is checked.
            pluginLoader.finishLoadingWithConfig(getConfig());
        }

        incrementProgress(1, "Plugin loader has finished loading with config.");

        String sPageDomain = urlPage.getHost();

        // May throw if the registry cannot be created or read, which aborts init.
        Registry registry = getRegistry();

        // put the component id in the registry if not already there
        if (!registry.contains("Component ID")) {
            GUID guid = new GUID();
            registry.addProperty("Component ID", guid.getGUID());
        }

        log.debug("Read from registry without exception.");

        // A developer license stored in the registry is checked first; if it is accepted,
        // licenseType becomes nonzero and the config licenses below are skipped entirely.
        String sDevelLicence = registry.getProperty("License_DEVELOPER");
        if (sDevelLicence != null && sDevelLicence.length() != 0) {
            licenseType = ServerRegister.isLegalLocal(sDevelLicence, "DEVELOPER", registry);
            if (licenseType != 0) {
                bCrippled = false;
                this.license = new License("", "", "DEVELOPER", false, sDevelLicence, "");
            }
        }

        if (licenseType == 0){
            Vector vLicenses = xmlConf.getList("lorvoriaLicenses");
            boolean onlyLocalhost = true;

            int i;
            if (vLicenses.isEmpty() == false) {
                // Licenses are checked in config order and the loop stops at the first one that
                // yields the value 1; any other result leaves the loop running, so a later
                // license's result replaces it.
                for (i = 0; i < vLicenses.size(); i++) {
                    Hashtable hLicense = (Hashtable) vLicenses.get(i);
                    License license = new License(hLicense);
                    // onlyLocalhost stays true only if every license examined before the loop
                    // ended is a localhost license, and also when the list is empty.
                    if(!license.isLocalHostLicense()){
                        onlyLocalhost = false;
                    }
                    //do not bother serverside if licence is valid locally
                    log.debug("Check license local.");
                    serverRegister(license, sPageDomain);
                    if (isValidLicenseFound()) {
                        break;
                    }
                }
                // i equals the list size only when the loop ran to the end without breaking, so an
                // accepted last license does not log this error.
                if (!vLicenses.isEmpty() && i == vLicenses.size()) {
                    log.error("No valid licenses found.");
                }
            }

            // The message is cleared by direct assignment, bypassing the first-message-wins rule,
            // so any message set earlier in the load is discarded as well.
            if(licenseType != 0 || !regoFailed || onlyLocalhost){
                //keep the error message only if no valid licences were found
                //and a registration has failed on a non localhost URL
                loadtimeErrorMessage = "";
            }

        }

        incrementProgress(2, "Licenses from config file checked");

        // With no license, the trial decides whether the editor is uncrippled; when it is
        // unavailable the trial error is recorded unless another message is already kept.
        if (licenseType == 0) {
            incrementProgress(1, "about to check 30 day trial in EditorCommandHandler");
            boolean using30DayTrial = RegistryUtils.isEditor30DayTrialAvailable(sPageDomain);
            if (using30DayTrial) {
                log.debug("Using 30 day trial.");
                bCrippled = false;
            } else {
                log.debug("30 day trial is not available");

                setLoadtimeErrorMessage(Languages.getString(265));
            }
            incrementProgress(1, "finished checking 30 day trial in EditorCommandHandler");
        }



        setupCaches();
        // bInitialised becomes true after setupCaches but before the spell-check factory and
        // gridline defaults are applied.
        bInitialised = true;
        incrementProgress(1, "Configuration init complete");
        log.trace("exit initWithURL(String sXML, URL urlPage)");
        setupConfigurableFactories();
        setDefaultGridlines();
    }

    /**
     * Only the literal "false", in any case, hides gridlines; a missing key or any other value
     * shows them.
     */
    private void setDefaultGridlines() {
        boolean show = true;
        if ("false".equalsIgnoreCase(getConfig().getItem("wysiwygEditor.showgridlines"))) {
            show = false;
        }
        setGridlines(show);
    }

    /**
     * The spell-check parser setting is changed only when the key is present; a trimmed "true" in
     * any case turns the parser on and anything else turns it off.
     */
    private void setupConfigurableFactories() {
        /**
         * Spell check options
         */
        String sparser = xmlConf.getItem("spellcheck.alternativeParser");
        if (sparser != null) {

            StringParserFactory.setUseLorvoriaParser(sparser.trim().equalsIgnoreCase("true"));
        }
    }

    /**
     * Only the value 1 counts; other nonzero license types are not treated as valid here.
     */
    private boolean isValidLicenseFound() {
        return licenseType == 1;
    }

    /**
     * Adds through copy-on-write without a duplicate check, so registering the same listener twice
     * makes it receive each event twice.
     */
    public void registerEditorListener(EventListener listener) {
        registeredListeners = copyAndAdd(registeredListeners, listener);
        if (listener instanceof EPane) {
            storedEditor = (EPane) listener;
        }
    }

    /**
     * The read-only view wraps the list current at the call; a later registration replaces the
     * field, so the view keeps showing the older list, although cleanUp's in-place clear is
     * visible through it.
     */
    public List getEditorEventListeners() {
        return Collections.unmodifiableList(registeredListeners);
    }

    public List getBeanListeners() {
        return Collections.unmodifiableList(beanListeners);
    }

    // copy and write pattern is thread safe and still quick for small numbers
    public void registerBeanEditorListener(EventListener l) {
        beanListeners = copyAndAdd(beanListeners, l);
    }

    /**
     * Returns a new list and leaves the original untouched, which is what lets an ongoing
     * iteration over the old list continue.
     */
    private List copyAndAdd(List list, Object l) {
        List modifiedCopy = new ArrayList(list);
        modifiedCopy.add(l);
        return modifiedCopy;
    }

    /**
     * ArrayList.remove(Object) removes only the first equal element, so a listener registered
     * twice stays registered once.
     */
    private List copyAndRemove(List list, Object l) {
        List modifiedCopy = new ArrayList(list);
        modifiedCopy.remove(l);
        return modifiedCopy;
    }

    public void removeBeanEditorListener(EventListener l){
        beanListeners = copyAndRemove(beanListeners, l);
    }

    public void removeEditorListener(EventListener listener){
        registeredListeners = copyAndRemove(registeredListeners, listener);
    }

    /**
     * Sends an event with no message and the value -1.
     */
    public void broadcastSimpleEvent(int eventId) {
        broadcastEvent(new TextEvent(this, eventId, null, -1));
    }

    /**
     * Custom events all share command 82 and are told apart by the value, which insertHTMLAtCursor
     * also uses with the value 2.
     */
    public void broadcastSimpleCustomEvent(int customEventId) {
        broadcastEvent(new TextEvent(this, 82, null, customEventId));
    }

    /**
     * If any bean listener marks the event handled, no editor listener sees it at all.
     */
    public void broadcastEvent(TextEvent event) {

        broadcastEventToAdvancedAPI(event);
        if (!event.isHandled()) {
            broadcastEventToEditorListeners(event);
        }
    }

    /**
     * Stops at the first bean listener that marks the event handled; a Throwable from one listener
     * is logged and the remaining listeners are still tried.
     */
    private void broadcastEventToAdvancedAPI(TextEvent event) {
        for(Iterator i = beanListeners.iterator(); i.hasNext() && !event.isHandled(); ){
            EventListener l = (EventListener) i.next();
            try {
                l.raiseEvent(event);
            } catch (Throwable t) {
                log.error("Error raising event to plugin ", t);
            }
        }
    }

    /**
     * Unlike the bean listeners, an exception from an editor listener is not caught, so it leaves
     * broadcastEvent and the listeners after it are not called.
     */
    private void broadcastEventToEditorListeners(TextEvent event) {
        List listeners = registeredListeners;
        if(event.getActionCommand() == 6) {
            // During cleanup, iterate over a copy since the listener list gets cleared.
            listeners = new LinkedList(listeners);
        }
        for (Object listener : listeners) {
            EventListener target = (EventListener) listener;
            target.raiseEvent(event);
        }
    }

    /**
     * Reacts to four commands: 84 shows the about box and refocuses the editor, 323 logs
     * configuration and license, 259 reruns init, and 6 runs cleanUp; all other commands are
     * ignored.
     */
    public void raiseEvent(TextEvent e) {
        switch(e.getActionCommand()){
            case 84:
                showAboutBox();
                getStoredEditor().requestFocus();
                break;
            case 323:
                logCurrentState();
                break;
            case 259:
                reinitialize();
                break;
            case 6:
                cleanUp();
                break;
        }
    }

    private void logCurrentState() {
        getConfig().logConfiguration();
        log.debug("User Agent: "+getUserAgent());
        log.debug("Current license: "+getLicense());
    }

    /**
     * Reruns the whole init with the current page URL and configuration, including licensing and
     * cache setup; failures are only logged.
     */
    private void reinitialize() {
        URL url = getPageURL();
        try {
            init(url);
        } catch (Exception ex) {
            log.error("Failed to reinitialize.", ex);
        }
    }

    private void showAboutBox() {
        AboutDialog about = createAboutBox();
        about.setVisible(true);
    }

    /**
     * The dialog's owner frame is found from the stored editor, and a missing license shows an
     * empty organization and domain.
     */
    AboutDialog createAboutBox() {
        Frame owner = JOptionPane.getFrameForComponent(storedEditor);
        License license = getLicense();
        return new AboutDialog(owner, getProductName(), license == null ? "" : license.getOrganization(),
                license == null ? "" : license.getDomain());
    }

    /**
     * Broadcasts the action with an empty message and the value 1.
     */
    public void genericTextAction(int action) {
        broadcastEvent(new TextEvent(this, action, "", 1));
    }

    /**
     * Does nothing once a valid license was found; otherwise the checked result overwrites
     * licenseType, a returned error is kept only if no earlier message exists, and a nonzero
     * result stores this license and uncripples the editor.
     */
    private void serverRegister(License license, String strParentDom) throws Exception {
    // serverRegister checks if it has already been successful, if so it ignores this license
        if (isValidLicenseFound()) {
            // if the result is good, then there is no need to do the checking anymore
            log.debug("Ignoring license element with key " + license.getKey() + ", already licensed.");
        } else {
            ServerRegister sReg = new ServerRegister(getRegistry(), license, strParentDom);
            licenseType = sReg.checkLicense();
            if(sReg.getErrorMessage() != null){
                setLoadtimeErrorMessage(sReg.getErrorMessage());
            }

            log.debug("Local license checked as: " + licenseType);

            if (licenseType == 0) {
                regoFailed = true;
            } else {
                this.license = license;
                bCrippled = false;

                regoFailed = false;
            }
        }
    }

    /**
     * TODO thread safety
     * Returns the registry for this application.
     * Creates it if necessary.
     */
    public static Registry getRegistry()
        throws UnableToCreateRegistryException, UnableToReadRegistryException
    {
        // Chooses the store by lowercased os.name: a name starting with "sunos" or containing
        // "linux" gets PreferencesRegistry, anything else, such as "Windows 10" or "Mac OS X",
        // gets FileRegistry.
        if (registry == null) {
            final String osNameInLowercase = System.getProperty("os.name").toLowerCase();
            final boolean solarisOrLinux = osNameInLowercase.startsWith("sunos") || osNameInLowercase.contains("linux");
            registry = solarisOrLinux ? (Registry) new PreferencesRegistry() : (Registry) new FileRegistry();
        }
        return registry;
    }

    /**
     * Tries three sources in order, the httpUpload base, the older httpImageUpload base, then the
     * base mapping of the WebDAV image upload location; returns null without a configuration or
     * when none yields a value.
     */
    public String getHTTPLocalImageRoot() {
        String httpLocalImageRoot = null;
        XMLConfig config = getConfig();
        if (config != null) {
            httpLocalImageRoot = config.getItem("mediaSettings.httpUpload.base");
            if (httpLocalImageRoot == null || httpLocalImageRoot.length()==0) {
                httpLocalImageRoot = config.getItem( "mediaSettings.images.httpImageUpload.base");
                if (httpLocalImageRoot ==null || httpLocalImageRoot.length()==0 ) {
                    Repository httpImageDavUploadLocation = WebDavRepositoryLoader.getImageUploadDAVLocation(config, getPageURL());
                    if (httpImageDavUploadLocation != null) {
                        httpLocalImageRoot = httpImageDavUploadLocation.getBaseMapping();
                    }
                }
            }
        }
        return httpLocalImageRoot;
    }

    // getters
    public String getHTTPImagePostAcceptorURL() {
        return httpImagePostAcceptorURL;
    }

    public String[][] getPredefinedHyperlinkList() {
        return xmlConf.getHyperlinkList();
    }

    /**
     * Returns an empty 0 by 0 array when no configuration is loaded, as before init or after
     * cleanUp.
     */
    public String[][] getPredefinedEmailList() {
        if( xmlConf ==null ) {
            return new String[0][0];
        }
        return xmlConf.getMailToList();
    }

    /**
     * Returns the internal array itself, which is null after cleanUp.
     */
    public String[][] getPredefinedImageList() {
        return imageList;
    }

    public XMLConfig getConfig() {
        return xmlConf;
    }

    public URL getPageURL() {
        return urlParentPage;
    }

    public void setPageURL(URL pageURL) {
        urlParentPage = pageURL;
    }

    public boolean isCrippled() {
        return bCrippled;
    }

    public boolean isInitialised() {
        return bInitialised;
    }

    // special get methods
    public String getSourceAll() {
        return getSourceAll(false);
    }

    /**
     * Returns null when no editor pane is registered; otherwise event 340 is broadcast first, so
     * listeners run before the source is read.
     */
    public String getSourceAll(boolean allowErrorDialog) {
        if (storedEditor == null) {
            return null;
        }

        sourceRetrieved();

        return getSourceFromStoredEditor(allowErrorDialog);
    }

    private void sourceRetrieved() {
        broadcastEvent(new TextEvent(this, 340, null, -1));
    }

    /**
     * The error dialog is shown only when the caller allows it and the configuration asks for the
     * "simple" error dialog; the first argument to getSource is always false here.
     */
    public String getSourceFromStoredEditor(boolean allowErrorDialog) {
        return storedEditor.getSource(false,  allowErrorDialog && getShowHTMLValidationErrors());
    }

    /**
     * Passes the HTML alone, whereas setSource also passes the current styles and the
     * preserve-structure flag.
     */
    public void setSourceAll(String html) {
        storedEditor.setSource(html);

    }

    public void setSource(String html) {
        setSource(html, getStyles());
    }

    public void setSource(String html, String styles) {
        storedEditor.setSource(html, styles, preserveStructure);
    }

    /**
     * With no editor registered, the NullPointerException is caught and the empty string is
     * returned.
     */
    public String getStyles() {
        String styles = "";
        try {
            styles = storedEditor.getStyles();
        } catch (NullPointerException e) {
            log.error("No editor registered.");
        }

        return styles;
    }

    /**
     *
     * @param cookieString Must be in the form 's1=value1;s2=value2'
     */
    public void setCookie(String cookieString, URL url){
        // A null cookie string is ignored completely, so the shared client is not set up and the
        // stored cookie keeps its old value.
        if(cookieString!=null){
            setupClient();

            cookie = cookieString;
            if (url == null) {
                log.error("Failed to set cookie '" + cookieString + "' due to no domain.");
                return;
            }

            // The cookie string is stored even when url is null, but it is only passed to
            // HttpManagerImpl when it contains '=' and a URL is given. The domain drops the first
            // host label, so "docs.example.com" gives ".example.com"; a host of one or two labels,
            // such as "localhost" or "example.com", or a numeric address is used unchanged.
            if (cookieString.indexOf('=') >= 0) {
                String sDomain = url.getHost();
                // Only the first label is dropped, so "mail.docs.example.com" gives
                // ".docs.example.com".
                if (sDomain.indexOf('.') != sDomain.lastIndexOf('.') && !sDomain.matches("[0-9.]+")) {
                    sDomain = sDomain.substring(sDomain.indexOf('.'));
                }
                HttpManagerImpl.setCookie(sDomain, cookieString);
            }
        }
    }

    public String getCookie(){
        return cookie;
    }

    public boolean getGridlines(){
        return bGridlines;
    }
    /**
     * Stores the flag and then asks every live table view to redraw its gridlines, so views
     * registered through addTableView follow the change.
     */
    public void setGridlines(boolean shown){
        bGridlines = shown;
        Iterator it = tableViews.keySet().iterator();

        while (it.hasNext()) {
            ETableView tableView = (ETableView) it.next();

            if (tableView != null) {
                tableView.updateGridlines();
            }
        }
    }

    /**
     * Registers the view weakly so it is updated by setGridlines only while something else still
     * holds it.
     */
    public void addTableView(ETableView view) {
        tableViews.put(view, null);
    }

    public String getCurrentFile(){
        return currentFile;
    }



    /**
     * Returns the current WebDav Repository.
     * @return the current WebDav Repository, null if absent
     *
     */
    public Repository getCurrentRepository(){
        return currentWebDaveRepository;
    }

    /**
     * Returns null with no current file; a value starting with "http" in any case, including
     * https, is returned unchanged, and anything else is treated as a local path, so /tmp/a.htm
     * becomes a file: URL.
     */
    public String getCurrentFileAsURL() {
        if (currentFile == null) {
            return null;
        }
        if (currentFile.toLowerCase().startsWith("http")) {
            return currentFile;
        }
        File f = new File(currentFile);
        try {
            return f.toURL().toString();
        } catch (MalformedURLException e) {
            log.error("Failed to convert file path to an URL.");
            return null;
        }
    }

    public void setCurrentFile(String filepath){
        currentFile = filepath;
    }
    public void setCurrentRepository(Repository rep){
        currentWebDaveRepository = rep;
    }

    /**
     * returns if the 'Dirty Flag' is true or false. It should be true if the document
     * has been modified
     */
    public boolean isDirty() {
        return isDirty;
    }

    /**
     * set's the 'Dirty Flag'.  It should be true if the document
     * has been modified
     * @param isDirty
     */
    public void setIsDirty(boolean isDirty){
        // Broadcasts event 324 carrying the new value only on an actual change, so setting the
        // same value twice sends one event.
        boolean oldIsDirty = this.isDirty;
        this.isDirty = isDirty;
        if(oldIsDirty != isDirty){
            //broadcast a TextEvent for DOCUMENT_DIRTY_LISTENERS
            broadcastEvent(new TextEvent(this, 324, isDirty, -1));
        }
    }

    /**
     * sets the desired character encoding.
     * returns true if it is a known encoding.
     * returns false otherwise.
     * @param charSet
     */
    public boolean setCharset(String charSet) {
        // Validates the name by encoding a test string; an unsupported name is logged and leaves
        // the stored charset unchanged, and null returns false without logging.
        if (charSet != null) {
            try {
                "test".getBytes(charSet);

                this.charSet = charSet;

                return true;
            } catch (UnsupportedEncodingException e) {
                log.error("Unsupported encoding: " + charSet);
            }
        }
        return false;
    }

    public String getCharset() {
        // Without an explicit charset the platform file.encoding property is returned.
        if (charSet == null) {
            return System.getProperty("file.encoding");
        } else
        return charSet;
    }

    /**
     * Null indicates the default charset.
     */
    public String getOutputCharset() {
        // Falls back to the charset field rather than getCharset, so the result is null when
        // neither encoding has been set.
        if(outputEncoding==null) {
            return charSet;
        }
        return outputEncoding;
    }

    /**
     * sets the desired character encoding for output.
     * @param encoding
     */
    public void setOutputCharset(String encoding) {
        outputEncoding = encoding;
    }

    /**
     * Checks in a fixed order and sets only the first match: an Opera agent also containing
     * "Mozilla" sets IS_OPERA, and "Mozilla/4.0 (compatible; MSIE 6.0)" sets IS_IE, not
     * IS_NETSCAPE4. A null agent sets no flag and is stored as null.
     */
    public void setUserAgent(String userAgent) {
        if (userAgent != null) {
            String lower = userAgent.toLowerCase();
        
            if(lower.contains("opera")) {
                IS_OPERA = true;
            } else if (lower.contains("safari")){
                IS_SAFARI = true;
            } else if (lower.contains("msie")) {
                IS_IE = true;
            } else if (lower.contains("mozilla")) {
                IS_NETSCAPE = true;
                // Because MSIE agents are caught by the earlier branch, IS_NETSCAPE4 depends only
                // on the agent containing "mozilla/4".
                if (!userAgent.toLowerCase().contains("msie") && userAgent.toLowerCase().contains("mozilla/4")) {
                    IS_NETSCAPE4 = true;
                }
            }
        }
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * @return the singleton httpclient object for the editor
     */
    public static synchronized HttpClient getHttpClient(){
        // Synchronized and lazy, so the first caller builds the shared client and later callers
        // reuse it.
        if(client==null){
            setupClient();
        }
        return client;
    }

    /**
     * Clears the listener list in place, nulls the editor, configuration and image list, empties
     * and drops the custom tag controller, and deletes scheduled files; config-dependent methods
     * need a fresh init afterwards.
     */
    public void cleanUp() {
        registeredListeners.clear();
        storedEditor = null;
        xmlConf = null;
        getCustomTagController().clear();
        customTagController = null;
        imageList = null;
        bInitialised = false;

        removeScheduledFiles();
    }

    /**
     * Should be called when the editor is broken down, so that
     * temporary files are deleted.
     */
    public void removeScheduledFiles() {
        // File.delete reports most failures by returning false, which is ignored here; only a
        // thrown exception reaches the log.
        for (Object removeFile : removeFiles) {
            File f = (File) removeFile;
            try {
                f.delete();
            } catch (Exception e) {
                log.debug("Failed to remove file: " + f, e);
            }
        }
    }

    /**
     * Schedules a file to be deleted when shutting down. Should
     * only be used for files that have some limited existence.
     *
     * @param f the file to be removed.
     */
    public void addFileForDeletion(File f) {
        log.debug("Scheduling file for removal: " + f);
        // Files are kept in scheduling order and may be added more than once.
        removeFiles.add(f);
    }

    /*
     * Returns true if the given source includes a complete HTML document with an HTML tag,
     * false if it just includes HTML content.
     */
    public boolean includesHead(String source) {
        // Case-insensitive: "<HTML lang=en>" counts as a full document, and null counts as not
        // including one.
        return source != null && source.toLowerCase().contains("<html");
    }

    /**
     * @return Returns the headIncluded.
     */
    public boolean isHeadIncluded() {
        return headIncluded;
    }

    /**
     * @param headIncluded The headIncluded to set.
     */
    public void setHeadIncluded(boolean headIncluded) {
        this.headIncluded = headIncluded;
    }

    /**
     * @return Returns the returnBodyOnly.
     */
    public String getReturnBodyOnly() {
        return returnBodyOnly;
    }

    /**
     * @param returnBodyOnly The returnBodyOnly to set.
     */
    public void setReturnBodyOnly(String returnBodyOnly) {
        this.returnBodyOnly = returnBodyOnly;
    }

    /**
     * Whether the FileNet HTML filter workaround is enabled, which is only
     * the case when htmlFilter/useFileNetScripting is set to "true".
     */
    public boolean useFileNetScripting() {
        // Reads the configuration directly, so it needs init to have set it.
        Object val = getConfig().getItem("htmlFilter.useFileNetScripting");
        return (val != null && val.toString().equalsIgnoreCase("true"));
    }

    /**
     * Returns the Object[] of name, content and URL flag, or null when the position is past the
     * last tab.
     */
    public Object[] getTab(int position){
        return position < tabs.size() ? (Object[])tabs.get(position) : null;
    }
    public void addTab(String name, Object content, boolean bContentIsURL){

        // The flag is stored as a Boolean so the tab can be held in one Object[] entry.
        Boolean bURL = bContentIsURL ? Boolean.TRUE : Boolean.FALSE;
        tabs.add(new Object[]{name, content, bURL});
    }
    /**
     * Returns the explicitly declared XML charset, or UTF-8 if none is declared.
     */
    public static String detectXMLCharset(String xml) {
        // A document without a declaration, or whose declaration names no encoding such as <?xml
        // version="1.0"?>, yields "UTF-8".
        String enc = detectExplicitXMLCharset(xml);
        if(enc==null) {
            enc = "UTF-8";
        }
        return enc;
    }
    /**
     * Returns an XML charset for explicit charsets only.
     */
    private static String detectExplicitXMLCharset(String xml) {
        // The declaration must start at the very first character; leading whitespace makes the
        // method return null.
        if (xml != null && xml.startsWith("<?xml")) {
            // The declaration runs up to the first "?>". For <?xml version="1.0"
            // encoding='ISO-8859-1'?> the text is cut at "encoding", then to the first quoted
            // value, giving ISO-8859-1. The quote that comes first is used. With no
            // quotes at all, the text from "encoding" onward is returned.
            String decl = xml.substring(0, xml.indexOf("?>"));
            if (decl.contains("encoding")) {
                decl = decl.substring(decl.indexOf("encoding"));
                // Whichever quote character appears first after "encoding" is used to delimit the
                // value.
                if (decl.indexOf('\'') >= 0 && (decl.indexOf('"') < 0 || decl.indexOf('\'') < decl.indexOf('"'))) {
                    decl = decl.substring(decl.indexOf('\'') + 1);
                    decl = decl.substring(0, decl.indexOf('\''));
                } else if (decl.indexOf('"') >= 0) {
                    decl = decl.substring(decl.indexOf('"') + 1);
                    decl = decl.substring(0, decl.indexOf('"'));
                }
                return decl;
            }
        }
        return null;
    }


    /**
     * @return The legal product name.
     */
    public static String getProductName() {
        return "EditLive!";
    }

    /**
     * Sets the action handler to which actions to be executed, and to use
     * to decide enablement, must be delegated.
     */
    public void setActionHandler(ActionHandler handler) {
        // Replacing the handler also builds a new action controller from it, so the two always
        // change together.
        actionHandler = handler;
        actionController = ActionControllerFactory.createActionController(handler);
    }

    /**
     * TODO: get rid of this. (?)
     *
     * This is only possible if all usages of the action handler can go
     * through the controller.
     */
    public ActionHandler getActionHandler() {
        return actionHandler;
    }

    public UndoRedoHandler getUndoRedoHandler() {
        return undoHandler;
    }

    public EPane getStoredEditor() {
        return storedEditor;
    }

    public void setPageID(String pageID){
        this.pageID = pageID;
    }

    public String getPageID(){
        return pageID;
    }

    /**
     * Add a word, without any trailing possessive suffix, to the user dictionary
     * and recheck the spelling.
     * @param w The word to add to the user dictionary and recheck.
     */
    public void addCustomDictionaryWord(String w){
        // Strips one trailing possessive: "John's" becomes "John", "James'" becomes "James", and
        // words without such an ending are stored unchanged.
        String sWord = w.endsWith("'s") ? w.substring(0, w.lastIndexOf("'s")) : (w.endsWith("'") ? w.substring(0, w.lastIndexOf("'")) : w);
        try
        {
            // The list is loaded, extended only if the word is new, and always written back to the
            // registry.
            Vector vec = getCustomDictionaryWords();

            if(!vec.contains(sWord)) vec.add(sWord);

            if(log.isDebugEnabled()) log.debug("Adding custom word to dictionary: "+sWord);
            writeCustomWords(vec);

            // When a background checker exists, the word is added, old highlights are removed and
            // the whole document is rechecked and repainted so the word stops being flagged at
            // once.
            if(getStoredEditor() != null && getStoredEditor().getBackgroundChecker() != null)
            {
                getStoredEditor().getBackgroundChecker().addWord(sWord);
                getStoredEditor().getBackgroundChecker().removeHighlights();
                getStoredEditor().getBackgroundChecker().recheckAll();
                getStoredEditor().getHTMLPane().repaint();
            }
         }
        catch (Exception e)
        {
            log.debug("Exception trying to add custom dictionary word", e);
        }
    }

    /**
     * ISO-8859-1 maps every byte to one character and back, so the serialized bytes survive being
     * stored and read back as a String.
     */
    private static final String CUSTOM_WORD_ENCODING = "8859_1";

    /**
     * Serializes the vector, turns the bytes into a string with the single-byte encoding, and
     * stores it under "custom_words" inside a privileged block so the registry write runs with
     * this code's own permissions; failures are only logged.
     */
    private void writeCustomWords(final Vector vec) {
    // store the words with the other registry data as an object
    // note the vector is always object serialized irrespective of how it is stored
    AccessController.doPrivileged(new PrivilegedAction(){
      public Object run() {
        try{
          ByteArrayOutputStream bOut = new ByteArrayOutputStream();
          ObjectOutputStream oOut = new ObjectOutputStream(bOut);
          oOut.writeObject(vec);
          String vecAsString = bOut.toString(CUSTOM_WORD_ENCODING);

          // add this object to the registry
          getRegistry().addProperty("custom_words", vecAsString);
        }
        catch (Exception e)
        {
          log.debug("Unable to write custom dictionary word list", e);
        }
        return null;
        }
      });
  }

    /**
     * Returns an empty vector when nothing is stored; any failure while reading or deserializing
     * is logged and the stored list is overwritten with an empty one, so the words are lost.
     */
    public Vector getCustomDictionaryWords(){
        Vector vec = new Vector();

        try{
            Registry registry = getRegistry();

            if(registry.getProperty("custom_words").length()!=0){
                String vecAsString = registry.getProperty("custom_words");

                ByteArrayInputStream bIn = new ByteArrayInputStream(vecAsString.getBytes(CUSTOM_WORD_ENCODING));

                ObjectInputStream oIn = new ObjectInputStream(bIn);

                vec = (Vector)oIn.readObject();
            }
        }
        catch (Exception e)
        {
            log.debug("Exception trying to load custom dictionary words, deleting list", e);
            writeCustomWords(new Vector());
        }
        return vec;
    }

    /**
     * Replaces the registry for every handler; passing null makes the next getRegistry call create
     * the OS default again.
     */
    public static void setRegistry(Registry newRegistry) {
        registry = newRegistry;
    }

    public void setDocumentBaseURL(String url){
        try{
            urlDocumentBase = new URL(url.endsWith("/") ? url : url + '/');
        }
        catch(Exception e){
            log.error("An exception occured while setting the document base.", e);
            e.printStackTrace();
        }
    }

    public URL getDocumentBaseURL(){
        // An explicit base wins; otherwise the directory of the page URL is used.
        return urlDocumentBase == null ? getPageBaseUrl() : urlDocumentBase;
    }

    /**
     * Resolves the page URL's current hierarchy path against the page URL; with no page URL, or
     * when that fails, the page URL itself is returned.
     */
    private URL getPageBaseUrl() {
        URL pageURL = getPageURL();
        try {
            if(pageURL==null) {
                return pageURL;
            }
            URI basePath = new URI(pageURL);
            return new URL(pageURL, basePath.getCurrentHierPath());
        }
        catch (Exception e) {
            log.debug("unable to retrieve the base page url.", e);
        }
        return pageURL;
    }
    
    public String getCommentTemplate() {
        return commentTemplate;
    }
    
    public void setCommentTemplate(String commentTemplate) {
        this.commentTemplate = commentTemplate;
    }


    /**
     * Components are appended in order and duplicates are kept; setupCaches adds an ImageBrowser
     * here for each configured image browser.
     */
    public void addImageDialogComponent(Class<? extends ImageDialogComponent> c, Object[] params) {
        customIDCComponents.add(new Object[]{c, params});
    }

    /**
     * Returns the internal list itself, so callers see later additions and can change it.
     */
    public List<Object[]> getImageDialogComponents() {
        return customIDCComponents;
    }

    public void addHyperlinkDialogComponent(Class<? extends HyperlinkDialogComponent> c, Object[] params) {
        customHDCComponents.put(c, params);
    }



    public Map<Class<? extends HyperlinkDialogComponent>, Object> getHyperlinkDialogComponents() {
        return customHDCComponents;
    }

    public void setImageUploadHTTPRequestCallback(HTTPRequestCallback req){
        imageHTTPCallback = req;
    }

    public HTTPRequestCallback getImageUploadHttpRequestCallback(){
        return imageHTTPCallback;
    }

    /**
     * Sets the HTTPUrlCallback for the base HTTPManager.
     * <p/>
     *
     * This should be set before anything initialises the base http manager,
     * so it can be picked up for the download of the default config.
     *
     * @param req The HTTPUrlCallback to be invoked before each http request.
     */
    public void setHTTPUrlCallback(HTTPUrlCallback req) {
        // The callback is handed to HttpManagerImpl through a static call rather than stored in
        // this handler.
        HttpManagerImpl.setHTTPUrlCallback(req);
    }

    /**
     * @return The HTTPUrlCallback for this editor.
     * @see EditorCommandHandler#setHTTPUrlCallback
     */
    public HTTPUrlCallback getHttpUrlCallback() {
        return HttpManagerImpl.getHttpUrlCallback();
    }

    /**
     * Sets the input structure switch in the parser
     */
    public void setPreserveInputStructure(boolean b){
        preserveStructure = b;
    }
    public boolean getPreserveInputStructure(){
        return preserveStructure;
    }

    /**
     * to inhibit the behaviour of the background spellchecker
     */
    public void setSpellCheckerDownload(boolean b){
        // The flag is static, so setting it through one handler affects every handler.
        isSpellCheckerDownloading = b;
    }
    public boolean isSpellCheckerDownload(){
        return isSpellCheckerDownloading;
    }

    /**
     * set the behaviour of the background spellchecker ON or OFF in the configuration
     */
    public void setShowSpellChecker(boolean b){
        showSpellChecker = b;
    }
    public boolean isShowSpellChecker(){
        return showSpellChecker;
    }

    public void setPasteSpecialOption(int option) {
        pasteSpecialOption = option;
    }

    public int getPasteSpecialOption() {
        return pasteSpecialOption;
    }

    public String getLoadtimeErrorMessage() {
        return loadtimeErrorMessage;
    }

    /**
     * Only the first error will be kept.
     *
     * @param error
     */
    public void setLoadtimeErrorMessage(String error) {
        // Only the first non-empty message is kept: if a license error is recorded and a parse
        // error follows, the license error stays.
        if (loadtimeErrorMessage.length() == 0) {
            loadtimeErrorMessage = error;
        }
    }

    public SourceFilter getFilter() {
        return sourceFilter;
    }

    public void setFilter(SourceFilter filter) {
        sourceFilter = filter;

    }
    public License getLicense() {
        return license;
    }

    void setLicense(License license) {
        this.license = license;
    }

    /**
     * Get the cached color chooser, creating it with a hex value field if needed.
     * @return The color chooser.
     */
    public JColorChooser getColorChooser() {
        // Builds the chooser once by adding a labelled six-column hex field to the first chooser
        // panel; the listener is attached to the hex document before the document is installed and
        // before the initial "ffffff" is set, so that initial text already passes through the
        // listener.
        if (cachedColorChooser == null) {

            cachedColorChooser = new JColorChooser();

            JTextField hexValue = JComponentFactory.createTextField(6);

            AbstractColorChooserPanel panel = cachedColorChooser.getChooserPanels()[0];
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.add(Box.createGlue());
            Box b = Box.createHorizontalBox();
            b.add(Box.createGlue());

            b.add(new JLabel(Languages.getString(300)+':'));
            hexValue.setMaximumSize(hexValue.getPreferredSize());
            b.add(hexValue);
            HexNumberDocument doc = new HexNumberDocument();
            doc.addDocumentListener(new ColorDialogListener(cachedColorChooser, hexValue));
            hexValue.setDocument(doc);
            b.add(Box.createGlue());
            panel.add(b);

            panel.add(Box.createGlue());

            hexValue.setText("ffffff");
            hexValue.setName("hexValue");
        }
        return cachedColorChooser;
    }
    
    public URL getPluginDownloadURL() {
        // An explicitly set URL wins; otherwise the location is the download directory plus
        // "plugins/", or null when no download directory is known.
        if (pluginDownloadURL != null) {
            return pluginDownloadURL;
        }

        return downloadDir == null ? null : URLUtils.combineURL(downloadDir,"plugins/");
    }

    public void setPluginDownloadURL(URL pluginDownloadURL) {
        this.pluginDownloadURL = pluginDownloadURL;
    }

    public URL getDownloadURL() {
        return downloadDir;
    }

    public void setDownloadURL(URL url) {
        this.downloadDir = url;
    }

    public ElementNamer getElementNamer() {
        return elementNamer;
    }

    public PasteFilter[] getPasteFilters() {
        // Returns a fresh array in insertion order, so changing it does not affect the stored
        // filters.
        return (PasteFilter[]) pasteFilters.toArray(new PasteFilter[pasteFilters.size()]);
    }

    public void addPasteFilter(PasteFilter filter) {
        pasteFilters.add(filter);
    }

    public PluginLoader getPluginLoader() {
        return pluginLoader;
    }

    public void setPluginLoader(PluginLoader pluginLoader) {
        this.pluginLoader = pluginLoader;
    }

    public FileUploader getFileUploader() {
        return fileUploader;
    }

    public void setFileUploader(FileUploader fileUploader) {
        this.fileUploader = fileUploader;
    }
    
    public CustomTagController getCustomTagController() {
        return customTagController;
    }
    
    public ActionController getActionController() {
        return actionController;
    }
    
    public void setCustomTagController(CustomTagController customTagController) {
        this.customTagController = customTagController;
    }

    public void setIBMLicense(boolean ibmLicense) {
        isIBMLicense = ibmLicense;
    }

    public boolean isIBMLicense() {
        return isIBMLicense;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDirection() {
        return direction;
    }
    
    /**
     * Only drops the reference; the next setupClient or getHttpClient call builds a new client and
     * registers https again.
     */
    public static void resetHttpClient() {
        client = null;
    }

    public boolean getShowHTMLValidationErrors() {
        // Shows validation errors only when sourceEditor.errorDialog is "simple" in any case; it
        // needs a loaded configuration.
        return "simple".equalsIgnoreCase(xmlConf.getItem("sourceEditor.errorDialog"));
    }

    public void broadcastEventOnSwingThread(final TextEvent event) {
        // invokeLater queues the broadcast on the Swing event thread and returns at once, so
        // listeners run after events already pending there.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                broadcastEvent(event);
            }
        });
    }

    /**
     * Pre-processors keep insertion order, and getImagePreProcessors returns the live list.
     */
    public void addImagePreProcessor(PreProcessor processor) {
        imagePreProcessors.add(processor);
    }

    public List getImagePreProcessors() {
        return imagePreProcessors;
    }

    /**
     * The HTML is URL-encoded with the handler's charset, or the default one, and broadcast as
     * event 82.
     */
    public void insertHTMLAtCursor(String html) {
        // getCharset returns null only when no charset was set and the file.encoding property is
        // absent, and only then is the default encoding used.
        final String encoded = getCharset() == null ? URLUtils.encode(html) : URLUtils.encode(html, null, getCharset());
        broadcastEvent(new TextEvent(this, 82, encoded, 2));
    }

    /**
     * Adds a tab for each entry of the three colon-separated lists (name, content, the flag of
     * addTab), paired by position; reading stops when names or contents run out. Names and
     * contents are URL-encoded; an entry with an empty name or content is skipped.
     */
    public void loadDictionary(String labelsString, String valuesString, String isBodyString) {
        StringTokenizer labelTokens = new StringTokenizer(labelsString, ":");
        StringTokenizer valueTokens = new StringTokenizer(valuesString, ":");
        StringTokenizer isBodyTokens = new StringTokenizer(isBodyString, ":");
        // Example: labels "Home:About", values "home.html:about.html" and flags "true:false" add
        // two tabs. StringTokenizer skips empty tokens, so "a::b" yields only two labels.
        while (labelTokens.hasMoreTokens() && valueTokens.hasMoreTokens()) {
            String label = URLUtils.decode(labelTokens.nextToken());
            String value = URLUtils.decode(valueTokens.nextToken());
            // A flag token is consumed for every pair read, even a skipped one, keeping positions
            // aligned; the flag list must have a token for each pair, or nextToken throws
            // NoSuchElementException.
            boolean isBody = "true".equalsIgnoreCase(isBodyTokens.nextToken().trim());
            // The emptiness check runs on the decoded values after trimming, so an entry that
            // decodes to spaces is skipped.
            if (!label.trim().equals("") && !value.trim().equals("")) {
                addTab(label, value, isBody);
            }
        }
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setTargetFrame(String targetFrame) {
        this.targetFrame = targetFrame;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    public void setReadOnly(boolean flag) {
        readOnly = flag;
    }
}
