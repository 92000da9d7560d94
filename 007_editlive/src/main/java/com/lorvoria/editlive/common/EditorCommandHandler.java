/*
 * Holds the shared state of one editor instance and routes its events. Static parts are computed
 * once per JVM: platform and Java-version flags at class load, a lazily built HTTP client with
 * per-request proxy selection, and a per-platform credential store. Initialization goes through
 * initWithString, initWithDocument or initWithXmlText, which each set the configuration and end in
 * initWithUrl; that method reads and writes the store, checks licenses, copies upload and page
 * settings, and finally sets isInitialized. Events built by the fire methods go to dispatchEvent,
 * which offers each event to the general listeners until one consumes it, handles codes 84 and 98
 * itself, and then forwards it to every registered editor pane. dispose sends a last event, then
 * clears most instance state and shuts down the thread pool.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.common.b.ThreadPool;
import com.lorvoria.editlive.common.a.UndoRedoHandler;
import com.lorvoria.editlive.common.a.UndoableEditor;
import com.lorvoria.editlive.java2.AboutDialog;
import com.lorvoria.editlive.java2.ProgressDialog;
import com.lorvoria.editlive.java2.UrlUtils;
import com.lorvoria.editlive.java2.config.EditLiveConfig;
import com.lorvoria.editlive.java2.config.HttpConfigLoader;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.xml.XMLFilter;
import com.lorvoria.editlive.java2.editor.xml.ui.views.TagMarker;
import com.lorvoria.editlive.java2.http.FileUploader;
import com.lorvoria.editlive.java2.license.ActivateLicenseDialog;
import com.lorvoria.editlive.java2.license.LicenseChecker;
import com.lorvoria.editlive.java2.registry.CredentialStore;
import com.lorvoria.editlive.languages.Languages;
import com.sun.java.browser.net.ProxyInfo;
import com.sun.java.browser.net.ProxyService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.apache.commons.a.ah;
import org.apache.commons.a.c.a;
import org.apache.commons.a.d_2;
import org.apache.commons.a.e_2;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import sun.plugin.protocol.ProxyHandler;

/**
 * One instance serves one editor, while every static member here (platform and browser flags, HTTP
 * client, proxy settings, credential store) is shared by all instances in the JVM.
 */
public class EditorCommandHandler
{
    /**
     * True when the mrj.version system property is present; like the two flags below, it is
     * evaluated once at class load and never recomputed.
     */
    public static final boolean s_bIsMacJvm = System.getProperty("mrj.version") != null;

    /**
     * A case-insensitive substring test, so any os.name containing windows anywhere sets this
     * flag.
     */
    public static final boolean s_bIsWindows = System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;

    /**
     * Matches any os.name containing sun in any case, which is broader than the test in
     * getRegistry, where os.name must start with sunos.
     */
    public static final boolean s_bIsSolaris = System.getProperty("os.name").toLowerCase().indexOf("sun") != -1;

    /** The java minor version number. */
    public static final int s_minorJavaVersion;

    /** The java major version number. */
    public static final int s_majorJavaVersion;

    /** The java different version parts. */
    public static final int[] s_javaVersionParts;

    /**
     * setUserAgent only ever sets these browser flags to true, and they are static, so an agent
     * seen by any one instance affects every instance.
     */
    public static boolean isSafari = false;

    /**
     * Set only together with isSafari, when the Safari agent also contains ingeniux.
     */
    public static boolean isIngeniux = false;

    public static boolean isMozilla = false;

    /**
     * Set alongside isMozilla, when the agent contains mozilla/4.
     */
    public static boolean isMozilla4 = false;

    public static boolean isMsie = false;

    /**
     * Thread pool owned by this instance; handed out by getResourceManager and shut down by
     * dispose.
     */
    private final ThreadPool resourceManager = new ThreadPool();

    /**
     * Created on first use by getRegistry and then reused by all instances; the class chosen
     * depends on the JVM vendor and os.name at that moment.
     */
    private static CredentialStore registry;



    static
    {
        String rawVersion = System.getProperty("java.version");
        // Splits java.version on both "." and "_", so "1.4.2_05" gives parts {1, 4, 2, 5}, major 1
        // and minor 4. A part that fails to parse stays 0 and is only reported on stderr. A
        // version with a single part gives minor 0.
        StringTokenizer versionTokens = new StringTokenizer(rawVersion, "._");
        int countTokens = versionTokens.countTokens();
        s_javaVersionParts = new int[countTokens];
        for (int i = 0; i < countTokens; i++)
        {
            try
            {
                s_javaVersionParts[i] = Integer.parseInt(versionTokens.nextToken());
            }
            catch (NumberFormatException nfe)
            {
                // A failing part stays 0 and the loop goes on; nextToken has already consumed it,
                // so later parts keep their positions, e.g. 1.6.0-ea gives {1, 6, 0} because 0-ea
                // fails to parse.
                System.err.println("Failed to parse java version: " + nfe.getMessage());
            }
        }

        // Determine major and minor versions...
        s_majorJavaVersion = s_javaVersionParts[0];
        s_minorJavaVersion = (countTokens > 1) ? s_javaVersionParts[1] : 0;
    }

    /**
     * Set by addEditorPane to the most recently added EPane; getEditorText, setEditorText and
     * getEditorContent delegate to it, and the About dialog uses its frame.
     */
    private EPane activeEditor;

    /**
     * Holds every listener passed to addEditorPane, EPanes or not; dispatchEvent calls each of
     * them for every event that the general listeners did not consume.
     */
    private Vector editorPanes = new Vector();

    /**
     * General listeners, asked first in dispatchEvent; any one of them can consume an event, which
     * stops the remaining listeners, the built-in handling and the panes from seeing it.
     */
    private List eventListeners = new ArrayList();

    /**
     * Last non-null text passed to setCookie2, kept even when it has no = and so is never turned
     * into a cookie.
     */
    private String cookie = new String();

    /**
     * Prefix for uploaded image URLs, from mediaSettings.images.httpImageUpload.base;
     * uploadLocalImages2 adds a trailing slash before using it.
     */
    private String uploadBase = new String();

    /**
     * Upload endpoint from mediaSettings.images.httpImageUpload.href; initWithUrl resolves a
     * relative value against the page URL.
     */
    private String uploadHref = new String();

    /**
     * Replaced by config.getImages() in initWithUrl and set to null by dispose.
     */
    private String[][] formSettings = new String[][]{};

    /**
     * Replaced by config.getWebdavHyperlinks() in initWithUrl and emptied by dispose.
     */
    private Vector uploadFilters = new Vector();

    /**
     * Replaced by config.getWebdavImages() in initWithUrl and emptied by dispose.
     */
    private Vector pageSettings = new Vector();

    /**
     * Free-form map returned as is by getDataMap; dispose clears it and then sets it to null.
     */
    private HashMap dataMap = new HashMap();

    /**
     * Set when the stored developer license or any configured license validates; once true,
     * activateLicense skips every further check.
     */
    private boolean isDeveloperLicensed = false;

    /**
     * Starts true and is read through isEvaluationMode; initWithUrl and activateLicense are the
     * only shown code that sets it to false.
     */
    private boolean isEvaluation = true;

    /**
     * Set to true only on the last step of initWithUrl, so an exception part way through leaves it
     * false.
     */
    private boolean isInitialized = false;

    /**
     * Reflects the latest check run by activateLicense; initWithUrl combines it with the license
     * flags to decide whether to show the warning dialog.
     */
    private boolean licenseFailed = false;

    private EditLiveConfig config;

    /**
     * Page the editor was loaded from; initWithUrl uses it to resolve a relative upload href,
     * while setCookie2 takes its own URL argument instead of this field.
     */
    private URL pageUrl;

    /**
     * Checker from the last successful license check; its company and domain fill the About
     * dialog, and null there means a localized default company and an empty domain.
     */
    private LicenseChecker licenseInfo;

