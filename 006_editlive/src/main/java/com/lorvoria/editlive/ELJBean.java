package com.lorvoria.editlive;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ErrorReporter;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.ViewClickListener;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.EMenuBar;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.Uploader;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.http.HttpManager;
import com.lorvoria.editlive.languages.Languages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Document;

/**
 * A re-usable Java bean class for the Java2 edition of EditLive!.
 */
public class ELJBean extends JPanel implements EventListener {

    private static final Log log;

    static final int lessWidth = 0;
    static final int lessHeight = 0;

    String body = "";
    String styles = "";
    String configurationURL = "";
    String document = "";
    File configurationFile = null;
    int height = 600;
    int width = 800;
    String configurationText = "";
    Document configurationDOM = null;

    EditorCommandHandler _edCommand;
    EMenuBar _menuBar;
    Editor _editor;
    /**
     * True once jbInit has run; it switches the getters from the stored fields to the live editor.
     */
    boolean _inited = false;
    boolean calledDefault = false;
    boolean _menuEmbedded = true;
    boolean _toolbarEmbedded = true;
    BeanFocusListener _focusListener;
    /**
     * False defers every build until init() is called.
     */
    boolean allowJBInit = true;

    static Class labelBlockViewClass;
    static Class labelInlineViewClass;
    static Class labelEmptyViewClass;

    static{
        // These defaults are set before getLog below, so they are in place when the log is
        // created; a value the caller has already supplied is never overwritten.
        if(System.getProperty("org.apache.commons.logging.Log") == null)
            System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");

        // Setting the com.lorvoria level yourself suppresses all three defaults, not just that one.
        if(System.getProperty("org.apache.commons.logging.simplelog.log.com.lorvoria") == null){
             System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "fatal");
             System.setProperty("org.apache.commons.logging.simplelog.log.org", "error");
             System.setProperty("org.apache.commons.logging.simplelog.log.com.lorvoria", "error");
        }
        log = LogFactory.getLog("com.lorvoria.editlive.ELJBean");

