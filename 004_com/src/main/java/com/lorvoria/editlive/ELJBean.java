package com.lorvoria.editlive;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.cache.StringConverter;
import com.lorvoria.editlive.api.impl.DefaultCacheManager;
import com.lorvoria.editlive.api.impl.DefaultDocumentManager;
import com.lorvoria.editlive.api.impl.DefaultEditorActions;
import com.lorvoria.editlive.api.impl.DefaultEventBroadcaster;
import com.lorvoria.editlive.api.impl.DefaultHttpManagerFactory;
import com.lorvoria.editlive.api.impl.DefaultImageManager;
import com.lorvoria.editlive.api.impl.DefaultRegistry;
import com.lorvoria.editlive.api.impl.DefaultSelectionManager;
import com.lorvoria.editlive.api.impl.DefaultStyleManager;
import com.lorvoria.editlive.api.impl.DefaultTableManager;
import com.lorvoria.editlive.api.impl.DefaultToolbarFactory;
import com.lorvoria.editlive.api.impl.DefaultVersionManager;
import com.lorvoria.editlive.api.impl.DefaultViewManager;
import com.lorvoria.editlive.api.impl.HttpLayerConverterForDeprecatedStuff;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.applet.parameters.Parameters;
import com.lorvoria.editlive.applets.JSInvokerFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.EventUtils;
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
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.plugins.PluginLoader;
import com.lorvoria.editlive.java2.editor.plugins.SystemPluginDownloader;
import com.lorvoria.editlive.java2.editor.styles.DefaultStyleExtractor;
import com.lorvoria.editlive.java2.editor.styles.StyleExtractor;
import com.lorvoria.editlive.java2.editor.ui.menubar.EMenuBar;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.java2.license.LicenseUtils;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.editlive.util.core.ExceptionUtils;
import com.lorvoria.editlive.util.core.LoggingManager;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.editlive.view.EditorActions;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;
import com.lorvoria.editlive.view.selection.SelectionManager;
import com.lorvoria.editlive.view.style.StyleManager;
import com.lorvoria.registry.Registry;
import com.lorvoria.version.VersionManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Document;

/**
 * The <code>ELJBean</code> component takes a String containing HTML (and an optional String containing style sheets
 * for the HTML), and makes the editor component available for use in an application using the Java Beans interface.
 */
public class ELJBean extends JPanel {

    ////////// Private Constants /////////////////////////////////////////////

    static Log log = LogFactory.getLog(ELJBean.class);

    final static int lessWidth = 0;
    final static int lessHeight = 0;

    ////////// Private Attributes //////////////////////////////////////////////
    String body = "";
    String styles = "";
    String configurationURL = "";
    String document = "";
    java.io.File configurationFile;
    int height;
    int width;
    String configurationText = "";
    org.w3c.dom.Document configurationDOM;
    EditorCommandHandler edCommand;
    EMenuBar menuBar;
    Editor editor;
    boolean inited = false;
    boolean calledDefault = false;
    boolean menuEmbedded = true;
    boolean toolbarEmbedded = true;
    private BeanFocusListener focusListener;

    boolean allowJBInit = true;
    private boolean readOnly;
    private URL pluginBaseURL;
    private JSInvokerFactory jsInvokerFactory = new JSInvokerFactory();
    private PasteFilter pasteFilter;

    private StyleExtractor styleExtractor;

    /////////// Constructors //////////////////////////////////////////////////

    public ELJBean() {
        // Default-constructed beans use an 800x600 preferred size and no initial content.
        this(true);
    }

    ELJBean(boolean performInit, EditorCommandHandler edCommand) {
        this(performInit, null, null, 800, 600, null, edCommand);
    }

    public ELJBean(boolean performInit) {
        this(performInit, null, null, 800, 600, null, null);
    }

