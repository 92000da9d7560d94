package com.lorvoria.editlive.applets;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.edge.javax.swing.DefaultUIManagerEdge;
import com.lorvoria.edge.javax.swing.UIManagerEdge;
import com.lorvoria.editlive.AppletBean;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.api.impl.HttpLayerConverterForDeprecatedStuff;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.applets.parameters.converters.SetConfigAsTextParamDecoder;
import com.lorvoria.editlive.applets.parameters.converters.ShowAsButtonParameters;
import com.lorvoria.editlive.applets.parameters.handlers.DebugLevelParamHandler;
import com.lorvoria.editlive.applets.parameters.handlers.LocaleParamHandler;
import com.lorvoria.editlive.applets.parameters.handlers.LoggerParamHandler;
import com.lorvoria.editlive.applets.parameters.handlers.ParamHandler;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.EventUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.pool.TaskRunner;
import com.lorvoria.editlive.common.pool.adapter.PrivilegedExecutableAdapter;
import com.lorvoria.editlive.common.pool.api.Executable;
import com.lorvoria.editlive.converters.string.StringProcessor;
import com.lorvoria.editlive.java2.AppletList;
import com.lorvoria.editlive.java2.PopupFrame;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.cache.SourceCache;
import com.lorvoria.editlive.java2.editor.customactions.CustomAction;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.plugins.PluginLoader;
import com.lorvoria.editlive.java2.editor.plugins.SystemPluginDownloader;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.util.core.CSSUtils;
import com.lorvoria.editlive.util.core.MapUtils;
import com.lorvoria.editlive.util.core.ReflectionUtils;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.Thunk;
import com.lorvoria.funky.FunkyProgressPanelController;
import com.lorvoria.registry.Registry;
import com.lorvoria.uitoolkit.runner.SwingRunner;
import com.lorvoria.uitoolkit.runner.ValueReturnRunnable;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.text.html.StyleSheet;

import netscape.javascript.JSObject;
import sun.plugin.javascript.JSContext;

/**
 * The main EditLive! Applet class.
 *
 * Lifecycle methods:
 * <ul>
 *   <li>{@link #init()}, called by the Applet container (browser or Applet Viewer) to set up the Applet</li>
 *   <li>{@link #isLoadingComplete()}, called throughout the lifecycle indicating the applet has finished initialising</li>
 *   <li>{@link #cleanUp()}, called on {@link #stop()} and {@link #destroy()} to deconstruct the Applet</li>
 * </ul>
 *
 * Module methods:
 * <ul>
 *   <li>{@link #performCustomActionLiveConnect(java.lang.String)} is called to perform a custom action through LiveConnect</li>
 *   <li>{@link #pageLoaded(java.lang.String)} notifies the Applet that the page containing it has fully loaded</li>
 *   <li>{@link #performCustomAction(java.lang.String)} performs a custom action from the String parameter</li>
 *   <li>{@link #processSubmit(java.lang.String)} asks the AppletList to upload the content for the page of this Applet</li>
 *   <li>{@link #storeSource()} stores the content of this Applet</li>
 *   <li>{@link #pageLoadedHelper()} is called on the AWT Event Dispatch thread to handle the {@link #pageLoaded(java.lang.String)} event</li>
 *   <li>{@link #performCustomActionHelper(java.lang.String)} handles custom actions with privileges</li>
 * </ul>
 *
 * Introspection methods:
 * <ul>
 *   <li>{@link #isDirty()} is the live connect method for determing if the content has been modified</li>
 *   <li>{@link #getSelectedText()} retreives the selected text in the current EditLive! editor, if any</li>
 *   <li>{@link #isLoadingComplete()} determines whether the Applet has finished loading</li>
 *   <li>{@link #getPageID()} gets the ID of the page that the Applet is embeded in, the pageID</li>
 *   <li>{@link #getAppletName()} gets the Applet name - this is the decoded NAME parameter</li>
 *   <li>{@link #getBean()} gets the AppletBean instance, which provides remote methods to the Applet interface</li>
 * </ul>
 *
 * Widget methods:
 * <ul>
 *   <li>{@link #isMenuBarCreated()} returns whether the menu bar has been created</li>
 *   <li>{@link #getEdCommand()} gets the {@link EditorCommandHandler} instance associated with the Applet</li>
 * </ul>
 *
 * Upload methods:
 * <ul>
 *   <li>{@link #uploadImages()} uploads all images contained within EditLive!</li>
 *   <li>{@link #getSourceAccordingToReturnBodyOnlySetting()} gets the source as the appropriate content while respecting the setReturnBodyOnly setting which can return the full source or just the body</li>
 * </ul>
 *
 * DOM methods:
 * <ul>
 *   <li>{@link #clearUndos()} clears the undo and redo history of the editor</li>
 *   <li>{@link #getHyperlinkAtCursor()} retrieves the hyperlink (if any) at the cursor</li>
 * </ul>
 *
 * LiveConnect convenience methods:
 * <ul>
 *   <li>{@link #getBody()}, LiveConnect method for retrieving the body content</li>
 *   <li>{@link #getContent()}, returns the current EditLive! content, as a body only fragment, or the whole document depending on the setReturnBodyOnly parameter</li>
 *   <li>{@link #getDocument()}, LiveConnect method for retrieving the whole document</li>
 *   <li>{@link #getCompleteStyles()}, LiveConnect method for retrieving CSS data specific to the DOM in the current EditLive! instance</li>
 *   <li>{@link #setDocument(String html)}, LiveConnect method important for setting HTML content</li>
 *   <li>{@link #isDirty()}, LiveConnect method important for determining if the content has changed</li>
 *   <li>{@link #setIsDirty(boolean)}, LiveConnect method important for overriding the dirty state of the current EditLive! instance</li>
 * </ul>
 */
@SuppressWarnings("restriction")
public abstract class ELJApplet extends ELJAppletParameterSourceBypass implements EventListener, WindowListener, ActionListener, ComponentListener, FocusListener, PostHandler, ELJAppletLiveConnectAPI {

    private static final Map TRANSFER_FOCUS_DIRECTION = MapUtils.createBooleanMap("forwards", "backwards");

    static final Field BUFFER_STRATEGY_FIELD = getBufferStrategyField();

    Log log;
    private boolean inFrame;
    JFrame popUpFrame;
    private JButton popoutButton;
    EditorCommandHandler edCommand;

    /**
     * The component type of Component[] is Component.class. A missing field yields null, which
     * fixSunMemoryLeaks checks for.
     */
    private static Field getBufferStrategyField() {
        Field field = null;
        try {
            Class<?> c = Component[].class.getComponentType();
            field = c.getDeclaredField("bufferStrategy");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            // field not present, leave it null
        }
        return field;
    }

    /**
     * The String parameter to be used for determining the source of this Applet
     */
    String sDocument = "";
    /**
     * The String parameter to be used for the document body content
     */
    String sBody = "";
    /**
     * The String parameter to be used for the document styles
     */
    private String sStyle = "";
    /**
     * The String parameter containing the location of the config.xml file
     */
    private String sXMLURL = "";
    /**
     * The String parameter containing the contents of the EditLive! configuration file
     */
    private String sXML = "";
    /**
     * The String parameter containing the JavaScript identifier for this Applet's containing page
     */
    private String sPageID = "";
    /**
     * String parameter indicating the user's character set, taken from config.xml or document parameter
     */
    String sCharSet;
    /**
     * The controller used to manage this applet while it's initializing.
     * Set to null once the applet has loaded.  Also null before initialisation.
     * Note that for operation in button mode (#showAsButtonParameters.showAsButton()} this object is not instantiated.
     */
    private FunkyProgressPanelController progressPanelController;
    /**
     * Controller used to switch the visibility of the editor between pop-out
     * window mode and embedded panel mode.
     */
    private PopoutModeController popoutModeController;
    /**
     * Panel used to contain the EditLive! AWT frame
     */
    Container eljPanel;
    /**
     * Menubar for this Applet
     */
    JMenuBar eMenuBar;
    /**
     * The JPanel instance for this Applet, an EditLive! Panel
     */
    Editor winEditor;

    /**
     * The Applet bean for this Applet which is registered in the AppletList
     */
    AppletBean bean;
    /**
     * Variable for determining if the Applet has finished loading
     */
    boolean loadingComplete;
    /**
     * Variable for reporting an error when required
     */
    ErrorReporter errReport = new ErrorReporter();
    /** Reference to this applet, set when the init thread is forked */
    private Applet applet;

    /**
     * It's very important to get values out of the cache, but we also have to
     * know when to stick values in it.  This is the key we need to put stuff
     * in it.
     */
    String cacheID;

    /** This is used to learn when a page has loaded, which allows us to pre-load content. */
    private boolean pageLoaded;
    private final Object loadingSync = new Object();

    /** Is a cache job running? */
    boolean cacheRunning;

    public static final String value = "";