        // getVersion is static and returns a constant, so it can be used here before any instance
        // exists.
        log.debug("ELJ Bean Version: " + getVersion());
        log.debug("Java VM Details: Vendor=" + System.getProperty("java.vm.vendor") + "  Vendor version=" + System.getProperty("java.vm.version") + "  Java Version=" + System.getProperty("java.version"));
        log.debug("Default charset: " + System.getProperty("file.encoding"));
        log.debug("Locale: " + Locale.getDefault());
    }

    /**
     * Constructor required by bean specification
     */
    public ELJBean(){
        // Every constructor enables the same event mask before anything else.
        enableEvents(64L);
        jbInit();
    }

    /**
     * Deferred constructor
     * @param init allow ELJBean to initialise
     */
    public ELJBean(boolean init){
        // With init false only the command handler is created, so handler-backed calls such as
        // setCookie work before init() builds the panel.
        enableEvents(64L);
        allowJBInit=init;
        if(init) jbInit();
        else createEdCommand();
    }

    /**
     *  convenience constructor
     * @param sHTML Either an entire HTML document, or just the content for the document body
     * @param sStyles the CSS stylesheet
     * @param iWidth the width
     * @param iHeight the height
     * @param xmlURL the URL for the config
     */
    public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, URL xmlURL){
        enableEvents(64L);
        // The check ignores case: "<p>Hi</p>" becomes the body, while
        // "<HTML><BODY>Hi</BODY></HTML>" becomes the whole document. A null sHTML throws
        // NullPointerException before any field is set.
        if(sHTML.toLowerCase().indexOf("<body") == -1)
            body = sHTML;
        else
            document=sHTML;
        styles = sStyles;
        width = iWidth;
        height = iHeight;
        // A null xmlURL throws here, outside the try, so the error reaches the caller.
        configurationURL = xmlURL.toExternalForm();
        try{
            jbInit();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     *  convenience constructor
     * @param sHTML Either an entire HTML document, or just the content for the document body
     * @param sStyles the CSS stylesheet
     * @param iWidth the width
     * @param iHeight the height
     * @param xmlURL the URL for the config
     * @param init allow ELJBean to initialise
     */
    public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, URL xmlURL, boolean init){
        enableEvents(64L);
        if(sHTML.toLowerCase().indexOf("<body") == -1)
            body = sHTML;
        else
            document=sHTML;
        styles = sStyles;
        width = iWidth;
        height = iHeight;
        // A null xmlURL throws here, before the try, so the error reaches the caller.
        configurationURL = xmlURL.toExternalForm();
        try{
            allowJBInit=init;
            if(init) jbInit();
            else createEdCommand();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     *  Convenience constructor
     * @param sHTML Either an entire HTML document, or just the content for the document body
     * @param sStyles the CSS stylesheet
     * @param iWidth the width
     * @param iHeight the height
     * @param sXML the text for the configuration
     */
    public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, String sXML){
        enableEvents(64L);
        if(sHTML.toLowerCase().indexOf("<body") == -1)
            body = sHTML;
        else
            document=sHTML;
        styles = sStyles;
        width = iWidth;
        height = iHeight;
        configurationText = sXML;
        jbInit();
    }

    /**
     *  Convenience constructor
     * @param sHTML Either an entire HTML document, or just the content for the document body
     * @param sStyles the CSS stylesheet
     * @param iWidth the width
     * @param iHeight the height
     * @param sXML the text for the configuration
     * @param init allow ELJBean to initialise
     */
    public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, String sXML, boolean init){
        enableEvents(64L);
        if(sHTML.toLowerCase().indexOf("<body") == -1)
            body = sHTML;
        else
            document=sHTML;
        styles = sStyles;
        width = iWidth;
        height = iHeight;
        configurationText = sXML;
        allowJBInit=init;
        if(init) jbInit();
        else createEdCommand();
    }

    /**
     *  Convenience constructor
     * @param sHTML Either an entire HTML document, or just the content for the document body
     * @param sStyles the CSS stylesheet
     * @param iWidth the width
     * @param iHeight the height
     * @param fXML the file of the XML
     */
    public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, File fXML){
        enableEvents(64L);
        if(sHTML.toLowerCase().indexOf("<body") == -1)
            body = sHTML;
        else
            document=sHTML;
        styles = sStyles;
        width = iWidth;
        height = iHeight;
        configurationFile = fXML;
        jbInit();
    }

    /**
     *  Convenience constructor
     * @param sHTML Either an entire HTML document, or just the content for the document body
     * @param sStyles the CSS stylesheet
     * @param iWidth the width
     * @param iHeight the height
     * @param fXML the file of the XML
     * @param init allow ELJBean to initialise
     */
    public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, File fXML, boolean init){
        enableEvents(64L);
        if(sHTML.toLowerCase().indexOf("<body") == -1)
            body = sHTML;
        else
            document=sHTML;
        styles = sStyles;
        width = iWidth;
        height = iHeight;
        configurationFile = fXML;
        allowJBInit=init;
        if(init) jbInit();
        else createEdCommand();
    }

    /**
     *  Convenience constructor
     * @param sHTML Either an entire HTML document, or just the content for the document body
     * @param sStyles the CSS stylesheet
     * @param iWidth the width
     * @param iHeight the height
     * @param dXML the DOM document for the configuration
     * @param init allow ELJBean to initialise
     */
    public ELJBean(String sHTML, String sStyles, int iWidth, int iHeight, Document dXML, boolean init){
        enableEvents(64L);
        if(sHTML.toLowerCase().indexOf("<body") == -1)
            body = sHTML;
        else
            document=sHTML;
        styles = sStyles;
        width = iWidth;
        height = iHeight;
        configurationDOM = dXML;
        allowJBInit=init;
        if(init) jbInit();
        else createEdCommand();
    }

    /**
     * Convenience method to veriy if ELJBean's menu is embedded or not
     * @return true if it is embedded
     */
    public boolean isMenuEmbedded(){
        return _menuEmbedded;
    }


    /**
     * Get the version number of the component.  This can be used to verify that
     * you've got the correct version if you're unsure.
     * @return The version string.
     */
    public static String getVersion(){
        return "5.0.6.72";
    }

    /**
     * Convenience method to set ELJBean's menu to be embedded or not
     * @param embed true if it is embedded
     */
    public void setMenuEmbedded(boolean embed){
        // Only a real change touches the layout. A bar with no menus is never added, and removal
        // with no bar does nothing.
        if(_menuEmbedded!=embed) {
            _menuEmbedded=embed;
            if(_menuEmbedded){
                if(_menuBar!=null && _menuBar.getMenuCount() > 0) {
                    this.add(_menuBar, BorderLayout.NORTH);
                }
            } else {
                if(_menuBar!=null) this.remove(_menuBar);
            }
        }
    }

    public JMenuBar getMenuBar(){
        return _menuBar;
    }

    /**
     * Indicates whether the toolbar is embedded
     * @return boolean indicating whether the toolbar is embedded
     */
    public boolean isToolBarEmbedded(){
        return _toolbarEmbedded;
    }

    /**
     * This method will show/hide the toolbar.
     * @param embed true indicates that the toolbar will be shown, false indicates
     * that it will be hidden.
     */
    public void setToolBarEmbedded(boolean embed){
        if(_toolbarEmbedded!=embed) {
            _toolbarEmbedded=embed;
            // Before initialisation only the flag is recorded.
            if(_inited) {
                _editor.setToolBarShown(_toolbarEmbedded);
            }
        }
    }

    /**
     *  Returns the toolbar which is currently being used
     * @return the toolbar being used
     */
    public javax.swing.JComponent getToolBar(){
        return _editor.getToolBar();
    }

    /**
     *  Get the HTML body from the editor document
     * @return the body as HTML
     */
    public String getBody(){
        if(_inited) return com.lorvoria.editlive.common.EventUtils.getBody(_edCommand, true);
        else return body;
    }

    /**
     *  Set the HTML body into the editor document
     * @param bod the body as HTML
     */
    public void setBody(String bod){
        if(_inited){
            _edCommand.getStoredEditor().setSource(bod, getStyles());
        }  else {
            styles = getStyles();
            // With no editor yet, the bean is rebuilt from the new body. The stored document is
            // cleared because jbInit gives a document precedence over a body.
            body=bod.trim();
            document="";
            _editor=null;
            if(allowJBInit) _edCommand=null;
            _inited = false;
            jbInit();
        }
    }

    /**
     * Get the number of characters in the editor (excluding formatting tags)
     * @return the number of characters
     */
    public int getCharacterCount(){
        // Before initialisation the counters report 0, and the text getters below report "".
        if(_inited) {
            return com.lorvoria.editlive.common.EventUtils.getCharacterCount(_edCommand.getStoredEditor().getHTMLDocument());
        }
        else return 0;
    }

    /**
     * Get the number of words in the editor
     * @return the number of words
     */
    public int getWordCount(){
        if(_inited) return com.lorvoria.editlive.common.EventUtils.getWordCount(_edCommand);
        else return 0;
    }

    /**
     * Get the portion of the current URL
     * @return the URL
     */
    public String getCurrentURL(){
        if(_inited) return com.lorvoria.editlive.common.EventUtils.getCurrentURL(_edCommand);
        else return "";
    }
    /**
     *  Get the configuration URL
     * @return the URL
     */
    public String getConfigurationURL(){
        return configurationURL;
    }

    /**
     *  Set the configuration of the Editor from a URL
     * @param conf the URL
     */
    public void setConfigurationURL(String conf){
        configurationURL = conf;
        if(_inited){
            // Content and styles are copied out of the live editor before it is discarded, so the
            // rebuilt editor starts with the same document. The whole document is kept, not the
            // body, because jbInit prefers it.
            styles = getStyles();
            document=getDocument();
        }
        // With initialisation deferred, only the field changes; the new source takes effect when
        // init() runs.
        if(allowJBInit) {
            _editor=null;
            _edCommand=null;
            _inited = false;
            try{
                jbInit();
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     *  Get the file of the configuration
     * @return the file
     */
    public File getConfigurationFile(){
        return configurationFile;
    }

    /**
     *  Set the configuration of the Editor from a File
     * @param confFile the file which is the configuration
     */
    public void setConfigurationFile(File confFile){
        configurationFile = confFile;
        if(_inited){
            // Same capture-then-rebuild order as setConfigurationURL.
            styles = getStyles();
            document=getDocument();
        }
        if(allowJBInit) {
            _editor=null;
            _edCommand=null;
            _inited = false;
            try{
                jbInit();
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     *  Get the configuration as text
     * @return the text of the configuration
     */
    public String getConfigurationText(){
        return configurationText;
    }

    /**
     *  Set the configuration of the Editor from text
     * @param confT the text of the configuration
     */
    public void setConfigurationText(String confT){
        configurationText = confT;
        if(_inited){
            // Same capture-then-rebuild order as setConfigurationURL.
            styles = getStyles();
            document=getDocument();
        }
        if(allowJBInit) {
            _editor=null;
            _edCommand=null;
            _inited = false;
            jbInit();
        }
    }

    /**
     *  Get the HTML document from the editor
     * @return the whole document as HTML
     */
    public String getDocument(){
        if(_inited) return com.lorvoria.editlive.common.EventUtils.getDocument(_edCommand, true);
        else return document;
    }

    /**
     *  Set the HTML document of the editor
     * @param doc the document
     */
    public void setDocument(String doc){
        if(_inited) {
            _edCommand.getStoredEditor().setSource(doc, getStyles());
        } else {
            // Unlike setBody, this only stores the text; it is picked up by the next jbInit.
            document=doc.trim();
        }
    }

    /**
     *  Return the hyperlink at the cursor (or at the first cursor position of a selection)
     * @return the hyperlink (if any)
     */
    public String getHyperlinkAtCursor(){
        if(_inited) return com.lorvoria.editlive.common.EventUtils.getHyperlinkAtCursor(_edCommand);
        else return "";
    }

    /**
     *  Get the text selection
     * @return the raw text of the selection
     */
    public String getSelectedText(){
        if(_inited) return com.lorvoria.editlive.common.EventUtils.getSelectedText(_edCommand);
        else return "";
    }

    /**
     *  Return the word which is currently at the cursor position
     * @return the word
     */
    public String getWordAtCursor(){
        if(_inited) return com.lorvoria.editlive.common.EventUtils.getWordAtCursor(_edCommand);
        else return "";
    }

    /**
     *  Remove all undos from the stack - don't use this unless it becomes absolutely necessary
     */
     public void clearUndos(){
        _edCommand.getStoredEditor().getUndoRedoHandler().clear();
     }

    /**
     * Convenience method to allow ELJBean to initialise
     */
    public void init(){
        allowJBInit=true;
        jbInit();
    }

    /**
     * Builds the panel from the current fields. It does nothing while initialisation is deferred;
     * otherwise it may run many times, and each call replaces the panel's contents.
     */
    private void jbInit(){
        if(!allowJBInit) return;

        // Each build starts from an empty panel. Without this, repeated calls would stack another
        // menu bar and editor into the layout.
        while(getComponentCount() > 0)
            remove(getComponent(0));

        if(_edCommand == null)
            createEdCommand();

        _focusListener = new BeanFocusListener(this);

        this.setLayout(new BorderLayout());
        this.setPreferredSize(new Dimension(width, height));
        URL url = null;
        try {
            url = checkWebStart(url);
        } catch (NoClassDefFoundError noDef){
            log.debug("WebStart not in use.");
        } catch (ClassFormatError classErr){
            log.debug("WebStart not in use.");
        } catch (Throwable thrown){
            log.debug("Failed to determine base URL.", thrown);
        }

        if (url == null && System.getProperty("com.lorvoria.designer.url") != null) {
            try {
                url = new URL(System.getProperty("com.lorvoria.designer.url"));
            } catch (Exception e){
                log.error("Failed to parse designer URL.", e);
            }
        }

        try{
            if(url == null) url = new URL("http://");
            log.debug("Configuring with base URL: " + url);
            // The bundled default configuration is loaded only on a first build and only when none
            // of the four sources is set. Its text then feeds the configurationText branch below.
            if(!_inited && configurationDOM == null && configurationFile == null && configurationText.equals("") && configurationURL.equals("") ){
                setDefaultConfig();
            }

            // Sources are tried in a fixed order: DOM, then text, then file, then URL. Setting a
            // lower source leaves a higher one in place, so the higher one still wins on the next
            // build.
            if(getConfigurationDOM()!=null){
                _edCommand.initWithDOM(getConfigurationDOM(), url);
            } else if(!getConfigurationText().equals("")){
                _edCommand.initWithXML(getConfigurationText(), url);
                // Clearing the default text after use keeps it from outranking a file or URL set
                // later, because text is checked before both in this chain.
                if(calledDefault) {
                    configurationText="";
                    calledDefault=false;
                }
            } else if(getConfigurationFile()!=null){
                String text = convertFile(configurationFile);
                _edCommand.initWithXML(text, url);
            } else if(!getConfigurationURL().equals("")){
                _edCommand.initWithURL(getConfigurationURL(), url);
            } else{
                javax.swing.JOptionPane.showMessageDialog(null, com.lorvoria.editlive.languages.Languages.getString(310, "1"), com.lorvoria.editlive.languages.Languages.getString(68), javax.swing.JOptionPane.ERROR_MESSAGE);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        // A crippled handler, or one that did not initialise, gets a message label instead of an
        // editor, and no editor or menu bar is built.
        if(!_edCommand.isCrippled()){
            if(_edCommand.isInitialised()){
                // A whole document wins over a body, and with neither the editor gets a single
                // non-breaking-space paragraph. While _inited is false, as on the paths from the
                // constructors and the configuration setters, these getters return the stored
                // fields rather than asking the handler.
                if(!getDocument().equals("")){
                    _editor = new Editor(getDocument(), styles, _edCommand, false);
                } else if(!getBody().equals("")){
                    _editor = new Editor(getBody(), styles, _edCommand, false);
                } else _editor = new Editor("<html><body><p>&nbsp;</p></body></html>", styles, _edCommand, false);

                if(!_toolbarEmbedded) _editor.setToolBarShown(false);
                _menuBar = _editor.createMenuBar();

                // A menu bar with no menus is left out of the layout; setMenuEmbedded applies the
                // same rule.
                if(_menuEmbedded && _menuBar.getMenuCount()>0)
                    this.add(_menuBar, BorderLayout.NORTH);

                repaint();
                add(_editor, BorderLayout.CENTER);
                // Both panes report focus changes through the shared listener, so code listening
                // on the bean sees focus from either view.
                _edCommand.getStoredEditor().getHTMLPane().addFocusListener(_focusListener);
                _edCommand.getStoredEditor().getTextPane().addFocusListener(_focusListener);
            } else {
                add(new javax.swing.JLabel(Languages.getString(19)));
            }
        } else {
            System.err.println("Your 30 day trial period has expired."
                + "  To purchase your license go to: http://www.vendor.example");
            add(new javax.swing.JLabel(Languages.getString(265)));
        }
        invalidate();
        validate();
        repaint();

        // Set on every path, including the label-only ones, so from here on the accessors consult
        // _edCommand instead of the stored fields.
        _inited=true;
    }
    private void createEdCommand(){
        _edCommand = new EditorCommandHandler(new ErrorReporter());
    }

    private void setDefaultConfig(){
        try{
            // The resource name is relative, so it resolves against the package of the runtime
            // class; a subclass in another package looks for its own standard.xml. If the resource
            // is missing, ins is null, the read fails, a dialog is shown and calledDefault stays
            // false.
            InputStream ins = this.getClass().getResourceAsStream("standard.xml");
            BufferedReader br=new BufferedReader(new InputStreamReader(ins));
            String line=br.readLine();
            String toWrite="";
            while(line!=null){
                // Every line, the last included, gets a trailing "\n"; the bytes are decoded with
                // the platform default charset.
                toWrite+=line+"\n";
                line=br.readLine();
            }
            br.close();
            configurationText=toWrite;
            calledDefault=true;
         } catch(Exception e){
             e.printStackTrace();
             JOptionPane.showMessageDialog(null, com.lorvoria.editlive.languages.Languages.getString(311, "2"));
         }
    }

    /**
     * Reads the file with the platform default charset, ending every line with "\n". On any
     * failure it shows a dialog and returns "", which the caller then passes to initWithXML.
     */
    private String convertFile(File f){
        try{
            BufferedReader br=new BufferedReader(new FileReader(f));
            String line = br.readLine();
            StringBuffer buf=new StringBuffer();
            while(line!=null){
                buf.append(line);
                buf.append("\n");
                line=br.readLine();
            }
            br.close();
            return buf.toString();
        } catch(Exception e){
            String[] args={"3", f.getName()};
            JOptionPane.showMessageDialog(null, com.lorvoria.editlive.languages.Languages.getString(312, args));
            return "";
        }
    }

    public void setCookie(String cookie){
        // The cookie is tied to the handler's current page URL.
        _edCommand.setCookie(cookie, _edCommand.getPageURL());
    }

    /**
     * Set the cookie information for the session for use with all HTTP Requests (necessary for FORMS/Session-based authentication module).
     * @param cookie The cookie information for the current session.
     * @param url The URL to which the cookie is to be applied.
     */
    public void setCookie(String cookie, java.net.URL url){
        _edCommand.setCookie(cookie, url);
    }

    /**
     * Retrieves the cookie information for the session for use with all HTTP Requests (necessary for FORMS/Session-based authentication module).
     * @return Returns a String representing the cookie sent with HTTP Requests.
     */
    public String getCookie(){
        return _edCommand.getCookie();
    }

    /**
     * Convenience method to get the value of a custom tag
     * @param id the id
     * @return the value
     */
    public String getCustomTagContent(String id){
        // An unknown id yields null.
        java.util.HashMap customTags = _edCommand.getCustomTags();
        return (String)customTags.get(id);
    }

    /**
     * Convenience method to set the value of a custom tag
     * @param id the id
     * @param value the value for the tag
     */
    public void setCustomTagContent(String id, String value){
      java.util.HashMap customTags = _edCommand.getCustomTags();
      // Only ids the handler already knows can be set; an unknown id throws rather than being
      // added.
      if (customTags.containsKey (id)) {
        customTags.put (id, value);
      } else {
        throw new IllegalArgumentException ("Invalid custom tag ID. Custom tag does not exist");
      }
      }

    /**
     * Convenience method to change the width
     * @param width the new width
     */
    public void setWidth(int width){
        // Only the current size changes; the width and height fields, which jbInit uses for the
        // preferred size, keep their values.
        this.setSize(new Dimension(width, this.getHeight()));
    }

    /**
     * Convenience method to change the height
     * @param height the new height
     */
    public void setHeight(int height){
        // Only the current size changes; the height field used by jbInit keeps its value.
        this.setSize(new Dimension(this.getWidth(), height));
    }

    /**
     *  Convenience method to set the stylesheet
     * @param sStyles the stylesheet to use
     */
    public void setStyles(String sStyles){
      styles = sStyles;
      if(_inited){
        _edCommand.getStoredEditor().setStyles(sStyles);
      } else {
        styles = getStyles();
        if(allowJBInit) {
          _editor=null;
          _edCommand=null;
          _inited = false;
          jbInit();
        }
      }
    }
    /**
     *  Get the CSS stylesheet for the editor
     * @return the styles "body {background-color: #ff0000; font-family: Arial }"
     */
    public String getStyles(){
        if(_inited) return com.lorvoria.editlive.common.EventUtils.getStyles(_edCommand);
        else return styles;
    }

    /**
     * Convenience method to test if the editor is dirty
     * @return true if the editor has been changed
     */
    public boolean isDirty(){
        return com.lorvoria.editlive.common.EventUtils.isDirty(_edCommand);
    }

    /**
     * Convenience method to set the dirty flag
     */
    public void setDirty(boolean dirty){
        _edCommand.setIsDirty(dirty);
    }

    /**
     *  register a com.lorvoria.editlive.common.EventListener with the editor
     */
    public void addEditorEventListener(EventListener oListener){
        _edCommand.registerBeanEditorListener(oListener);
    }

    /**
     *  remove a com.lorvoria.editlive.common.EventListener from the editor
     */
    public void removeEditorEventListener(EventListener oListener){
        _edCommand.removeBeanEditorListener(oListener);
    }

    /**
     *  Raise an event
     */
    public void raiseEvent(com.lorvoria.editlive.common.TextEvent e){
        _edCommand.broadcastEditorEvent(e);
    }

    /**
     * Gets the text pane in which the HTML is displayed.
     * @return The HTMLPane.
     * @see Editor#getHTMLPane
     */
    public synchronized javax.swing.JTextPane getHTMLPane(){
        return _edCommand.getStoredEditor().getHTMLPane();
    }

    /**
     * Gets the text pane in which the text is displayed. Try and use the HTMLPane over this.
     * @return The JTextComponent used.
     * @see #getHTMLPane()
     */
    public synchronized javax.swing.text.JTextComponent getTextPane(){
      return _edCommand.getStoredEditor().getTextPane();
    }


    /**
     *  Register a new custom block tag with the given properties. If these are not sufficient, use the
     * registerCustomBlockView method, which allows you to specify your own implementation of a view
     * for this tag (note that your view MUST subclass LabelBlockView)
     * @param tagName the tag name
     * @param startIcon  Text or Icon for the start label
     */
     public void registerCustomBlockTag(String tagName, javax.swing.Icon startIcon, String startLabel, javax.swing.Icon endIcon, String endLabel, ViewClickListener listener){
       Object[] data = new Object[] {startIcon, startLabel, endIcon, endLabel, listener, ETag.getETag(tagName, true, false)};
       // Block views use kind 1, inline 0, empty 2 and collapsed 3 across all register methods.
       // The data array holds start icon, start label, end icon, end label, listener and tag in
       // that order. The view class is looked up once, cached in a static field, and only its name
       // is passed on.
       _edCommand.addCustomView(tagName, 1, (labelBlockViewClass != null ? labelBlockViewClass : (labelBlockViewClass = ELJBean.classForName("com.lorvoria.editlive.java2.editor.views.LabelBlockView"))).getName(), data);
     }

    /**
     * Register a new custom inline tag with the given properties. If these are not sufficient, use the
     * registerCustomInlineView method, which allows you to specify your own implementation of a view
     * for this tag (note that your view MUST subclass LabelInlineView)
     * @param tagName the tag name
     * @param startIcon Text or Icon for the start label
     */
    public void registerCustomInlineTag(String tagName, javax.swing.Icon startIcon, String startLabel, javax.swing.Icon endIcon, String endLabel, ViewClickListener listener){
        Object[] data = new Object[] {startIcon, startLabel, endIcon, endLabel, listener, ETag.getETag(tagName, false, false)};
        // Inline tags pass (false, false) to getETag where block tags pass (true, false).
        _edCommand.addCustomView(tagName, 0, (labelInlineViewClass != null ? labelInlineViewClass : (labelInlineViewClass = ELJBean.classForName("com.lorvoria.editlive.java2.editor.views.LabelInlineView"))).getName(), data);
    }

    /**
     * Register a new custom empty tag with the given properties. If these are not sufficient, use the
     * registerCustomEmptyView method, which allows you to specify your own implementation of a view
     * for this tag (note that your view MUST subclass LabelEmptyView)
     * @param icon Text or Icon for the label
     */
    public void registerCustomEmptyTag(String tagName, javax.swing.Icon icon, String label, ViewClickListener listener){
        Object[] data = new Object[] {icon, label, null, null, listener, ETag.getETag(tagName, false, true)};
        // Empty tags have no end part, so slots 2 and 3 are null; getETag gets (false, true) here.
        _edCommand.addCustomView(tagName, 2, (labelEmptyViewClass != null ? labelEmptyViewClass : (labelEmptyViewClass = ELJBean.classForName("com.lorvoria.editlive.java2.editor.views.LabelEmptyView"))).getName(), data);
    }

    /**
     * You may register your own View implementation for a block tag. For the other custom view
     * methods, you need only provide the data that is required by the default implementations.
     */
    public void registerCustomBlockView(String tagName, String viewClass, Object extraData){
        _edCommand.addCustomView(tagName, 1, viewClass, extraData);
    }

    /**
     * You may register your own View implementation for an inline tag. For the other custom view
     * methods, you need only provide the data that is required by the default implementations.
     */
    public void registerCustomInlineView(String tagName, String viewClass, Object extraData){
        _edCommand.addCustomView(tagName, 0, viewClass, extraData);
    }

    /**
     * You may register your own View implementation for an empty tag. For the other custom view
     * methods, you need only provide the data that is required by the default implementations.
     */
    public void registerCustomEmptyView(String tagName, String viewClass, Object extraData){
        _edCommand.addCustomView(tagName, 2, viewClass, extraData);
    }

    /**
     * Convenience method to register a custom collapsed view
     */
    public void registerCustomCollapsedView(String tagName, String viewName, Object extraData){
        _edCommand.addCustomView(tagName, 3, viewName, extraData);
    }

    /**
     * Throws when javax.jnlp is absent or the service lookup fails; the caller treats both as not
     * running under Web Start.
     */
    private URL checkWebStart(URL url)
        throws Throwable {
        javax.jnlp.BasicService bs =
            (javax.jnlp.BasicService)javax.jnlp.ServiceManager.lookup("javax.jnlp.BasicService");
        url = bs.getCodeBase();

        return url;
    }

    /**
     * Get the internal DOM representation of the configuration.
     * @return the configuration document
     */
    public Document getConfigurationDOM(){
        return configurationDOM;
    }

    /**
     *  Set the internal DOM representation of the configuration.
     * @param doc the configuration document
     */
    public void setConfigurationDOM(Document doc){
        configurationDOM=doc;
        if(_inited){
            // Same capture-then-rebuild order as setConfigurationURL.
            styles = getStyles();
            document=getDocument();
        }
        if(allowJBInit) {
            _editor=null;
            _edCommand=null;
            _inited = false;
            jbInit();
        }
    }

    /**
     *  Insert HTML at the current cursor position
     */
    public void insertHTMLAtCursor(String html){
        // The HTML travels URL-encoded inside the event, using the handler's charset when one is
        // set and the default encoding otherwise.
        String encoded=null;
        if(_edCommand.getCharset()!=null){
            encoded= URLUtils.encode(html, null, _edCommand.getCharset());
        } else {
            encoded= URLUtils.encode(html);
        }
        raiseEvent(new com.lorvoria.editlive.common.TextEvent(this, 82, encoded, 2));
    }

    /**
     *  Cause all local resources to be uploaded now.
     */
    public void uploadLocalImages(){
        Uploader.getInstance(_edCommand).uploadLocalResources();
    }

    /**
     *  Check if your copy has been crippled
     * @return true if the license has expired
     */
    public boolean isCrippled(){
        return _edCommand.isCrippled();
    }

    /**
     *  Sets a JavaScript callback object for use with the browser.
     * (Example: window.map['myfunctionname()']=this [from applet]
     * @param object is the callback object.
     */
    public void setBrowserCallback(Object object){
        _edCommand.setJSObject(object);
    }

    /**
     *  Adds an extra component to the image dialog
     * @param className the name of the class you wish to load
     * @param params the parameters
     */
    public void addImageDialogComponent(String className, Object[] params){
        _edCommand.addImageDialogComponent(className, params);
    }
    /**
     *  Adds an extra component to the hyperlink dialog
     * @param className the name of the class you wish to load
     * @param params the parameters
     */
    public void addHyperlinkDialogComponent(String className, Object[] params){
        _edCommand.addHyperlinkDialogComponent(className, params);
    }
    /**
     * Get the base URL for the document, used for relative links
     */
    public String getBaseURL(){
        return _edCommand.getDocumentBaseURL().toExternalForm();
    }
    /**
     * Set the base URL for the document, used for relative links
     */
    public void setBaseURL(String url){
        _edCommand.setDocumentBaseURL(url);
    }
    /**
     *  Set the HTTP Request Handler for the Image Upload process.
     */
    public void setImageUploadHTTPRequestCallback(HTTPRequestCallback req){
      _edCommand.setImageUploadHTTPRequestCallback(req);
    }

    /**
     * Allows you to set a callback which will handle HTTP Requests.
     *
     * @param req the handler for the callback
     */
    public void setHTTPUrlCallback(com.lorvoria.editlive.custom.HTTPUrlCallback req)
    {
      _edCommand.setHTTPUrlCallback(req);
    }

    /**
     * Obtains the HTTPUrlCallback object which is registered.
     * @return the callback object which is registered.
     */
    public com.lorvoria.editlive.custom.HTTPUrlCallback getHttpUrlCallback()
    {
      return _edCommand.getHttpUrlCallback();
    }
    /**
     *  This is the custom ResourceBundle for our internalisation support.
     *
     * @param b the custom resource bundle which is to be used
     */
    public void setCustomResourceBundle(ResourceBundle b)
    {
      Languages.setCustomResourceBundle(b);
    }
    /**
     *  Allows you to change the source filter
     *
     * @param filter the new filter
     */
    public void setFilter(SourceFilter filter){
        _edCommand.setFilter(filter);
    }
   /**
     *  Allows you to get the source filter
     */
    public SourceFilter getFilter(){
        return _edCommand.getFilter();
    }

    public void setHttpLayerManager(String layerId){
        HttpManager.setHttpLayerManager(layerId);
    }

    /**
     * Passes focus changes from the editor's inner panes on to the bean's own focus handling.
     */
    private static class BeanFocusListener implements FocusListener {

      private ELJBean _bean;

      public BeanFocusListener(ELJBean bean) {
        _bean = bean;
      }
      
      /**
       * Invoked when a component gains the keyboard focus.
       */
      public void focusGained(FocusEvent e) {
        _bean.processFocusEvent(adaptEvent(e));
      }
    
      /**
       * Invoked when a component loses the keyboard focus.
       */
      public void focusLost(FocusEvent e) {
        _bean.processFocusEvent(adaptEvent(e));
      }
      
      /**
       * The event is rebuilt with the bean as its source, so listeners on the bean receive it as
       * their own. Where the constructor taking the opposite component is absent, the call throws
       * NoSuchMethodError and the three-argument form is used instead.
       */
      private FocusEvent adaptEvent(FocusEvent e) {
        try {
          return new FocusEvent(_bean, e.getID(), e.isTemporary(), e.getOppositeComponent());
        } catch (NoSuchMethodError noSuchMethodException) {
          // Backwards compatibility for older systems...
          return new FocusEvent(_bean, e.getID(), e.isTemporary());
        }
      }
      
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error so the lookup can sit
     * inside an expression, as in the registerCustom*Tag methods.
     */
    static Class classForName(String className)
        throws java.lang.NoClassDefFoundError{
        try {
            return Class.forName(className);
        } catch(java.lang.ClassNotFoundException cnfe) {
            throw new java.lang.NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
