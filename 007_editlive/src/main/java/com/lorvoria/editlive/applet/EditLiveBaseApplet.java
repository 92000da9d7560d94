/*
 * Hosts the editor in a browser applet: init shows a loading panel with a progress bar, then a
 * background thread builds the command handler, reads and decodes the applet parameters and places
 * the Editor into the saved content pane. Once that work is done, the event thread swaps the real
 * content pane and menu bar back in. Editor events arrive in raiseEvent, which moves the editor
 * into a separate EditorFrame and back, updates progress, tears the applet down, calls page
 * JavaScript and changes the cursor. The fields commandHandler, editorPanel, frame, frameOpen,
 * contentPane and menuBar are shared by all these paths. commandHandler must exist before
 * loadDocument runs, and the XML configuration must be loaded before decodeParameters reads its
 * charset.
 */
package com.lorvoria.editlive.applet;

import com.lorvoria.editlive.applets.PostHandler;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.AppletList;
import com.lorvoria.editlive.java2.EditorFrame;
import com.lorvoria.editlive.java2.UrlUtils;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.customactions.CustomAction;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.upload.Uploader;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.StringUtils;
import com.lorvoria.functional.closures.Effect;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**Base Applet class holding the functionality common to the editor applets.
  */
public abstract class EditLiveBaseApplet extends JApplet implements
                                              EventListener,
                                              WindowListener,
                                              ActionListener,
                                              ComponentListener,
                                              FocusListener,
                                              AppletCallbacks,
                                              PostHandler {
  /**
   * Assigned only in init, keyed by the runtime subclass; performAction logs through it, so init
   * must have run first.
   */
  private Log log = null;
  /**
   * True while the editor sits in the separate frame; it guards events 4 and 5 so a repeated
   * detach or restore does nothing.
   */
  private boolean frameOpen = false;
  /**
   * The detached window, null while the editor is embedded; componentResized uses this to choose
   * whose size the editor follows.
   */
  private JFrame frame;
  private JButton restoreButton;
  /**
   * Created in startEditor through createCommandHandler, so it is null until then and again after
   * close event 6.
   */
  private EditorCommandHandler commandHandler = null;
  /**
   * Parameter-derived strings start empty rather than null, so the equals checks in loadDocument
   * need no null test.
   */
  private String document = "";
  private String body = "";
  private String styles = "";
  private String xmlUrl = "";
  private String xml = "";
  private String pageId = "";
  /**
   * Stays null until a configured default or a meta charset is found. If it is still null when a
   * parameter is converted, getBytes throws and the catch falls back to UrlUtils.decode.
   */
  private String charset = null;
  private JLabel statusLabel;
  /**
   * Acts as the content pane from init until the background thread puts the saved pane back.
   */
  private JPanel loadingPanel = new JPanel();
  /**
   * The applet's original content pane, saved in init; the editor or an error label is added to it
   * while the loading panel is showing.
   */
  Container contentPane;
  private JProgressBar progressBar;

  /**
   * Built by the editor in loadDocument and installed later on the event thread; it moves to the
   * frame while detached. It stays null if no editor was created.
   */
  JMenuBar menuBar;

  private Editor editorPanel;

  protected EditorCommandHandler getCommandHandler() {
    return this.commandHandler;
  }

  protected Container getContentContainer() {
    return this.contentPane;
  }

  /**
   * @return the pageId
   */
  protected String getPageId() {
    return pageId;
  }

  static {
    // Runs once when the class loads; init applies the look and feel again for each applet
    // instance.
    initLookAndFeel();
  }

  public EditLiveBaseApplet() {
    // Lets focusGained pass focus on to the editor. The listener is removed while the editor is
    // detached and added back on restore.
    addFocusListener(this);
  }

  /** Sets the logging properties and the system look and feel */
  private static void initLookAndFeel(){
    // Set System L&F
    try {
      // Set some logging properties so that it really works when we get the logger later
      System.setProperty("org.apache.commons.logging.Log",  "org.apache.commons.logging.impl.SimpleLog");
      // These properties are set before LogFactory.getLog is called in init, since the factory
      // reads them when it creates a logger.
      System.setProperty("org.apache.commons.logging.LogFactory",  "org.apache.commons.logging.impl.LogFactoryImpl");
      // A failure here is only printed, and the default look and feel stays in place.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception ex) {
      System.err.println("Error setting system LAF");
      ex.printStackTrace();
    }
  }

  /**
   * Initializes the applet.
   */
  public void init() {
    if (getParameter("setLocale") != null) {
      // The locale is set first so the Languages strings used by the loading panel below appear in
      // that language.
      Languages.setLocale(UrlUtils.decode(getParameter("setLocale")));
    }

    // deal with debug settings
    if (getParameter("DebugLevel") != null) {
      String debugLevel = getParameter("DebugLevel");

      // If the level property already exists in this VM, only the message changes; the property is
      // still overwritten below.
      if (System.getProperty("org.apache.commons.logging.simplelog.log.com.lorvoria.editlive") == null) {
        System.err.println("Setting debug level to " + debugLevel);
      } else {
        System.err.println("Debug level has already been set.  Please restart the browser to change the debug level to " + debugLevel);
      }

      // Maps the requested level: "http" or "true" turns on wire logging at debug, and "httptrace"
      // turns it on at trace. Any other value, such as "info", passes unchanged to both loggers.
      if (debugLevel.equalsIgnoreCase("http") || debugLevel.equalsIgnoreCase("true")) {
        System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "debug");
        debugLevel = "debug";
      } else if (debugLevel.equalsIgnoreCase("httptrace")) {
        System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "debug");
        debugLevel = "trace";
      }

      System.setProperty("org.apache.commons.logging.Log",  "org.apache.commons.logging.impl.SimpleLog");
      System.setProperty("org.apache.commons.logging.simplelog.log.com.lorvoria.editlive", debugLevel);
      System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient", debugLevel);
    }

    // The logger is obtained only after the logging properties above have been set.
    log = LogFactory.getLog(this.getClass());

    log.debug("Creating applet: " + getAppletName());

    initLookAndFeel();

    // BEGIN - Draw the loading panel

    statusLabel = new JLabel(Languages.getString(208), JLabel.CENTER);

    // Glue above and below centres the label and bar vertically; the left alignment set next keeps
    // both in one column under BoxLayout.
    loadingPanel.setLayout(new BoxLayout(loadingPanel, BoxLayout.Y_AXIS));
    loadingPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    loadingPanel.add(Box.createVerticalGlue());

    statusLabel.setAlignmentX(LEFT_ALIGNMENT);

    // Horizontal bar (orientation 0) from 0 to 100; event 83 sets its value and a text such as
    // "70%".
    progressBar = new JProgressBar(0, 0, 100);
    progressBar.setAlignmentX(LEFT_ALIGNMENT);
    progressBar.setStringPainted(true);

    loadingPanel.add(statusLabel);
    loadingPanel.add(progressBar);

    loadingPanel.add(Box.createVerticalGlue());

    contentPane = getContentPane();
    // The loading panel replaces the real pane until startEditor finishes.
    setContentPane(loadingPanel);

    // launch the startEditor thread, so that draws can occur onscreen
    Thread startThread = new Thread() {
      // startEditor runs off the event thread so the loading panel can repaint while progress
      // events arrive.
      public void run() {
        startEditor();

        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // add the rest of the UI
            setContentPane(contentPane);
            setJMenuBar(menuBar);

            // make sure everything gets drawn and stuff
            invalidate();
            // Invalidate then validate lays out the newly installed pane and menu bar.
            validate();

            // Run pending finalization and garbage collection
            System.runFinalization();
            System.gc();
          }
        });
      }
    };
    startThread.start();
  }

  /**
   * Factory method to create an editor command handler.
   * @return a new editor command handler.
   */
  protected EditorCommandHandler createCommandHandler() {
    // Subclasses override this to configure the handler, as FormApplet does to pass in the page
    // window.
    return new EditorCommandHandler();
  }



  /**Starts the editor.
   */
  protected void startEditor() {

    System.err.println("Starting using applet: " + this.getClass().getName());
    System.err.println("EditLive! Version: 3.0.0.213");
    System.err.println("Java VM Details: Vendor=" + System.getProperty("java.vm.vendor") +
                       "  Vendor version=" + System.getProperty("java.vm.version") +
                       "  Java Version="+ System.getProperty("java.version") );
    System.err.println("Default charset: " + System.getProperty("file.encoding"));

    // The handler has to exist before loadDocument, which reads parameters into it and initialises
    // it.
    commandHandler = createCommandHandler();
    commandHandler.registerEditorListener(this);

    try {
      // Make sure that the UI gets drawn for the panels
      SwingUtilities.updateComponentTreeUI(getContentPane());

      loadDocument();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Order matters: parameters are read into the handler, the XML configuration is loaded, then
   * decodeParameters uses the configured charset before the Editor is built.
   */
  protected void loadDocument() {
    // Read parameters
    readParameters();

    try {
      // Inline XML given by setXML takes priority over setXMLURL; with neither present the empty
      // xmlUrl is passed on.
      if (!xml.equals("")) {
        commandHandler.initWithXML(xml, getDocumentBase());
      } else {
        commandHandler.initWithURL(xmlUrl, getDocumentBase());
      }
    } catch (Exception ex) {
      System.err.println("Failed to load XML file.");
      ex.printStackTrace();
      // On failure an error label goes into the saved pane and no editor is created, so menuBar
      // stays null.
      contentPane.add(new JLabel(Languages.getString(19)));
      return;
    }

    // Each failure case shows one label: crippled uses string 265, an uninitialised handler uses
    // 19, and an unusable charset also uses 19.
    if (!commandHandler.isCrippled()) {
      if (commandHandler.isInitialised()) {
        // Decode Parameters
        boolean isParametersDecoded = decodeParameters();
        reportProgress(70);
        // Add editor
        if (isParametersDecoded) {
          addComponentListener(this);
          // Registered here and deregistered in componentHidden; componentShown registers it
          // again.
          AppletList.register(this);

          reportProgress(75);
          // Document wins over Body because it is assigned last. For example, Body "a" with
          // Document "b" gives "b", and neither gives "".
          String bodyOrDocument = "";
          if (!body.equalsIgnoreCase(""))
            bodyOrDocument = body;
          if (!document.equalsIgnoreCase(""))
            bodyOrDocument = document;

          boolean nameSpace = false;

          // nameSpace is true only when no setPreload name was given, and only then does
          // performFinalInit run.
          if (commandHandler.getDocumentName() == null) nameSpace = true;

          editorPanel =
             new Editor(bodyOrDocument,
                              styles,
                              commandHandler,
                              nameSpace,
                              false);
          // The starting preferred size is the applet size at this moment; componentResized keeps
          // it current.
          editorPanel.setPreferredSize(new Dimension(getWidth(), getHeight()));
          menuBar = editorPanel.createMenuBar();
          editorPanel.createBackgroundSpellchecker();
          // The asynchronous editor builds its toolbar and tab row here.
          if (nameSpace) editorPanel.performFinalInit();
          contentPane.add(editorPanel);
          editorPanel.setFocusToEPane();

          // When a preload name exists, event 82 carrying that name is broadcast after the editor
          // has been added.
          if (commandHandler.getDocumentName() != null) {
            // preload the named document
            commandHandler.broadcastEvent(new TextEvent(this, 82, commandHandler.getDocumentName(), 0));
          }

        } else {
          System.err.println("The required encoding for this document, \"" + charset + "\", is unavailable on this system.");
          contentPane.add(new JLabel(Languages.getString(19)));
        }
      } else {
        contentPane.add(new JLabel(Languages.getString(19)));
      }
    } else {
      contentPane.add(new JLabel(Languages.getString(265)));
    }
  }

  /**
   * Raises the event on this applet directly, and raiseEvent moves the bar update onto the event
   * thread.
   */
  private void reportProgress(int progressAmount) {
    // 83 is the progress update event
    raiseEvent(new TextEvent(this, 83, "", progressAmount));
  }

  /**
    * Cleans up to ensure resources are freed up.
    */
  public void destroy(){
    super.destroy();

    // Runs finalization and a collection after the superclass teardown, as the close event does.
    System.runFinalization();
    System.gc();
  }

  /** Get applet information.
    * @return the product name.
    */
  public String getAppletInfo() {
    // Depends on commandHandler, which is null before startEditor and after close event 6.
    return commandHandler.getProductName();
  }

  /**Performed when a custom action (E.g. uploadImages) is clicked.
    * @param actionString the full custom action string.
    */
  public void performAction(String actionString){
    log.trace("Perform custom action: " + actionString);

    String parameters;

    // Special case for images upload (local images are uploaded when the content is processed)
    if (actionString.startsWith("customaction:uploadImages:")) {
      log.debug("Upload images.");
      // Now upload images
      processContent();

      // fire an event so that the application knows...
      parameters = actionString.substring("customaction:uploadImages:".length());
      if (!parameters.equalsIgnoreCase("undefined")) {
        commandHandler.broadcastEvent(new TextEvent(this, 82, parameters, 0));
      }
    } else {
      // Any other non-empty string becomes a CustomAction event through the handler; an empty
      // string is only logged.
      if (!actionString.equals("")){
        log.debug("Action: " + actionString);
        commandHandler.broadcastEvent(CustomAction.eventFor(this, actionString));
      } else {
        log.debug("No action.");
      }
    }
  }

  /**
    * Reads in the configuration parameters of the applet.
    */
  protected void readParameters(){
    if (getParameter("Cookie") != null) {
      // Most values below are URL-decoded with UrlUtils.decode; parameters that are absent leave
      // the handler and fields unchanged.
      commandHandler.setCookie(UrlUtils.decode(getParameter("Cookie")), getDocumentBase());
    }

    if (getParameter("setReturnBodyOnly") != null) {
      String outputMode = "true";
      // Any value other than "false" or "auto" (ignoring case) becomes "true"; for example "yes"
      // gives "true". FormApplet.saveToForm reads this mode.
      if (UrlUtils.decode(getParameter("setReturnBodyOnly")).equalsIgnoreCase("false")) outputMode = "false";
      else if (UrlUtils.decode(getParameter("setReturnBodyOnly")).equalsIgnoreCase("auto")) outputMode = "auto";
      commandHandler.setReturnBodyOnly(outputMode);
    }

    if (getParameter("setXMLURL") != null) {
      xmlUrl = UrlUtils.decode(getParameter("setXMLURL"));
      // A value not starting with "http" is resolved against the page, so "config/sample.xml"
      // becomes relative to the document base; "https" URLs pass as they are.
      if (! xmlUrl.startsWith("http")) {
        xmlUrl = UrlUtils.resolveUrl(getDocumentBase().toExternalForm(), xmlUrl);
      }
    }

    if (getParameter("setXML") != null) {
      xml = UrlUtils.decode(getParameter("setXML"));
    }

    if (getParameter("PageID") != null) {
      pageId = UrlUtils.decode(getParameter("PageID"));
    }

    if (getParameter("UserAgent") != null) {
      commandHandler.setUserAgent(UrlUtils.decode(getParameter("UserAgent")));
      System.err.println("Browser UserAgent: " + commandHandler.getUserAgent());
    }

    // Only the exact lowercase "true" sets read-only; any other value, or none, clears it.
    if ("true".equals(getParameter("EditXML"))) {
      commandHandler.setReadOnly(true);
    } else {
      commandHandler.setReadOnly(false);
    }

    if (getParameter("XSD") != null) {
      // This value is passed raw, not URL-decoded, and an empty value is ignored.
      if (!getParameter("XSD").equals("")) commandHandler.setTargetFrame(getParameter("XSD"));
    }

    if (getParameter("viewNames") != null && getParameter("viewValues") != null) {
      // Needs both viewNames and viewValues; viewIsURLs may be null. None of the three is decoded.
      commandHandler.loadDictionary(getParameter("viewNames"), getParameter("viewValues"), getParameter("viewIsURLs"));
    }

    if (getParameter("setPreload") != null) {
      // loadDocument reads this name to set nameSpace and to send the preload event 82.
      commandHandler.setDocumentName(UrlUtils.decode(getParameter("setPreload")));
    }
  }

  /**
    * Decodes the parameters from the HTML or taken in via setParam.
    * @return false if the character set of the document is unavailable.
    */
  private boolean decodeParameters() {
    // Head is decoded first because the Document and Body branches splice headContent into their
    // text.
    String headContent = "";
    if (getParameter("Head") != null) {
      // Get default character set
      String defaultCharset = commandHandler.getConfig().getCharset();
      // A non-null configured charset replaces any earlier value; otherwise charset keeps what it
      // had, which may be null.
      if (defaultCharset != null) charset = defaultCharset;

      // decode content
      try {
        // The raw value is turned back into bytes with charset and decoded by
        // UrlUtils.decodeRange; any failure, such as a null or unknown charset, falls back to
        // UrlUtils.decode.
        byte[] encodedBytes = getParameter("Head").getBytes(charset);
        headContent = UrlUtils.decodeRange(encodedBytes, 0, encodedBytes.length, charset, true).trim();
      } catch (Exception e) {
        e.printStackTrace();
        headContent = UrlUtils.decode(getParameter("Head")).trim();
      }

      // Wrap in head tags if required
      if (!headContent.toLowerCase().startsWith("<head")) headContent = "<head>" + headContent + "</head>";
    }

    if (getParameter("Document") != null) {
      String defaultCharset = commandHandler.getConfig().getCharset();
      if (defaultCharset != null) charset = defaultCharset;
      String documentEncoded;

      // decode the whole document
      try {
        byte[] reParse = getParameter("Document").getBytes(charset);
        documentEncoded = UrlUtils.decodeRange(reParse, 0, reParse.length, charset, true);
      } catch (Exception e) {
        e.printStackTrace();
        documentEncoded = UrlUtils.decode(getParameter("Document"));
      }

      // Insert the head before the body if the document has no head
      document = documentEncoded;
      // A document without "<head" gets headContent inserted just before "<body".
      // toLowerCaseKeepingLength keeps the index found in the lowercased copy valid in the
      // original. For example, "<html><body>hi" becomes "<html><head>...</head><body>hi".
      if (document.toLowerCase().indexOf("<head") == -1) {
        if (document.toLowerCase().indexOf("<body") == -1) {
          System.err.println("Error: Body not set, head cannot be set.");
        } else {

          document = document.substring(0, StringUtils.toLowerCaseKeepingLength(document).indexOf("<body"))
                      + headContent
                      + document.substring(StringUtils.toLowerCaseKeepingLength(document).indexOf("<body"));
        }
      }

      String temporaryContent = document;

      // When the document has its own head and a Head parameter was given, everything from "<head"
      // through "</head>" is replaced by headContent.
      if (temporaryContent.toLowerCase().indexOf("<head") > -1 && temporaryContent.toLowerCase().indexOf("</head") > -1) {
        if (!headContent.equalsIgnoreCase("")) {
          document = document.substring(0, StringUtils.toLowerCaseKeepingLength(temporaryContent).indexOf("<head")) + headContent +
                     document.substring(StringUtils.toLowerCaseKeepingLength(temporaryContent).indexOf("</head>") + "</head>".length());
          temporaryContent = document;
        }

        // Only the head region, up to just before "</head", is scanned for a charset.
        String headercontent = temporaryContent.substring(temporaryContent.toLowerCase().indexOf("<head"),
                                                      temporaryContent.toLowerCase().indexOf("</head"));

        // check for comments around this area.
        while (headercontent.indexOf("<!--") > -1 && headercontent.indexOf("-->", headercontent.indexOf("<!--")) > -1) {
          headercontent = headercontent.substring(0, headercontent.indexOf("<!--"))
                          + headercontent.substring(headercontent.indexOf("-->", headercontent.indexOf("<!--")) + "-->".length());
        }

        // Each pass isolates one meta tag's text up to its first ">" and keeps the rest, from that
        // ">", in temporaryContent for the next pass.
        while (headercontent.toLowerCase().indexOf("<meta") > -1) {
          temporaryContent = headercontent.substring(headercontent.toLowerCase().indexOf("<meta") + 1);
          headercontent = temporaryContent.substring(0, temporaryContent.toLowerCase().indexOf(">"));

          temporaryContent = temporaryContent.substring(temporaryContent.toLowerCase().indexOf(">"));

          if (headercontent.toLowerCase().indexOf("charset=") > -1) {
            // For example, a tag containing content="text/html; charset=UTF-8" yields UTF-8" here,
            // which the cuts below reduce to "UTF-8".
            charset = headercontent.substring(headercontent.toLowerCase().indexOf("charset=") +
                                            "charset=".length());

            // trim spaces off the side
            charset = charset.trim();

            // cut the charset at the first ' ', '"' or '>'
            if (charset.indexOf(" ") > -1) charset = charset.substring(0, charset.indexOf(" "));
            // The cuts stop the name at a space, quote or ">", so charset=utf-8 / gives "utf-8".
            if (charset.indexOf("\"") > -1) charset = charset.substring(0, charset.indexOf("\""));
            if (charset.indexOf(">") > -1) charset = charset.substring(0, charset.indexOf(">"));

            charset = charset.trim();

            // redecode the document with the new encoding type

            try {
              // The raw Document parameter is decoded again with the charset from the meta tag;
              // the break below means the first charset found is the one used.
              byte[] reParse = getParameter("Document").getBytes(charset);
              document = UrlUtils.decodeRange(reParse, 0, reParse.length, charset, true);
            } catch (Exception e) {
              System.err.println("Error while decoding document");
              e.printStackTrace();
            }
            break;
          }
          headercontent = temporaryContent;
        }
      }
    }

    // For Body, any charset is searched in the Head parameter, because the body text itself
    // carries no head.
    if (getParameter("Body") != null) {
      if (!headContent.equalsIgnoreCase("")) {
        String bodyHeaderContent = headContent;

        // check for comments around this area.
        while (bodyHeaderContent.indexOf("<!--") > -1 && bodyHeaderContent.indexOf("-->", bodyHeaderContent.indexOf("<!--")) > -1) {
          bodyHeaderContent = bodyHeaderContent.substring(0, bodyHeaderContent.indexOf("<!--"))
                              + bodyHeaderContent.substring(bodyHeaderContent.indexOf("-->", bodyHeaderContent.indexOf("<!--")) + "-->".length());
        }

        while (bodyHeaderContent.toLowerCase().indexOf("<meta") > -1) {
          String metaContent = bodyHeaderContent.substring(bodyHeaderContent.toLowerCase().indexOf("<meta") + 1);
          bodyHeaderContent = metaContent.substring(0, metaContent.toLowerCase().indexOf(">"));

          if (bodyHeaderContent.toLowerCase().indexOf("charset=") > -1) {
            charset = bodyHeaderContent.substring(bodyHeaderContent.toLowerCase().indexOf("charset=") +
                                            "charset=".length());

            // trim spaces off the side
            charset = charset.trim();

            // cut the charset at the first ' ', '"' or '>'
            if (charset.indexOf(" ") > -1) charset = charset.substring(0, charset.indexOf(" "));
            if (charset.indexOf("\"") > -1) charset = charset.substring(0, charset.indexOf("\""));
            if (charset.indexOf(">") > -1) charset = charset.substring(0, charset.indexOf(">"));

            charset = charset.trim();
            break;
          }
          // The rest starts at the tag's ">", so the next "<meta" search continues after the tag
          // just checked.
          bodyHeaderContent = metaContent.substring(metaContent.indexOf(">"));
        }
      } //a charset can be defined in the HEAD argument or not

      // Get default character set
      String defaultCharset = commandHandler.getConfig().getCharset();
      if (defaultCharset != null) charset = defaultCharset;

      try {
        byte[] reParse = getParameter("Body").getBytes(charset);
        body = UrlUtils.decodeRange(reParse, 0, reParse.length, charset, true);
      } catch (Exception e) {
        System.err.println("Error while decoding body");

        body = UrlUtils.decode(getParameter("Body"));
        e.printStackTrace();
      }
      // A bare body is wrapped: "hello" with head "<head></head>" gives
      // "<head></head><body>hello</body>". A body that already has "<body" only gets the head
      // prepended.
      if (body.toLowerCase().indexOf("<body") == -1) {
          body = headContent + "<body>" + body + "</body>";
      } else {
          body = headContent + body;
      }
    }

    // Styles are decoded with the same charset and fallback rule as the body.
    if (getParameter("Styles") != null) {
      // Get default character set
      String defaultCharset = commandHandler.getConfig().getCharset();
      if (defaultCharset != null) charset = defaultCharset;

      try {
        byte[] reParse = getParameter("Styles").getBytes(charset);
        styles = UrlUtils.decodeRange(reParse, 0, reParse.length, charset, true);
      } catch (Exception e) {
        System.err.println("Error while decoding body");

        styles = UrlUtils.decode(getParameter("Styles"));
        e.printStackTrace();
      }
    }

    // Check the character set can be used.
    if (charset != null) {
      // loadDocument treats false as an unusable encoding and shows an error label instead of the
      // editor. A null charset skips the check and returns true.
      return Filter.checkCharset(charset);
    }
    return true;
  }

  /**
    * Store the editor source back in the form.
    */
  public abstract void storeSource();

  /**Returns the value of the NAME parameter.
    * @return the applet name.
    */
  public String getAppletName(){
    // FormApplet uses this name for the form field, dropping a trailing "_elj".
    return UrlUtils.decode(getParameter("NAME"));
  }

  /**
   * Hook called before content leaves the editor. The base version uploads the local images of
   * the document and returns the editor text, which then holds their new links.
   */
  protected String processContent() {
    // Called by performAction for upload actions and by FormApplet.saveToForm before content is
    // written to the form.
    new Uploader(commandHandler).doUpload();
    return commandHandler.getSourceAll();
  }

  public void performCustomAction(String action) {
    // The PostHandler entry points forward to the AppletCallbacks methods, so both routes share
    // one implementation.
    performAction(action);
  }

  public void callSubmit() {
    submitForm();
  }

  public String getPageID() {
    // Returns the PageID parameter stored by readParameters, or "" if none was given.
    return pageId;
  }

  public Effect killApplet() {
    // cleanUp runs only when the returned Effect is performed, and it reads commandHandler at that
    // moment, not when the Effect is created.
    return new Effect() {
      public void perform() {
        commandHandler.cleanUp();
      }
    };
  }

  /**Event handler.
    */
  public void raiseEvent(final TextEvent event){
    // Editor panel moved out into its own frame
    if (event.getActionCommand() == 4 && !frameOpen){
      // An empty menu bar replaces the editor's while detached; the editor's bar moves to the
      // frame below.
      setJMenuBar(new JMenuBar());

      // Make a button to restore it into its window
      restoreButton = new JButton(Languages.getString(212));
      // The restore button sends "restoreAction" to actionPerformed, which asks the handler for
      // action 5.
      restoreButton.setToolTipText(Languages.getString(213, commandHandler.getProductName()));
      restoreButton.setActionCommand("restoreAction");
      restoreButton.addActionListener(this);

      // The editor leaves the applet pane before EditorFrame takes it, and the button fills the
      // centre in its place.
      getContentPane().remove(editorPanel);
      repaint();
      validate();
      getContentPane().repaint();
      getContentPane().add(restoreButton, BorderLayout.CENTER);
      repaint();
      validate();
      // The button's size is pinned at 250 by 30.
      restoreButton.setSize(new Dimension(250, 30));
      restoreButton.setPreferredSize(new Dimension(250, 30));
      restoreButton.setMaximumSize(new Dimension(250, 30));

      getContentPane().repaint();
      // Stops focusGained from pulling focus to the editor while it lives in the frame; restore
      // adds the listener back.
      this.removeFocusListener(this);

      frame = new EditorFrame(editorPanel, commandHandler.getProductName());
      frame.setJMenuBar(menuBar);
      // Closing the frame sends the restore request through windowClosing, and frame resizes reach
      // componentResized.
      frame.addWindowListener(this);
      frame.addComponentListener(this);
      frame.pack();
      frame.setVisible(true);

      // Set last so a second event 4 is ignored while the frame is open.
      frameOpen = true;
      editorPanel.setFocusToEPane();
    }

    // Editor panel moved back into the applet
    if (event.getActionCommand() == 5 && frameOpen) {
      // Restore reverses the detach: menu bar back, frame disposed, button removed, editor
      // re-added at the current applet size.
      setJMenuBar(menuBar);
      frame.dispose();
      getContentPane().remove(restoreButton);
      repaint();
      validate();
      getContentPane().repaint();
      editorPanel.setPreferredSize(new Dimension(getSize().width, getSize().height));
      getContentPane().add(editorPanel, BorderLayout.CENTER);
      this.addFocusListener(this);
      repaint();
      validate();
      getContentPane().repaint();

      frameOpen = false;
      // Clearing frame makes componentResized size the editor by the applet again.
      frame = null;
      editorPanel.setFocusToEPane();
    }

    // Progress update
    if (event.getActionCommand() == 83) {
      // run this as an event
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Progress events come from the startEditor thread, so the bar is updated inside
          // invokeLater. For example, 70 sets the bar to 70 and shows "70%".
          progressBar.setValue(event.getExtraInt());
          progressBar.setString(event.getExtraInt() + "%");
          loadingPanel.repaint();
        }
      });
    }

    // Close applet event
    if (event.getActionCommand() == 6) {
      // Close event 6 empties the UI and drops the references so they can be collected, disposing
      // the frame if it is still open.
      setJMenuBar(new JMenuBar());
      getContentPane().removeAll();
      removeAll();

      editorPanel = null;
      commandHandler = null;
      contentPane = null;
      menuBar = null;
      restoreButton = null;
      if (frame != null) {
        frame.dispose();
        frame = null;
      }
      statusLabel = null;
      loadingPanel = null;
      progressBar = null;

      System.runFinalization();
      System.gc();
    }

    // A call to page JavaScript (such as the answer of a getBody custom action) goes to the page
    // window that FormApplet hands the handler.
    if (event.getActionCommand() == 338 && commandHandler.getUserObject() instanceof JSObject) {
      // The extra object must be a JSFunctionCall; its function is called by name, with its
      // parameters, on the page window held as the handler's user object.
      JSFunctionCall function = (JSFunctionCall) event.getExtraObject();
      ((JSObject) commandHandler.getUserObject()).call(function.getFunctionName(), function.getFunctionParameters());
    }

    // A dialog is being shown
    if (event.getActionCommand() == 42) {
      // Events 42 and 41 switch the cursor between wait and default while a dialog is shown.
      setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    // A dialog is being closed
    if (event.getActionCommand() == 41) {
      setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  /**Method used to unminimise the window.
    * @param e the windowEvent.
    */
  public void windowClosing(WindowEvent e) {
    // Closing the detached window sends the same action 5 request as the restore button.
    commandHandler.genericTextAction(5);
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }

  /**Action listener for the restore button.
    * Ensures that the editor is restored to its embedded state.
    * @param e the action event.
    */
  public void actionPerformed(ActionEvent e){
    // Only the restore button uses this command, so other action events are ignored.
    if (e.getActionCommand().equals("restoreAction")) {
      commandHandler.genericTextAction(5);
    }
  }

  /**Performed when the applet is resized.
  */
  public void componentResized(ComponentEvent e) {
    // Resize the editor to fit the frame or the applet.
    if (frame != null) {
      Dimension frameSize = frame.getSize();
      // The frame is held to at least 625 by 425. The editor gets the frame size minus 12 by 26,
      // so an 800 by 600 frame gives 788 by 574.
      if (frameSize.height < 425 || frameSize.width < 625) {
        frame.setSize(new Dimension(625, 425));
      }
      editorPanel.setPreferredSize(new Dimension(frame.getSize().width - 12, frame.getSize().height - 26));
    } else {
      // While embedded, the editor simply follows the applet's size.
      editorPanel.setPreferredSize(new Dimension(getSize().width, getSize().height));
    }
  }

  public void componentMoved(ComponentEvent e) {
  }

  public void componentHidden(ComponentEvent e) {
    // The frame also sends component events to this listener, so only the applet's own hide
    // deregisters it and cleans up the handler.
    if (e.getComponent() != this) return;
    AppletList.deregister(this);

    commandHandler.cleanUp();
  }

  /**Focuses the editor when the applet gains focus.
    * @param e the focus event.
    */
  public void focusGained(FocusEvent e){
    // editorPanel is null until loadDocument creates it and again after close event 6.
    if (editorPanel != null) {
      editorPanel.setFocusToEPane();
    }
    repaint();
  }

  public void focusLost(FocusEvent e){
  }

  public void componentShown(ComponentEvent e) {
    // Pairs with the deregistration in componentHidden, so a hidden applet that is shown again
    // rejoins AppletList.
    AppletList.register(this);
  }
}
