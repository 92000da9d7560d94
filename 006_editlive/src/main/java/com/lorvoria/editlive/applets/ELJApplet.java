/*
 * Hosts a rich text editor as an abstract Swing applet. init reads the logging and display
 * parameters and builds either a loading panel with a progress bar or a show/hide button. It then
 * starts a background thread that creates the command handler, parses the applet parameters into
 * it, decodes the Head, Document, Body and Styles content with the chosen charset, and builds the
 * Editor. Progress and lifecycle signals come back through raiseEvent, whose numeric codes drive
 * the progress bar, move the editor into and out of a popup frame, change the cursor, tear down,
 * colour the interface and open links. Page script reaches the editor through public methods
 * wrapped in privileged actions, several of which share one static lock. Many methods assume the
 * init thread has already filled edCommand and winEditor; subclasses supply storeSource and may
 * override createEdCommand, parseParams or jbInit.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.AppletBean;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ErrorReporter;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.AppletList;
import com.lorvoria.editlive.java2.PopupFrame;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.customactions.CustomAction;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.xml.io.ELXSolutionLoader;
import com.lorvoria.editlive.java2.http.HttpManager;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.languages.Languages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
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
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.html.StyleSheet;

/**
 * The applet is its own editor event listener, popup window listener, restore-button action
 * listener, component listener and focus listener, so all of those callbacks arrive at the methods
 * of this one object.
 */