    /**
     * How do we load the cached content for this applet?
     */
    Runnable cacheThread = new Runnable() {
        public void run() {
            cacheRunning = true;
            edCommand.incrementProgress(9, "Both ELJ and the page have loaded.  SourceCache size is currently "+SourceCache.getCacheSize() + '.');
            String cached = SourceCache.getSource(cacheID);
            if ((cached != null) && (cached.length() > 0)) {
                edCommand.incrementProgress(1, "Loading content from cache ID: " + cacheID);
                edCommand.setSourceAll(cached);
            }
            else {
                edCommand.incrementProgress(1, "No cached source, loading normally");
                if (sDocument.length() > 0) {
                    log.debug("Source: " + sDocument);
                    edCommand.setSource(sDocument, sStyle);
                }
                else if (((sBody != null) && (sBody.length() > 0)) || ((sStyle != null) && (sStyle.length() > 0))) {
                    log.debug("Source: " + sBody);
                    log.debug("Styles: " + sStyle);
                    edCommand.setSource(sBody, sStyle);
                }
                else {
                    log.debug("No initial content set, loading empty document");
                    edCommand.setSourceAll("");
                }
            }
            cacheRunning = false;
            // The chain continues on the EDT: showEditor, then a background task that builds the
            // menu bar and spellchecker, then loadingCompleteRunner, which broadcasts event 228.
            SwingUtilities.invokeLater(showEditor);
        }
    };

    /**
     * The Gui stuff to run, usually on the swing thread.
     */
    Runnable showEditor = new Runnable() {
        public void run() {
            // In button mode, this enables the button and opens the popout when configured;
            // showEditorAsButtonWhenFullyInitialized does the same on the menu-bar and toolbar
            // path.
            if (showAsButtonParameters.showAsButton()) {
                popoutButton.setEnabled(true);
                if (showAsButtonParameters.startInPopoutMode()) {
                    popoutModeController.windowMode();
                }

            }
            TaskRunner.runAsync(new Runnable() {
                public void run() {
                    incrementProgress(1, "Creating menu bar");
                    eMenuBar = winEditor.createMenuBar();
                    incrementProgress(1, "Creating the background spellchecker");
                    winEditor.createBackgroundSpellchecker();
                    winEditor.performFinalInit();
                    SwingUtilities.invokeLater(loadingCompleteRunner);
                }
            });
        }
    };

    boolean editorShown;

    Runnable loadingCompleteRunner = new Runnable() {
        public void run() {
            // Inform the advanced APIs that the editor and menubar are ready,
            // so the bean and menubar must be initialised
            log.debug("Editor loaded, notifying Advanced APIs");
            if (bean != null) {
                bean.init(winEditor, eMenuBar);
            }
            edCommand.broadcastEvent(new TextEvent(ELJApplet.this, 228, null, -1));
        }
    };

    /** Variables for synchronisation of loading progress */
    private boolean editorInitialized;

    /** track if menu has been created to synchronize phases of initialization */
    private boolean menuBarCreated;

    /** track if toolbar has been created to synchronize phases of initialization */
    private boolean toolbarCreated;

    /** Lock serialising LiveConnect calls that change the content */
    private static final Object liveConnectCallLockObject = new Object();

    boolean isMenuBarCreated() {
        return menuBarCreated;
    }

    private UIManagerEdge uiManager = new DefaultUIManagerEdge();

    /**
     * Initialise the applet.
     */
    public ELJApplet() {
        this.addFocusListener(this);
    }
    
    protected EditorCommandHandler getEdCommand() {
		return edCommand;
	}

	public String getPageID() {
        return sPageID;
    }

    /**
     * <code>init</code> sets up the EditLive! Applet.. This method is execute
     * upon starting the applet. Initializes default GUI properties and calls
     * other methods to set up the applet's GUI components.
     */
    public void init() {
        // Being its own focus cycle root with no traversal keys, the applet keeps Tab inside
        // itself. Leaving it is routed through the page script by event 339.
        this.setFocusCycleRoot(true);
        UIUtils.removeAllFocusTraversalKeys(this);
        // Runs before the log is obtained, so this.log is still null while the handlers run.
        handleParams();

        // The component type of ELJApplet[] is ELJApplet.class, so the log category is this class
        // even for subclasses.
        log = LogFactory.getLog(ELJApplet[].class.getComponentType());
        log.debug("Creating applet: " + getAppletName());

        if (UIUtils.setLookAndFeel) {
            uiManager.setSystemLookAndFeel();
        }
        // Order matters in init. edCommand must exist before listener registration, the popout
        // controller and parameter parsing. parseBasicParams sets the plugin URL that loadPlugins
        // reads later. The bean must exist before the jar handler and the PluginLoader receive it,
        // and the background thread is forked last.
        createEdCommand();

        edCommand.registerEditorListener(this);

        popoutModeController = new PopoutModeController(edCommand);

        if (showAsButtonParameters.showAsButton()) {
            buttonInitialization();
        }
        else {
            panelInitialization();
        }

        parseBasicParams();

        createAppletBean();

        new AddJarClassLoadingHandler(parameters, bean).loadAddJarClasses();

        forkInitThread();

    }

    private void handleParams() {
        ParamHandler[] handlers = new ParamHandler[]{
            new LocaleParamHandler(),
            new DebugLevelParamHandler(),
            new LoggerParamHandler()
        };
        for (ParamHandler handler : handlers) {
            handler.handle(parameters);
        }
    }

    void parseBasicParams() {
        if (parameters.exists("Cookie")) {
            edCommand.setCookie(parameters.get("Cookie"), getDocumentBase());
        }
        if (parameters.exists("HttpLayer")) {
            HttpLayerConverterForDeprecatedStuff.set(parameters.get("HttpLayer"));
        }
        if (parameters.exists("downloadDir")) {
            // A bad downloadDir or pluginDir is logged and the URL left unset; init continues.
            try {
                edCommand.setDownloadURL(new URL(URLUtils.combineURL(String.valueOf(getDocumentBase()),
                                                                     parameters.get("downloadDir"))));
            } catch (Throwable t) {
                log.error("Failed to calculate download directory." +
                          "  Automatic thesaurus URL configuration may not work.", t);
            }
        }
        if (parameters.exists("pluginDir")) {
            try {
                edCommand.setPluginDownloadURL(new URL(URLUtils.combineURL(String.valueOf(getDocumentBase()),
                                                                           parameters.get("pluginDir"))));
            } catch (Throwable t) {
                log.error("Failed to calculate plugin download directory.  Plugin loading may not work.", t);
            }
        }
    }

    /**
     * <code>createEdCommand</code> is used to instantiate the shared command handler for the Applet. This method is set to
     * protected to allow EditLive! Adaptors to create their own EditorCommandHandler instance.
     * @return The newly created (and assigned) EditorCommandHandler for this Applet.
     */
    protected EditorCommandHandler createEdCommand() {
        // Creates a handler only when none exists, so a subclass can assign edCommand before init
        // and keep its own.
        if (edCommand == null) {
            edCommand = new EditorCommandHandler();
        }
        return edCommand;
    }