    public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, URL xmlURL) {
        this(true, sHTML, sStyles, iWidth, iHeight, xmlURL, null);
    }

    public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, URL xmlURL, boolean init) {
        this(init, sHTML, sStyles, iWidth, iHeight, xmlURL, null);
    }

    public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, String sXML) {
        this(true, sHTML, sStyles, iWidth, iHeight, sXML, null);
    }

    public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, String sXML, boolean init) {
        this(init, sHTML, sStyles, iWidth, iHeight, sXML, null);
    }

    public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, File fXML) {
        this(true, sHTML, sStyles, iWidth, iHeight, fXML, null);
    }

    public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, File fXML, boolean init) {
        this(init, sHTML, sStyles, iWidth, iHeight, fXML, null);
    }

    public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, org.w3c.dom.Document dXML, boolean init) {
        this(init, sHTML, sStyles, iWidth, iHeight, dXML, null);
    }

    private static void setDefaultLogLevels() {
        // Defaults to "error" level, which registry settings may then override. Nothing changes if
        // a level was already set.
        if (!LoggingManager.isLogLevelSet()) {
            LoggingManager.setDebugLevel("error");
            LoggingManager.setDebugLevelFromRegistry();
        }
    }

    private static void logCurrentState() {
        // Environment details are only gathered when debug logging is on.
        if (log.isDebugEnabled()) {
            log.debug("ELJ Bean Version: " + getVersion());
            log.debug("Java VM Details: Vendor=" + System.getProperty("java.vm.vendor")
                      + "  Vendor version=" + System.getProperty("java.vm.version")
                      + "  Java Version=" + System.getProperty("java.version"));
            log.debug("Default charset: " + System.getProperty("file.encoding"));
            log.debug("Locale: " + Languages.getLocale());
        }
    }

    /**
     * Sets the directory in which the editor stores its settings.
     * @param settingsDirectory the settings directory.
     */
    public static void setSettingsDirectory(File settingsDirectory) {
        // Sets a process-wide system property, so it affects every bean. A relative directory is
        // stored resolved against the working directory.
        System.setProperty("com.lorvoria.editlive.settings.dir", settingsDirectory.getAbsolutePath());
    }

    /**
     * Turns on debug logging and logs the current environment details.
     */
    public static void enableDebugLogging() {
        LoggingManager.enableDebugging();
        logCurrentState();
    }
    
    /**
     * Every public constructor funnels into this one. Only the first two steps run in testing
     * mode. After that, no configuration is stored and no UI is built, so the bean stays bare.
     */
    private ELJBean(boolean performInit, String sHTML, String sStyles, int iWidth, int iHeight,
                    Object config, EditorCommandHandler edCommand) {
        this.edCommand = edCommand;

        setDefaultLogLevels(); // ensures log level is set
        logCurrentState();

        if (UIUtils.testingMode) {
            return;
        }

        // Configuration is picked by runtime type. A null or any other type leaves every source
        // empty, so jbInit falls back to the bundled standard.xml.
        if (config instanceof String) {
            configurationText = (String) config;
        } else if (config instanceof URL) {
            URL url = (URL) config;
            configurationURL = url.toExternalForm();
        } else if (config instanceof File) {
            configurationFile = (File) config;
        } else if (config instanceof org.w3c.dom.Document) {
            configurationDOM = (org.w3c.dom.Document) config;
        }
        enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);
        // Any case of "<body" marks sHTML as a full document. "<HTML><BODY>hi</BODY></HTML>" goes
        // to document, while "<p>hi</p>" goes to body.
        if (sHTML != null) {
            if (sHTML.toLowerCase().contains("<body")) {
                document = sHTML;
            } else {
                body = sHTML;
            }
        }
        if (sStyles != null) {
            styles = sStyles;
        }
        width = iWidth;
        height = iHeight;
        allowJBInit = performInit;
        try {
            // Without init, only the command handler is created, so setters that go through
            // edCommand work before init() is called. Failures are printed, not thrown.
            if (performInit) {
                jbInit();
            } else {
                createEdCommand();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setJsInvokerFactory(JSInvokerFactory jsInvokerFactory) {
        this.jsInvokerFactory = jsInvokerFactory;
    }

    /**
     * Gets whether the menu bar is embedded in the ELJBean.
     * @return true when the menu bar is embedded, false otherwise.
     */
    public boolean isMenuEmbedded() {
        return menuEmbedded;
    }

    public static String getVersion() {
        return "7.5.2.13";
    }

    /**
     * Sets whether the menu bar is embedded.
     * @param embed true to show the menu, false otherwise.
     */
    public void setMenuEmbedded(boolean embed) {
        // This only acts on a change. Re-embedding adds the menu bar only when it has at least one
        // menu, the same rule jbInit uses.
        if (menuEmbedded != embed) {
            // Change it only if it is different from current setting.
            menuEmbedded = embed;
            if (menuEmbedded) {
                if (menuBar != null && menuBar.getMenuCount() > 0) {
                    add(menuBar, BorderLayout.NORTH);
                }
            } else if (menuBar != null) {
                remove(menuBar);
            }
        }
    }

    /**
     * @return the MenuBar for the editor.
     */
    public JMenuBar getMenuBar() {
        return menuBar;
    }

    /**
     * Gets whether the toolbar is embedded. Default is true.
     * @return true when the toolbar is embedded, false otherwise.
     */
    public boolean isToolBarEmbedded() {
        return toolbarEmbedded;
    }

    /**
     * Sets whether the toolbar is embedded.
     * @param embed true to show the toolbar, false otherwise.
     */
    public void setToolBarEmbedded(boolean embed) {
        if (toolbarEmbedded != embed) {
            // Change it only if it is different from current setting.
            toolbarEmbedded = embed;
            // Before init, only the flag is stored. The live editor is updated only once inited is
            // true.
            if (inited) {
                editor.setToolBarShown(toolbarEmbedded);
            }
        }
    }

    /**
     * editor is only assigned by a successful jbInit, so call this after init.
     */
    public JComponent getToolBar() {
        return editor.getToolBar();
    }

    public String getBody() {
        return getBody(true);
    }

    /**
     * Before init this returns the stored body field rather than editor content.
     */
    public String getBody(boolean uploadImages) {
        return inited ? getBodyFromEventUtils(uploadImages) : body;
    }

    String getBodyFromEventUtils(boolean uploadImages) {
        return EventUtils.getBody(edCommand, uploadImages);
    }

    public void setBody(String sBody) {
        if (inited) {
            // After init, the new source replaces the content, and the undo history is cleared so
            // the load itself cannot be undone.
            edCommand.setSource(sBody);
            EPane edTextPane = edCommand.getStoredEditor();
            edTextPane.clearUndos();
        } else {
            // Before init, the body is trimmed and the document cleared so jbInit picks the body,
            // since a non-empty document would win. jbInit does nothing while allowJBInit is
            // false.
            body = sBody.trim();
            document = null;
            jbInit();
        }
    }

    /**
     * Returns 0 before init, with no editor to count.
     */
    public int getCharacterCount() {
        if (inited) {
            final EPane editorPane = edCommand.getStoredEditor();
            return EventUtils.getCharacterCount(editorPane.getHTMLDocument(), editorPane.getOperationManager(), true);
        }
        return 0;
    }

    public int getWordCount() {
        if (inited) {
            final EPane editorPane = edCommand.getStoredEditor();
            return EventUtils.getWordCount(editorPane.getHTMLDocument(), editorPane.getOperationManager());
        }
        return 0;
    }

    /**
     * Returns "" before init, the same default used by the other cursor and selection getters.
     */
    public String getCurrentURL() {
        return inited ? EventUtils.getCurrentURL(edCommand) : "";
    }

    public String getConfigurationURL() {
        return configurationURL;
    }

    public void setConfigurationURL(String conf) {
        configurationURL = conf;
        setStylesAndInitIfAllowed();

    }

    public java.io.File getConfigurationFile() {
        return configurationFile;
    }

    public void setConfigurationFile(java.io.File confFile) {
        configurationFile = confFile;
        setStylesAndInitIfAllowed();
    }

    private void setStylesAndInitIfAllowed() {
        // Current styles and document are captured from the live editor before it is discarded.
        // The reinit then reloads the same content under the new configuration.
        setStylesAndDocumentIfInited();
        if (allowJBInit) {
            nullOutEditorAndSetNotInited();
            try {
                jbInit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getConfigurationText() {
        return configurationText;
    }

    /**
     * Unlike the file and URL setters, exceptions from jbInit propagate to the caller here.
     */
    public void setConfigurationText(String confT) {
        configurationText = confT;
        setStylesAndDocumentIfInited();
        if (allowJBInit) {
            nullOutEditorAndSetNotInited();
            jbInit();
        }
    }

    private void setStylesAndDocumentIfInited() {
        // save this state if necessary to reinit
        if (inited) {
            styles = getStyles();
            document = getDocument();
        }
    }

    /**
     * Get the document source (HTML with BODY and other ancillary tags).
     * @return The document source HTML.
     */
    public String getDocument() {
        return getDocument(true);
    }

    public String getDocument(boolean uploadImages) {
        return inited ? getDocumentFromEventUtils(uploadImages) : document;
    }

    String getDocumentFromEventUtils(boolean uploadImages) {
        return EventUtils.getDocument(edCommand, uploadImages);
    }

    /**
     * Sets the document source (HTML with BODY and other ancillary tags).
     * @param doc The document source HTML.
     */
    public void setDocument(String doc) {
        // Unlike setBody, this never triggers jbInit before init; it only stores the trimmed text.
        // doc must be non-null.
        if (inited) {
            edCommand.getStoredEditor().setSource(doc, null);
            edCommand.getStoredEditor().clearUndos();
        } else {
            document = doc.trim();
        }
    }

    public String getHyperlinkAtCursor() {
        return inited ? EventUtils.getHyperlinkAtCursor(edCommand) : "";
    }

    public String getSelectedText() {
        return inited ? EventUtils.getSelectedText(edCommand) : "";
    }

    public String getWordAtCursor() {
        return inited ? EventUtils.getWordAtCursor(edCommand) : "";
    }

    /**
     * Clears the undo history.
     */
    public void clearUndos() {
        // Status is refreshed after clearing so undo and redo controls reflect the empty history.
        edCommand.getStoredEditor().getUndoRedoHandler().clear();
        edCommand.getStoredEditor().updateCanUndoRedoStatus();
    }

    public void init() {
        allowJBInit = true;
        jbInit();
    }


    /**
     * Component initialization.
     */
    private void jbInit() {

        if (!allowJBInit) {
            return;
        }
        // All children are removed first so a reinit does not stack a second menu bar or editor on
        // top of the old ones.
        while (getComponentCount() > 0) {
            remove(getComponent(0));
        }
        createEdCommand();
        focusListener = new BeanFocusListener(this);
        this.setLayout(new BorderLayout());
        this.setPreferredSize(new Dimension(width, height));

        URL url = null;
        // checkWebStart throws when the JNLP service is unavailable, which is read as "not under
        // Web Start" and leaves url null. Other Throwables are logged, and only a ThreadDeath is
        // rethrown.
        try {
            url = checkWebStart();
        } catch (Exception e) {
            log.debug("WebStart not in use.");
        } catch (Throwable t) {
            log.debug("Failed to determine base URL.", t);
            ExceptionUtils.rethrowIfThreadDeath(t);
        }

        try {
            final PluginLoader pluginLoader = new PluginLoader(url, this.pluginBaseURL, new HttpManagerImpl(), this, new SystemPluginDownloader(this.pluginBaseURL, new HttpManagerImpl()));
            pluginLoader.loadSystemPlugins();
            edCommand.setPluginLoader(pluginLoader);

            // Without a Web Start code base, the base URL falls back to the working directory as a
            // file URL.
            if (url == null) {
                url = new File("").toURL();
            }
            log.debug("Configuring with base URL: " + url);
            // The bundled default is only loaded when no source of any kind is set. If loading it
            // fails, configurationText stays empty and the chain below ends in the error dialog.
            if (!inited && configurationDOM == null && configurationFile == null && configurationText.length() == 0
                && configurationURL.length() == 0) {
                setDefaultConfig();
            }

            // Configuration sources are tried in a fixed order: DOM, then text, then file, then
            // URL. The first one present wins and the rest are ignored, even if they are set.
            if (getConfigurationDOM() != null) {
                edCommand.initWithDOM(getConfigurationDOM(), url);
            } else if (getConfigurationText().length() != 0) {
                edCommand.initWithXML(getConfigurationText(), url);
                if (calledDefault) {
                    // config text was set to xml default, so we make it empty,
                    //  incase of further reinits later.
                    configurationText = "";
                    calledDefault = false;
                }
            } else if (getConfigurationFile() != null) {
                String text = convertFile(configurationFile);
                edCommand.initWithXML(text, url);
            } else if (getConfigurationURL().length() != 0) {
                edCommand.initWithURL(getConfigurationURL(), url);
            } else {
                JOptionPane.showMessageDialog(
                        null,
                        Languages.getString(310, "1"),
                        Languages.getString(68),
                        JOptionPane.ERROR_MESSAGE
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            displayErrorMessage();
            return;
        }
        // A handler that is crippled or failed to initialise gets the error label instead of an
        // Editor. In that case editor and menuBar keep their previous values.
        if (edCommand.isCrippled() || !edCommand.isInitialised()) {
            displayErrorMessage();
        } else {
            // getDocument() can be null here because setBody clears it. A non-empty document wins
            // over the body, and an empty body becomes an empty html/body skeleton. For example,
            // document "" with body "<p>x</p>" loads "<p>x</p>".
            String content = getDocument() != null && getDocument().length() != 0 ? getDocument() :
                (getBody().length() == 0 ? "<html><body></body></html>" : getBody());

            log.debug("Initialising editor and content");
            this.editor = new Editor(content, styles, this.edCommand, false, readOnly);
            if (!toolbarEmbedded) {
                this.editor.setToolBarShown(false);
            }
            log.debug("Initialising Menu Bar");
            this.menuBar = this.editor.createMenuBar();
            log.debug("Creating the background spellchecker");
            this.editor.createBackgroundSpellchecker();
            if (menuEmbedded && menuBar.getMenuCount() > 0) {
                this.add(menuBar, java.awt.BorderLayout.NORTH);
            }
            this.repaint();
            this.add(editor, java.awt.BorderLayout.CENTER);

            // Focus listeners are attached later on the event thread, and the completion event is
            // broadcast only after that. Listeners therefore hear of completion after the panes
            // are wired, not when jbInit returns.
            SwingUtilities.invokeLater(new Runnable(){

                public void run() {
                    edCommand.getStoredEditor().getHTMLPane().addFocusListener(focusListener);
                    edCommand.getStoredEditor().getTextPane().addFocusListener(focusListener);

                    inited = true;

                    // let everyone know that initialisation is complete
                    edCommand.broadcastEvent(new TextEvent(ELJBean.this, 228, null, -1));
                }
            });
        }
        this.revalidate();
        this.validate();
        this.repaint();

        // This is reached on both the editor branch and the error-label branch. Only the exception
        // path above returns with inited still false.
        this.inited = true;
    }

    private void displayErrorMessage() {
        // Falls back to a generic string when the handler has no load-time message. With the
        // BorderLayout set in jbInit, the label takes the centre.
        String errorMessage = getLoadTimeErrorMessage().length() == 0 ? 
            Languages.getString(19) : getLoadTimeErrorMessage();

        add(new javax.swing.JLabel(errorMessage));
    }

    private void createEdCommand() {
        if (edCommand == null) {
            edCommand = new EditorCommandHandler();
            // The built-in listener reacts to only two event codes. One re-logs the environment
            // state, and the other logs its payload when debug is enabled.
            edCommand.registerBeanEditorListener(new EventListener() {
                public void raiseEvent(TextEvent e) {

                    if (e.getActionCommand() == 323) {
                        logCurrentState();
                    } else if (e.getActionCommand() == 83 &&
                               log.isDebugEnabled()) {

                        log.debug(e.getExtraObject());
                    }
                }
            });
        }
        // The extractor is rebuilt on every call, even when edCommand already existed, so it
        // always targets the current handler.
        styleExtractor = new DefaultStyleExtractor(edCommand);
    }

    private void setDefaultConfig() {
        try {
            // standard.xml is resolved relative to this class's package.
            InputStream ins = ELJBean.class.getResourceAsStream("standard.xml");
            StringConverter converter = new StringConverter(false);
            configurationText = (String) converter.convert(ins);
            calledDefault = true;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null,
                    Languages.getString(311, "2"));
        }
    }

    /**
     * Reads with the platform default charset. Lines are rejoined with '\n', so "\r\n" endings
     * become "\n" and a trailing newline is always added. On failure a dialog is shown and "" is
     * returned, which initWithXML then receives.
     */
    private String convertFile(File f) {
        try {
            StringBuffer buf = new StringBuffer();
            BufferedReader br = new BufferedReader(new FileReader(f));
            try {
                for (String line = br.readLine(); line != null; line = br.readLine()) {
                    buf.append(line);
                    buf.append('\n');
                }
            } finally {
                // Closing in finally releases the file even when readLine throws.
                br.close();
            }
            return buf.toString();
        } catch (Exception e) {
            String[] args = new String[]{"3", f.getName()};
            JOptionPane.showMessageDialog(null, Languages.getString(312, args));
        }
        return "";
    }

    /**
     * Sets a cookie for the editor to use when requesting images.
     *
     * @param cookie The cookie to be sent.
     */
    public void setCookie(String cookie) {
        edCommand.setCookie(cookie, edCommand.getPageURL());
    }

    /**
     * Sets a cookie for the editor to use when requesting images.
     * @param cookie The cookie to be sent.
     * @param url The url to send with the cookie.
     */
    public void setCookie(String cookie, URL url) {
        edCommand.setCookie(cookie, url);
    }

    /**
     * Returns the current cookie being used by the editor.
     * @return The current cookie being used by the editor.
     */
    public String getCookie() {
        return edCommand.getCookie();
    }

    /**
     * Returns the content of the custom tag declared with the given
     * <code>DOMID</code> on the custom tag.
     * @param DOMID The <code>DOMID</code> of the custom tag.
     * @return The content of the custom tag declared with the given
     * <code>DOMID</code> on the custom tag.
     */
    public String getCustomTagContent(String DOMID) {
        // An unknown DOMID yields null.
        Map<String, String> customTags = edCommand.getCustomTagController().getCustomTags();
        return customTags.get(DOMID);
    }

    /**
     * Sets the content of the custom tag declared with the given
     * <code>DOMID</code> on the custom tag.
     * This can only be used for registered custom tags. If a custom tag with an
     * ID that does not exist is tried to be set, a <code>IllegalArgumentException</code>
     * is thrown.
     * @param DOMID The <code>DOMID</code> of the custom tag.
     * @param value The content to store in the custom tag.
     */
    public void setCustomTagContent(String DOMID, String value) {
        Map<String, String> customTags = edCommand.getCustomTagController().getCustomTags();
        // Only IDs already known to the custom tag controller are accepted. Unknown IDs throw
        // instead of adding a new entry.
        if (customTags.containsKey(DOMID)) {
            customTags.put(DOMID, value);
        } else {
            throw new IllegalArgumentException("Invalid custom tag ID. Custom tag does not exist");
        }
    }

    public void setOutputCharacterSet(String charset) {
        edCommand.setOutputCharset(charset);
    }

    public String getOutputCharacterSet() {
        return edCommand.getOutputCharset();
    }

    /**
     * Allows for a change in this ELJBean's size.
     * @param width The new width for this ELJBean.
     */
    public void setWidth(int width) {
        // This changes the current size only. The preferred size set in jbInit from the
        // constructor dimensions is left as it was.
        this.setSize(new Dimension(width, this.getHeight()));
    }

    /**
     * Allows for a change in this ELJBean's size.
     * @param height The new height for this ELJBean.
     */
    public void setHeight(int height) {
        // This changes the current size only, as with setWidth.
        this.setSize(new Dimension(this.getWidth(), height));
    }

    /**
     * Allows for a change in this ELJBean's styles.
     * @param sStyles The styles to be applied to the content.
     */
    public void setStyles(String sStyles) {
        // After init, styles are applied to the live editor. Before init, they cause a full reinit
        // only when allowed; otherwise they are just stored for jbInit.
        styles = sStyles;

        if (inited) {
            edCommand.getStoredEditor().setStyles(sStyles);
        } else if (allowJBInit) {
            nullOutEditorAndSetNotInited();
            this.jbInit();
        }
    }

    /**
     * Allows for the styles of this ELJBean to be returned
     * @return styles The styles stored within the editor.
     */
    public String getStyles() {
        // After init, styles come from the extractor bound to the current handler, not from the
        // stored field.
        return inited ? styleExtractor.getStyles() : styles;
    }

    /**
     * this method will return true if this document has been modified since
     * last save, or the creation of this window.
     */
    public boolean isDirty() {
        return EventUtils.isDirty(edCommand);
    }

    /**
     * This method will mark the document as dirty.
     * @param dirty <code>boolean</code> value determining whether the document
     * will be marked as dirty(true) or not-dirty(false)
     */
    public void setDirty(boolean dirty) {
        edCommand.setIsDirty(dirty);
    }

    /**
     * Retrieve the underlying HTMLPane used by the edit view. Same as {@link #getEditorPane}.
     */
    public synchronized JTextPane getHTMLPane() {
        return getEditorPane();
    }

    /**
     * Retrieve the underlying edit pane.
     * @return the edit pane.
     */
    public synchronized LorvoriaEditorPane getEditorPane() {
        // Edits made directly on this pane bypass the editor's change tracking.
        log.debug("Editor Pane retrieved. Untracked modifications may be made which will cause problems with track changes.");
        return getInternalHTMLPane();
    }

    private HTMLPane getInternalHTMLPane() {
        final EPane storedEditor = edCommand.getStoredEditor();
        return storedEditor.getHTMLPane();
    }

    /**
     * Retrieve the underlying text pane used by the edit view.
     */
    public synchronized JTextComponent getTextPane() {
        return edCommand.getStoredEditor().getTextPane();
    }

    /**
     * Register a block custom tag with the editor.
     * @param tag               the name of the custom tag.
     * @param openingIcon       the icon for an OPENING custom tag.
     * @param openingText       the text to be displayed on an OPENING custom tag.
     * @param closingIcon       the icon for a CLOSING custom tag.
     * @param closingText       the text to be displayed on a CLOSING custom tag.
     * @param onClickListener   the callback handler when this custom tag is clicked.
     */
    public void registerCustomBlockTag(String tag, Icon openingIcon, String openingText,
                                       Icon closingIcon, String closingText, ViewClickListener onClickListener) {
        getCustomTagController().registerCustomBlockTag(tag, openingIcon, openingText, closingIcon, closingText,
                        onClickListener);
    }

    /**
     * Register an inline custom tag with the editor.
     * @param tag               the name of the custom tag.
     * @param openingIcon       the icon for an OPENING custom tag.
     * @param openingText       the text to be displayed on an OPENING custom tag.
     * @param closingIcon       the icon for a CLOSING custom tag.
     * @param closingText       the text to be displayed on a CLOSING custom tag.
     * @param onClickListener   the callback handler when this custom tag is clicked.
     */
    public void registerCustomInlineTag(String tag, Icon openingIcon, String openingText,
                                        Icon closingIcon, String closingText, ViewClickListener onClickListener) {
        getCustomTagController().registerCustomInlineTag(tag, openingIcon, openingText, closingIcon, closingText,
                        onClickListener);
    }

    /**
     * Register an empty custom tag with the editor.
     * @param tag               the name of the custom tag.
     * @param icon              the icon for the custom tag.
     * @param label             the text to be displayed on the custom tag.
     * @param onClickListener   the callback handler when this custom tag is clicked.
     */
    public void registerCustomEmptyTag(String tag, Icon icon, String label, ViewClickListener onClickListener) {
        getCustomTagController().registerCustomEmptyTag(tag, icon, label, onClickListener);
    }

    /**
     *  Register a custom view for a custom block tag.
     *
     *  @param tag The tag to register the view for.
     *  @param className The name of the class the view class.
     *  @param extraData This will be passed to the constructor of the view so a mechanism exists for passing extra data to it when it's instantiated.
     */
    public void registerCustomBlockView(String tag, String className, Object extraData) {
        try {
            // A class name that cannot be loaded is logged and ignored, not thrown.
            registerCustomBlockView(tag, Class.forName(className), extraData);
        } catch (ClassNotFoundException e) {
            log.error("Failed to register view.", e);
        }
    }

    /**
     *  Register a custom view for a custom block tag.
     *
     *  @param tag The tag to register the view for.
     *  @param viewClass The class of the view class.
     *  @param extraData This will be passed to the constructor of the view so a mechanism exists for passing extra data to it when it's instantiated.
     */
    public void registerCustomBlockView(String tag, Class<?> viewClass, Object extraData) {
        getCustomTagController().registerCustomBlockView(tag, viewClass, extraData);
    }

    /**
     *  Register a custom view for a custom inline tag.
     *
     *  @param tag The tag to register the view for.
     *  @param className The name of the class the view class.
     *  @param extraData This will be passed to the constructor of the view so a mechanism exists for passing extra data to it when it's instantiated.
     */
    public void registerCustomInlineView(String tag, String className, Object extraData) {
        try {
            registerCustomInlineView(tag, Class.forName(className), extraData);
        } catch (ClassNotFoundException e) {
            log.error("Failed to register view.", e);
        }
    }

    /**
     *  Register a custom view for a custom inline tag.
     *
     *  @param tag The tag to register the view for.
     *  @param viewClass The class of the view class.
     *  @param extraData This will be passed to the constructor of the view so a mechanism exists for passing extra data to it when it's instantiated.
     */
    public void registerCustomInlineView(String tag, Class<?> viewClass, Object extraData) {
        getCustomTagController().registerCustomInlineView(tag, viewClass, extraData);
    }

    /**
     *  Register a custom view for a custom empty tag.
     *
     *  @param tag The tag to register the view for.
     *  @param className The name of the class the view class.
     *  @param extraData This will be passed to the constructor of the view so a mechanism exists for passing extra data to it when it's instantiated.
     */
    public void registerCustomEmptyView(String tag, String className, Object extraData) {
        try {
            registerCustomEmptyView(tag, Class.forName(className), extraData);
        } catch (ClassNotFoundException e) {
            log.error("Failed to register view.", e);
        }
    }

    /**
     *  Register a custom view for a custom empty tag.
     *
     *  @param tag The tag to register the view for.
     *  @param viewClass The class of the view class.
     *  @param extraData This will be passed to the constructor of the view so a mechanism exists for passing extra data to it when it's instantiated.
     */
    public void registerCustomEmptyView(String tag, Class<?> viewClass, Object extraData) {
        getCustomTagController().registerCustomEmptyView(tag, viewClass, extraData);
    }

    /**
     *  Register a custom view for a custom collapsed tag.
     *
     *  @param tag The tag to register the view for.
     *  @param className The name of the class the view class.
     *  @param extraData This will be passed to the constructor of the view so a mechanism exists for passing extra data to it when it's instantiated.
     */
    public void registerCustomCollapsedView(String tag, String className, Object extraData) {
        try {
            registerCustomCollapsedView(tag, Class.forName(className), extraData);
        } catch (ClassNotFoundException e) {
            log.error("Failed to register view.", e);
        }
    }

    /**
     *  Register a custom view for a custom collapsed tag.
     *
     *  @param tag The tag to register the view for.
     *  @param viewClass The class of the view class.
     *  @param extraData This will be passed to the constructor of the view so a mechanism exists for passing extra data to it when it's instantiated.
     */
    public void registerCustomCollapsedView(String tag, Class<?> viewClass, Object extraData) {
        getCustomTagController().registerCustomCollapsedView(tag, viewClass, extraData);
    }

    /**
     * Set the view that is to be used for newly inserted unregistered custom tags empty tag.
     *
     * @param viewClass The view to use for the newly created tag.
     * @param extraData This will be passed to the constructor of the view so a mechanism exists for passing extra data to it when it's instantiated.
     */
    public void setUnregisteredCustomTagView(Class<?> viewClass, Object extraData) {
        getCustomTagController().setUnregisteredCustomTagView(viewClass, extraData);
    }

    /**
     * Retrieves the Web Start code base URL.
     */
    private URL checkWebStart() throws Throwable {

        // Looked up by name, as the JNLP classes are there only under Web Start; without them the
        // ClassNotFoundException says "not under Web Start".
        Object bs = Class.forName("javax.jnlp.ServiceManager")
                .getMethod("lookup", String.class).invoke(null, "javax.jnlp.BasicService");
        return (URL) Class.forName("javax.jnlp.BasicService").getMethod("getCodeBase").invoke(bs);
    }

    public Document getConfigurationDOM() {
        return configurationDOM;
    }

    /**
     * As with the other configuration setters, this discards the editor and reinitialises when
     * allowed. Content and styles carry over only if the bean had finished initialising.
     */
    public void setConfigurationDOM(Document doc) {
        configurationDOM = doc;
        setStylesAndDocumentIfInited();
        if (allowJBInit) {
            nullOutEditorAndSetNotInited();
            jbInit();
        }
    }

    /**
     * edCommand is nulled so that createEdCommand builds a fresh handler on the next jbInit.
     * Listeners, filters, callbacks and cookies set on the old handler are not copied over. The
     * new handler only gets the built-in listener from createEdCommand.
     */
    private void nullOutEditorAndSetNotInited() {
        editor = null;
        edCommand = null;
        inited = false;
    }

    public void insertHTMLAtCursor(String html) {
        // The HTML is URL-encoded before broadcast, using the handler's charset when one is set
        // and the default encoding otherwise.
        final String encoded = edCommand.getCharset() == null ? URLUtils.encode(html) :
                URLUtils.encode(html, null, edCommand.getCharset());
        this.getEventBroadcaster().broadcastEvent(new TextEvent(this, 82, encoded, 2));
    }

    public void uploadLocalImages() {
        edCommand.broadcastSimpleCustomEvent(12);
    }

    /**
     * returns true if the ELJBean is running in non-licenced mode
     */
    public boolean isCrippled() {
        return edCommand.isCrippled();
    }

    /**
     *
     * Sets the browser that this ELJBean is running in
     * side of. Use this method to allow EventBroadcaster
     * to tunnel to your javascript.
     *
     * @param object The window object for the browser that this
     * EditLive! instance is embedded inside.
     */
    public void setBrowserCallback(Object object) {
        // Each call registers another listener, and none is ever removed. Calling this twice makes
        // every matching event invoke both window objects.
        this.getEventBroadcaster().registerBeanEditorListener(new EventListener() {
            public void raiseEvent(TextEvent event) {
                if (event.getActionCommand() == 338){
                    jsInvokerFactory.createJSInvoker(object).invokeFunctionAsync((JSFunctionCall)event.getExtraObject());
                }
            }
        });
    }


    /**
     * Adds a custom image dialog component to the editor.<br>
     * <code>className</code> is assumed to be derived from <code>ImageDialogComponent</code>.<br>
     * <code>className</code> should have a default constructor.
     * @param className the fully qualified name of the component class name to add to the editor.
     * @param params the setup parameters of the component
     */
    public void addImageDialogComponent(String className, Object[] params) {
        try {
            // The cast is unchecked, so a class that does not extend ImageDialogComponent is not
            // rejected here. Class-not-found is printed, not thrown.
            Class<? extends ImageDialogComponent> clazz = (Class<? extends ImageDialogComponent>) Class.forName(className);
            addImageDialogComponent(clazz, params);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a custom image dialog component to the editor.
     * @param clazz the component class to add to the editor.
     * @param params the setup parameters of the component
     */
    public void addImageDialogComponent(Class<? extends ImageDialogComponent> clazz, Object[] params) {
        edCommand.addImageDialogComponent(clazz, params);
    }

    /**
     * Add a component to the standard hyperlink dialog.
     *
     * @param className The name of the class that will be added to the standard hyperlink dialog.
     * This class must be derived from {@link HyperlinkDialogComponent}.
     * @param params An array of objects that will be passed to the {@link HyperlinkDialogComponent}.
     */
    public void addHyperlinkDialogComponent(String className, Object[] params) {
        try {
            // Unchecked cast, as above. A missing class is logged and ignored.
            Class<? extends HyperlinkDialogComponent> clazz = (Class<? extends HyperlinkDialogComponent>) Class.forName(className);
            addHyperlinkDialogComponent(clazz, params);
        } catch (ClassNotFoundException e) {
            log.error("Failed to register hyperlink dialog component: " + className, e);
        }
    }

    /**
     * Add a component to the standard hyperlink dialog.
     *
     * @param clazz A {@link HyperlinkDialogComponent} that will be added to the standard hyperlink dialog.
     * @param params An array of objects that will be passed to the {@link HyperlinkDialogComponent}.
     */
    public void addHyperlinkDialogComponent(Class<? extends HyperlinkDialogComponent> clazz, Object[] params) {
        edCommand.addHyperlinkDialogComponent(clazz, params);
    }

    /**
     * Retrieves the base URL relative to which images and other media will be loaded when using relative URLs.
     */
    public String getBaseURL() {
        // Requires the handler to already hold a document base URL.
        return edCommand.getDocumentBaseURL().toExternalForm();
    }

    /**
     * Sets the base URL relative to which images and other media will be loaded when using relative URLs.
     */
    public void setBaseURL(String url) {
        edCommand.setDocumentBaseURL(url);
    }

    /**
     * Provide a callback for customising the request used by the HttpLayer that performs image replacement.
     * @param req the callback for customising the request.
     */
    public void setImageUploadHTTPRequestCallback(HTTPRequestCallback req) {
        edCommand.setImageUploadHTTPRequestCallback(req);
    }

    /**
     * Provide a callback for customising the HttpLayer that performs image replacement.
     * @param req the callback to invoke when fetching resources.
     */
    public void setHTTPUrlCallback(HTTPUrlCallback req) {
        edCommand.setHTTPUrlCallback(req);
    }

    /**
     * Retrieve the HTTP URL callback set using {@link #setHTTPUrlCallback}.
     * @return The HTTP URL callback set using {@link #setHTTPUrlCallback}.
      */
    public HTTPUrlCallback getHttpUrlCallback() {
        return edCommand.getHttpUrlCallback();
    }    

    /**
     * Provide a resource bundle for translating the strings used in the UI.
     * @param b The custom resource bundle.
     */
    public void setCustomResourceBundle(ResourceBundle b) {
        Languages.setCustomResourceBundle(b);
    }

    /**
     * Set the source filter. This filters source when it is set into the editor.
     * @param filter The source filter to use.
     */
    public void setFilter(SourceFilter filter) {
        edCommand.setFilter(filter);
    }

    /**
     * Returns the currently set source filter.
     * @return The currently set source filter.
     */
    public SourceFilter getFilter() {
        return edCommand.getFilter();
    }

    /**
     * Set the HTTP library that the editor will use to make HTTP requests.
     * @param layerId The id of the http library to use.
     */
    public void setHttpLayerManager(String layerId) {
        HttpLayerConverterForDeprecatedStuff.set(layerId);
    }

    /**
     * Returns whether this EditLive! instance has finished initialising and is ready for use.
     * @return true iff this instance of EditLive! has completed initialisation.
     */
    public boolean isInitFinished() {
        return inited;
    }

    /**
     * Forwards focus gained and lost on the HTML and text panes to the bean's own focus
     * processing.
     */
    private static class BeanFocusListener implements FocusListener {

        private final ELJBean bean;

        public BeanFocusListener(ELJBean bean) {
            this.bean = bean;
        }

        public void focusGained(FocusEvent focusEvent) {
            bean.processFocusEvent(adaptEvent(focusEvent));
        }

        public void focusLost(FocusEvent focusEvent) {
            bean.processFocusEvent(adaptEvent(focusEvent));
        }

        /**
         * Focus events from the inner panes are re-targeted so that listeners on the bean see the
         * bean as the source.
         */
        private FocusEvent adaptEvent(FocusEvent focusEvent) {
            try {
                return new FocusEvent(bean, focusEvent.getID(), focusEvent.isTemporary(), focusEvent.getOppositeComponent());
            } catch (java.lang.NoSuchMethodError noSuchMethodError) {
                return new FocusEvent(bean, focusEvent.getID(), focusEvent.isTemporary());
            }
        }
    }

    /**
     * get the editor action with the given name.
     * see {@link ActionController#getAction(String)} for details
     * @param name the name of the action to request
     * @return the action, or null if there is no action controller.
     */
    public LorvoriaAction getAction(String name) {
        final ActionController actionController = getActionController();
        return actionController == null ? null : actionController.getAction(name);
    }

    /**
     * Get the editor action that has the attributes specified in the parameter list.
     * see {@link ActionController#getAction(java.util.Map)} for details
     * @param attributes attributes describing the action required
     * @return the matching action, or null if there is no action controller.
     */
    public LorvoriaAction getAction(Map<String, String> attributes) {
        final ActionController actionController = getActionController();
        return actionController == null ? null : actionController.getAction(attributes);
    }

    public OperationManager getOperationManager() {
        // Null when the handler has no stored editor yet.
        return edCommand.getStoredEditor() == null ? null : edCommand.getStoredEditor().getOperationManager();
    }

    public DocumentModifier getDocumentModifier() {
        return edCommand.getStoredEditor() == null ? null : edCommand.getStoredEditor().getDocumentModifier();
    }

    /**
     * Set whether the text should be read-only.<br>
     * This method must be invoked before the document is initialized.
     * @param readOnly whether the text should be read-only
     */
    public void setReadOnly(boolean readOnly) {
        // This is only read when jbInit constructs the Editor. After init it takes effect on the
        // next reinit.
        this.readOnly = readOnly;
    }

    /**
     * Return whether the document is read-only.
     * @return whether the text is read-only
     */
    public boolean getReadOnly() {
        return readOnly;
    }

    /**
     * Adds the filter that will be used by paste operations and remembers it
     * as the filter returned by {@link #getPasteFilter}.
     * @param filter The PasteFilter to use when processing pasted text.
     */
    public void setPasteFilter(PasteFilter filter) {
        // This adds to the handler's filters and does not replace them. Earlier filters stay
        // active, and only the latest is remembered for getPasteFilter.
        edCommand.addPasteFilter(filter);
        pasteFilter = filter;
     }

    /**
     * Get the PasteFilter last set with {@link #setPasteFilter} or null if none has been set.
     * @return The PasteFilter last set or null if none has been set.
     */
    public PasteFilter getPasteFilter() {
        return pasteFilter;
    }

    /**
     * Add a filter that will be used by paste operations.
     *
     * @param filter The PasteFilter to use when processing pasted text.
     */
    public void addPasteFilter(PasteFilter filter) {
        edCommand.addPasteFilter(filter);
    }

    /**
     * Get the PasteFilters that are currently being used.
     * @return The PasteFilters that are currently being used.
     */
    public PasteFilter[] getPasteFilters() {
        return edCommand.getPasteFilters();
    }

    /**
    * Sets the username used by the integrated commenting and track changes features.
    * @param name The author used to tag new comments when adding and editing.
    */
	public void setUsername(String name) {
		// The username is only broadcast, never stored on the bean, so listeners registered later
		// do not receive it.
		edCommand.broadcastEvent(new TextEvent(this, 303, name, -1));
	}

    public JScrollPane getScrollPane() {
        final EPane storedEditor = edCommand.getStoredEditor();
        return storedEditor == null ? null : storedEditor.getScrollPane();
    }

    /**
     * Set the current file.
     * @param file the current file.
     */
    public void setCurrentFile(final File file) {
        edCommand.setCurrentFile(file.toString());
    }

    /**
     * Retrieve the current file.
     * @return The current file, or null if none is set.
     */
    public File getCurrentFile() {
        // The handler keeps the file as a string, so this returns a new File built from it, or
        // null when none is set.
        return edCommand.getCurrentFile() == null ? null : new File(edCommand.getCurrentFile());
    }

    /**
     * If the editor fails to load (for example because the license is invalid)
     * then this value will be set.
     * @return the error message causing the editor to not load.
     */
    public String getLoadTimeErrorMessage() {
        return edCommand.getLoadtimeErrorMessage();
    }

    /**
     * Check if this ELJBean is licensed as an Enterprise edition license.
     * @param includeTrial whether to consider an EditLive! Enterprise Edition trial
     * license as valid.
     * @return true iff the license is valid and licensed as Enterprise.
     * @throws IllegalStateException if the bean has not been initialised.
     */
     public final boolean isLicensedForEnterpriseEdition(final boolean includeTrial) {
        // The license is read before the check, so edCommand must exist even when the bean is not
        // ready. Throws until inited is true.
        final License license = edCommand.getLicense();
        if (!inited) {
            throw new IllegalStateException("ELJBean was not ready for the license call.");
        }
         
        return LicenseUtils.isLicensedForEnterpriseEdition(license, includeTrial);
    }

     public void setFileUploader(FileUploader fileUploader) {
         edCommand.setFileUploader(fileUploader);
 }

    /**
     * Get this instance of ELJbeans internal configuration.
     * Can be used by authors to test against/modify the current
     * options the bean has been configured with.
     * @return the configuration used by this instance of Editlive, or null if there is none.
     */
    public ConfigItem getConfig() {
        // Null when the handler holds no parsed configuration.
        final XMLConfig config = edCommand.getConfig();
        return config == null? null : config.getRootConfigItem();
    }

    void setPluginBaseURL(URL pluginBaseURL) {
        this.pluginBaseURL = pluginBaseURL;
    }

    public CustomTagController getCustomTagController() {
        return edCommand.getCustomTagController();
    }

    public ActionController getActionController() {
        return edCommand.getActionController();
    }

    /**
     * Adds a user interface component at the top of the edit view. This method should be called after
     * the editor has been initialised.
     *
     * @param infobar the component to add.
     */
    public void addInfobar(JPanel infobar) {
        // editor is only assigned by a successful jbInit, so call this after init.
        editor.addInfobar(infobar);
    }

    /**
     * Removes an infobar added with a previous call to {@link #addInfobar}.
     *
     * @param infobar The infobar to remove.
     */
    public void removeInfobar(JPanel infobar) {
        editor.removeInfobar(infobar);
    }

    /**
     * Broadcasts the cleanup event to the editor.
     */
    public void cleanup() {
        edCommand.broadcastEvent(new TextEvent(this, 6, null, -1));
    }

    /**
     * Registers a listener for editor events.
     */
    public void addEditorEventListener(EventListener oListener) {
        edCommand.registerBeanEditorListener(oListener);
    }

    /**
     * See {@link EventBroadcaster#removeBeanEditorListener}.
     */
    public void removeEditorEventListener(EventListener oListener) {
        edCommand.removeBeanEditorListener(oListener);
    }

    /**
     * See {@link EventBroadcaster#broadcastEvent(TextEvent)}.
     */
    public void raiseEvent(final TextEvent e) {
        edCommand.broadcastEvent(e);
    }

    /**
     * Each manager getter builds a new wrapper on every call. The ones using the internal pane
     * need a stored editor.
     */
    public TableManager getTableManager() {
        return new DefaultTableManager(getViewManager(), getDocumentModifier());
    }

    public DocumentManager getDocumentManager() {
        final LorvoriaHTMLDocument htmlDocument = getInternalHTMLPane().getLorvoriaDocument();
        return new DefaultDocumentManager(htmlDocument, edCommand, getTableManager(), styleExtractor);
    }

    public CacheManager getCacheManager() {
        return new DefaultCacheManager();
    }

    public SelectionManager getSelectionManager() {
        final HTMLPane htmlPane = getInternalHTMLPane();
        return new DefaultSelectionManager(htmlPane.getECaret());
    }

    public StyleManager getStyleManager() {
        return new DefaultStyleManager(getInternalHTMLPane().getLorvoriaDocument(), edCommand);
    }

    public ViewManager getViewManager() {
        return new DefaultViewManager(getInternalHTMLPane());
    }

    public VersionManager getVersionManager() {
        return new DefaultVersionManager();
    }

    public EventBroadcaster getEventBroadcaster() {
        return new DefaultEventBroadcaster(edCommand);
    }

    /**
     * @return {@code true} if this bean is an {@link AppletBean}, {@code false} otherwise.
     */
    public boolean isEditorRunningAsApplet() {
        return this instanceof AppletBean;
    }

    /**
     * This class always throws here.
     */
    public Parameters getAppletParameters() {
        throw new UnsupportedOperationException("EditLive! is not running as an applet");
    }

    public Registry getLorvoriaRegistry() {
        return new DefaultRegistry();
    }

    /**
     * Retrieve the locale of EditLive!'s resource bundle.
     * @return the {@link Locale} of EditLive!'s resource bundle
     */
    public Locale getLocale() {
        return Languages.getLocale();
    }

    /**
     * Changes the locale of EditLive! to the {@link Locale} specified here.
     * This cannot be called once the bean has been initialised.
     *
     * @param locale the {@link Locale} to use for the UI
     */
    public void setLocale(final Locale locale) {
        // The locale must be set before init. It is passed in toString form, so
        // Locale.CANADA_FRENCH becomes "fr_CA", and it changes every instance.
        if (inited) throw new UnsupportedOperationException("Changing the language at runtime is not supported");
        setGlobalLocale(locale.toString());
    }

    /**
     * Retrieve the locale of EditLive!'s resource bundle.
     * @return the {@link Locale} of EditLive!'s resource bundle
     */
    /**
     * The folder the editor downloads its plug-ins and dictionaries from; read from the command
     * handler on each call.
     */
    public URL getDownloadDirectory() {
        return edCommand.getDownloadURL();
    }

    public static Locale getGlobalLocale() {
        return Languages.getLocale();
    }

    /**
     * Sets the locale of EditLive!'s resource bundle. Follow the convention used by
     * ResourceBundle.getBundle() for locale arguments.
     *
     * e.g. <code>ELJBean.setGlobalLocale("de")</code> for the default German locale.
     * <code>ELJBean.setGlobalLocale("fr_CA")</code> for a French locale in Canada.
     *
     * This method is static, and the locale for all instances of ELJBean will be changed.
     * @param language the locale to use for the bundle e.g. <code>de</code> or <code>fr_CA</code>
     */
    public static void setGlobalLocale(final String language) {
        // This is static, so every ELJBean in the process shares the new locale.
        Languages.setLocale(language);
    }

    /**
     * Add a pre-processor to the image upload process. You may upload all files in the document using the {@link #uploadLocalImages}
     * command.
     * @param preProcessor the pre-processor to add.
     */
    public void addImagePreProcessor(PreProcessor preProcessor) {
        edCommand.addImagePreProcessor(preProcessor);
    }

    /**
     *
    * This method returns the HttpFactory interface, allowing users of HttpManagers advanced features
    * for adding custom listeners and custom configuration to the managers.
    *
    * @return the HttpManagerFactory used by this ELJBean.
    */
    public HttpManagerFactory getHttpFactory() {
        return new DefaultHttpManagerFactory(edCommand);
    }

	/**
     *
     * This method returns the ToolbarFactory interface, which enables developers to
     * provide their own custom toolbar implementations and/or supply custom factories
     * to the editor for obtaining toolbar items.
     *
     * @return the {@link ToolbarFactory} used by this ELJBean.
     */
    public ToolbarFactory getToolbarFactory() {
        return new DefaultToolbarFactory(this);
    }
    
    /**
     * This method gets the image manager.
     * @return the {@link com.lorvoria.editlive.model.ImageManager}.
     */
    public ImageManager getImageManager() {
        return new DefaultImageManager(getInternalHTMLPane());
    }

    /**
     * Retrieve the editor actions for this instance.
     * @return the EditorActions instance of this ELJBean class.
     */
    public EditorActions getEditorActions() {
        return new DefaultEditorActions(getInternalHTMLPane());
    }
}