public abstract class ELJApplet extends JApplet implements EventListener, WindowListener, ActionListener, ComponentListener, FocusListener,
  PostHandler
{
  /**
   * Name of the submit function
   */
  protected static final String SUBMIT_FUNCTION = "macSubmitFunction";

  /**
   * Stays null until init has set the logging system properties, so debugParam and the
   * custom-action methods need init to have run first.
   */
  Log log = null;

  /**
   * Total progress units expected while loading. parseParams raises it to 163 when XML editing is
   * on, and together with _currProgress it sets the percentage shown for event code 83.
   */
  private int _maxProgress = 128;
  /**
   * Units reported so far. It is changed only inside the runnable queued by event code 83, which
   * runs on the event dispatch thread, and jbInit passes it to the new Editor together with
   * _maxProgress.
   */
  private int _currProgress = 0;

  /**
   * Boolean used to indicate when editor is to be placed in separate window
   */
  private boolean inFrame = false;

  /**
   * Frame that holds the editor when it is in a separate window
   */
  JFrame popUpFrame;

  /**
   * Button used to hide and show the editor window
   */
  JButton jbtnFrame;

  /**
   * Editor's command handler
   */
  EditorCommandHandler edCommand = null;

  /**
   * Decoded content of the 'Document' parameter
   */
  private String sDocument = "";

  /**
   * This string stores the actual HTML BODY section contained with the HTML Document
   */
  private String sBody = "";

  /**
   * This string holds the docuements CSS data
   */
  private String sStyle = "";

  /**
   * This is used to hold the user specified XML file to edit.
   */
  private String sXMLURL = "";

  /**
   * This string holds the user specified xml to edit.
   */
  private String sXML = "";

  /**
   * This string is used to store the page ID passed in by the user to a string.
   */
  private String sPageID = "";

  /**
   * String used to store the character set specified in the header
   */
  private String sCharSet = null;

  /**
   * Label used to for the loading label
   */
  private JLabel wait;

  /**
   * Panel used when EditLive! loads
   */
  JPanel waitPanel = new JPanel();

  /**
   * Panel that holds the editing panel and the menubar (obtained via getContentPane())
   */
  Container eljPanel;

  /**
   * Progress bar to show loading progress
   */
  JProgressBar waitProgress;

  /**
   * Menubar used when the editor is being shown
   */
  JMenuBar eMenuBar;

  /**
   * Used to hold a reference to the editing panel that is used when EditLive! is loaded
   */
  private Editor winEditor;

  /**
   * Used to hold a reference to the bean wrapper
   */
  private AppletBean _bean;

  /**
   * This is only created if required - it stores an reference to an object to
   * control the ELX advanced API.
   */
  private Object _elxbean;

  /**
   * Boolean to defermine if the applet is to be shown as a button
   */
  boolean _isButton = false;

  /**
   * Thread used start the Applet loading
   */
  Thread initThread;

  /**
   * Flag to indicate the completion of loading of the application
   */
  boolean _loadingComplete = false;

  /**
   * Error reporter used to display load time errors
   */
  ErrorReporter errReport = new ErrorReporter();


  /**
   * Set to this by forkInitThread before the thread starts. The background-colour runnables of
   * event code 228 check it for null before use.
   */
  JApplet _applet;
  /**
   * Monitor for processSubmit, getDocument, setDocument and setBody. Because the field is static,
   * those calls are serialised across every instance of this class loaded by the same class
   * loader. isDirty does not take it, and getBody takes it only through getDocument.
   */
  private static String syncString;

  /**
   * Constructor that registers the applet as its own focus listener
   */
  public ELJApplet()
  {
    // Registering here lets focusGained pass focus to the editing pane once winEditor exists.
    // Event code 4 removes this listener in page mode while the editor sits in the popup frame,
    // and code 5 adds it back.
    this.addFocusListener(this);
  }

  /**
   * Method to return the edCommand getEdCommand
   */
  protected EditorCommandHandler getEdCommand()
  {
    // Null until doInit creates the handler on the init thread, and null again after event code 6.
    return edCommand;
  }

  /**
   * Method to return an object of Container - eljPanel
   */
  protected Container getErrorPanel()
  {
    // In page mode this is the original content pane saved in init. In button mode it is a
    // separate JPanel that init never adds to the applet.
    return eljPanel;
  }

  /**
   * Method to return the page ID
   */
  protected String getPageID()
  {
    return sPageID;
  }

  /**
   * Runs once from the static initializer and again from init after the logging properties have
   * been adjusted. It points commons-logging at its SimpleLog implementation and applies the
   * platform look and feel; any failure is printed and the default look and feel remains.
   */
  private static void setLookAndFeel()
  {
    try
    {
      // Set up LookAndFeel
      System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
      System.setProperty("org.apache.commons.logging.LogFactory", "org.apache.commons.logging.impl.LogFactoryImpl");
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e)
    {
      System.err.println("Error setting system LAF");
      e.printStackTrace();
    }
  }

  /**
   * Static block to set the look and feel
   */
  static
  {
    // Runs at class load, so the look and feel is in place before any instance creates Swing
    // components.
    setLookAndFeel();
    syncString = "I am used for synchronisation";
  }

  /**
   * This initializes the applet.
   */
  public void init()
  {
    // When the handler's version constants are major 1 and minor 3, only a localised label is
    // shown. No parameters are read and no init thread is started.
    if ((EditorCommandHandler.MINOR_VERSION == 3)&&(EditorCommandHandler.MAJOR_VERSION == 1))
    {
      JLabel label = new JLabel(Languages.getString(1272));
      getContentPane().add(label);
      return;
    }

    // Set language from the setLocale parameter
    if (getParameter("setLocale") != null)
    {
      // Applied before any localised text is fetched further down in init.
      Languages.setLocale(URLUtils.decode(getParameter("setLocale")));
    }


    // The level value is written to the logging properties whether or not one was already present;
    // the two messages only report which case applied.
    if (getParameter("DebugLevel") != null)
    {
      String level = getParameter("DebugLevel");
      if (System.getProperty("org.apache.commons.logging.simplelog.log.com.lorvoria.editlive") == null)
      {
        System.err.println("Setting debug level to " + level);
      }
      else
      {
        System.err.println("Debug level has already been set.  Please restart the browser to change the debug level to " + level);
      }
      // Example: DebugLevel=http or true enables HTTP wire logging at debug and sets the package
      // level to debug. httptrace enables wire logging and uses trace. Any other value, such as
      // warn, is passed through unchanged and leaves wire logging alone.
      if (level.equalsIgnoreCase("http") || level.equalsIgnoreCase("true"))
      {
        System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "debug");
        level = "debug";
      }
      else if (level.equalsIgnoreCase("httptrace"))
      {
        System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "debug");
        level = "trace";
      }
      System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
      System.setProperty("org.apache.commons.logging.simplelog.log.com.lorvoria.editlive", level); // SimpleLog
      System.setProperty("org.apache.commons.logging.simplelog.log.org", level); // SimpleLog
    }
    // The logger property is written only if none exists yet. An existing value is kept, and the
    // message asks for a restart.
    if (getParameter("Logger") != null)
    {
      String logger = getParameter("Logger");
      if (System.getProperty("org.apache.commons.logging.simplelog.logger") == null)
      {
        System.err.println("Setting logger to " + logger);
        System.setProperty("org.apache.commons.logging.simplelog.logger", logger);
      }
      else
      {
        System.err.println("Logger has already been set, please restart to change the logger to '" + logger + "'");
      }
    }
    // The Log is obtained only after the properties above are set, so the chosen implementation
    // and levels apply to it. The Class object is looked up once and cached in the static
    // appletClass field.
    log = LogFactory.getLog(appletClass != null ? appletClass : (appletClass = classForName("com.lorvoria.editlive.applets.ELJApplet")));
    log.debug("Creating applet: " + getAppletName());

    // Set the look and feel again after configuring logging
    setLookAndFeel();

    // Check to see if we are showing the applet as a button
    _isButton = "true".equals(getParameter("showAsButton"));

    // Setup the initial size/loading panel
    if (!_isButton)
    {
      // Builds the loading view: label and bar stacked vertically between glue so they sit
      // mid-panel, left-aligned, inside a 20-pixel empty border.
      wait = new JLabel(Languages.getString(208), SwingConstants.CENTER);
      waitPanel.setLayout(new BoxLayout(waitPanel, BoxLayout.Y_AXIS));
      waitPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
      waitPanel.add(Box.createVerticalGlue());
      wait.setAlignmentX(Component.LEFT_ALIGNMENT);
      // The arguments are orientation, minimum and maximum: 0 is horizontal, and the 0 to 100
      // range matches the percentages computed for event code 83.
      waitProgress = new JProgressBar(0, 0, 100);
      waitProgress.setAlignmentX(Component.LEFT_ALIGNMENT);
      waitProgress.setStringPainted(true);
      waitPanel.add(wait);
      waitPanel.add(waitProgress);
      waitPanel.add(Box.createVerticalGlue());
      // The real content pane is kept in eljPanel, where jbInit later adds the editor or error
      // labels, while waitPanel is displayed in its place.
      eljPanel = getContentPane();
      setContentPane(waitPanel);
    }
    else
    {
      //--Create a container for the button
      eljPanel = new JPanel();

      //--Work out the toggle button's text and icon
      String text;
      String iconURL;

      // With popout=true the button starts with the hide text and icon, otherwise with the show
      // ones. A missing text parameter gives a button with null text.
      if ("true".equals(getParameter("popout")))
      {
        text = getParameter("hideButtonText");
        iconURL = getParameter("hideButtonIconURL");
      }
      else
      {
        text = getParameter("showButtonText");
        iconURL = getParameter("showButtonIconURL");
      }

      jbtnFrame = new JButton(text);
      // A relative icon URL is combined with the page's document base. Any failure is printed and
      // the button keeps no icon.
      if ((iconURL != null) && (!iconURL.equals("")))
      {
        try
        {
          jbtnFrame.setIcon(new ImageIcon(new URL(URLUtils.combineURL(getDocumentBase().toString(), iconURL))));
          System.err.println(jbtnFrame.getIcon());
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      // Disabled until the init thread finishes, because the click handler calls edCommand, which
      // doInit creates.
      jbtnFrame.setEnabled(false);

      getContentPane().add(jbtnFrame);
      jbtnFrame.addActionListener(
          new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          // Requests generic text action 5 while the editor is in its frame and action 4
          // otherwise. windowClosing and actionPerformed use the same action 5.
          if (inFrame)
          {
            edCommand.genericTextAction(5);
          }
          else
          {
            edCommand.genericTextAction(4);
          }
        }
      });
    }

    // Both modes end here. Everything that needs the command handler runs on the new thread, so
    // init returns without waiting for loading to finish.
    forkInitThread();
  }



  /**
   * Creates a thread to create the rest of the element
   */
  protected void forkInitThread()
  {
    // Stored before the thread starts so the colour runnables queued later can reach this applet.
    _applet = this;

    // If doInit throws, run ends before the enable step, so the toggle button stays disabled.
    initThread =
        new Thread()
    {
      public void run()
      {
        doInit();

        //--Enable the toggle button once loading has finished
        if (jbtnFrame != null)
        {
          jbtnFrame.setEnabled(true);
        }
      }
    };

    initThread.start();
  }


  /**
   * Creates a new instance of EditorCommandHandler -- this method may be overridden to create a
   * subclass of EditCommandHandler.
   */
  protected EditorCommandHandler createEdCommand()
  {
    // Every handler made here shares this applet's errReport, which jbInit also uses to show
    // load-time errors.
    return new EditorCommandHandler(errReport);
  }

  protected void doInit()
  {
    // Prints runtime details to standard error, then creates the handler and registers this applet
    // as its editor listener, so raiseEvent receives its events. The handler must exist before
    // jbInit, because parameter parsing writes into it.
    System.err.println("Starting using applet: " + getClass().getName());
    System.err.println("EditLive! Version: 5.0.6.72");
    System.err.println("Java VM Details: Vendor=" + System.getProperty("java.vm.vendor") + "  Vendor version=" + System.getProperty("java.vm.version") + "  Java Version=" + System.getProperty("java.version"));
    System.err.println("Default charset: " + System.getProperty("file.encoding"));
    System.err.println("Locale: " + Locale.getDefault());

    edCommand = createEdCommand();

    edCommand.registerEditorListener(this);

    // Components created before init applied the look and feel, such as waitPanel, which is built
    // at construction, pick it up here.
    SwingUtilities.updateComponentTreeUI(getContentPane());

    jbInit();
  }

  /**
   * Walks the tree depth-first and sets col on each child but not on parent itself. A JEditorPane
   * keeps its own background, and its children are not visited. Example: for a panel holding a
   * toolbar and an editor pane, the toolbar and its buttons get col, while the editor pane and its
   * contents are left as they are.
   */
  final void setColor(Container parent, Color col)
  {
    for (int i = 0; i < parent.getComponentCount(); i++)
    {
      Component c = parent.getComponent(i);
      if (!(c instanceof JEditorPane))
      {
        c.setBackground(col);

        if (c instanceof Container)
        {
          setColor((Container) c, col);
        }
      }
    }
  }

  /**
   * Loads the applet with the correct type parameters
   */
  protected void jbInit()
  {
    // Any exception from parseParams or handler initialisation, including the RuntimeException
    // thrown for a bad solution, ends loading with an error text and the handler's load-time
    // message on eljPanel.
    try
    {
      parseParams();

      // Inline XML from setXML takes priority over setXMLURL. With neither parameter set,
      // initWithURL receives an empty string.
      if (!sXML.equals(""))
      {
        edCommand.initWithXML(sXML, getDocumentBase());
      }
      else
      {
        edCommand.initWithURL(sXMLURL, getDocumentBase());
      }
    }
    catch (Exception e)
    {
      // Marks loading as finished; every failure path below sets it too, as does event code 228 on
      // success.
      _loadingComplete = true;
      System.err.println("Failed to load XML file.");
      e.printStackTrace();

      eljPanel.setLayout(new BoxLayout(eljPanel, BoxLayout.Y_AXIS));
      eljPanel.add(new JLabel(Languages.getString(19)));
      eljPanel.add(new JLabel(edCommand.getLoadtimeErrorMessage()));
      return;
    }

    // Three outcomes lead to error labels instead of an editor: a crippled handler, an
    // uninitialised handler, and content whose charset fails the check. The crippled case uses a
    // different localised text from the other two.
    if (!edCommand.isCrippled())
    {
      if (edCommand.isInitialised())
      {
        // loadContent returns false only when a charset was chosen and Filter.checkCharset rejects
        // it.
        boolean contentLoaded = loadContent();
        // Adds 20 of _maxProgress units. With 128 units and the 5 added below, the bar shows 19
        // percent (25 of 128, truncated).
        incrementProgress(20);

        if (contentLoaded)
        {
          HttpManager.clearCachedImages();
          // Added before winEditor is assigned. componentShown and componentHidden use AppletList
          // with the same page ID registered on the next line.
          addComponentListener(this);
          AppletList.register(this, sPageID);
          incrementProgress(5);

          // Document wins over Body when both are given, because it is checked last. With neither,
          // the editor starts from an empty string.
          String sSource = "";
          if (!sBody.equalsIgnoreCase(""))
          {
            sSource = sBody;
          }
          if (!sDocument.equalsIgnoreCase(""))
          {
            sSource = sDocument;
          }

          // Example: a setPreload parameter or a bean created from BeanListenerClasses makes async
          // false. Only when both are absent is it true.
          boolean async = (edCommand.getPreload() == null && _bean == null);
          winEditor = new Editor(sSource, sStyle, edCommand, async);
          winEditor.setCurrentProgress(_currProgress, _maxProgress);


          // The menu bar is created but not installed on the applet here. The bean receives it,
          // event code 4 puts it on the popup frame, and code 5 installs it on the applet.
          eMenuBar = winEditor.createMenuBar();
          eljPanel.add(winEditor);
          winEditor.setFocusToEPane();
          if (_bean != null)
          {
            _bean.init(winEditor, eMenuBar);
          }

          // Enable OnLoad functionality
          if (edCommand.getPreload() != null)
          {
            // Sends the preload text to all listeners as event code 82, only after the editor has
            // been added.
            edCommand.broadcastEditorEvent(new TextEvent(this,
                82,
                edCommand.getPreload(), 0));
          }

          // A message left by parameter parsing or content decoding, such as a failed charset
          // re-decode, is still shown through errReport even though the editor loaded.
          if (edCommand.getLoadtimeErrorMessage() != "")
          {
            errReport.displayError(this, edCommand.getLoadtimeErrorMessage());
          }
        }
        else
        {
          // Reached when loadContent rejected the charset; its load-time message is shown under
          // the localised error text.
          _loadingComplete = true;
          eljPanel.setLayout(new BoxLayout(eljPanel, BoxLayout.Y_AXIS));
          eljPanel.add(new JLabel(Languages.getString(19)));
          eljPanel.add(new JLabel(edCommand.getLoadtimeErrorMessage()));
        }
      }
      else
      {
        _loadingComplete = true;
        eljPanel.setLayout(new BoxLayout(eljPanel, BoxLayout.Y_AXIS));
        eljPanel.add(new JLabel(Languages.getString(19)));
        eljPanel.add(new JLabel(edCommand.getLoadtimeErrorMessage()));
      }
    }
    else
    {
      // Crippled handler: shows a different localised text plus the load-time message, and no
      // editor is built.
      _loadingComplete = true;
      eljPanel.setLayout(new BoxLayout(eljPanel, BoxLayout.Y_AXIS));
      eljPanel.add(new JLabel(Languages.getString(265)));
      eljPanel.add(new JLabel(edCommand.getLoadtimeErrorMessage()));
    }
  }

  /**
   * Raises event code 83 on this applet directly rather than through the handler, so it works
   * before the editor exists. raiseEvent adds val to the counter on the event dispatch thread.
   */
  private void incrementProgress(int val)
  {
    raiseEvent(new TextEvent(this, 83, "", val));
  }

  /**
   * Runs finalization and garbage collection after destroying the applet.
   */
  public void destroy()
  {
    // Finalization and garbage collection are requested after the superclass teardown.
    super.destroy();
    System.runFinalization();
    System.gc();
  }

  /**
   * Returns the product name of EditLive!
   */
  public String getAppletInfo()
  {
    // Depends on the handler created by doInit.
    return edCommand.getProductName();
  }

  /**
   * Processes the Javascript string that determines what action to perform on the editor component.  The
   * action is run later on the event dispatch thread.
   */
  public void performCustomActionLiveConnect(final String action)
  {
    // Returns to the caller at once. The action runs later on the event dispatch thread through
    // performCustomAction, so neither its result nor any exception reaches the caller.
    log.debug("Live connect custom action called.");

    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        performCustomAction(action);
      }
    });
    return;
  }

  /**
   * Processes the string that determines what action to perform on the editor component
   */
  public void performCustomAction(final String action)
  {
    // doPrivileged runs the work with the applet code's own permissions, even when the call comes
    // from page script.
    AccessController.doPrivileged(
        new PrivilegedAction()
    {
      public Object run()
      {
        log.trace("Perform custom action: " + action);
        // An empty action is only logged. A null action throws a NullPointerException at this
        // comparison.
        if (action.equals(""))
        {
          log.debug("No action.");
        }
        else
        {
          log.debug("Action: " + action);

          // Inside this anonymous class, this is the PrivilegedAction object, so it becomes the
          // event's source. The event's extra integer picks the route: the listed codes go to
          // every listener of the main handler, and any other code goes only to the handler
          // currently selected by its action handler.
          TextEvent evt = CustomAction.eventFor(this, action);
          switch (evt.getExtraInt())
          {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 13:
            case 14:
            case 16:
            case 19:
            case 20:
              //-- These actions are broadcast to everything
              edCommand.broadcastEditorEvent(evt);
              break;
            default:
              //-- These actions are broadcast only to the selected command handler
              edCommand.getActionHandler().getCurrentCommandHandler().broadcastEditorEvent(evt);
          }
        }
        return null;
      }
    });
    return;
  }

  /**
   * Creates an applet wrapper
   */
  protected void createAppletBean()
  {
    // Called lazily by parseParams when the first bean listener class name is read. Once set,
    // _bean makes editor loading synchronous and receives the editor and menu bar in jbInit.
    this._bean = new AppletBean(edCommand, this);
  }

  /**
   * Class caches filled on first use by classForName and reused by the reflective constructor
   * lookups.
   */
  static Class eljBeanClass;
  static Class commandHandlerClass;
   static Class appletClass;
  /**
   * Create an applet wrapper for the ELX advanced API
   */
  protected void createAppletELXBean()
  {
    // Loads the ELX bean class by name and calls its constructor that takes a handler and an
    // ELJApplet, passing edCommand and this. A missing class or constructor, or a failing
    // constructor, is printed and leaves _elxbean null.
    try
    {
      Class appletBean = Class.forName("com.lorvoria.editlive.AppletELXBean");
      Constructor con = appletBean.getConstructor(new Class[]
      {
         commandHandlerClass != null ? commandHandlerClass : ( commandHandlerClass = classForName("com.lorvoria.editlive.common.EditorCommandHandler")),
          appletClass != null ? appletClass : (appletClass = classForName("com.lorvoria.editlive.applets.ELJApplet"))
      });
      this._elxbean = con.newInstance(new Object[]
      {
        edCommand,
        this
      });
    }
    catch (Exception e)
    {
      System.err.println("Failed to create ELX Advanced APIs.");
      e.printStackTrace();
    }
  }

  /**
   * Parses the parameters passed into the applet from the web form
   */
  protected void parseParams()
  {
    // Reads the parameters in a fixed order and pushes each into edCommand, so it must run after
    // createEdCommand. Every missing parameter except EditXML is skipped and leaves the handler's
    // default. Only the solution parameter can abort the load, by throwing.
    if (getParameter("BeanListenerClasses") != null)
    {
      debugParam("BeanListenerClasses");
      String classes = getParameter("BeanListenerClasses");
      // Class names are separated by whitespace, and a blank value yields no tokens, so no bean is
      // made. Each class needs a public constructor taking the bean type. The new instance is not
      // stored, and a failing class is reported without stopping the rest.
      StringTokenizer st = new StringTokenizer(classes);
      Object args[] = null;
      while (st.hasMoreTokens())
      {
        if (args == null)
        {
          // The bean is created once, on the first token, and the same args array is passed to
          // every constructor.
          createAppletBean();
          args = new Object[]
              {
              _bean};
        }
        String className = st.nextToken();
        try
        {
          Class clazz = Class.forName(className);
          Constructor constructor =
              clazz.getConstructor(new Class[] { eljBeanClass == null ? eljBeanClass = classForName("com.lorvoria.editlive.ELJBean") : eljBeanClass});
          constructor.newInstance(args);
        }
        catch (Exception e)
        {
          System.err.println("Failed to load bean user class: " + className);
          e.printStackTrace();
        }
      }
    }

    // If createAppletELXBean failed, args holds null and each listener constructor still receives
    // null.
    if (getParameter("ELXBeanListenerClasses") != null)
    {
      debugParam("ELXBeanListenerClasses");
      String classes = getParameter("ELXBeanListenerClasses");
      StringTokenizer st = new StringTokenizer(classes);
      Object args[] = null;
      while (st.hasMoreTokens())
      {
        if (args == null)
        {
          createAppletELXBean();
          args = new Object[]
              {
              _elxbean};
        }
        String className = st.nextToken();
        try
        {
          Class clazz = Class.forName(className);
          Constructor constructor =
              clazz.getConstructor(new Class[]
                                   {
                                   Class.forName("com.lorvoria.editlive.ELXBean")}
          );
          constructor.newInstance(args);
        }
        catch (Exception e)
        {
          System.err.println("Failed to load bean user class: " + className);
          e.printStackTrace();
        }
      }
    }

    //check for cookie
    if (getParameter("Cookie") != null)
    {
      debugParam("Cookie");
      // The cookie is handed over together with the document base.
      edCommand.setCookie(getParameter("Cookie"), getDocumentBase());
    }

    // This is use to get the Http Layer
    if (getParameter("HttpLayer") != null)
    {
      debugParam("HttpLayer");
      HttpManager.setHttpLayerManager(getParameter("HttpLayer"));
    }

    // Example: FALSE becomes false, Auto becomes auto, and any other value, such as yes, becomes
    // true. The decoded value is compared case-insensitively.
    if (getParameter("setReturnBodyOnly") != null)
    {
      debugParam("setReturnBodyOnly");
      String sBodyOnly = "true";
      if (URLUtils.decode(getParameter("setReturnBodyOnly")).equalsIgnoreCase("false"))
      {
        sBodyOnly = "false";
      }
      else if (URLUtils.decode(getParameter("setReturnBodyOnly")).equalsIgnoreCase("auto"))
      {
        sBodyOnly = "auto";
      }
      edCommand.setReturnBodyOnly(sBodyOnly);
    }

    // This is used to set whether to preserve the original HTML
    if(getParameter("setPreserveInputStructure") != null)
    {
      debugParam("setPreserveInputStructure");
      // Only true changes the handler. Any other value leaves its default.
      if(URLUtils.decode(getParameter("setPreserveInputStructure")).equalsIgnoreCase("true"))
      {
        edCommand.setPreserveInputStructure(true);
      }
    }

    // Get XML URL if set
    if (getParameter("setXMLURL") != null)
    {
      debugParam("setXMLURL");
      sXMLURL = URLUtils.decode(getParameter("setXMLURL"));
      // A value without a colon is treated as relative and combined with the page's document base.
      // A value carrying a scheme is used as given.
      if (sXMLURL.indexOf(":") < 0)
      {
        sXMLURL = URLUtils.combineURL(getDocumentBase().toExternalForm(), sXMLURL);
      }

    }
    // Get XML
    if (getParameter("setXML") != null)
    {
      debugParam("setXML");
      // When non-empty after decoding, this inline XML takes priority over setXMLURL in jbInit.
      sXML = URLUtils.decode(getParameter("setXML"));
    }

    // This is used to get the page ID passed in by the user to a string
    if (getParameter("PageID") != null)
    {
      debugParam("PageID");
      sPageID = URLUtils.decode(getParameter("PageID"));
      // Also kept in sPageID, the key under which AppletList registers this applet.
      edCommand.setPageID(sPageID);
    }

    // This is used to get the actual representation of the browsers user agent
    if (getParameter("UserAgent") != null)
    {
      debugParam("UserAgent");
      edCommand.setUserAgent(URLUtils.decode(getParameter("UserAgent")));
      System.err.println("Browser UserAgent: " + edCommand.getUserAgent());
    }

    // XML editing is switched on only when 'EditXML' is 'true'.
    debugParam("EditXML");
    // The comparison is exact and case-sensitive, so True or a missing parameter turns XML editing
    // off.
    edCommand.setEditingXML("true".equals(getParameter("EditXML")));

    if (edCommand.editingXML())
    {
      //--Increase the progress bar size for XML editing
      _maxProgress = 163;
    }

    // XSD and XSDString take effect only when non-empty, and they are passed without URL decoding.
    if (getParameter("XSD") != null && !getParameter("XSD").equals(""))
    {
      debugParam("XSD");
      edCommand.setSchemaLocation(getParameter("XSD"));
    }

    if (null != getParameter("XSDString") && !getParameter("XSDString").equals(""))
    {
      debugParam("XSDString");
      edCommand.addXSDs(getParameter("XSDString"));
    }

    // Views need both names and values. viewIsURLs is passed even when it is missing.
    if (null != getParameter("viewNames") && null != getParameter("viewValues"))
    {
      debugParam("viewNames");
      debugParam("viewValues");
      debugParam("viewIsURLs");
      edCommand.addViews(getParameter("viewNames"), getParameter("viewValues"), getParameter("viewIsURLs"));
    }

    if (null != getParameter("solution"))
    {
      debugParam("solution");
      try
      {
        // Both failure branches record a load-time message, log it as fatal and throw a
        // RuntimeException carrying it. jbInit catches that exception and shows the message, so no
        // editor is built.
        ELXSolutionLoader.loadSolution(getParameter("solution"), edCommand, getDocumentBase());
      }
      catch (MalformedURLException e)
      {
        edCommand.setLoadtimeErrorMessage("Invalid solution URL: " + getParameter("solution"));
        log.fatal("Invalid solution URL: " + getParameter("solution"), e);
        throw new RuntimeException(edCommand.getLoadtimeErrorMessage());
      }
      catch (IOException e)
      {
        edCommand.setLoadtimeErrorMessage("Failed to download solution: " + e.getMessage());
        log.fatal("Failed to download solution", e);
        throw new RuntimeException(edCommand.getLoadtimeErrorMessage());
      }
    }

    if (getParameter("previewXSLT") != null)
    {
      debugParam("previewXSLT");
      debugParam("previewIsURL");
      // previewIsURL is compared case-insensitively, and a missing value counts as false.
      edCommand.setPreviewView(getParameter("previewXSLT"), "true".equalsIgnoreCase(getParameter("previewIsURL")));
    }

    // Get Preload value
    if (getParameter("setPreload") != null)
    {
      debugParam("setPreload");
      // The decoded preload value decides the async flag in jbInit and is broadcast once the
      // editor exists.
      edCommand.setPreload(URLUtils.decode(getParameter("setPreload")));
    }

    // This string contains the docuements base URL
    if (null != getParameter("LorvoriaBaseURL") && !getParameter("LorvoriaBaseURL").equals(""))
    {
      debugParam("LorvoriaBaseURL");
      // The decoded base URL is what event code 234 resolves relative links against.
      edCommand.setDocumentBaseURL(URLUtils.decode(getParameter("LorvoriaBaseURL")));
    }

    // This string contains the output charset
    if (getParameter("outputCharset") != null && !getParameter("outputCharset").equals(""))
    {
      debugParam("outputCharset");
      // Passed without URL decoding, unlike most parameters above.
      edCommand.setOutputCharset(getParameter("outputCharset"));
    }

    if (null != getParameter("commentTemplate") && ! getParameter("commentTemplate").equals(""))
    {
      debugParam("commentTemplate");
      edCommand.setCommentTemplate(getParameter("commentTemplate"));
    }
  }

  protected void debugParam(String paramName)
  {
    // Logs the raw parameter value, null included, only when debug is enabled. log must already
    // exist.
    if (log.isDebugEnabled())
    {
      log.debug("--PARAM--" + paramName + "=" + getParameter(paramName));
    }
  }

  /**
   * This method is responcable for loading the content into the editor.
   */
  private boolean loadContent()
  {
    // Decodes Head, Document, Body and Styles in that order, each with the configured charset when
    // there is one, and otherwise with whatever sCharSet already holds. sNewHead, built from Head,
    // feeds the Document and Body steps.
    String sNewHead = "";
    //--Head
    if (getParameter("Head") != null)
    {
      debugParam("Head");

      // A configured charset replaces any earlier sCharSet; a null configuration leaves it as it
      // was.
      String tmpCharSet = edCommand.getConfig().getCharset();
      if (tmpCharSet != null)
      {
        sCharSet = tmpCharSet;
      }
      try
      {
        sNewHead = URLUtils.decode(getParameter("Head"), sCharSet);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // After a failed charset decode the Head is decoded again with the platform default.
        sNewHead = URLUtils.decode(getParameter("Head")); // Try with platform default
      }
      sNewHead = sNewHead.trim();
      // Example: <title>T</title> becomes <head><title>T</title></head>. A value already starting
      // with <head, in any case, is kept as is.
      if (sNewHead.toLowerCase().indexOf("<head") != 0)
      {
        sNewHead = "<head>" + sNewHead + "</head>";
      }
    }

    //--Document
    if (getParameter("Document") != null)
    {
      debugParam("Document");

      String tmpCharSet = edCommand.getConfig().getCharset();
      if (tmpCharSet != null)
        sCharSet = tmpCharSet;

      try
      {
        sDocument = URLUtils.decode(getParameter("Document"), sCharSet);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        sDocument = URLUtils.decode(getParameter("Document")); // Try with platform default
      }

      if (edCommand.editingXML())
      {
        // For XML, a charset named in the document's declaration that differs from the configured
        // one causes a second decode. With no configured charset, any detected charset triggers
        // it. If that decode fails, the first result stays and a load-time message is set.
        String charset = EditorCommandHandler.detectXMLCharset(sDocument);
        if (charset != null && !charset.equals(tmpCharSet))
        {
          try
          {
            sDocument = URLUtils.decode(getParameter("Document"), charset);
          }
          catch (Exception e)
          {
            e.printStackTrace();
            edCommand.setLoadtimeErrorMessage(Languages.getString(1193));
            System.err.println("Failed to decode document with specified charset.");
          }
        }
      }
      else
      {
        // Example: <html><body>x</body></html> with sNewHead <head><title>T</title></head> becomes
        // <html><head><title>T</title></head><body>x</body></html>. Without a body tag the
        // document is left unchanged and only a debug warning is logged.
        if (sDocument.toLowerCase().indexOf("<head") == -1)
        {
          if ((sDocument.toLowerCase().indexOf("<body") == -1))
          {
            log.debug("Warning: Body not set, head cannot be set.");
          }
          else
          {
            sDocument = sDocument.substring(0, sDocument.toLowerCase().indexOf("<body"))
                    + sNewHead
                    + sDocument.substring(sDocument.toLowerCase().indexOf("<body"));
          }
        }

        String sSource = sDocument;
        if (sSource.toLowerCase().indexOf("<head") > -1 && sSource.toLowerCase().indexOf("</head") > -1)
        {
          // Head override
          if (!sNewHead.equalsIgnoreCase(""))
          {
            // Replaces everything from <head through </head> with sNewHead, whether the head was
            // there from the start or was just inserted.
            sDocument = sDocument.substring(0, sSource.toLowerCase().indexOf("<head"))
                    + sNewHead
                    + sDocument.substring(sSource.toLowerCase().indexOf("</head>") + "</head>".length());

            sSource = sDocument;
          }
          // Narrows the working copy to the head section, so only metas inside it are scanned.
          sSource = sSource.substring(sSource.toLowerCase().indexOf("<head")
                                      , sSource.toLowerCase().indexOf("</head"));

          // Get the charset


          // Remove comments
          while (sSource.indexOf("<!--") > -1 && sSource.indexOf("-->", sSource.indexOf("<!--")) > -1)
          {
            // Each pass removes the first <!-- together with the first --> after it. An opening
            // without a matching close stops the loop and leaves the remaining text as it is.
            sSource = sSource.substring(0, sSource.indexOf("<!--"))
                    + sSource.substring(sSource.indexOf("-->", sSource.indexOf("<!--")) + "-->".length());
          }
          while (sSource.toLowerCase().indexOf("<meta") > -1)
          {
            String sMeta;
            // Trace: for <meta http-equiv="Content-Type" content="text/html; charset=UTF-8">,
            // sMeta becomes everything after the < up to the first >, and the text after charset=
            // is UTF-8" before trimming.
            sSource = sSource.substring(sSource.toLowerCase().indexOf("<meta") + 1);
            sMeta = sSource.substring(0, sSource.toLowerCase().indexOf(">"));
            sSource = sSource.substring(sSource.toLowerCase().indexOf(">"));
            if (sMeta.toLowerCase().indexOf("charset=") > -1)
            {
              // Cuts at the first space, double quote or > and trims, so in the trace above UTF-8"
              // becomes UTF-8.
              sCharSet = sMeta.substring(sMeta.toLowerCase().indexOf("charset=")
                                         + ("charset=").length());
              sCharSet = sCharSet.trim();
              if (sCharSet.indexOf(" ") > -1)
              {
                sCharSet = sCharSet.substring(0, sCharSet.indexOf(" "));
              }

              if (sCharSet.indexOf("\"") > -1)
              {
                sCharSet = sCharSet.substring(0, sCharSet.indexOf("\""));
              }

              if (sCharSet.indexOf(">") > -1)
              {
                sCharSet = sCharSet.substring(0, sCharSet.indexOf(">"));
              }
              sCharSet = sCharSet.trim();

              try
              {
                // Decodes the raw Document parameter again with the found charset into sDocument.
                // An unsupported charset and other failures each set a different load-time message
                // and keep the previous text.
                sDocument = URLUtils.decode(getParameter("Document"), sCharSet);
              }
              catch (java.io.UnsupportedEncodingException e)
              {
                edCommand.setLoadtimeErrorMessage(Languages.getString(1186, sCharSet));
                System.err.println("Error while decoding document");
                e.printStackTrace();
              }
              catch (Exception e)
              {
                edCommand.setLoadtimeErrorMessage(Languages.getString(1193));
                System.err.println("Error while decoding document");
                e.printStackTrace();
              }
              // Only the first meta containing charset= is used; any later ones are ignored.
              break;
            }
          }
        }
      }
    }


    //--Body
    if (getParameter("Body") != null)
    {
      debugParam("Body");

      // Picks a charset from the metas in sNewHead using the same comment stripping and cutting
      // rules as the Document step.
      if (!sNewHead.equalsIgnoreCase(""))
      {
        String sMeta;
        String sSource = sNewHead;

        // Remove comments
        while (sSource.indexOf("<!--") > -1 && sSource.indexOf("-->", sSource.indexOf("<!--")) > -1)
        {
          sSource = sSource.substring(0, sSource.indexOf("<!--"))
                  + sSource.substring(sSource.indexOf("-->", sSource.indexOf("<!--")) + "-->".length());
        }
        while (sSource.toLowerCase().indexOf("<meta") > -1)
        {
          sSource = sSource.substring(sSource.toLowerCase().indexOf("<meta") + 1);
          sMeta = sSource.substring(0, sSource.toLowerCase().indexOf(">"));
          sSource = sSource.substring(sSource.toLowerCase().indexOf(">"));
          if (sMeta.toLowerCase().indexOf("charset=") > -1)
          {
            sCharSet = sMeta.substring(sMeta.toLowerCase().indexOf("charset=")
                                       + ("charset=").length());
            sCharSet = sCharSet.trim();
            if (sCharSet.indexOf(" ") > -1)
            {
              sCharSet = sCharSet.substring(0, sCharSet.indexOf(" "));
            }

            if (sCharSet.indexOf("\"") > -1)
            {
              sCharSet = sCharSet.substring(0, sCharSet.indexOf("\""));
            }

            if (sCharSet.indexOf(">") > -1)
            {
              sCharSet = sCharSet.substring(0, sCharSet.indexOf(">"));
            }
            sCharSet = sCharSet.trim();

            break;
          }
        }
      }


      // A configured charset overrides one found in the metas. Example: configured UTF-8 with a
      // meta naming ISO-8859-1 decodes the body as UTF-8.
      String tmpCharSet = edCommand.getConfig().getCharset();
      if (tmpCharSet != null)
      {
        sCharSet = tmpCharSet;
      }
      try
      {
        sBody = URLUtils.decode(getParameter("Body"), sCharSet);
      }
      catch (UnsupportedEncodingException e)
      {
        // An unsupported charset sets a load-time message naming it and falls back to the platform
        // default decode. Other failures set a general message and fall back the same way.
        edCommand.setLoadtimeErrorMessage(Languages.getString(1186, sCharSet));
        System.err.println("Error while decoding document");
        e.printStackTrace();
        try
        {
          sBody = URLUtils.decode(getParameter("Body")); // default
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      catch (Exception e)
      {
        edCommand.setLoadtimeErrorMessage(Languages.getString(1193));
        System.err.println("Error while decoding body");
        e.printStackTrace();
        try
        {
          sBody = URLUtils.decode(getParameter("Body")); // default;
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }

      // Example: <p>Hi</p> with no Head becomes <body><p>Hi</p></body>. A value that already
      // contains a body tag is only prefixed with sNewHead.
      if (sBody.toLowerCase().indexOf("<body") >= 0)
      {
        //If the body param includes the body tag, then use it 'AS IS'
        sBody = sNewHead + sBody;
      }
      else
      {
        //Otherwise, we place the contents within <body></body> so that
        //we know it is a complete document.
        sBody = sNewHead + "<body>" + sBody + "</body>";
      }
    }

    //--Style
    if (getParameter("Styles") != null)
    {
      debugParam("Styles");
      String tmpCharSet = edCommand.getConfig().getCharset();
      if (tmpCharSet != null)
        sCharSet = tmpCharSet;

      try
      {
        // On failure a message is set and the styles are decoded again with the platform default.
        sStyle = URLUtils.decode(getParameter("Styles"), sCharSet);
      }
      catch (Exception e)
      {
        edCommand.setLoadtimeErrorMessage(Languages.getString(1193));
        System.err.println("Error while decoding body");
        sStyle = URLUtils.decode(getParameter("Styles")); // Try with platform default
        e.printStackTrace();
      }
    }

    // The final charset is the one left by the last step that set it. No charset at all counts as
    // success.
    if (sCharSet != null)
    {
      if (!Filter.checkCharset(sCharSet))
      {
        edCommand.setLoadtimeErrorMessage(Languages.getString(1186, sCharSet));
        return false;
      }
      return true;
    }
    else
    {
      return true;
    }
  }

  /**
   * Override this method in order to store the HTML contained within the editor
   */
  public abstract void storeSource();


  /**
   * Processes a normal 'Submit' action, that is to update the appropriate fields from the editor and then
   * carry on.
   */
  public void processSubmit(final String pageID)
  {
    // Holds the shared lock while AppletList uploads for pageID, so submit cannot overlap document
    // reads or writes from any applet instance.
    synchronized (syncString)
    {
      AccessController.doPrivileged(new PrivilegedAction()
      {
        public Object run()
        {
          AppletList.callUpload(pageID);
          return null;
        }
      });
    }
  }

  /**
   * Returns the whole 'document' that is stored in the applet
   */
  public String getDocument()
  {
    // Returns the handler's full source under the shared lock, run with the applet's own
    // permissions.
    synchronized (syncString)
    {
      String sRet = "";
      sRet = (String)
          AccessController.doPrivileged(
              new PrivilegedAction()
      {
        public Object run()
        {
          return getEdCommand().getSourceAll();
        }
      });
      return sRet;
    }
  }

  /**
   * Sets the 'document' that is stored in the applet.
   */
  public void setDocument(final String html)
  {
    // Replaces the whole source under the shared lock.
    synchronized (syncString)
    {
      AccessController.doPrivileged(new PrivilegedAction()
      {
        public Object run()
        {
          getEdCommand().setSourceAll(html);
          return null;
        }
      });
    }
  }

  /**
   * Indicates if the document has changed using the dirty flag.
   */
  public boolean isDirty()
  {
    // The boolean crosses the PrivilegedAction as a String and is parsed back. This call does not
    // take the shared lock.
    boolean bRet = false;

    String dirty = (String)
             AccessController.doPrivileged(
          new PrivilegedAction()
          {
            public Object run()
            {
              return Boolean.toString(getEdCommand().isDirty());
            }
          });
      bRet = Boolean.valueOf(dirty).booleanValue();

    return bRet;
  }

  /**
   * Returns the 'body()' of the string stored in the applet
   */
  public String getBody()
  {
    String sRet = "";

    // Keeps the text between the end of the opening body tag and the closing tag, trimmed, when
    // Filter.getLocation finds both. Otherwise the whole document is returned unchanged.
    sRet = (String)
            AccessController.doPrivileged(
         new PrivilegedAction()
         {
           public Object run()
           {
             String sSource = getDocument();
             String sLower = sSource.toLowerCase();
             if ((Filter.getLocation("<body", sLower) >= 0)
                     && (Filter.getLocation("</body", sLower) >= 0))
             {
               sSource = sSource.substring(sSource.indexOf(">", Filter.getLocation("<body", sLower)) + 1, Filter.getLocation("</body>", sLower));
               sSource = sSource.trim();
               // A body holding only an empty-paragraph placeholder, written with either the named
               // or the numeric entity, is reported as empty.
               if (sSource.equalsIgnoreCase("<p>&nbsp;</p>")
                   || sSource.equalsIgnoreCase("<p>&#160;</p>"))
               {
                 sSource = "";
               }
             }
             return sSource;
           }
         });
    return sRet;
  }

  /**
   * Sets the 'body()' of the string stored into the applet
   */
  public void setBody(final String html)
  {
    synchronized (syncString)
    {
      AccessController.doPrivileged(
          new PrivilegedAction()
      {
        public Object run()
        {
          // Example: <p>x</p> is stored as <body><p>x</p></body>. Input that already contains a
          // body tag, in any case, is stored as given.
          if (html.toLowerCase().indexOf("<body") >= 0)
          {
            getEdCommand().setSourceAll(html);
          }
          else
          {
            getEdCommand().setSourceAll("<body>" + html + "</body>");
          }
          return null;
        }
      });
    }
  }

  /**
   * This gets the applet name
   */
  public String getAppletName()
  {
    // Returns the decoded NAME parameter, which init logs when the applet is created.
    return URLUtils.decode(getParameter("NAME"));
  }

  /**
   * This method implements the EventListener interface and is used to pass different
   * requests to the applet and action accordingly.
   */
  public void raiseEvent(TextEvent e)
  {
    // Receives handler events and the progress events raised by incrementProgress. Each case reads
    // or changes the shared fields, and codes without a case are ignored.
    switch (e.getActionCommand())
    {
      case 4:
        // Code 4 shows the editor in a separate window. When it is already there, nothing happens.
        if (!inFrame)
        {
          if (_isButton)
          {
            // In button mode the button switches to the hide text and icon. A missing or broken
            // icon URL clears the icon.
            jbtnFrame.setText(getParameter("hideButtonText"));
            String iconURL = getParameter("hideButtonIconURL");
            if ((iconURL != null) && (!iconURL.equals("")))
            {
              try
              {
                jbtnFrame.setIcon(new ImageIcon(new URL(URLUtils.combineURL(getDocumentBase().toString(), iconURL))));
              }
              catch (Exception ex)
              {
                ex.printStackTrace();
                jbtnFrame.setIcon(null);
              }
            }
            else
            {
              jbtnFrame.setIcon(null);
            }

            // A frame that was hidden earlier is shown again and reused. Otherwise control falls
            // through to build a new frame.
            if (popUpFrame != null)
            {
              popUpFrame.setVisible(true);
              inFrame = true;
              winEditor.setFocusToEPane();

              break;
            }
          }
          else
          {
            // In page mode the editor is replaced in the applet by a fixed 250 by 30 restore
            // button, whose restoreAction command reaches actionPerformed, and the applet's menu
            // bar is replaced by an empty one because eMenuBar moves to the frame.
            setJMenuBar(new JMenuBar());

            jbtnFrame = new JButton(Languages.getString(212));
            jbtnFrame.setToolTipText(Languages.getString(213, edCommand.getProductName()));
            jbtnFrame.setActionCommand("restoreAction");
            jbtnFrame.addActionListener(this);
            getContentPane().remove(winEditor);
            this.repaint();
            this.validate();
            getContentPane().repaint();
            getContentPane().add(jbtnFrame, BorderLayout.CENTER);
            this.repaint();
            this.validate();
            //--Set the size of the browser
            jbtnFrame.setSize(new Dimension(250, 30));

            jbtnFrame.setPreferredSize(new Dimension(250, 30));
            jbtnFrame.setMaximumSize(new Dimension(250, 30));

            getContentPane().repaint();
            // Removed so that focus on the applet no longer pulls focus into the editor while it
            // sits in the frame.
            removeFocusListener(this);
          }

          String windowTitle = edCommand.getProductName();
          // With a watermark licence, DEMO ONLY is appended to the window title.
          if ((edCommand.getLicense() != null) && edCommand.getLicense().isWatermarkLicense())
          {
            windowTitle += " - DEMO ONLY";
          }
          popUpFrame = new PopupFrame(winEditor, windowTitle);
          // Closing the window does nothing by itself; windowClosing requests action 5 instead.
          popUpFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
          popUpFrame.setJMenuBar(eMenuBar);
          popUpFrame.addWindowListener(this);
          // Starts at 800 by 600, then tries the size saved for the current user in the registry.
          popUpFrame.setSize(new Dimension(800, 600));

          //--Set user preferred window size (if registry works)
          try
          {
            AbstractRegistry registry = EditorCommandHandler.getRegistry();
            String val = registry.getProperty("windowSize." + System.getProperty("user.name"));
            // The value is stored as width,height. Example: 1024,768 gives a 1024 by 768 frame. A
            // parse or registry failure is logged at debug and keeps 800 by 600.
            if (val != null && val.indexOf(",") >= 0)
            {
              String width = val.substring(0, val.indexOf(","));
              String height = val.substring(val.indexOf(",") + 1);
              popUpFrame.setSize(new Dimension(Integer.parseInt(width), Integer.parseInt(height)));
            }
          }
          catch (Exception ex)
          {
            log.debug("Failed to use users preferred window size.", ex);
          }

          popUpFrame.setVisible(true);
          // Added after the frame is shown. Each later resize overwrites the saved size for this
          // user, and failures to save are only logged.
          popUpFrame.addComponentListener(new ComponentAdapter()
          {
            public void componentResized(ComponentEvent e)
            {
              Dimension dim = popUpFrame.getSize();

              try
              {
                AbstractRegistry registry = EditorCommandHandler.getRegistry();
                registry.addProperty("windowSize." + System.getProperty("user.name"), dim.width + "," + dim.height);
              }
              catch (Exception ex)
              {
                log.debug("Failed to save users frame size preference.", ex);
              } // If we get an exception, then users preference wont be saved, that's ok.
            }
          });

          inFrame = true;
          winEditor.setFocusToEPane();
        }
        break;
      case 5:
      {
        // Code 5 takes the editor out of the separate window. When it is not there, nothing
        // happens.
        if (inFrame)
        {
          if (_isButton)
          {
            jbtnFrame.setText(getParameter("showButtonText"));
            String iconURL = getParameter("showButtonIconURL");
            if ((iconURL != null) && (!iconURL.equals("")))
            {
              try
              {
                jbtnFrame.setIcon(new ImageIcon(new URL(URLUtils.combineURL(getDocumentBase().toString(), iconURL))));
              }
              catch (Exception ex)
              {
                ex.printStackTrace();
                jbtnFrame.setIcon(null);
              }
            }
            else
            {
              jbtnFrame.setIcon(null);
            }

            // In button mode the frame is only hidden, not disposed, so the next code 4 can reuse
            // it.
            popUpFrame.setVisible(false);
            inFrame = false;

            break;
          }
          // In page mode the menu bar returns to the applet, the frame is disposed and released,
          // and the editor replaces the restore button at the applet's current size.
          setJMenuBar(eMenuBar);
          popUpFrame.dispose();
          getContentPane().remove(jbtnFrame);
          this.repaint();
          this.validate();
          getContentPane().repaint();
          winEditor.setPreferredSize(this.getSize());
          getContentPane().add(winEditor, BorderLayout.CENTER);
          // Restores the focus listener removed by code 4.
          addFocusListener(this);
          this.repaint();
          this.validate();
          getContentPane().repaint();
          inFrame = false;
          popUpFrame = null;
          winEditor.setFocusToEPane();
        }
        break;
      }
      case 6:
      {
        // make sure we remove any local references
        setJMenuBar(new JMenuBar());
        // Code 6 detaches every component and drops the references to the editor, handler, panels,
        // menu bar, button and frame, disposing the frame if it exists.
        this.getContentPane().removeAll();
        this.removeAll();
        winEditor = null;
        edCommand = null;
        eljPanel = null;
        eMenuBar = null;
        jbtnFrame = null;

        if (popUpFrame != null)
        {
          popUpFrame.dispose();
          popUpFrame = null;
        }

        wait = null;
        waitPanel = null;
        waitProgress =
          null;
        System.runFinalization();
        System.gc();
        break;
      }
      case 41:
      {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        break;
      }
      case 42:
      {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        break;
      }
      case 83:
      {
        // Queued on the event dispatch thread. waitProgress is checked again inside the runnable
        // because code 6 may clear it before the runnable runs.
        if (waitProgress != null)
        {
          SwingUtilities.invokeLater(
              new Runnable()
          {
            public void run()
            {
              _currProgress += e.getExtraInt();
              if (waitProgress != null)
              {
                // Example: 25 of 128 units gives 19.53, shown as 19%. The value is capped at 100
                // even if the count passes the total.
                int percent = (int) Math.min(100, ((double) _currProgress / (double) _maxProgress) * 100);
                waitProgress.setValue(percent);
                waitProgress.setString(percent + "%");
                waitPanel.repaint();
              }
            }
          });
        }
        break;
      }
      case 228:
      {
        // Code 228 marks loading complete. If the editing pane recorded an exception, the whole
        // content pane is replaced by a single label with its message, and the menu bar is
        // removed.
        _loadingComplete = true;
        if (winEditor != null && winEditor.getEpaneException() != null)
        {
          getContentPane().removeAll();
          getContentPane().setLayout(new GridLayout(1, 1));
          getContentPane().add(new JLabel(Languages.getString(1100, winEditor.getEpaneException().getMessage())));
          setJMenuBar(null);
          invalidate();
          validate();
          repaint();
        }

        SwingUtilities.invokeLater(new Runnable()
        {
        	public void run()
          {
        	  
        	  // Skipped when the applet, panel or menu bar reference has been cleared, for example
        	  // by code 6.
        	  if ( _applet != null && eljPanel != null && eMenuBar != null )
        	    {
              // An empty colour setting leaves the default colours and schedules no further
              // passes.
              String sColor = edCommand.getConfig().getItem("wysiwygeditor.interfacebgcolor");
                if (!sColor.equals("")) 
                {

                  // StyleSheet.stringToColor converts a CSS colour such as a name or a #rrggbb
                  // value into a Color. The three roots get the colour directly, and setColor
                  // colours their descendants.
                  StyleSheet styleSheet = new StyleSheet();
                  Color c = styleSheet.stringToColor(sColor);
                  _applet.setBackground(c);
                  eljPanel.setBackground(c);
                  eMenuBar.setBackground(c);

                  setColor(_applet, c);
                  setColor(eljPanel, c);
                  setColor(eMenuBar, c);

                  //--Reapply the colours on two later passes of the event queue.
                  SwingUtilities.invokeLater(new Runnable()
                  {
                    // Each later pass reads the setting again and walks the same three trees, so
                    // components added by events that were already queued also get the colour.
                    // These passes colour only descendants, not the roots themselves.
                    public void run()
                    {
                      if ( _applet != null && eljPanel != null && eMenuBar != null )
                      {
                        String sColor = edCommand.getConfig().getItem("wysiwygeditor.interfacebgcolor");
                        StyleSheet styleSheet = new StyleSheet();
                        Color c = styleSheet.stringToColor(sColor);
                        setColor(_applet, c);
                        setColor(eljPanel, c);
                        setColor(eMenuBar, c);

                        SwingUtilities.invokeLater(new Runnable()
                        {
                          public void run()
                          {
                            if ( _applet != null && eljPanel != null && eMenuBar != null )
                            {
                              String sColor = edCommand.getConfig().getItem("wysiwygeditor.interfacebgcolor");
                              StyleSheet styleSheet = new StyleSheet();
                              Color c = styleSheet.stringToColor(sColor);
                              setColor(_applet, c);
                              setColor(eljPanel, c);
                              setColor(eMenuBar, c);
                            }
                          }
                        });
                      }
                    }
                  });
                }
              }
            }
        });
        break;
      }

      case 234:
        {
          try
          {
            // The event's extra string is resolved against the handler's document base URL and
            // opened in a new browser window. Failures are logged as errors.
            URL url = new URL(URLUtils.combineURL(getEdCommand().getDocumentBaseURL().toString(), e.getExtraString()));
            this.getAppletContext().showDocument(url, "_blank");
          }
          catch (Exception ex)
          {
            log.error("Failed to open URL.", ex);
          }
        }
        break;
      default:
        break;
    }
    return;
  }


  public void windowActivated(WindowEvent e)
  {

  }

  public void windowClosed(WindowEvent e)
  {

  }

  public void windowClosing(WindowEvent e)
  {
    // Closing the popup frame goes through generic text action 5 rather than letting the window
    // close itself.
    edCommand.genericTextAction(5);
  }

  public void windowDeactivated(WindowEvent e)
  {
  }

  public void windowDeiconified(WindowEvent e)
  {
  }

  public void windowIconified(WindowEvent e)
  {

  }

  public void windowOpened(WindowEvent e)
  {

  }

  public void actionPerformed(ActionEvent e)
  {
    // Only the restore button built by code 4 uses this command.
    if (e.getActionCommand().equals("restoreAction"))
    {
      edCommand.genericTextAction(5);
    }
  }

  public void componentShown(ComponentEvent e)
  {
    // Registers again with the same page ID each time the applet is shown, undoing the removal
    // done in componentHidden.
    AppletList.register(this, sPageID);
  }

  public void componentResized(ComponentEvent e)
  {
    // The frame is held to at least 625 by 425: example 700 by 400 is reset to 625 by 425, so its
    // width shrinks too. The editor then gets the frame size less 12 by 26, so 800 by 600 gives
    // 788 by 574. Without a frame the editor takes the applet's size.
    if (popUpFrame != null)
    {
      Dimension sizeDim = popUpFrame.getSize();
      if ((sizeDim.height < 425) || (sizeDim.width < 625))
      {
        popUpFrame.setSize(new Dimension(625, 425));
      }
      winEditor.setPreferredSize(new Dimension(popUpFrame.getSize().width - 12, popUpFrame.getSize().height - 26));
    }
    else
    {
      winEditor.setPreferredSize(this.getSize());
    }
  }

  public void componentMoved(ComponentEvent e)
  {
  }

  public void componentHidden(ComponentEvent e)
  {
    // Hiding the applet unregisters it from AppletList and cleans up the handler.
    AppletList.remove(this, sPageID);
    edCommand.cleanUp();
  }

  /**
   * Instructs the editor to focus to the editing panel
   */
  public void focusGained(FocusEvent focusEvent)
  {
    // Does nothing until the editor exists, apart from the repaint.
    if (winEditor != null) {winEditor.setFocusToEPane();}
    this.repaint();
  }


  public void focusLost(FocusEvent focusEvent)
  {
  }


  /**
   * Returns the SPageID string
   */
  protected String getSPageID()
  {
    return sPageID;
  }

  /**
   * Returns sXML string
   */
  public String getSXML()
  {
    // Empty unless the setXML parameter was given.
    return sXML;
  }

  /**
   * Returns String sXMLURL
   */
  public String getSXMLURL()
  {
    // Empty unless setXMLURL was given, and already combined with the document base when it had no
    // colon.
    return sXMLURL;
  }

  public void cleanUp()
  {
    // Delegates cleanup to the handler.
    edCommand.cleanUp();
  }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError. Because that is an Error, the catch
     * (Exception) blocks in createAppletELXBean and parseParams do not intercept it.
     */
    static Class classForName(String className) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

}