    /**
     * Items whose toString text uploadLocalImages2 searches for in the content; it cuts the first
     * six characters off each to get the local file path.
     */
    private Vector pendingChanges = new Vector();

    /**
     * Read by isEnabled; setEnabled also refreshes the registered toolbars, while setReadOnly
     * changes it without that refresh.
     */
    private boolean enabled = true;

    private Object userObject;

    private String documentId;

    private boolean preserveState = false;

    /**
     * Closed and set to null by dispose; if close throws, the failure is only logged and the field
     * keeps the stream.
     */
    private OutputStream outputStream;

    /**
     * Holds only a name that String.getBytes accepted when setEncoding ran; null until then.
     */
    private String encoding;

    private String userAgent = new String();

    private boolean recording = true;

    /**
     * Defaults to the text true; isHtml takes its own argument and does not read this field.
     */
    private String outputMode = "true";

    /**
     * Files queued by scheduleFileRemoval; deleteTempFiles deletes them but leaves the entries in
     * the list.
     */
    private List tempFiles = new LinkedList();

    /**
     * One client for the whole JVM, created by initNetworking or on demand by getHttpClient;
     * setCookie2 passes its cookie objects to this shared client from every instance.
     */
    private static e_2 httpClient = null;

    /**
     * Set in both constructors, so every instance logs under this class's name.
     */
    private Log log = null;

    private boolean readOnly = false;

    private String documentName = null;

    /**
     * Pushed to every live TagMarker through setShowTagMarkers.
     */
    private boolean showTagMarkers = false;

    /**
     * Set directly or by loadDictionary, which stores the first dictionary entry here, or null
     * when no entry was added.
     */
    private Object[] extraArgs;

    private String targetFrame = null;

    private XMLFilter xmlFilter;

    /**
     * Used as a weak set: keys are TagMarkers with null values, so markers no longer referenced
     * elsewhere drop out without a remove call.
     */
    private WeakHashMap tagMarkers = new WeakHashMap();

    /**
     * Weak set of TableView toolbars, each stored with a null value and refreshed by setEnabled;
     * collected toolbars vanish from it without a remove call.
     */
    private WeakHashMap componentListeners = new WeakHashMap();

    /**
     * The editor support.
     */
    private ActionHandler editorSupport = null;
    /**
     * The plugin manager.
     */
    private UndoRedoHandler pluginManager;

    /**
     * The property set, keyed by lower case property name.
     */
    private Map properties = new HashMap();



    /**
     * Static proxy values written by the fallback path of the proxy callback; each request
     * reaching that path rewrites them for all instances.
     */
    private static String proxyHost = null;

    /**
     * -1 is passed along with a null host when no proxy applies.
     */
    private static int proxyPort = -1;

    /**
     * Bypass entries, rebuilt from the bypass property on each fallback call and matched by
     * isNotProxyHost.
     */
    private static String[] nonProxyHosts = new String[]{};

    /**
     * Maps document ids, boxed as Integer, to text components; getTextComponents reads the values
     * back as WeakReference objects.
     */
    private Map textComponents = new WeakRefValueMap();

    /** Map of editor commands. */
    private WeakRefValueMap editorCommands = new WeakRefValueMap();

    /** List of dictionary entries. */
    private List dictionaryEntries = new LinkedList();

    /**
     * Constructs an EditorCommandHandler instance.
     */
    public EditorCommandHandler()
    {
        log = LogFactory.getLog(EditorCommandHandler.class);
    }

    /** Render lock object. */
    public static final Object renderLock = new Object();

    /** Save lock object. */
    public static final Object saveLock = new Object();



    /**
     * config may be given here or set later by one of the initWith methods, each of which replaces
     * it.
     */
    public EditorCommandHandler(EditLiveConfig config)
    {
        log = LogFactory.getLog(EditorCommandHandler.class);
        this.config = config;
    }