    private void buttonInitialization() {
        eljPanel = new JPanel();
        String text;
        String iconURL;

        // setup button text/icon

        if (showAsButtonParameters.startInPopoutMode()) {
            text = showAsButtonParameters.getHideButtonText();
            iconURL = showAsButtonParameters.getHideButtonIconURL();
        }
        else {
            text = showAsButtonParameters.getShowButtonText();
            iconURL = showAsButtonParameters.getShowButtonIconURL();
        }


        // setup button
        popoutButton = new JButton(text);
        if (iconURL != null && iconURL.length() !=0 ) {
            try {
                popoutButton.setIcon(new ImageIcon(new URL(URLUtils.combineURL(getDocumentBase().toString(), iconURL))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stays disabled until the editor is shown. An icon that fails to load only prints a
        // trace, and the button appears without it.
        popoutButton.setEnabled(false);
        getContentPane().add(popoutButton);
        popoutButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (inFrame) {
                    popoutModeController.browserMode();
                }
                else {
                    popoutModeController.windowMode();
                }
            }
        });
    }

    private void panelInitialization() {
        progressPanelController = new FunkyProgressPanelController(EditorCommandHandler.getProductName());
        edCommand.registerEditorListener(progressPanelController);

        eljPanel = new JPanel(new BorderLayout());
        // The progress panel is shown first; showEditorAsPanelWhenFullyInitialized later swaps
        // eljPanel in.
        setContentPane(progressPanelController.getPanel());
    }

    /**
     * This method allows inheriting applets to execute the jbInit method in a
     * forked thread. If an applet suffers errors inside the jbInit method, it may
     * be worth putting this method in place to allow the superclasses final
     * methods to execute before displaying the error.
     */
    protected void forkInitThread() {
        // Until this is set, updateBackgroundColor returns without changing anything.
        applet = this;
        TaskRunner.runAsync(new Runnable() {
            public void run() {
                doInit();
            }
        });
    }

    /**
     * <code>doInit</code> wraps the section of the Applet initialisation
     * procedure that is forked onto another {@link Thread}.
     * This makes it clear that the code in this method should behave with
     * this in mind.
     */
    protected void doInit() {
        printInitializationInformation();
        setUserAgentFromParameters();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // If we are using a custom look and feel, we need to
                // initialise any components our frame containes
                SwingUtilities.updateComponentTreeUI(getContentPane());
            }
        });
        // Runs on the forked background thread, not the EDT.
        jbInit();
    }

    private void setUserAgentFromParameters() {
        if (parameters.exists("UserAgent")) {
            edCommand.setUserAgent(URLUtils.decode(parameters.get("UserAgent")));
            System.err.println("Browser UserAgent: "+edCommand.getUserAgent());
        }
    }

    private void printInitializationInformation() {
        System.err.println("Starting using applet: " + getClass().getName());
        System.err.println("EditLive! Version: @@!VERSION!@@");
        System.err.println("Java VM Details: Vendor=" + System.getProperty("java.vm.vendor") + "  Vendor version=" + System.getProperty("java.vm.version") + "  Java Version=" + System.getProperty("java.version"));
        System.err.println("Default charset: " + System.getProperty("file.encoding"));
        System.err.println("Locale: "+ Locale.getDefault());
        displayParamInSystemErr("IBMBuildNo", "WCM Version: ");
        displayParamInSystemErr("IBMLorvoriaVersion", "WCM Lorvoria Integration Version: ");
        displayParamInSystemErr("IntegrationVersion", "Integration Version: ");
    }

    private void displayParamInSystemErr(String paramName, String description) {
        if (parameters.get(paramName) != null) {
            System.err.println(description + parameters.get(paramName));
        }
    }

    /**
     * <code>jbInit</code> Initialises the applet. During this method, important
     * values are parsed from the NamedHTML parameters. The PluginLoader instance is also
     * created here.
     */
    protected void jbInit() {
        try {
            loadPlugins();
            parseParams();
            // An inline setXML configuration takes precedence over setXMLURL.
            if (sXML.length() == 0) {
                edCommand.initWithURL(sXMLURL, getDocumentBase());
            }
            else {
                edCommand.initWithXML(sXML, getDocumentBase());
                incrementProgress(8, "");
            }
        }
        catch (Exception e) {
            System.err.println("Failed to load XML file.");
            e.printStackTrace();
            displayInitializationError();
            return;
        }
        // Content is loaded only when the handler is initialised and not crippled and loadContent
        // succeeded. Any other outcome shows the error panel instead of the editor.
        if (!edCommand.isCrippled() && edCommand.isInitialised() && loadContent()) {
            incrementProgress(4, "Initial content decoded");
            addComponentListener(this);
            // The editor is built synchronously on the EDT, and loadCache runs in the same pass,
            // so "editor ready" is set only after winEditor exists.
            invokeOnSwingThread(new ValueReturnRunnable() {
                public Object doRun() {
                    winEditor = newEditor();
                    incrementProgress(1, "Editor frame initialising on background thread");
                    loadCache();
                    return null;
                }
            });
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    eljPanel.add(winEditor);
                    incrementProgress(1, "Editor added to applet panel");
                    if (!noErrorLoading()) {
                        errReport.showError(ELJApplet.this, edCommand.getLoadtimeErrorMessage());
                    }
                }

                private boolean noErrorLoading() {
                    // A load-time message that is blank after trimming counts as no error.
                    return "".equals(edCommand.getLoadtimeErrorMessage().trim());
                }
            });
        }
        else {
            displayInitializationError();
        }
    }

    private void displayInitializationError() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String loadtimeErrorMessage = edCommand.getLoadtimeErrorMessage();
                log.error(loadtimeErrorMessage);
                eljPanel.removeAll();
                eljPanel.setLayout(new BoxLayout(eljPanel, BoxLayout.Y_AXIS));

                // if no error message is set, set a default one
                String errorMessage = (loadtimeErrorMessage.length() == 0)
                        ? Languages.getString(19) : loadtimeErrorMessage;

                // set label to error message
                eljPanel.add(new JLabel(errorMessage));
                // Called directly because this path shows the error panel without waiting for the
                // menu bar and toolbar flags.
                showEditorWhenFullyInitialized();
            }
        });
    }

    private void incrementProgress(int val, String message) {
        edCommand.incrementProgress(val, message);
    }

    public void stop() {
        cleanUp();
        super.stop();
    }

    /**
     * <code>destroy</code> cleans up the Applet when the Applet container runs
     * it's <code>destroy</code> method. This in turn it calls the
     * <code>cleanUp</code> method internally.
     */
    public void destroy() {
        cleanUp();
        super.destroy();
    }

    /**
     * The applet's state as the LiveConnect framework of {@link EditLiveJava} reads and changes it.
     * It answers with this class's own behaviour: EditLiveJava forwards its overrides to the framework.
     */
    final AppletInternalMethods appletInternalMethods = new AppletInternalMethods() {
        public String body() {
            return sBody;
        }

        public String document() {
            return sDocument;
        }

        public String style() {
            return sStyle;
        }

        public ELJBean bean() {
            return bean;
        }

        public EditorEventBroadcaster broadcaster() {
            return edCommand;
        }

        public EditorCommandHandler edCommand() {
            return edCommand;
        }

        public JSObject jsObject() {
            return getJSObject();
        }

        public void setBodyBeforeLoadingComplete(String body) {
            // As setBody does before loading completes.
            sBody = body;
            if (cacheID != null) {
                SourceCache.addSource(cacheID, body);
            }
        }

        public boolean isLoadingComplete() {
            synchronized (loadingSync) {
                return loadingComplete;
            }
        }

        public com.lorvoria.editlive.applets.js.JSInvoker jsInvoker() {
            return new com.lorvoria.editlive.applets.js.JSInvokerFactory().createJSInvoker(new Thunk<JSObject>() {
                public JSObject get() {
                    return getJSObject();
                }
            });
        }

        public void performCustomAction(final String action) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    performCustomActionHelper(action);
                }
            });
        }

        public void callSubmit() {
            ELJApplet.this.callSubmit();
        }

        public void storeSource() {
            ELJApplet.this.storeSource();
        }

        public String getAppletName() {
            return URLUtils.decode(parameters.get("NAME"));
        }

        public String getPageID() {
            return sPageID;
        }

        public Effect killApplet() {
            return ELJApplet.this.killApplet();
        }
    };

    /**
     * Cleaning up is what a kill of the form post does.
     */
    public Effect killApplet() {
        return new Effect() {
            public void perform() {
                cleanUp();
            }
        };
    }

    public String getAppletInfo() {
        return EditorCommandHandler.getProductName();
    }

    /**
     * Live connect call to this method is used to issue a custom action to the applet.
     * @param action The action to perform
     */
    public void performCustomActionLiveConnect(final String action) {
        log.debug("Live connect custom action called.");
        // The runnable only queues performCustomAction, which queues again with invokeLater, so
        // the action runs after this call has returned.
        invokeOnSwingThread(new ValueReturnRunnable() {
            public Object doRun() {
                performCustomAction(action);
                return null;
            }

        });
    }

    /**
     * Live connect call to notify the applet that the page that contains it has loaded
     * @param cacheID The cache ID for the page, used to key the page load event to know what it's loading for
     */
    public void pageLoaded(String cacheID) {
        // Only the first call takes effect. Once cacheID is set, later calls return here, so
        // duplicate page-load notifications never schedule the cache load twice.
        synchronized (loadingSync) {
            if (this.cacheID != null) {
                return;
            }
            this.cacheID = cacheID;
        }
        // Page is loaded, see if it is time to deal with all that cache 
        // stuff now.  log == null if applet not fully created
        if (log != null) {
            log.debug("Page loaded: " + cacheID);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pageLoadedHelper();
            }

        });
    }

    /**
     * <code>pageLoadedHelper</code> handles the page load event, for browsers with supported live connect. This method is separated
     * into this entity from the {@link #pageLoaded(java.lang.String)} method so that it can be forked onto the Swing thread.
     */
    protected void pageLoadedHelper() {
        AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run() {

                        // The other half of the handshake in loadCache. The flag is set and tested
                        // inside one loadingSync block, so the two sides cannot both miss each
                        // other.
                        synchronized (loadingSync) {
                            setPageLoaded();

                            if (isEditorReadyForContent()) {
                                final String message = "Loading content from page load event";
                                if (log == null) {
                                    System.err.println(message);
                                }
                                else {
                                    log.debug(message);
                                }
                                runCache();
                                cacheRunning = true;
                            }

                        }
                        return null;
                    }

                    // Re-entering loadingSync here is harmless because Java monitors are
                    // re-entrant for the thread that already holds them.
                    private void setPageLoaded() {
                        synchronized (loadingSync) {
                            pageLoaded = true;
                        }
                    }
                });
    }

    /**
     * Performs a custom action as defined by the ELJ server. This method is designed to run on the
     * Swing thread
     * @param action The action to perform
     */
    public void performCustomAction(final String action) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               performCustomActionHelper(action);
            }

        });
    }

    /**
     * Performs a custom action as defined by the ELJ server.
     * @param action The action to perform
     */
    public void performCustomActionHelper(final String action) {
        AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run() {


                        log.trace("Perform custom action: " + action);
                        // An empty action is only logged.
                        if (action.length() == 0) {
                            log.debug("No action.");
                        }
                        else {
                            log.debug("Action: " + action);

                            // The action codes listed go to the applet-wide command handler. All
                            // others are sent to the handler of the currently active command set.
                            TextEvent evt = CustomAction.eventFor(this, action);
                            switch (evt.getExtraInt()) {
                                case 0:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 12:
                                case 13:
                                case 14:
                                case 16:
                                case 19:
                                case 20:
                                    broadcastEvent(evt);
                                    break;
                                default:
                                    edCommand.getActionHandler().getCurrentCommandHandler().broadcastEvent(evt);
                            }
                        }

                        return null;
                    }
                });
    }

    protected void createAppletBean() {
        bean = new AppletBean(edCommand, this);
    }

    /**
     *  <p>Parse the NamedHTML parameters for basic EditorCommandHandler properties. <br>
     *  eg. style, body, view source tags, etc </p>
     */
    protected void parseParams() {
        if (parameters.exists("setReturnBodyOnly")) {
            String sBodyOnly = "true";
            // Any value other than "false" or "auto", ignoring case, is passed as "true".
            if (parameters.get("setReturnBodyOnly").equalsIgnoreCase("false"))
                sBodyOnly = "false";
            else if (parameters.get("setReturnBodyOnly").equalsIgnoreCase("auto"))
                sBodyOnly = "auto";
            edCommand.setReturnBodyOnly(sBodyOnly);
        }

        if (parameters.exists("setPreserveInputStructure") && parameters.get("setPreserveInputStructure").equalsIgnoreCase("true")) {
            edCommand.setPreserveInputStructure(true);
        }

        if (parameters.exists("setXMLURL")) {
            sXMLURL = parameters.get("setXMLURL");
            // Check if this is already a full URL
            if (sXMLURL.indexOf(':') < 0) {
                sXMLURL = URLUtils.combineURL(getDocumentBase().toExternalForm(), sXMLURL);
            }
        }

        if (parameters.exists("setXML")) {
            String param = parameters.get("setXML");
            sXML = setConfigAsTextParamDecoder.process(param);
        }

        if (parameters.exists("PageID")) {
            sPageID = parameters.get("PageID");
            edCommand.setPageID(sPageID);
        }

        if (parameters.exists("LorvoriaBaseURL") && (parameters.get("LorvoriaBaseURL").length() != 0)) {
            edCommand.setDocumentBaseURL(parameters.get("LorvoriaBaseURL"));
        }

        if (parameters.exists("outputCharset") && (parameters.get("outputCharset").length() != 0)) {
            edCommand.setOutputCharset(parameters.get("outputCharset"));
        }

        if (parameters.exists("commentTemplate") && (parameters.get("commentTemplate").length() != 0)) {
            edCommand.setCommentTemplate(parameters.get("commentTemplate"));
        }

        if ((parameters.get("setReadOnly") != null) && (parameters.get("setReadOnly").length() != 0)) {
            log.debug("setting ReadOnly to " + parameters.get("setReadOnly"));
        }

        if (parameters.exists("integrationType") && "IBM".equalsIgnoreCase(parameters.get("integrationType"))) {
            edCommand.setIBMLicense(true);
        }

        if (parameters.exists("Direction")) {
            edCommand.setDirection(parameters.get("Direction"));
        }
    }

    private void loadPlugins() {
        String pluginUrls = parameters.get("PluginUrls");
        String pluginText = parameters.get("PluginText");
        String pluginTextBaseUrls = parameters.get("PluginTextBaseUrls");
        URL systemPluginBaseUrl = edCommand.getPluginDownloadURL();
        log.debug("Plugin URLs: " + pluginUrls);
        log.debug("Plugin text: " + pluginText);
        log.debug("Plugin text base URLs: " + pluginTextBaseUrls);
        log.debug("System Plugin base URL: " + systemPluginBaseUrl);
        SystemPluginDownloader systemPluginDownloader = new SystemPluginDownloader(systemPluginBaseUrl, new HttpManagerImpl());
        PluginLoader pluginLoader = new PluginLoader(getDocumentBase(), systemPluginBaseUrl, new HttpManagerImpl(), bean, systemPluginDownloader);

        // hideDialogs skips both system and page plugins, but the loader is still handed to
        // edCommand.
        if (!parameters.getBoolean("hideDialogs")) {
            pluginLoader.loadSystemPlugins();
            pluginLoader.loadPlugins(pluginUrls, pluginText, pluginTextBaseUrls);
        }
        edCommand.setPluginLoader(pluginLoader);
    }

    private boolean loadContent() {
        String tmpCharSet = edCommand.getConfig().getCharset();
        if (tmpCharSet != null)
            sCharSet = tmpCharSet;

        String sNewHead = "";

        if (parameters.exists("Head")) {
            sNewHead = getDecodedParameter("Head");
            sNewHead = sNewHead.trim();
            // If the head is malformed, fix it
            if (sNewHead.toLowerCase().indexOf("<head") != 0) {
                sNewHead = "<head>" + sNewHead + "</head>";
            }
        }

        boolean contentLoaded = true;

        if (parameters.exists("Document")) {
            sDocument = getDecodedParameter("Document");
            if (sDocument == null) {
                contentLoaded = false;
            }
            else {
                // A Document without a head gets the Head parameter inserted just before its first
                // "<body". Without a body, the head is dropped with only a debug message.
                if (!sDocument.toLowerCase().contains("<head")) {
                    if (sDocument.toLowerCase().contains("<body")) {
                        // Head to go before the body
                        sDocument = sDocument.substring(0, StringUtils.toLowerCaseKeepingLength(sDocument).indexOf("<body")) +
                                sNewHead + sDocument.substring(StringUtils.toLowerCaseKeepingLength(sDocument).indexOf("<body"));
                    }
                    else {
                        log.debug("Warning: Body not set, head cannot be set.");
                    }
                }

                String sSource = sDocument;
                if (sSource.toLowerCase().contains("<head") && sSource.toLowerCase().contains("</head")) {
                    // A non-empty Head parameter replaces everything from the first "<head" to the
                    // end of the first "</head>".
                    if (!sNewHead.equalsIgnoreCase("")) {
                        // Replace the head in the document
                        sDocument = sDocument.substring(0, StringUtils.toLowerCaseKeepingLength(sSource).indexOf("<head")) +
                                sNewHead + sDocument.substring(StringUtils.toLowerCaseKeepingLength(sSource).indexOf("</head>") + "</head>".length());
                        sSource = sDocument;
                    }
                    // Find out if a charset is specified
                    String detectedCharset = Filter.extractCharset(sSource, null);
                    if (detectedCharset != null) {
                        sCharSet = detectedCharset;
                        // Reset the document parameter using the new charset
                        sDocument = getDecodedParameter("Document");
                    }
                }
            }
        }

        // Check body
        if (sBody.length() == 0) {
            sBody = getBodyParameter(sNewHead);
            if (sBody == null) {
                contentLoaded = false;
            }
        }

        if (parameters.exists("Styles")) {
            sStyle = getDecodedParameter("Styles");
        }

        if (sCharSet != null) {
            // An unsupported charset stops content loading with a load-time message naming the
            // charset.
            if (!Filter.checkCharset(sCharSet)) {
                edCommand.setLoadtimeErrorMessage(Languages.getString(1186, sCharSet));
                return false;
            }
        }
        
        // False when Document or Body decoding failed completely, because getDecodedParameter
        // returned null.
        return contentLoaded;
    }

    private StringProcessor setConfigAsTextParamDecoder = new SetConfigAsTextParamDecoder();

    private String getBodyParameter(String sNewHead) {
        // Stays "" when there is no Body parameter, so null means a decode failure, not an absent
        // parameter.
        String body = "";

        if (parameters.exists("Body")) {
            // Find out if a charset is specified
            if ((sNewHead != null) && (!sNewHead.equalsIgnoreCase(""))) {
                sCharSet = Filter.extractCharset(sNewHead, sCharSet);
            }

            body = getDecodedParameter("Body");

            if ((sNewHead != null) && (body != null)) {
                // With an empty head, "Hi" becomes "<body>Hi</body>", while a body that already
                // has "<body" (in any case) only gets the head prepended.
                if (body.toLowerCase().contains("<body")) {
                    body = sNewHead + body;
                }
                else {
                    body = sNewHead + "<body>" + body + "</body>";
                }
            }
        }
        return body;
    }

    /**
     * <code>getDecodedParameter</code> wraps the functionality for decoding the
     * parameter from the HTML Applet. The String decoded from the parameter is
     * left in the platform default charset.
     * @param paramName The Named HTML parameter to read and decode
     * @return The decoded parameter value left in the platform charset
     */
    private String getDecodedParameter(String paramName) {
        String result;

        // Decodes with sCharSet, which may still be null at this point. Which charset is in effect
        // depends on the order of the loadContent steps.
        try {
            result = URLUtils.decode(parameters.get(paramName), sCharSet);
        }
        catch (UnsupportedEncodingException uee) {
            edCommand.setLoadtimeErrorMessage(Languages.getString(1186, sCharSet));
            result = reportErrorWhileDecoding(uee, paramName);
        }
        catch (Exception e) {
            edCommand.setLoadtimeErrorMessage(Languages.getString(1193));
            result = reportErrorWhileDecoding(e, paramName);
        }
        return result;
    }

    private String reportErrorWhileDecoding(Exception e, String paramName) {
        log.error("Unable to decode document", e);

        String result;
        try {
            //decode failed, return the not decoded value
            result = URLUtils.decode(parameters.get(paramName));
        } catch (Exception ex) {
            // The second stack trace is printed only when its text differs from the first failure,
            // to avoid duplicate output.
            if (!ex.toString().equals(e.toString())) {
                ex.printStackTrace();
            }
            // A null result makes loadContent report that content was not loaded.
            result = null; //give up
        }
        return result;
    }

    /**
     * Creates the editor, read-only if the setReadOnly parameter is "true".
     * @return The editor.
     */
    private Editor newEditor() {

        // Read-only only when setReadOnly is exactly "true", which is case-sensitive; parseParams
        // just logs the value.
        return new Editor("", "", edCommand, true, "true".equals(parameters.get("setReadOnly")));
    }

    public abstract void storeSource();

    /**
     * This is a LiveConnect call which asks the AppletList to upload the content for this applet's page.
     * @param pageID The pageID of the applet list
     */
    public void processSubmit(String pageID) {
        synchronized (liveConnectCallLockObject) {
            AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run() {
                        AppletList.callUpload(getPageID());
                        return null;
                    }
                }
            );
        }
    }

    /**
     * runOrInvokeAndWait blocks the caller until the runnable has run on the EDT, so return values
     * are available immediately. This is how winEditor is assigned before the later invokeLater
     * adds it to eljPanel.
     */
    private static Object invokeOnSwingThread(ValueReturnRunnable runnable) {
        return SwingRunner.runOrInvokeAndWait(runnable);
    }

    /**
     * Returns Document
     */
    public String getDocument() {
        logMessage("LiveConnect call to: getDocument");

        Executable executable = new Executable() {
            public Object run() {
                return getEdCommand().getSourceAll();
            }
        };
        // Before loading completes, the caller gets the decoded Document parameter instead of the
        // editor content.
        return runLiveConnectMethod(getDecodedParameter("Document"), executable);
    }

    /**
     * <p> Tries to run the function defined by the execubable if the applet has loaded completely.</p>
     * Runs:<br>
     * On swing thread<br>
     * Wrapped in a call to AccessController.doPrivileged. <br>
     * Returns the value provided by the executable or the defaultIfNotInitialized value if
     * the applet has not loaded completely.
     * @param defaultIfNotInitialized
     * @param executable
     * @return
     */
    private String runLiveConnectMethod(String defaultIfNotInitialized, final Executable executable) {
        // Checked outside the EDT; the executable then runs on the EDT inside doPrivileged, and
        // its result must be a String.
        if (isLoadingComplete()) {
            return (String)invokeOnSwingThread(new ValueReturnRunnable() {
                public Object doRun() {
                    return AccessController.doPrivileged(new PrivilegedExecutableAdapter(executable));
                }
            });
        }
        else {
            logMessage("LiveConnect call before editor initialized - returning default");
        }
        return defaultIfNotInitialized;
    }

    /**
     * Logs the message if there is an appropriate logger
     * @param logMessage
     */
    private void logMessage(String logMessage) {
        if (log != null) {
            log.debug(logMessage);
        }
    }


    /**
     * Sets the contents of the editor to the html passed in
     */
    public void setDocument(final String html) {
        // Unlike setBody, a call made before loading completes is dropped and the content is not
        // stored.
        if (isLoadingComplete()) {
            invokeOnSwingThread(new ValueReturnRunnable() {
                    public Object doRun() {
                        setDocumentHelper(html);
                        return null;
                    }

                    private void setDocumentHelper(final String html) {
                        // The lock is static and shared by every applet instance in the JVM, so
                        // content changes from different applets on a page run one at a time. Here
                        // it is taken on the EDT.
                        synchronized (liveConnectCallLockObject) {
                            AccessController.doPrivileged(
                                                        new PrivilegedAction() {

                                public Object run() {
                                    log.debug("Set Document (LiveConnect): " + html);
                                    getEdCommand().setSource(html, sStyle);
                                    return null;
                                }
                            }
                            );
                        }
                    }
                }
            );
        }
    }

    /**
     * Returns if the editor is dirty
     */
    public boolean isDirty() {
        // doPrivileged returns Object, so the flag travels as "true" or "false" and is parsed
        // back.
        boolean isDirty = Boolean.valueOf((String)AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return Boolean.toString(getEdCommand().isDirty());
            }
        })).booleanValue();
        log.debug("Is Dirty (LiveConnect): " + isDirty);
        return isDirty;
    }

    /**
     * Sets the dirty state of the editor
     */
    public void setIsDirty(final boolean isDirty) {
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                log.debug("Set Dirty (LiveConnect): " + isDirty);
                getEdCommand().setIsDirty(isDirty);
                return null;
            }
        });
    }

    /** Returns the body content. */
    public String getBody() {


        logMessage("LiveConnect call to: getBody");
        Executable exec = new Executable() {
            public Object run() {
                return EventUtils.getBody(edCommand, false);
            }
        };
        // Before loading completes, the Body parameter is returned. A null head means it is
        // decoded but not wrapped in head or body tags.
        return runLiveConnectMethod(getBodyParameter(null), exec);
    }

    /**
     * Get the styles of the document within ELJ
     * @return the Styles of the document in the ELJ Applet
     */
    public String getCompleteStyles() {
        return (String)invokeOnSwingThread(new ValueReturnRunnable() {
            public Object doRun() {
                return getCompleteStylesHelper();
            }
    
            private String getCompleteStylesHelper() {
                return (String)AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        synchronized (loadingSync) {
                            log.debug("Get Complete Styles.  Loaded: " + isLoadingComplete());
                            if (isLoadingComplete() && (edCommand != null)) {
                                // Returns "" until loading completes or when there is no stored
                                // editor. The isLoadingComplete call re-enters loadingSync, which
                                // is held here.
                                EPane ePane = edCommand.getStoredEditor();
                                if (ePane != null) {
                                    return CSSUtils.getCompleteStyles(ePane.getHTMLDocument());
                                }
                            }
                            return "";
                        }
                    }
                });
            }
        });
    }

    /** Upload images. */
    public void uploadImages() {
        if (isLoadingComplete()) {
            invokeOnSwingThread(new ValueReturnRunnable() {
                public Object doRun() {
                    AccessController.doPrivileged(new PrivilegedAction() {
                        public Object run() {
                            log.debug("Uploading Images (LiveConnect)");
                            edCommand.broadcastEvent(new TextEvent(this, 82, null, 12));
                            return null;
                        }
                    });
                    return null;
                }
            });
        }
    }

    public void setBody(final String html) {
        if (isLoadingComplete()) {
            invokeOnSwingThread(new ValueReturnRunnable() {
                public Object doRun() {
                    log.debug("Set Body (LiveConnect): " + html);
                    setBodyHelper(html);
                    return null;
                }
            });
        }
        else {
            // Before loading completes, the HTML is kept in sBody. If the page-load ID is already
            // known, it is also put in SourceCache, which cacheThread prefers over sBody. Because
            // loadContent reads the Body parameter only when sBody is empty, an early call also
            // overrides that parameter.
            log.debug("Set Body (LiveConnect) before applet has loaded: " + html);
            sBody = html;
            if (cacheID != null) {
                SourceCache.addSource(cacheID, html);
            }
        }
    }

    void setBodyHelper(final String html) {
        synchronized (liveConnectCallLockObject) {
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    getEdCommand().setSource(html);
                    return null;
                }
            });
        }
    }

    /**
     * <p>Gets the name of the applet. </p>
     * <p>This is set by the NAME parameter. </p>
     * @return
     */
    public String getAppletName() {
        String name = parameters.get("NAME");
        return URLUtils.decode(name);
    }

    public void raiseEvent(TextEvent e) {
        switch (e.getActionCommand()) {
            case 4:
                handleWindowModeEvent();
                break;

            case 5:
                handleBrowserModeEvent();
                break;

            case 6:
                handleCleanUpEvent();
                break;

            case 41:
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                break;

            case 42:
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                break;

            case 82:
                // Event to be passed on to a JavaScript function
                if (e.getExtraInt() == 0) {
                    raiseEventToJavaScript(e);
                }
                break;

            case 234:
                handleLinkClicked(e);
                break;

            case 319:
                // This is called when the editor is fully initialised
                log.debug("Editor initialisation complete");
                handleEditorInitialised();
                break;

            // isLoadingComplete turns true only here, after AppletList registration and on a
            // background task. Until then, every LiveConnect getter returns its pre-load default
            // and setters other than setBody are dropped.
            case 228:
                TaskRunner.runAsync(new Runnable() {
                    public void run() {
                        handleLoadingComplete();
                    }

                    private void handleLoadingComplete() {
                        if ((edCommand != null) && parameters.exists("setUsername")) {
                                TextEvent event = new TextEvent(this, 303, parameters.get("setUsername"), -1);
                                edCommand.broadcastEventOnSwingThread(event);
                            }

                        // Register this applet in the applet list
                        AppletList.register(ELJApplet.this);
                        log.debug("ELJApplet registered with AppletList");
                        // Any special notification which should happen after the applet has finished loading goes here.
                        log.debug("Applet load complete.");
                        loadingComplete();
                        
                        // execute a javascript callback on the container page
                        new InitCompleteJSCallbackHandler().handle(parameters, edCommand);
                    }

                    // Set under loadingSync so that isLoadingComplete, which reads under the same
                    // lock, sees the update from this background thread.
                    private void loadingComplete() {
                        synchronized (loadingSync) {
                            ELJApplet.this.loadingComplete = true;
                        }
                    }

                });
                break;

            case 268:
                // Menu bar has been created
                if ((popUpFrame != null) && popUpFrame.isVisible()) {
                    popUpFrame.setJMenuBar(eMenuBar);
                }
                else {
                    if (!showAsButtonParameters.showAsButton()) {
                        setJMenuBar(eMenuBar);
                    }
                }

                // Only after loading completes does the applet need relayout for a late menu bar;
                // before that, showEditorWhenFullyInitialized revalidates anyway.
                if (loadingComplete) {
                    revalidateLater();
                }
                // The menu bar and toolbar creation events may arrive in either order. Whichever
                // sets its flag second calls showEditorWhenFullyInitialized, so the editor is
                // shown once both exist.
                menuBarCreated = true;
                if (toolbarCreated) {
                    showEditorWhenFullyInitialized();
                }
                break;

            case 269:
                // Toolbar has been created
                toolbarCreated = true;
                if (menuBarCreated) {
                    showEditorWhenFullyInitialized();
                }
                break;

            case 338:
                JSFunctionCall function = (JSFunctionCall)e.getExtraObject();
                invokeJavaScriptWithFunction(function);
                break;

            case 339:
                // If the extra object has no entry in the map, its toString is sent as the
                // direction. The page script receives the applet name and the direction.
                String direction = (String)TRANSFER_FOCUS_DIRECTION.get(e.getExtraObject());
                if (direction == null) {
                    direction = e.getExtraObject().toString();
                }
                String[] args = {getAppletName(), direction};
                invokeJavaScriptWithNewInvoker("EditLiveJava.FocusManager.transferFocus", args);
                break;

            /* IBM-specific events */
            case 310:
                callIWWCMfunction("lorvoria_performInsertImgIntoRTF");
                break;

            case 311:
                callIWWCMfunction("lorvoria_performInsertLinkIntoRTF");
                break;

            case 323:
                logCurrentState();
                break;

            // Domino integration JavaScript calls
            case 322:
                callIWWCMDominoFunction("InsertNotesFile");
                break;

            case 320:
                callIWWCMDominoFunction("InsertNotesImage");
                break;

            case 321:
                callIWWCMDominoFunction("InsertNotesHyperlink");
                break;

            // Content Editor integration JavaScript calls
            case 330:
                callIWWCMfunction("performInsertImgIntoRTF");
                break;

            case 331:
                callIWWCMfunction("performInsertLinkIntoRTFWithoutLinkPickerURL");
                break;

            case 334:
                callIWWCMfunction("doDocumentPickerLocal");
                break;

            case 335:
                callIWWCMfunction("performInsertExternaLinkIntoRTFWithoutLinkPickerURL");
                break;

            case 336:
                callIWWCMfunction("doDocumentPickerRemote");
                break;

            default:
        }
    }

    /**
     * Call the JavaScript with any number of arguments
     *
     * @param value   A string indicating how to access the JavaScript. Typically this is of the form "window.closeCustom.OpenDialog"
     * @param args    Arguments to pass to the JavaScript
     */
    public void callJavaScript(String value, Collection args) {
        String[] argumentsArray = (String[])args.toArray(new String[args.size()]);
        invokeJavaScriptWithNewInvoker(value, argumentsArray);
    }

    protected void invokeJavaScriptWithNewInvoker(final String value, final String[] args) {
        final JSFunctionCall function = new JSFunctionCall(value, args);
        invokeJavaScriptWithFunction(function);
    }

    protected void invokeJavaScriptWithFunction(final JSFunctionCall function) {
        createJSInvoker().invokeFunctionAsync(function);
    }

    protected JSInvoker createJSInvoker() {
        return new JSInvoker(getJSObject());
    }

    /** Updates state. */
    private void revalidateLater() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                invalidate();
                validate();
            }
        });
    }


    private void logCurrentState() {
        log.debug("Using applet: " + getClass().getName());
        log.debug("EditLive! Version: @@!VERSION!@@");
        log.debug("Java VM Details: Vendor=" + System.getProperty("java.vm.vendor") + "  Vendor version=" + System.getProperty("java.vm.version") + "  Java Version=" + System.getProperty("java.version"));
        log.debug("Default charset: " + System.getProperty("file.encoding"));
        log.debug("Locale: "+ Locale.getDefault());
    }

    /**
     * Call a specific JavaScript Function
     *
     * @param e
     */
    private void raiseEventToJavaScript(TextEvent e) {
        String value = e.getExtraString();
        Collection args = new ArrayList();

        // The delimited string is split from the right, so arguments are collected in reverse
        // order. For example, "fn:x##ephoxdelim##a##ephoxdelim##b" gives args ["b", "a"] and value
        // "fn:x".
        while (value.contains("##ephoxdelim##")) {
            String temp = value.substring(value.lastIndexOf("##ephoxdelim##") + "##ephoxdelim##".length());
            args.add(temp);
            value = value.substring(0, value.lastIndexOf("##ephoxdelim##"));
        }

        // Text from the first colon onwards is dropped only when the colon is not at index 0, so
        // "fn:x" calls "fn" while ":x" is left as is.
        if (value.indexOf(':') > 0)
            value = value.substring(0, value.indexOf(':'));

        callJavaScript(value, args);
        e.setHandled(true);
    }

    /**
     * Calls the Java Script function passed in, using the applet name as the value to send into the function
     * @param functionName The name of the JavaScript function to call
     */
    void callIWWCMDominoFunction(String functionName) {
        invokeJavaScriptWithNewInvoker(functionName, new String[]{getAppletName()});
    }

    /**
     * Calls the Java Script function passed in, using the parameter IBMFieldName as the value to send into the function
     * @param function The Java Script function to call
     */
    private void callIWWCMfunction(String function) {
        invokeJavaScriptWithNewInvoker(function, new String[]{parameters.get("IBMFieldName")});
    }

    /**
     * Opens the clicked link in a new browser window
     * @param e The event holding the link
     */
    private void handleLinkClicked(TextEvent e) {
        try {
            // Resolved against the editor's document base URL and opened in a new browser window;
            // failures are only logged.
            URL url = new URL(URLUtils.combineURL(getEdCommand().getDocumentBaseURL().toString(), e.getExtraString()));
            getAppletContext().showDocument(url, "_blank");
        }
        catch (Exception ex) {
            log.error("Failed to open URL.",ex);
        }
    }

    private void handleEditorInitialised() {
        // If the editor reported an exception during setup, the whole content pane is replaced by
        // a message and the menu bar is removed.
        if ((winEditor != null) && (winEditor.getEpaneExceptionMessage() != null)) {
            // something has gone wrong with the editor initialisation, tell the user
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {

                    getContentPane().removeAll();
                    getContentPane().setLayout(new GridLayout(1, 1));
                    getContentPane().add(new JLabel(Languages.getString(1100, winEditor.getEpaneExceptionMessage())));

                    setJMenuBar(null);
                    revalidateLater();
                    repaint();
                }

            });
        }
        else {
            updateBackgroundColor();
        }
    }

    /**
     * Loads the cache and runs the cache if required.
     */
    void loadCache() {
        // The content-loading handshake. This method sets "editor ready" and then checks "page
        // loaded"; pageLoadedHelper sets "page loaded" and then checks "editor ready". Both run
        // under loadingSync, so whichever of the two runs second is the one that sees both flags
        // and starts runCache.
        synchronized (loadingSync) {
            setEditorReadyForContent();
            if (isPageLoaded()) {
                incrementProgress(1, "Attempting to loading content from cache because page is loaded.");
                runCache();
                cacheRunning = true;
            }
            else if (parameters.exists("pageLoaded") && (parameters.get("pageLoaded").length() != 0)) {
                incrementProgress(1, "loading content from loading complete because live connect is not supported.");
                runCache();
                cacheRunning = true;
            }
            else if (EditorCommandHandler.IS_OPERA || EditorCommandHandler.IS_NETSCAPE || EditorCommandHandler.IS_SAFARI) {
                incrementProgress(1, "Cached Javascript detected, manually triggering Page Load event");
                callJavaScript("EditLiveJava.sendPageLoaded", Collections.singletonList(getAppletName()));
            }
            else {
                incrementProgress(1, "Editor initialisation complete.  Waiting for page to load");
            }
        }
    }

    private void setEditorReadyForContent() {
        editorInitialized = true;
    }

    boolean isEditorReadyForContent() {
        return editorInitialized;
    }

    /**
     * Notify the cache that we're ready.
     */
    void runCache() {
        // Only the exact config value "true" loads content on the EDT; anything else, including a
        // missing item, uses a background task.
        if ("true".equals(getEdCommand().getConfig().getItem("wysiwygEditor.loadContentOnSwingThread"))) {
            SwingUtilities.invokeLater(cacheThread);
        }
        else {
            TaskRunner.runAsync(cacheThread);
        }
    }

    /**
     * Applies the configured interface background colour to the applet and its components.
     */
    private void updateBackgroundColor() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                // Nothing is done until the forked init has set applet and the menu bar exists; an
                // empty colour setting leaves the defaults.
                if ((applet == null) || (eljPanel == null) || (eMenuBar == null)) {
                    return;
                }

                String sColor = edCommand.getConfig().getItem("wysiwygeditor.interfacebgcolor");
                if (sColor.length() != 0) {
                    Color c = new StyleSheet().stringToColor(sColor);
                    applet.setBackground(c);
                    eljPanel.setBackground(c);
                    eMenuBar.setBackground(c);

                    setColors(c);

                    // The colour is applied twice more in later EDT passes, so components added
                    // between passes also receive it.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if ((applet == null) || (eljPanel == null) || (eMenuBar == null)) {
                                return;
                            }
                            String sColor = edCommand.getConfig().getItem("wysiwygeditor.interfacebgcolor");
                            Color c = new StyleSheet().stringToColor(sColor);
                            setColors(c);

                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {

                                    if ((applet == null) || (eljPanel == null) || (eMenuBar == null)) {
                                        return;
                                    }
                                    String sColor = edCommand.getConfig().getItem("wysiwygeditor.interfacebgcolor");
                                    Color c = new StyleSheet().stringToColor(sColor);
                                    setColors(c);

                                }
                            });

                        }
                    });
                }

            }

            private void setColors(Color c) {
                setColor(applet, c);
                setColor(eljPanel, c);
                setColor(eMenuBar, c);
            }

            private void setColor(Container parent, Color col) {
                for (int i = 0; i < parent.getComponentCount(); i++) {
                    Component c = parent.getComponent(i);
                    // Editor panes and everything inside them keep their own background.
                    if (!(c instanceof JEditorPane)) {
                        c.setBackground(col);
                        if (c instanceof Container) {
                            setColor((Container)c, col);
                        }
                    }
                }
            }
        });
    }

    private void handleCleanUpEvent() {
        if (isLoadingComplete()) {
            log.debug("Cleaning up");
            cleanUp();
        }
    }

    private void handleBrowserModeEvent() {
        if (inFrame) {
            if (showAsButtonParameters.showAsButton()) {
                setButtonBrowserMode();
            }
            else {
                setNormalBrowserMode();
            }
        }
    }

    /**
     * Configuration for buttonizing this editor.
     */
    ShowAsButtonParameters showAsButtonParameters = new ShowAsButtonParameters(parameters);

    static {
        // Runs once when the class loads, before any applet instance exists.
        new LoggingSetup().setup();
    }

    private void setButtonBrowserMode() {

        String buttonText = showAsButtonParameters.getShowButtonText();
        String iconURL = showAsButtonParameters.getShowButtonIconURL();
        setPopoutButtonState(buttonText, iconURL);

        popUpFrame.setVisible(false);
        inFrame = false;
    }

    private void setNormalBrowserMode() {
        setJMenuBar(eMenuBar);
        popUpFrame.dispose();

        getContentPane().remove(popoutButton);
        repaint();
        validate();
        getContentPane().repaint();

        winEditor.setPreferredSize(this.getSize());
        getContentPane().add(winEditor, BorderLayout.CENTER);

        // Need to add the focus listener back again
        this.addFocusListener(this);


        repaint();
        validate();
        getContentPane().repaint();
        inFrame = false;
        // Dropped here so that window mode builds a new frame next time; button mode only hides
        // its frame.
        popUpFrame = null; // no ref in inFrame==true + no ref in applet ==> gc
        winEditor.setFocusToEPane();
    }

    private void handleWindowModeEvent() {
        if (!inFrame) {
            if (showAsButtonParameters.showAsButton()) {
                String buttonText = showAsButtonParameters.getHideButtonText();
                String iconURL = showAsButtonParameters.getHideButtonIconURL();
                setPopoutButtonState(buttonText, iconURL);

                // In button mode, a hidden popup frame is shown again instead of being rebuilt.
                if (popUpFrame != null) {
                    popUpFrame.setVisible(true);
                    inFrame = true;
                    winEditor.setFocusToEPane();
                    return;
                }
            }
            else {
                setJMenuBar(new JMenuBar());

                popoutButton = new JButton(Languages.getString(212));
                popoutButton.setToolTipText(Languages.getString(213, EditorCommandHandler.getProductName()));
                popoutButton.setActionCommand("restoreAction");
                // The restore button's action command is what actionPerformed matches to return to
                // browser mode.
                popoutButton.addActionListener(this);
                getContentPane().remove(winEditor);

                repaint();
                validate();
                getContentPane().repaint();

                getContentPane().add(popoutButton, BorderLayout.CENTER);

                repaint();
                validate();

                popoutButton.setSize(new Dimension(250, 30));
                popoutButton.setPreferredSize(new Dimension(250, 30));
                popoutButton.setMaximumSize(new Dimension(250, 30));
                getContentPane().repaint();

                // Need to remove the focusable capability from the main applet, so it cannot be tabbed to.
                this.removeFocusListener(this);
            }

            popUpFrame = new PopupFrame(winEditor, EditorCommandHandler.getProductName());
            // Closing the frame does not dispose it directly; windowClosing routes through the
            // popout controller instead.
            popUpFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

            popUpFrame.setJMenuBar(eMenuBar);
            popUpFrame.addWindowListener(ELJApplet.this);
            popUpFrame.setSize(new Dimension(800, 600));

            try {
                Registry registry = EditorCommandHandler.getRegistry();
                String val = registry.getProperty("windowSize." + System.getProperty("user.name"));
                // The stored value is "width,height", for example "1024,768". A malformed number
                // throws and is logged, and the frame keeps 800x600.
                if (val != null && val.contains(",")) {
                    String width = val.substring(0, val.indexOf(','));
                    String height = val.substring(val.indexOf(',') + 1);
                    popUpFrame.setSize(new Dimension(Integer.parseInt(width), Integer.parseInt(height)));
                }
                val = registry.getProperty("windowMaximized." + System.getProperty("user.name"));
                if (val != null && val.equalsIgnoreCase("true")) {
                    popUpFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
                }
            }
            catch (Exception ex) {
                log.debug("Failed to use users preferred window size.", ex);
            }

            popUpFrame.setVisible(true);
            popUpFrame.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    Dimension dim = popUpFrame.getSize();
                    try {
                        Registry registry = EditorCommandHandler.getRegistry();
                        boolean maximized = (popUpFrame.getExtendedState() & Frame.MAXIMIZED_BOTH) != 0;
                        // The size is saved only while the frame is not maximized, so
                        // un-maximizing restores the last normal size.
                        if (!maximized) {
                            registry.addProperty("windowSize." + System.getProperty("user.name"), dim.width + "," + dim.height);
                        }
                        registry.addProperty("windowMaximized." + System.getProperty("user.name"), String.valueOf(maximized));
                    } catch (Exception ex) {
                        log.debug("Failed to save users frame size preference.", ex);
                    }
                }
            });

            inFrame = true;
            winEditor.setFocusToEPane();

        }
    }

    private void setPopoutButtonState(String buttonText, String iconURL) {
        popoutButton.setText(buttonText);
        if ((iconURL == null) || (iconURL.length() == 0)) {
            popoutButton.setIcon(null);
        }
        else {
            try {
                popoutButton.setIcon(new ImageIcon(new URL(URLUtils.combineURL(getDocumentBase().toString(), iconURL))));
            }
            catch (Exception ex) {
                ex.printStackTrace();
                popoutButton.setIcon(null);
            }
        }
    }

    private boolean isPageLoaded() {
        synchronized (loadingSync) {
            return pageLoaded;
        }
    }

    /**
     * Returns if the applet has loaded completely
     */
    public boolean isLoadingComplete() {
        synchronized (loadingSync) {
            return loadingComplete;
        }
    }

    /**
     * For captuing window events from a {@link Frame} used to hold the EditLive! editor when
     * it pops out of the initial applet area.
     *
     * @param e
     */
    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        popoutModeController.browserMode();
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    /**
     * Method which responds to the restoration button click.
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("restoreAction")) {
            popoutModeController.browserMode();
        }

    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
        if (popUpFrame != null) {
            Dimension sizeDim = popUpFrame.getSize();
            // Registered on the applet, so it enforces a minimum popup size of 625x425 when the
            // applet resizes. Either dimension too small resets both; for example, 700x400 becomes
            // 625x425.
            if (sizeDim.height < 425 || sizeDim.width < 625) {
                popUpFrame.setSize(new Dimension(625, 425));
            }
        }
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
        cleanUp();
    }

    /**
     * Make sure that editor focus is given to the editor when the applet focus is changed
     * @param focusEvent
     */
    public void focusGained(FocusEvent focusEvent) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (winEditor != null)
                    winEditor.setFocusToEPane();
                repaint();
            }
        });
    }

    public void focus() {
        // The event argument is unused, so null is accepted.
        focusGained(null);
    }

    public void focusLost(FocusEvent focusEvent) {
    }

    /**
     * Returns the value of the NamedHTML parameter setXML
     * @return
     */
    public String getSXML() {
        return sXML;
    }

    /**
     * Returns the value of the NamedHTML parameter setXMLURL
     * @return
     */
    public String getSXMLURL() {
        return sXMLURL;
    }


    /**
     * Called from stop, destroy, componentHidden and event 6. shouldCleanUp requires
     * loadingComplete, which doCleanUp clears, so teardown runs at most once per completed load. A
     * stop before loading completes does nothing.
     */
    public void cleanUp() {
        synchronized (loadingSync) {
            if (shouldCleanUp()) {
                doCleanUp();
            }
        }
    }

    /**
     * Teardown order matters. The applet is deregistered first, and event 5 is broadcast while the
     * fields still exist so the browser-mode switch can run. loadingComplete is then cleared, and
     * the source is cached before nullOutVariables empties this object. Because loadingComplete is
     * false when event 6 arrives at raiseEvent, handleCleanUpEvent does nothing, so cleanup never
     * re-enters itself.
     */
    private void doCleanUp() {
        // Remove this applet from the applet list
        AppletList.deregister(this);
        broadcastEvent(new TextEvent(this, 5, "", -1));
        loadingComplete = false;
        log.debug("Cleaning up");
        cacheSource();
        // Kept in a local because nullOutVariables runs cleanupClassVariables on this object, and
        // the final event must still go out afterwards.
        EditorCommandHandler storedEdCommand = edCommand;
        nullOutVariables();
        storedEdCommand.broadcastEvent(new TextEvent(this, 6, "", 0));
    }

    private boolean shouldCleanUp() {
        return (isLoadingComplete() && (edCommand != null) && edCommand.isInitialised());
    }

    protected void cacheSource() {
        try {
            if ((cacheID == null) || (cacheID.length() == 0)) {
                // Without a page-load ID, the key is the page ID followed by the applet name, for
                // example "p1" and "ed_elj" give "p1ed_elj".
                cacheID = sPageID + getAppletName();
            }
            // Source is captured only on the EDT; cleanup from another thread caches nothing.
            if (SwingUtilities.isEventDispatchThread()) {
                final String sSource = edCommand.getSourceFromStoredEditor(false);
                log.debug("caching source length " + sSource.length());
                SourceCache.addSource(cacheID, sSource);
            }
        }
        catch (Exception e) {
            log.debug("Exception while caching source:",e);
        }
    }

    /**
     * Convenience method to release resources as early as possible from
     * the current instance of ELJApplet, including working around Sun JVM
     * memory leaks.
     */
    private void nullOutVariables() {
        setJMenuBar(new JMenuBar());
        getContentPane().removeAll();
        removeAll();

        fixSunMemoryLeaks();

        if (popUpFrame != null) {
            popUpFrame.dispose();
            popUpFrame = null;
        }

        new ReflectionUtils().cleanupClassVariables(this);

    }

    private void fixSunMemoryLeaks() {
        // Sun buffer strategy is not GC'ed, so overwrite the references that hold it:
        // the root pane, the stub, our listeners, the repaint manager, any
        // buffer info component listeners and the bufferStrategy field.
        setRootPane(null);

        setStub(null);
        this.removeComponentListener(this);
        this.removeFocusListener(this);
        this.flushDoubleBuffers();
        ComponentListener[] listeners = this.getComponentListeners();
        for (ComponentListener listener : listeners) {
            String name = listener.getClass().getName();
            // Matches, ignoring case, any component listener whose class name ends in
            // "bufferinfo".
            if (name.toLowerCase().endsWith("bufferinfo")) {
                log.debug("removing listener: " + listener);
                this.removeComponentListener(listener);
            }
        }

        // The field is null when Component has no bufferStrategy field; in that case the buffer
        // strategy is left in place.
        if (BUFFER_STRATEGY_FIELD != null) {
            try {
                log.debug("clearing buffer strategy");
                BUFFER_STRATEGY_FIELD.set(this, null);
            } catch (Exception e) {
                log.trace("Unable to clear bufferStragegy field, memory will be leaked", e);
            }
        } else {
            log.trace("Unable to clear bufferStragegy field, memory will be leaked");
        }
    }

    /**
     * Flush previous buffers, this is a Sun JVM fix.
     */
    private void flushDoubleBuffers() {
        // Resets the repaint manager for the current context, not only for this applet.
        RepaintManager.setCurrentManager(null);
    }

    /**
     * Returns a {@link JSObject} representing the window that contains this Applet
     * @return
     */
    public JSObject getJSObject() {
        // The browser's Java plug-in hands out the page window through its applet context.
        final AppletContext context = getAppletContext();
        return context instanceof JSContext ? ((JSContext) context).getJSObject() : null;
    }

    /**
     * Gets the selected text, and returns the empty string if the applet has not finished loading
     */
    public String getSelectedText() {
        if (isLoadingComplete()) {
            return getSelectedTextHelper();
        }
        // The empty string is returned before loading completes.
        return "";
    }

    private String getSelectedTextHelper() {
        return (String)invokeOnSwingThread(new ValueReturnRunnable() {
            public Object doRun() {
                return AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        return EventUtils.getSelectedText(edCommand);
                    }
                });
            }
        });
    }

    /**
     * This method is called each time either the menubar or toolbar are initialized on the EDT
     */
    private void showEditorWhenFullyInitialized() {
        if (showAsButtonParameters.showAsButton()) {
            showEditorAsButtonWhenFullyInitialized();
        }
        else {
            showEditorAsPanelWhenFullyInitialized();
        }
    }

    private void showEditorAsPanelWhenFullyInitialized() {
        // Dropped once the editor replaces the progress panel, as the field's own note describes.
        progressPanelController = null;
        try {
            this.setContentPane(eljPanel);
            editorShown = true;
        } catch (Throwable t) {
            System.err.println("Error displaying content.");
            t.printStackTrace();
        }
        revalidateLater();
        // focusOnLoad is compared ignoring case.
        if (parameters.exists("focusOnLoad") && "true".equalsIgnoreCase(parameters.get("focusOnLoad"))) {
            log.debug("Focusing applet.");
            focus();
        }
    }

    private void showEditorAsButtonWhenFullyInitialized() {
        popoutButton.setEnabled(true);
        if (showAsButtonParameters.startInPopoutMode()) {
            popoutModeController.windowMode();
        }
    }

    /**
     * Clears the undos and redos
     */
    public void clearUndos() {
        invokeOnSwingThread(new ValueReturnRunnable() {
            public Object doRun() {
                bean.clearUndos();
                return null;
            }
        });
    }

    /**
     * Gets the string for the hyper link at the cursor position or null
     *
     * @return the URL of the link, or null if there is not one at the cursor
     */
    public String getHyperlinkAtCursor() {
                return (String)invokeOnSwingThread(new ValueReturnRunnable() {
                    public Object doRun() {
                        return bean.getHyperlinkAtCursor();
                    }
                });
    }


    void broadcastEvent(TextEvent evt) {
        edCommand.broadcastEvent(evt);
    }


    /**
     * <p>Gets the name of the applet, without the _elj appended. </p>
     * @return the name of the applet, without _elj at the end.
     */
    protected String getAppletNameWithoutELJ() {
        String sTempName = getAppletName();
        // Strips one trailing "_elj"; for example, "notes_elj" becomes "notes", and other names
        // are unchanged.
        if (getAppletName().endsWith("_elj")) {
            sTempName = getAppletName().substring(0, getAppletName().length() - "_elj".length());
        }
        return sTempName;
    }

    private GetContentHelper getContentHelper = new GetContentHelper();

    /**
     * Get's the source according to the returnBodyOnly setting
     * @return
     */
    protected String getSourceAccordingToReturnBodyOnlySetting() {
        return getContentHelper.applyReturnBodyOnlySetting(getEdCommand().getSourceAll(), getEdCommand());
    }

    /**
     * Get's the source according to the returnBodyOnly setting
     * @return
     */
    public String getContent() {
        logMessage("LiveConnect call to: getContent");
        // Goes through getDocument, so before loading completes the body-only setting is applied
        // to the decoded Document parameter.
        return getContentHelper.applyReturnBodyOnlySetting(getDocument(), getEdCommand());
    }

    JTextPane getHTMLPane() {
        return edCommand.getStoredEditor().getHTMLPane();
    }

    public AppletBean getBean() {
        return bean;
    }

    public void setErrReport(ErrorReporter errReport) {
        this.errReport = errReport;
    }

}