    /**
     * Builds the shared client once; later calls return at once because httpClient is then
     * non-null. It passes httpClient.a an anonymous object whose a(ah) method picks proxy settings
     * from its argument's URL, then registers https when the Java specification version is high
     * enough.
     */
    public static void initNetworking()
    {
        // Check if the client is currently initialized
        if (httpClient != null)
        {
            return;
        }

        // A separate local logger, since this method is static and cannot reach the instance
        // field.
        final Log log = LogFactory.getLog(EditorCommandHandler.class);

        httpClient = new e_2(new org.apache.commons.a.j());
        httpClient.a(
            new a()
            {
                // Tries the browser plugin's proxy classes first, through reflection on 1.3
                // runtimes and ProxyService on others; any exception there, including a missing
                // plugin class, falls through to reading system properties in the catch below.
                public void a(ah method)
                {
                    try
                    {
                        // method.case_() supplies the URL text; a malformed value throws here and
                        // so also goes to the fallback path.
                        URL url = new URL(method.case_());
                        // Reads the live java.version property rather than the static version
                        // fields, so any 1.3.x runtime takes the reflective branch.
                        if (System.getProperty("java.version").startsWith("1.3"))
                        {
                            // Loading the handler by name keeps this class usable where the plugin
                            // class is absent; a lookup failure lands in the outer catch and the
                            // fallback path.
                            ProxyHandler pHandler =
                            (ProxyHandler) Class.forName("sun.plugin.protocol.PluginProxyHandler").getMethod("getDefaultProxyHandler").invoke(null);

                            if (pHandler != null)
                            {
                                try
                                {
                                    applyPluginProxy(method, url, pHandler);
                                }
                                catch (Throwable t)
                                {
                                    // A failure inside applyPluginProxy is printed and stops here,
                                    // so it does not reach the fallback path and method.a is not
                                    // called for this request.
                                    t.printStackTrace();
                                }
                            }
                        }
                        else
                        {

                            ProxyInfo[] pInfos = ProxyService.getProxyInfo(url);
                            // Only the first ProxyInfo is used; an empty array passes null and -1,
                            // the same pair used elsewhere when no proxy applies.
                            if (pInfos.length > 0)
                            {
                                method.a(pInfos[0].getHost(), pInfos[0].getPort());
                            }
                            else
                            {
                                method.a(null, -1);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // Failed to use sun plugin proxy objects, use internal arrangement.
                        log.debug("Couldn't use sun plugin proxy info classes: " + ex.getMessage());

                        try
                        {

                            // Get basic proxy host (by default).
                            String hostNames = "";
                            String vmVendor = System.getProperty("java.vm.vendor");
                            // Apple JVMs read http.proxyHost, http.proxyPort and
                            // http.nonProxyHosts; a missing port becomes -1, and a null vendor
                            // throws into the catch below.
                            if (vmVendor.toLowerCase().indexOf("apple") >= 0)
                            {
                                proxyHost = System.getProperty("http.proxyHost");
                                hostNames = System.getProperty("http.nonProxyHosts", "");
                                proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "-1"));
                            }
                            else
                            {
                                // Other JVMs read the plugin's proxy list and bypass list; when
                                // the list has no http= entry, proxyHost and proxyPort keep
                                // whatever an earlier call left in the static fields.
                                String configList = System.getProperty("javaplugin.proxy.config.list", "");
                                hostNames = System.getProperty("javaplugin.proxy.config.bypass", "");

                                // Search for the first http entry.
                                if (configList.toLowerCase().indexOf("http=") >= 0)
                                {
                                    // First proxy
                                    String httpProxyHost =
                                        configList.substring(configList.toLowerCase().indexOf("http=") + "http=".length());
                                    // Cuts the entry at the next comma, e.g.
                                    // http=gw:3128,ftp=gw:21 keeps gw:3128, which the colon split
                                    // below turns into host gw and port 3128.
                                    if (httpProxyHost.indexOf(",") >= 0)
                                    {
                                        httpProxyHost = httpProxyHost.substring(0, httpProxyHost.indexOf(","));
                                    }

                                    // Have found the first host.
                                    proxyHost = httpProxyHost;
                                    // 8080 is the port used when the entry has no colon; a
                                    // non-numeric port makes parseInt throw into the catch below,
                                    // which only logs.
                                    proxyPort = 8080;
                                    if (httpProxyHost.indexOf(":") >= 0)
                                    {
                                        proxyHost = httpProxyHost.substring(0, httpProxyHost.indexOf(":"));
                                        proxyPort =
                                            Integer.parseInt(httpProxyHost.substring(httpProxyHost.indexOf(":") + 1));
                                    }
                                }
                            }

                            // Resolve localhost
                            if (hostNames.indexOf("<local>") >= 0)
                            {
                                InetAddress address = InetAddress.getLocalHost();
                                String hostAddress = address.getHostAddress();

                                hostNames += "," + hostAddress;
                                hostNames += "," + address.getHostName();
                                if ((hostAddress != null) && (hostAddress.indexOf(".") >= 0))
                                {
                                    hostNames += "," + (hostAddress.substring(0, hostAddress.lastIndexOf(".") + 1) + "*");
                                }
                                hostNames += ",localhost,127.0.0.1";
                            }

                            // StringTokenizer drops empty entries between commas but does not trim
                            // spaces, so an entry written as gw, with a space after the comma
                            // keeps that space.
                            StringTokenizer st = new StringTokenizer(hostNames, ",");
                            nonProxyHosts = new String[st.countTokens()];
                            for (int i = 0; i < nonProxyHosts.length; i++)
                            {
                                nonProxyHosts[i] = st.nextToken();
                            }

                            // Hosts in the non-proxy list bypass the proxy.
                            if (!isNotProxyHost(method.try_(), nonProxyHosts))
                            {
                                // Clearing these writes the shared static fields too, so the next
                                // call that finds no http= entry starts from null and -1.
                                proxyHost = null;
                                proxyPort = -1;
                            }

                            // Use proxy if required.
                            log.debug("Setting proxy to: " + proxyHost + "  Port:" + proxyPort);
                            // method.try_() gave the host checked above; the pair passed here may
                            // be null and -1 when the host matched a bypass entry.
                            method.a(proxyHost, proxyPort);
                            log.debug(method.do_());
                        }
                        catch (Exception e)
                        {
                            log.error("Failed to detect proxy settings.");
                            e.printStackTrace();
                        }
                    }
                }

                // Helper for the 1.3 branch; a null ProxyInfo from the handler is passed on as
                // null and -1, matching the ProxyService branch.
                private void applyPluginProxy(ah method, URL url, ProxyHandler pHandler)
                {
                    sun.plugin.protocol.ProxyInfo pInfo = pHandler.getProxyInfo(url);
                    if (pInfo != null)
                    {
                        method.a(pInfo.getProxy(), pInfo.getPort());
                    }
                    else
                    {
                        method.a(null, -1);
                    }
                }
            }
        );

        // check if https is supported by this java version
        try
        {
            // Splits java.specification.version into major and minor text: 1.4 gives 1 and 4,
            // 1.4.2 gives 1 and 4, and a single part such as 9 gives 9 and 0.
            String protocolVersion = System.getProperty("java.specification.version");
            if (protocolVersion != null)
            {
                int nDot = protocolVersion.indexOf(".");
                String major = (nDot != -1) ? protocolVersion.substring(0, nDot) : protocolVersion;

                String minor;
                int nSplit = protocolVersion.indexOf(".", nDot + 1);
                if (nDot == -1)
                {
                    minor = "0";
                }
                else if (nSplit != -1)
                {
                    minor = protocolVersion.substring(nDot + 1, nSplit);
                }
                else
                {
                    minor = protocolVersion.substring(nDot + 1);
                }

                // https is registered on port 443 only when the specification version parses as
                // major > 1, or major 1 with minor >= 4. NoClassDefFoundError is caught, so a
                // runtime without JSSE still gets a working client without https.
                if ((Integer.parseInt(major) > 1) || ((Integer.parseInt(major) == 1) && (Integer.parseInt(minor) >= 4)))
                {
                    try
                    {
                        // now try to initialize secure protocol support
                        org.apache.commons.a.g.e https = new org.apache.commons.a.g.e("https", new org.apache.commons.a.e.a.a(), 443);
                        org.apache.commons.a.g.e.a("https", https);
                    }
                    catch (NoClassDefFoundError e)
                    {
                        // 3rd party class isn't available, then log debug
                        log.debug("JSSE is not available, https connections will fail.", e);
                    }
                }
                else
                {
                    // Reached for every version below 1.4, not only 1.3.
                    log.debug("Java 1.3 does not support HTTPS connections.");
                }
            }
            else
            {
                log.debug("Could not detect java specification version.");
            }
        }
        catch (Exception e)
        {
            // A non-numeric part makes parseInt throw NumberFormatException, which is only logged
            // at debug here and leaves https unregistered.
            log.debug("JSSE is not available prior to 1.4, https connections will fail.", e);
        }
    }

    /**
     * Checks that a host is not in the non-proxy list.
     */
    protected static boolean isNotProxyHost(String host, String[] nonProxyHosts)
    {
        // A null host counts as not listed, so the proxy is kept.
        if (host == null)
        {
            return true;
        }

        host = host.toLowerCase();
        for (int i = 0; i < nonProxyHosts.length; i++)
        {
            if (nonProxyHosts[i].startsWith("*"))
            {
                // A lone * matches every host, so no request uses the proxy.
                if (nonProxyHosts[i].length() == 1)
                {
                    return false;
                }
                else
                {
                    if (host.endsWith(nonProxyHosts[i].substring(1).toLowerCase()))
                    {
                        return false;
                    }
                }
            }
            else if (nonProxyHosts[i].endsWith("*"))
            {
                if (host.startsWith(nonProxyHosts[i].substring(0, nonProxyHosts[i].length() - 1).toLowerCase()))
                {
                    return false;
                }
            }
            else
            {
                if (host.equalsIgnoreCase(nonProxyHosts[i]))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Progress goes out as event code 83 with the percent as the value; initialization reports 5,
     * 7, then 15 up to 50.
     */
    public void notifyProgress(int percent)
    {
        dispatchEvent(new EditorEvent(this, 83, "", percent));
    }

    /**
     * Unlike initWithXmlText, the text first goes through HttpConfigLoader.getConfig and only its
     * result is parsed; initNetworking runs again inside initWithUrl but returns at once there.
     */
    public void initWithString(String xmlText, URL pageUrl)
        throws Exception
    {
        log.trace("enter initWithURL(String sXML, URL urlPage)");
        initNetworking();
        notifyProgress(5);

        HttpConfigLoader configLoader = new HttpConfigLoader();

        notifyProgress(7);

        String aggregatedXml = configLoader.getConfig(xmlText);

        initWithXmlText(aggregatedXml, pageUrl);
    }

    /**
     * Builds the config from an already parsed document, then runs the shared steps in
     * initWithUrl.
     */
    public void initWithDocument(org.b.c.i document, URL pageUrl)
        throws Exception
    {
        this.config = new EditLiveConfig(document);

        initWithUrl(pageUrl);
    }

    /**
     * Parses xmlText as given into a new config, replacing any set by the constructor.
     */
    public void initWithXmlText(String xmlText, URL pageUrl)
        throws Exception
    {
        this.config = new EditLiveConfig(xmlText);

        initWithUrl(pageUrl);
    }

    /**
     * Needs config to be set first, since the license and upload steps read it; pageUrl must be
     * non-null because its host is read at once and it is later used to resolve the upload href.
     */
    public void initWithUrl(URL pageUrl)
        throws Exception
    {
        log.trace("enter initWithXML(String sXML, URL urlPage)");
        initNetworking();
        notifyProgress(15);

        this.pageUrl = pageUrl;

        String domain = pageUrl.getHost();

        String licenseText = null;

        Calendar cal = Calendar.getInstance();

        // On the first run the current day number is stored under Data3.0; later runs read it back
        // and compare it with today.
        if (!hasRegistryKey("Data3.0"))
            writeRegistryValue("Data3.0", Integer.toString(computeJulianDay(cal)));

        // new Integer throws NumberFormatException if the stored text is not numeric, which ends
        // initialization before isInitialized is set.
        int begDate = new Integer(readRegistryValue("Data3.0")).intValue();
        int toFromDays = computeJulianDay(cal) - begDate;

        if (java.lang.Math.abs(toFromDays) < 31)
            isEvaluation = false;

        notifyProgress(20);

        // A component id is generated once and then kept in the store for later runs.
        if (!hasRegistryKey("Component ID"))
            writeRegistryValue("Component ID", new GuidGenerator().getGuid());

        log.debug("Read from registry without exception.");

        notifyProgress(25);

        // A stored developer license that passes LicenseChecker.checkComponent skips the
        // configured licenses completely; an empty stored value goes to them.
        if (!(licenseText = readRegistryValue("License_DEVELOPER")).equals("") && LicenseChecker.checkComponent(licenseText, "DEVELOPER", this))
        {
            isEvaluation = false;
            isDeveloperLicensed = true;
            licenseInfo = new LicenseChecker(this, "Developer", "", licenseText, "");
        }
        else
        {
            // Each element of lorvoriaLicenses is a Hashtable of attributes matched by name
            // case-insensitively; unknown attributes are ignored and missing ones stay empty
            // strings.
            Vector licenses = config.getVector("lorvoriaLicenses");

            // Stays true unless some license has a domain attribute other than localhost, which
            // also covers an empty list; when true it suppresses the warning below.
            boolean bLocalHostLicenseOnly = true;

            if (licenses.size() > 0)
            {
                for (int i = 0; i < licenses.size(); i++)
                {
                    Hashtable license = (Hashtable) licenses.get(i);

                    Enumeration attrKeys = license.keys();

                    String sAccountID = new String();
                    String sDomains = new String();
                    String sActivationURL = new String();
                    String sComponentKeyHex = new String();
                    String sForceActive = new String();
                    String sLicensee = new String();

                    while (attrKeys.hasMoreElements())
                    {
                        String sKey = (String) attrKeys.nextElement();
                        if (sKey.equalsIgnoreCase("domain"))
                        {
                            sDomains = (String) license.get(sKey);
                            if (!sDomains.equalsIgnoreCase("localhost"))
                            {
                                bLocalHostLicenseOnly = false;
                            }
                        }
                        else if (sKey.equalsIgnoreCase("activationURL"))
                        {
                            sActivationURL = (String) license.get(sKey);
                        }
                        else if (sKey.equalsIgnoreCase("licensee"))
                        {
                            sLicensee = (String) license.get(sKey);
                        }
                        else if (sKey.equalsIgnoreCase("forceActive"))
                        {
                            sForceActive = (String) license.get(sKey);
                        }
                        else if (sKey.equalsIgnoreCase("accountID"))
                        {
                            sAccountID = (String) license.get(sKey);
                        }
                        else if (sKey.equalsIgnoreCase("key"))
                        {
                            sComponentKeyHex = (String) license.get(sKey);
                        }
                    }

                    // Keys starting with one of the listed prefixes skip the activation dialog;
                    // any other key, including an empty one, opens ActivateLicenseDialog before
                    // the license is checked.
                    if (!sComponentKeyHex.startsWith("0") && !sComponentKeyHex.startsWith("5") && !sComponentKeyHex.startsWith("6") && !sComponentKeyHex.startsWith("9") && !sComponentKeyHex.toUpperCase().startsWith("4A") && !sComponentKeyHex.toUpperCase().startsWith("4B"))
                    {
                        boolean bForceActive = false;

                        if (sForceActive.equalsIgnoreCase("true"))
                        {
                            bForceActive = true;
                        }

                        new ActivateLicenseDialog(this, sAccountID, sDomains, sActivationURL, bForceActive);
                    }

                    // Called for every license in order, but once one succeeds isDeveloperLicensed
                    // is true and activateLicense does nothing for the rest.
                    activateLicense(sLicensee, sDomains, sComponentKeyHex, domain);
                }
            }

            notifyProgress(35);

            // The warning appears only when no license succeeded, the last check run failed, and
            // some license named a domain other than localhost.
            if (!isDeveloperLicensed && licenseFailed && !bLocalHostLicenseOnly)
            {
                // display warning message dialog to inform user;
                JOptionPane.showMessageDialog(new JFrame(), Languages.getString(103));
            }
        }

        formSettings = config.getImages();

        notifyProgress(40);

        uploadHref = config.getString("mediaSettings.images.httpImageUpload.href");

        // A non-empty href not starting with http is resolved against the page URL, e.g.
        // upload.jsp becomes a URL beside the page; absolute http and https values and the empty
        // string stay as they are.
        if (!uploadHref.startsWith("http") && !uploadHref.equalsIgnoreCase(""))
        {
            uploadHref = UrlUtils.resolveUrl(getPageUrl().toExternalForm(), uploadHref);
        }

        uploadBase = config.getString("mediaSettings.images.httpImageUpload.base");

        notifyProgress(45);

        uploadFilters = config.getWebdavHyperlinks();

        pageSettings = config.getWebdavImages();

        // Reached only when every step above completed without throwing.
        isInitialized = true;

        notifyProgress(50);

        log.trace("exit initWithURL(String sXML, URL urlPage)");
    }

    /**
     * Any listener joins the pane list; an EPane also becomes the active editor, so the last EPane
     * added wins.
     */
    public void addEditorPane(EditorEventListener ee)
    {
        editorPanes.addElement(ee);

        if (ee instanceof EPane)
        {
            activeEditor = (EPane) ee;
        }
    }

    public void addEventListener(EditorEventListener eventListener)
    {
        eventListeners.add(eventListener);
    }

    public void removeEventListener(EditorEventListener eventListener)
    {
        eventListeners.remove(eventListener);
    }

    /**
     * Leaves activeEditor as it is, even when the removed pane is the active one.
     */
    public void removeEditorPane(EditorEventListener ee)
    {
        editorPanes.removeElement(ee);
    }

    /**
     * Runs in three stages: general listeners until one consumes the event, built-in handling of
     * codes 84 and 98, then every editor pane. Panes are called even after the built-in handling
     * ran, and consuming in a pane does not stop later panes because that loop does not check it.
     */
    public void dispatchEvent(EditorEvent ee)
    {
        for (Iterator iter = eventListeners.iterator(); iter.hasNext() && !ee.isConsumed();)
        {
            EditorEventListener el = (EditorEventListener)iter.next();

            el.handleEvent(ee);
        }

        if (ee.isConsumed())
        {
            return;
        }

        // About box
        if (ee.getCode() == 84)
        {
            String company;
            String domain;

            // Without a successful license the dialog shows localized string 252 as company and an
            // empty domain.
            if (licenseInfo != null)
            {
                company = licenseInfo.getCompany();
                domain = licenseInfo.getDomain();
            }
            else
            {
                company = Languages.getString(252);
                domain = "";
            }

            (new AboutDialog(JOptionPane.getFrameForComponent(activeEditor), getProductName(), company, domain)).setVisible(true);
        }

        // Toggle the enabled state
        if (ee.getCode() == 98)
        {
            // Goes through setEnabled rather than the field so that registered toolbars refresh.
            setEnabled(!isEnabled());
        }

        for (int i = 0; i < editorPanes.size(); i++)
        {
            ((EditorEventListener) editorPanes.elementAt(i)).handleEvent(ee);
        }
    }

    /**
     * Turns the calendar's date and time into an integer day count with a closed-form Julian day
     * formula; only the difference of two results is used, in initWithUrl. E.g. 1 January 2000 at
     * midnight gives 2451544.
     */
    private int computeJulianDay(Calendar now)
    {
        /* Note month passed should be 1-12 inclusive */
        int month = now.get(Calendar.MONTH) + 1;

        int iDay = now.get(Calendar.DAY_OF_MONTH);

        int iYear = now.get(Calendar.YEAR);

        double dHour =
            now.get(Calendar.HOUR) + now.get(Calendar.MINUTE) / 60.0 + (float) now.get(Calendar.SECOND) / 3600.0;

        return (int) Math.floor(367.0 * iYear - Math.floor(7.0 * (iYear +
                Math.floor((month + 9.0) / 12)
            ) / 4.0) + Math.floor(275.0 * month / 9.0) + (iDay + 1721013.5 +
                dHour / 24.0) - 0.5 * (100.0 * iYear + month - 190002.5 >= 0
                    ? 1 : -1) + 0.5);
    }

    /**
     * The fire methods differ only in which EditorEvent slot carries the argument; here it is the
     * code, with empty data and value 1, whereas fireCommandEvent sends code 74 with the argument
     * as value.
     */
    public void fireEventWithId(int sCode)
    {
        dispatchEvent(new EditorEvent(this, sCode, "", 1));
    }

    public void fireDataEvent(String sData)
    {
        dispatchEvent(new EditorEvent(this, 75, sData, 1));
    }

    public void fireCommandEvent(int sCode)
    {
        dispatchEvent(new EditorEvent(this, 74, "", sCode));
    }

    /**
     * Both code and value come from the caller, so this can send any event, including 84 and 98,
     * which dispatchEvent handles itself.
     */
    public void fireValueEvent(int sCode, int value)
    {
        dispatchEvent(new EditorEvent(this, sCode, "", value));
    }

    public void fireNamedEvent(String name)
    {
        dispatchEvent(new EditorEvent(this, 22, name, 1));
    }

    public void fireContentEvent(String content)
    {
        dispatchEvent(new EditorEvent(this, 76, content, 1));
    }

    public void fireNumericEvent(int eventCode)
    {
        dispatchEvent(new EditorEvent(this, 20, "", eventCode));
    }

    public void fireStatusEvent(String status)
    {
        dispatchEvent(new EditorEvent(this, 21, status, 1));
    }

    /**
     * Runs one LicenseChecker for a configured license, and nothing once a license has validated;
     * the assignment inside the if stores the result, so a configured license that passes sets the
     * same flag as a stored developer license.
     */
    private void activateLicense(String sLicensedTo, String sDomains, String sComponentKeyHex, String sRequestDomain)
        throws Exception
    {
        if (!isDeveloperLicensed)
        {
            LicenseChecker check = new LicenseChecker(this, sLicensedTo, sDomains, sComponentKeyHex, sRequestDomain);

            if (isDeveloperLicensed = check.isLicensed())
            {
                licenseInfo = check;
                isEvaluation = false;
                licenseFailed = false;
            }
            else
            {
                licenseFailed = true;
            }
        }
    }

    /**
     * The four registry methods share one pattern: fetch the store through getRegistry, print a
     * message to stderr on failure and rethrow the same exception, so callers see the original
     * error.
     */
    public Enumeration listRegistryKeys()
        throws Exception
    {
        CredentialStore pr = getRegistry();

        try
        {
            return pr.keys();
        }
        catch (Exception ex)
        {
            System.err.println("An error occured while trying to load the registry.");
            throw ex;
        }
    }

    public boolean hasRegistryKey(String sKey)
        throws Exception
    {
        CredentialStore pr = getRegistry();

        try
        {
            return pr.containsKey(sKey);
        }
        catch (Exception e)
        {
            System.err.println("An error occured while trying to load the registry.");
            throw e;
        }
    }

    public boolean writeRegistryValue(String sKey, String sValue)
        throws Exception
    {
        CredentialStore pr = getRegistry();

        try
        {
            pr.setValue(sKey, sValue);
            return true;
        }
        catch (Exception e)
        {
            System.err.println("An error occured while trying to write to the registry.");
            throw e;
        }
    }

    public String readRegistryValue(String sKey)
        throws Exception
    {
        CredentialStore pr = getRegistry();

        String sValue = new String();
        try
        {
            return pr.getValue(sKey);
        }
        catch (Exception e)
        {
            System.err.println("An error occured while trying to write to the registry.");
            throw e;
        }
    }

    /**
     * Picks the store once per JVM, checking in order an Apple vendor, an os.name starting with
     * sunos, one containing linux, and otherwise the Windows store; the result is cached in the
     * static field.
     */
    public static CredentialStore getRegistry()
    {
        if (registry == null)
        {
            if (System.getProperty("java.vm.vendor").toLowerCase().indexOf("apple") >= 0)
            {
                registry = new com.lorvoria.editlive.osx.registry.OsxRegistry();
            }
            else if (System.getProperty("os.name").toLowerCase().startsWith("sunos"))
            {
                registry = new com.lorvoria.editlive.solaris.registry.SolarisRegistry();
            }
            else if (System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0)
            {
                registry = new com.lorvoria.editlive.linux.registry.RegistryPreferences();
            }
            else
            {
                registry = new com.lorvoria.editlive.win.registry.WindowsRegistry();
            }
        }

        return registry;
    }

    public void setUploadBase(String uploadBase)
    {
        this.uploadBase = uploadBase;
    }

    public void setUploadHref(String uploadHref)
    {
        this.uploadHref = uploadHref;
    }

    public void setUserObject(Object userObject)
    {
        this.userObject = userObject;
    }

    public String getUploadBase()
    {
        return uploadBase;
    }

    public String getUploadHref()
    {
        return uploadHref;
    }

    /**
     * Unlike formSettings, form fields and values are read from config on each call rather than
     * copied during initialization.
     */
    public String[][] getFormFields()
    {
        return config.getFormFields();
    }

    public String[][] getFormValues()
    {
        return config.getFormValues();
    }

    public String[][] getFormSettings()
    {
        return formSettings;
    }

    public EditLiveConfig getConfig()
    {
        return config;
    }

    public URL getPageUrl()
    {
        return pageUrl;
    }

    public boolean isEvaluationMode()
    {
        return isEvaluation;
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    /**
     * Helper method to get the editor text from the wysiwyg editor.
     */
    public String getEditorText()
    {
        return activeEditor.getEditorText();
    }

    /**
     * Helper method to set the editor text from the wysiwyg editor.
     */
    public void setEditorText(String s)
    {
        activeEditor.setEditorText(s);
    }

    /**
     * Catches the NullPointerException from a missing active editor and returns an empty string,
     * unlike getEditorText and setEditorText; any NullPointerException thrown inside the editor
     * call is treated the same way.
     */
    public String getEditorContent()
    {
        try
        {
            return activeEditor.getEditorContent();
        }
        catch (NullPointerException npe)
        {
            log.error("No editor registered.");
            return new String();
        }
    }

    /**
     * Returns the field itself, not a copy, so changes made through it are what uploadLocalImages2
     * reads.
     */
    public Vector getPendingChanges()
    {
        return pendingChanges;
    }

    public Vector getUploadFilters()
    {
        return uploadFilters;
    }

    public Vector getPageSettings()
    {
        return pageSettings;
    }

    /**
     * A null cookie is ignored; otherwise the text is stored, and when it contains = the part
     * before the first = becomes the cookie name and the rest its value, with path /.
     */
    public void setCookie2(String cookie, URL pageUrl)
    {
        if (cookie != null)
        {
            log.trace("enter setCookie(String cookieString)");
            initNetworking();
            this.cookie = cookie;

            try
            {
                // Check cookie sintax.
                if (cookie.indexOf("=") >= 0)
                {
                    // Use the pageUrl as the cookie domain, without its first label unless the
                    // host has only one or two labels or is a numeric address.
                    String host = pageUrl.getHost();
                    if (host.indexOf(".") != host.lastIndexOf(".") && !host.matches("[0-9.]+"))
                    {
                        host = host.substring(host.indexOf("."));
                    }
                    // Only the first = splits, so name=a=b gives name name and value a=b.
                    d_2 cookieObj = new d_2(host, cookie.substring(0, cookie.indexOf("=")), cookie.substring(cookie.indexOf("=") + 1), "/", null, false);
                    // httpClient exists here because initNetworking ran above.
                    httpClient.do_().a(cookieObj);
                }
                else
                {
                    log.error("Invalid cookie: " + cookie);
                }
            }
            catch (Exception ex)
            {
                log.warn("Failed to set cookie.", ex);
            }
        }
    }

    public String getCookie()
    {
        return cookie;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Only toolbars still held elsewhere remain in the weak map, so collected ones are skipped
     * without being removed by hand.
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        for (Iterator iter = componentListeners.keySet().iterator(); iter.hasNext();)
        {
            com.lorvoria.editlive.java2.editor.view.TableView toolbar = (com.lorvoria.editlive.java2.editor.view.TableView)iter.next();
            if (toolbar != null)
            {
                toolbar.updateState();
            }
        }
    }

    /**
     * Stored as a weak key with a null value, so registering does not keep the toolbar alive.
     */
    public void addComponentListener(com.lorvoria.editlive.java2.editor.view.TableView toolbar)
    {
        componentListeners.put(toolbar, null);
    }

    /**
     * Returns null once dispose has run.
     */
    public HashMap getDataMap()
    {
        return dataMap;
    }

    public Object getUserObject()
    {
        return userObject;
    }

    public String getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(String documentId)
    {
        this.documentId = documentId;
    }

    public boolean isPreserveState()
    {
        return preserveState;
    }

    public void setPreserveState(boolean preserveState)
    {
        this.preserveState = preserveState;
    }

    public void setOutputStream(OutputStream outputStream)
    {
        this.outputStream = outputStream;
    }

    public OutputStream getOutputStream()
    {
        return outputStream;
    }

    /**
     * A name is kept only if String.getBytes accepts it; an unsupported or null name leaves the
     * previous encoding in place.
     */
    public void setEncoding(String encoding)
    {
        // test this encoding
        if (encoding != null)
        {
            try
            {
                "test".getBytes(encoding);
                this.encoding = encoding;
            }
            catch (UnsupportedEncodingException uee)
            {
                // Encoding not supported.
                log.error("Unsupported encoding: " + encoding);
            }
        }
    }

    public String getEncoding()
    {
        return encoding;
    }

    /**
     * Quick utility to escape html.
     * @param value The value to escape.
     * @param sbRet The string buffer were to add the escaped value.
     */
    public static void escapeHtml(String value, StringBuffer sbRet)
    {
        // A null value throws inside this try and is only logged, leaving sbRet unchanged.
        try
        {
            // Perform the escape for common characters.
            int i = 0;
            int quotes = value.indexOf("\"", i);
            int amp = value.indexOf("&", i);
            int lt = value.indexOf("<", i);
            int gt = value.indexOf(">", i);
            // Each pass escapes the earliest of the four characters. Missing ones are set to
            // MAX_VALUE so Math.min ignores them. For example, a<b&" becomes a&#60;b&#38;&#34;.
            while ((quotes >= 0) || (amp >= 0) || (lt >= 0) || (gt >= 0))
            {
                // Check found values
                if (quotes < 0)
                {
                    quotes = Integer.MAX_VALUE;
                }
                if (amp < 0)
                {
                    amp = Integer.MAX_VALUE;
                }
                if (lt < 0)
                {
                    lt = Integer.MAX_VALUE;
                }
                if (gt < 0)
                {
                    gt = Integer.MAX_VALUE;
                }

                // Escape first match
                int word = Math.min(quotes, Math.min(amp, Math.min(lt, gt)));
                sbRet.append(value.substring(i, word));

                // Escape character
                if (word == quotes)
                {
                    sbRet.append("&#34;"); // "&quot;"
                }
                else if (word == amp)
                {
                    sbRet.append("&#38;"); // "&amp;"
                }
                else if (word == lt)
                {
                    sbRet.append("&#60;"); // "&lt;"
                }
                else
                {
                    // Greater-than is written as a named entity, while the other three use numeric
                    // references.
                    sbRet.append("&gt;"); // "&gt;"
                }

                // Next
                i = word + 1;
                quotes = value.indexOf("\"", i);
                amp = value.indexOf("&", i);
                lt = value.indexOf("<", i);
                gt = value.indexOf(">", i);
            }
            sbRet.append(value.substring(i));
        }
        catch (Exception ex)
        {
            LogFactory.getLog(EditorCommandHandler.class).error("Failed to escape html.", ex);
        }
    }

    /**
     * Quick utility to escape html to be a javascript compatible string..
     * @param value The value to escape.
     * @param sbRet The string buffer were to add the escaped value.
     */
    public static void escapeJavaScript(String value, StringBuffer sbRet)
    {
        // Perform the escape for common characters.
        int i = 0;
        // Same earliest-match scan as escapeHtml, for double quote, single quote, newline and
        // backslash; e.g. it's followed by a newline becomes it\'s\n with a literal backslash and
        // n. There is no try here, so a null value throws to the caller.
        int quotes = value.indexOf("\"", i);
        int explamation = value.indexOf("'", i);
        int newline = value.indexOf("\n", i);
        int bs = value.indexOf("\\", i);
        while ((quotes >= 0) || (newline >= 0) || (bs >= 0) || (explamation >= 0))
        {
            // Check found values
            if (quotes < 0)
            {
                quotes = Integer.MAX_VALUE;
            }
            if (explamation < 0)
            {
                explamation = Integer.MAX_VALUE;
            }
            if (newline < 0)
            {
                newline = Integer.MAX_VALUE;
            }
            if (bs < 0)
            {
                bs = Integer.MAX_VALUE;
            }

            int word = Math.min(quotes, Math.min(explamation, Math.min(newline, bs)));
            if (word == quotes)
            {
                // Escape quotes
                sbRet.append(value.substring(i, quotes));
                sbRet.append("\\\"");
                i = quotes + 1;
            }
            else if (word == explamation)
            {
                // Escape explamation
                sbRet.append(value.substring(i, explamation));
                sbRet.append("\\\'");
                i = explamation + 1;
            }
            else if (word == newline)
            {
                // Escape new line
                sbRet.append(value.substring(i, newline));
                sbRet.append("\\n");
                i = newline + 1;
            }
            else if (word == bs)
            {
                // Escape back slash
                sbRet.append(value.substring(i, bs));
                sbRet.append("\\\\");
                i = bs + 1;
            }
            else
            {
                // Unreachable while the loop condition holds, since word is then the index of at
                // least one found character.
                throw new IllegalStateException("Impossible state while escaping for javascript.");
            }

            // Next
            quotes = value.indexOf("\"", i);
            explamation = value.indexOf("'", i);
            newline = value.indexOf("\n", i);
            bs = value.indexOf("\\", i);
        }
        sbRet.append(value.substring(i));
    }

    /**
     * Quick utility to escape html to be a javascript string compatible.
     * @param value The value to escape.
     * @param sbRet The string buffer were to add the escaped value.
     */
    public static void escapeJavaScriptString(String value, StringBuffer sbRet)
    {
        // Backslashes are doubled here and doubled again by escapeJavaScript, so one backslash in
        // value becomes four in sbRet, while the other characters are escaped once.
        StringBuffer tmp = new StringBuffer();

        // Escape the backslash.
        int i = 0;
        int bs = value.indexOf("\\", i);
        while (bs >= 0)
        {
            tmp.append(value.substring(i, bs));
            tmp.append("\\\\");
            i = bs + 1;

            bs = value.indexOf("\\", i);
        }
        tmp.append(value.substring(i));

        // Escape the rest
        escapeJavaScript(tmp.toString(), sbRet);
    }

    /**
     * Tests safari, then msie, then mozilla, so only the first match sets its flag; e.g. a Safari
     * agent that also contains mozilla sets isSafari alone. The raw agent is stored even when
     * null.
     */
    public void setUserAgent(String userAgent)
    {
        if (userAgent != null)
        {
            String temp = userAgent.toLowerCase();
            if (temp.indexOf("safari") >= 0)
            {
                isSafari = true;

                if (temp.indexOf("ingeniux") >= 0)
                {
                    isIngeniux = true;
                }
            }
            else if (temp.indexOf("msie") >= 0)
            {
                isMsie = true;
            }
            else if (temp.indexOf("mozilla") >= 0)
            {
                isMozilla = true;

                if ((userAgent.toLowerCase().indexOf("msie") < 0) && (userAgent.toLowerCase().indexOf("mozilla/4") > -1))
                {
                    isMozilla4 = true;
                }
            }
        }

        this.userAgent = userAgent;
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    /**
     * Builds the shared client on first use, so callers need not call initNetworking first.
     */
    public static e_2 getHttpClient()
    {
        if (httpClient == null)
        {
            initNetworking();
        }

        return httpClient;
    }

    /**
     * Turns text such as realm="Files" into Files: the part after the first = is trimmed and, when
     * it holds quotes around at least one character, cut to the text between the first and last
     * quote. A value containing = keeps only its text before that =; input with no = is reported
     * on stderr and gives null.
     */
    public static String parseRealm(String realmElement)
    {
        try
        {
            StringTokenizer st = new StringTokenizer(realmElement, "=");

            // Remove the first part i.e. Realm.
            String realm = st.nextToken().trim();

            // Get value without trailing " symbols.
            realm = st.nextToken().trim();
            int p1 = realm.indexOf('"');
            int p2 = realm.lastIndexOf('"');
            if (p1 + 1 < p2)
            {
                realm = realm.substring(p1 + 1, p2);
            }

            return realm;
        }
        catch (Exception ex)
        {
            System.err.println("Failed to parse realm: " + realmElement + " - " + ex.getMessage());
        }
        return null;
    }

    /**
     * Sends code 6 first so that listeners and panes still see the full state; afterwards config,
     * dataMap and formSettings are null. Static state such as the HTTP client and credential store
     * is left as is, and temp files are only removed by deleteTempFiles.
     */
    public void dispose()
    {
        dispatchEvent(new EditorEvent(this, 6, "", 0));

        editorPanes.clear();
        activeEditor = null;
        config = null;
        userObject = null;

        if (outputStream != null)
        {
            try
            {
                outputStream.close();
                outputStream = null;
            }
            catch (Exception e)
            {
                log.warn("Failed to terminate process: " + e.getClass());
            }
        }

        dataMap.clear();
        dataMap = null;

        uploadFilters.clear();
        pageSettings.clear();
        formSettings = null;

        pendingChanges.clear();
        licenseInfo = null;

        // Clean shut down thread pool
        resourceManager.shutdown();
    }

    /**
     * File.delete reports failure by returning false rather than throwing, so the catch only sees
     * exceptions such as SecurityException; entries stay in the list after deletion.
     */
    public void deleteTempFiles()
    {
        // Process remove request
        for (Iterator iter = tempFiles.iterator(); iter.hasNext();)
        {
            File file = (File) iter.next();
            try
            {
                file.delete();
            }
            catch (Exception ex)
            {
                log.debug("Failed to remove file: " + file, ex);
            }
        }
    }

    public boolean isReadOnlyFlag()
    {
        return readOnly;
    }

    public void setReadOnly(boolean flag)
    {
        // Enabled is set to the opposite of the flag, and toolbars are not refreshed the way
        // setEnabled does.
        readOnly = flag;

        enabled = !flag;
    }

    public Object[] getExtraArgs()
    {
        return extraArgs;
    }

    /**
     * Adds a file to the list of temp files to be deleted.
     */
    public void scheduleFileRemoval(File file)
    {
        log.debug("Sceduling file for removal: " + file);
        this.tempFiles.add(file);
    }

    public void setExtraArgs(Object[] extraArgs)
    {
        this.extraArgs = extraArgs;
    }

    public void setTargetFrame(String targetFrame)
    {
        this.targetFrame = targetFrame;
    }

    public String getTargetFrame()
    {
        return targetFrame;
    }

    public void setXmlFilter(XMLFilter filter)
    {
        xmlFilter = filter;
    }

    public XMLFilter getXmlFilter()
    {
        return xmlFilter;
    }

    public boolean isShowTagMarkers()
    {
        return showTagMarkers;
    }

    /**
     * Each live TagMarker re-reads its properties; markers no longer referenced elsewhere have
     * already dropped out of the weak map.
     */
    public void setShowTagMarkers(boolean showTagMarkers)
    {
        this.showTagMarkers = showTagMarkers;
        for (Iterator iter = tagMarkers.keySet().iterator(); iter.hasNext();)
        {
            TagMarker tm = (TagMarker)iter.next();
            if (tm != null)
            {
                tm.updateProperties();
            }
        }
    }

    public boolean isRecordingFlag()
    {
        return recording;
    }

    public void setRecording(boolean recording)
    {
        this.recording = recording;
    }

    /**
     * Looks for <html anywhere in the given text, ignoring case; null gives false.
     */
    public boolean isHtml(String outputMode)
    {
        return ((outputMode != null) && (outputMode.toLowerCase().indexOf("<html") >= 0));
    }

    public String getOutputMode()
    {
        return outputMode;
    }

    public void setOutputMode(String outputMode)
    {
        this.outputMode = outputMode;
    }

    /**
     * Only the text true, in any case, enables this; a missing setting gives false.
     */
    public boolean isFileNetScripting()
    {
        String value = getConfig().getString("htmlFilter.useFileNetScripting");
        return ((value != null) && (value.toString().
                        equalsIgnoreCase("true")));
    }

    /**
     * Stored as a weak key with a null value, like the toolbars in addComponentListener.
     */
    public void addTagMarker(TagMarker tagMarker)
    {
        tagMarkers.put(tagMarker, null);
    }

    /**
     * Null components are ignored; the id is boxed as an Integer key.
     */
    public void addTextComponent(int documentId, JTextComponent textComponent)
    {
        if (textComponent != null)
        {
            textComponents.put(new Integer(documentId), textComponent);
        }
    }

    public void attachTextComponent(JTextComponent tc)
    {
    }

    public void clearTextComponents()
    {
        textComponents.clear();
    }

    public Iterator iterateTextComponents()
    {
        return textComponents.values().iterator();
    }

    /**
     * Values are read as WeakReference objects; a component that has been collected gives null in
     * the returned array, so callers need to check each element.
     */
    public JTextComponent[] getTextComponents()
    {
        // Get the content.
        WeakReference[] refs = (WeakReference[])textComponents.values().toArray(new WeakReference[textComponents.size()]);

        // Create a return value.
        JTextComponent[] tcs = new JTextComponent[refs.length];

        // Extract each text component.
        for (int i = 0; i < refs.length; i++)
        {
            tcs[i] = (JTextComponent)refs[i].get();
        }

        // Return the values.
        return tcs;
    }

    /**
     * An index past the end gives null rather than an exception, which loadDictionary depends on
     * when it added no entry; a negative index still throws.
     */
    public Object[] getDictionaryEntry(int index)
    {
        if (index >= dictionaryEntries.size())
        {
            return null;
        }

        return (Object[])dictionaryEntries.get(index);
    }

    /**
     * Each entry is an array of label, value and a Boolean body flag, in that order.
     */
    public void addDictionaryEntry(String label, Object value, boolean body)
    {
        Boolean isBody = body ? Boolean.TRUE : Boolean.FALSE;
        dictionaryEntries.add(new Object[]{label, value, isBody});
    }

    /**
     * The three strings are colon-separated lists read in step until labels or values run out;
     * e.g. A:B, x:y and true:false give entries (A, x, true) and (B, y, false). A pair whose label
     * or value is blank after decoding is dropped, but its body token is still consumed so the
     * lists stay aligned.
     */
    public void loadDictionary(String labelsString, String valuesString, String isBodyString)
    {
        StringTokenizer labelTokens = new StringTokenizer(labelsString, ":");
        StringTokenizer valueTokens = new StringTokenizer(valuesString, ":");
        StringTokenizer isBodyTokens = new StringTokenizer(isBodyString, ":");
        while (labelTokens.hasMoreTokens() && valueTokens.hasMoreTokens())
        {
            // Separate out the fields.
            String encodedLabel = labelTokens.nextToken();
            String encodedValue = valueTokens.nextToken();
            boolean isBody = "true".equalsIgnoreCase(isBodyTokens.nextToken().trim());

            // Decode label and value
            String label = UrlUtils.decodeUrlPart(encodedLabel);
            String value = UrlUtils.decodeUrlPart(encodedValue);

            // Create the dictionary entry.
            if (!label.trim().equals("") && !value.trim().equals(""))
            {
                addDictionaryEntry(label, value, isBody);
            }
        }

        // Use the first entry as the extra arguments.
        setExtraArgs(getDictionaryEntry(0));
    }

    /**
     * Chooses the name from isXmlEdition, which returns false here, so this class reports the Java
     * name unless a subclass overrides it.
     */
    public String getProductName()
    {
        if (isXmlEdition())
        {
            return "EditLive! for XML";
        }
        else
        {
            return "EditLive! for Java";
        }
    }

    public boolean isXmlEdition()
    {
        return false;
    }

    /**
     * Sets the editor support.
     * @param editorSupport
     */
    public void setEditorSupport(ActionHandler editorSupport)
    {
        this.editorSupport = editorSupport;
    }

    /**
     * Lookup the current editor support.
     */
    public ActionHandler getEditorSupport()
    {
        return editorSupport;
    }

    /**
     * Register a given undoable editor, if an editor with the
     * id is already in the mapping the current operation will
     * overwrite it.
     * @param command
     */
    public void registerCommand(UndoableEditor command)
    {
        // Keyed by the command's page id; getCommand returns the object registered under the same
        // id.
        editorCommands.put(command.getPageId(), command);
    }

    /**
     * Lookup the editor for a page.
     * @param pageId The page id of the editor.
     */
    public UndoableEditor getCommand(String pageId)
    {
        return (UndoableEditor) editorCommands.get(pageId);
    }

    public ThreadPool getResourceManager()
    {
        return resourceManager;
    }

    public void setPluginManager(UndoRedoHandler pluginManager)
    {
        this.pluginManager = pluginManager;
    }

    /**
     * Creates an UndoRedoHandler bound to this instance whenever the field is null, so this never
     * returns null.
     */
    public UndoRedoHandler getPluginManager()
    {
        if (pluginManager == null)
        {
            setPluginManager(new UndoRedoHandler(this));
        }
        
        return pluginManager;
    }

    public EPane getActiveEditor()
    {
        return activeEditor;
    }

    public String getDocumentName()
    {
        return documentName;
    }

    public void setDocumentName(String documentName)
    {
        this.documentName = documentName;
    }

    /**
     * Register a property against the property manager.
     */
    public void putProperty(String name, int type, String description, Object preferableValue)
    {
        // Names differing only in case replace each other, while the NamedValue keeps the name as
        // given.
        properties.put(name.toLowerCase(), new NamedValue(name, type, description, preferableValue));
    }

    /**
     * For each pending change found in the content, uploads its file once and then replaces every
     * occurrence of the change's text with the URL from buildImageUrl. Changes not found are
     * skipped without an upload, and the pending list itself is left unchanged.
     */
    public String uploadLocalImages2(String editorContent)
    {
       log.trace("enter uploadLocalImages(String sHTML)");

       // Upload each pending local image and replace its path.
       Vector vPendingChanges = getPendingChanges();
       for(int i = 0; i < vPendingChanges.size(); i++)
       {
          int index = editorContent.indexOf(vPendingChanges.elementAt(i).toString());

          if( index != -1)
          {
             // Strip the "file:/" prefix and decode the path.
             String fileName = vPendingChanges.elementAt(i).toString().substring(6);
             fileName = UrlUtils.decodeUrlPart(fileName);

             File file = new File(fileName);

             // upload the file
             ProgressDialog progressMonitor = new ProgressDialog( Languages.getString( 209, file.getName()));
             FileUploader uploader = new FileUploader(getUploadHref(), this);
             uploader.upload(file.getAbsolutePath());

             progressMonitor.dispose();

             String base = getUploadBase();

             // Adds a slash only when missing, e.g. /img becomes /img/, so the fallback URL is
             // /img/ plus the file name.
             if (!base.endsWith("/"))
             {
                base += "/";
             }

             String response = uploader.getResponse();

             String visibleUrl = buildImageUrl(response, file, base);

             if( log.isDebugEnabled())
             {
                log.debug("Old image path=\"" + fileName + "\" - new URL=\"" + visibleUrl + "\".");
             }

             // Loop until there is no more apearences of the image url.
             index = editorContent.indexOf(vPendingChanges.elementAt(i).toString());
             // Searches from the start again after each replacement, until the pending text no
             // longer appears.
             while (index != -1)
             {
                editorContent = editorContent.substring(0, index) + visibleUrl + editorContent.substring(index + vPendingChanges.elementAt(i).toString().length());
                index = editorContent.indexOf(vPendingChanges.elementAt(i).toString());
            }
         }
      }

      return editorContent;
    }


    /**
     * Builds the image url from the result of the file upload.
     */
    private String buildImageUrl(String response, File file, String base)
    {
        // A trimmed response that is one whitespace-free token is used as the URL; any other
        // response, including an empty one, falls back to base plus the file name encoded with
        // UrlUtils.encodeUrl.
        StringTokenizer responseTokens = new StringTokenizer(response.trim());
        int tokenCount = responseTokens.countTokens();
        if (tokenCount != 1)
        {
            base = base + file.getName();
            base = UrlUtils.encodeUrl(base);
        }
        else
        {
            base = response.trim();
        }

        // return the resolved url.
        return base;
    }

    public Map getProperties()
    {
        return properties;
    }

    public void addCustomDictionaryWord(String word)
    {
        try
        {
            Vector v = null;
            // An empty stored value starts a new list. Otherwise the Vector is read back from the
            // string form written below, using ISO-8859-1 for bytes in both directions, which maps
            // each byte to one char and back.
            if( readRegistryValue("custom_words").equals(""))
            {
                v = new Vector();
                v.add(word);
            }
            else
            {
                String s = new String(readRegistryValue("custom_words"));
                ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes("ISO-8859-1"));
                ObjectInputStream ois = new ObjectInputStream(bais);
                v = (Vector) ois.readObject();
                v.add(word);
            }
            // The whole Vector is serialized and stored as one string, with no check for
            // duplicates, so the same word can be stored twice; the write runs inside doPrivileged
            // so it uses this code's own permissions rather than its callers'.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(v);
            final String vecAsString = baos.toString("ISO-8859-1");
            AccessController.doPrivileged(

                    new PrivilegedAction()
                    {
                        public Object run()
                        {
                            try
                            {
                                writeRegistryValue("custom_words", vecAsString);
                            }
                            catch(Exception ex)
                            {
                                // A failed write is only printed, and the caller gets no error.
                                ex.printStackTrace();
                            }
                            return null;
                        }
                    }
            );
        }
        catch(Exception ex)
        {
           ex.printStackTrace();

        }
    }


    /**
     * Returns an empty Vector when nothing is stored or when reading or deserializing fails; the
     * failure is only printed.
     */
    public Vector getCustomDictionaryWords()
    {
        Vector cv = new Vector();
        try
        {
            if(!readRegistryValue("custom_words").equals(""))
            {
               String s = new String(readRegistryValue("custom_words"));
               ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes("ISO-8859-1"));
               ObjectInputStream ois = new ObjectInputStream(bais);
               cv = (Vector) ois.readObject();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return cv;
    }
}
