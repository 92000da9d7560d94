/*
 * Builds and runs the main window of an equation editor and keeps the user's editing and export
 * preferences. The constructors call init, which reads the command line for a file to load and a
 * codebase, sets the preference directory, and fills the option fields from a name=value
 * preference file. It then runs the version check, builds the UI, and loads the file. Setter
 * methods store new values and rewrite the whole preference file through writeExportOptions. The
 * nested MyEditorPanel takes the panel's New, Open, Save, Quit, copy and export commands and reads
 * and writes the frame's fields to produce applet, image and MathML output. Because closing does
 * nothing by default, the only way out is EFWAdapter, which calls eqQuit, which saves preferences
 * before quitting.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

import sun.applet.AppletViewer;

import welmefen.app.Handler;
import welmefen.app.StyleConfigurationInfo;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.FontMapper;
import welmefen.constants.PreferenceConstants;
import welmefen.constants.UIConstants;
import welmefen.fonts.FontBroker;
import welmefen.gif.GIFEncoder;
import welmefen.jpeg.Jpeg;
import welmefen.png.PNGEncoder;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.HelpInfo;
import welmefen.util.JAboutBox;
import welmefen.util.JavaHelpWindowAdapter;
import welmefen.util.OutputHandler;
import welmefen.util.SystemInfo;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;
import welmefen.wizard.CommandLineProcessor;

/**
 * Top-level editor window: the exporter interfaces are served by forwarding to MyEditorPanel, and
 * each option getter takes a boolean that picks the built-in default (true) or the current value
 * (false).
 */
public class EditorFrame extends JFrame implements EditTopWindow, EditAppletExporter, EditMathMLExporter,
   EditImageExporter, AttributeConstants, CommandIDConstants {


    // Used for testing.
    Vector testsuite = null;

    /**
     * Position in the design-mode test file list; it starts at -1 so the first Next press moves to
     * element 0.
     */
    int currentIndex = -1;

    /* design mode */
    private boolean designMode = false;

    /**
     * Raw command-line arguments, null when a constructor without arguments is used; init reads
     * them once.
     */
    private String[] argv;
    /**
     * Created in init and passed both the frame and argv before the panel that uses it is built.
     */
    private Handler appHandler;
  JAboutBox aboutbox;

  /**
   * Created on first use by showConfirmBox and reused for every later unsaved-changes prompt.
   */
  ConfirmDialog confirm;
    /**
     * The last SaveAs dialogs opened by processCommandID are kept here so that a successful
     * writeExportOptions can refresh them with the new option values.
     */
    SaveAs saveAsApplet;
    SaveAs saveAsImage;
    SaveAs saveAsMathML;
    /**
     * Option dialogs start null and are created by the first matching command, then reused and
     * re-centred on each later call.
     */
    AppletOptionDialog appletOptionDialog = null;
    ImageOptionDialog imageOptionDialog = null;
    ImageTagOptionDialog imageTagOptionDialog = null;
    MathMLExportOptionDialog mathmlOptionDialog = null;

    /**
     * The load file name may be set from the command line; eqOpenCallback replaces it with the
     * chosen file's name only.
     */
    String currentLoadFile = "";
    /**
     * The load and save directories start at the working directory; after a save dialog the save
     * directory always ends in a separator, because paths are built by plain concatenation with
     * the file name.
     */
    String currentLoadDir  = System.getProperty("user.dir");
    String currentSaveFile = "";
    String currentSaveDir  = System.getProperty("user.dir");
    /**
     * Static so it outlives the frame; filled from the helpPath preference, or from the current
     * help URL at quit when still null, and written back to the preference file.
     */
    static String helpPath = null;

  /**
   * Holds the raw key/value strings from the preference file; it is static, so every frame shares
   * it, and entries are only added or overwritten, never removed.
   */
  private static Hashtable options = new Hashtable();

    StyleEditorPanel editorPanel;
    WebEQEditorJMenu editorMenubar;
    /**
     * Holds the text of the last error or warning shown by the frame or its panel.
     */
    String message;

    /**
     * Each default_* constant pairs with the current field below it; getters with defaultValue
     * true return the constant, so dialogs can offer a reset to the built-in value.
     */
    private final int default_app_pt_size = 18;
    private final String default_codebase_url = "./";
    private final String default_backcolor_str = "white";
    private final String default_forecolor_str = "black";
    int app_pt_size = default_app_pt_size;
    String codebase_url = default_codebase_url;
    String backcolor_str = default_backcolor_str;
    String forecolor_str = default_forecolor_str;

    private final String default_image_type = "PNG";
    private final String default_image_base = "Image";
    private final String default_image_url = "images/";
    private final boolean default_screen_preserved = false;
    /**
     * The default image size is not fixed: eqSaveAsImage sets it to the pixel size of the last
     * saved image.
     */
    String default_image_width = "";
    String default_image_height = "";
    String image_type = default_image_type;
    String image_base = default_image_base;
    String image_width = default_image_width;
    String image_height = default_image_height;
    /**
     * Starts empty, although getImageURL(true) returns the default "images/"; eqCopyAsImage may
     * add a trailing slash to it.
     */
    String image_url = "";
    boolean screen_preserved = default_screen_preserved;
    /**
     * Stays null until an image is saved; eqNew resets it. Copy-as-image and the image-tag command
     * refuse to act while it is null.
     */
    String image_name = null;

    /**
     * Passed straight to getFormattedMathML as the markup argument; the default 1 matches the
     * fixed value used for plain clipboard copies.
     */
    private final int default_markup_type = 1;  // presentation
    private final int default_encoding = 0;
    private final boolean default_strip_whitespace = false;
    private final boolean default_use_declaration = false;
    private final boolean default_use_prefix = false;
    private final String default_namespace_prefix = "m:";
    /**
     * When false, copy-as-MathML ignores the other MathML options and uses fixed arguments.
     */
    private final boolean default_set_clipboard = false;
    int markup_type = default_markup_type;
    int encoding = default_encoding;
    boolean strip_whitespace = default_strip_whitespace;
    boolean use_declaration = default_use_declaration;
    boolean use_prefix = default_use_prefix;
    String namespace_prefix = default_namespace_prefix;
    boolean set_clipboard = default_set_clipboard;

    /**
     * Replaced from the preference file and again from the panel each time the frame is shown.
     */
    private String toolbarName = "#standard";
    private String toolbarConfigFile = "";

    /**
     * The directory the toolbar file chooser opens in; it is updated to the folder of the last
     * chosen file.
     */
    private String toolbar_directory = PreferenceConstants.DEFAULT_TOOLBAR_DIRECTORY;

    private int spacebar_behavior = 0;

    private boolean autostretchy = false;
    private boolean autoitalics = true;
    private boolean autofunctions = true;
    private boolean greek_normal = true;
    private boolean dd_doublestruck = false;

    /**
     * Used only to set the panel's zoom in initUI; the saved value comes from the panel's current
     * zoom.
     */
    private int zoom_index = 2;

    private String lastSend;
    private String sendInterval;
    /**
     * The seconds since the epoch at the moment of construction; a stored userTime preference
     * replaces it, so after the first save the same value persists across runs.
     */
    private Long userTime = new Long(System.currentTimeMillis() / 1000);

    private StyleConfigurationInfo configInfo;
    /**
     * Configuration used by every constructor that is given no StyleConfigurationInfo; the static
     * block below turns on each option it offers.
     */
    private static final StyleConfigurationInfo DEFAULT_CONFIG =
        new StyleConfigurationInfo();

    static {
        DEFAULT_CONFIG.setIncludeGeneralPref(true);
        DEFAULT_CONFIG.setIncludeGreekUppercaseOption(true);
        DEFAULT_CONFIG.setIncludeParenthesesStretchyOption(true);
        DEFAULT_CONFIG.setIncludeRenderDDDoublestruckOption(true);
        DEFAULT_CONFIG.setIncludeSpacebarOption(true);
        DEFAULT_CONFIG.setIncludeToolbarOption(true);
        DEFAULT_CONFIG.setIncludeAutoItalicOption(true);
        DEFAULT_CONFIG.setIncludeCommonFunctionsOption(true);

        // Help settings are class-wide and are set once when the class loads, before any frame
        // exists.
        HelpInfo.setHelpType(HelpInfo.HTML_HELP);
        HelpInfo.setEditorType(-1);


        // The Windows look and feel is tried only when the OS name starts with "windows"; any
        // exception only prints a line and leaves the current look and feel.
        try {
            if (SystemInfo.OS_NAME.startsWith("windows")) {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            }
        }
        catch (Exception e) {
            System.out.println("Could not set System L&F: " + e);
        }
    }

    public EditorFrame() {
        this((String[])null, DEFAULT_CONFIG);
    }

    public EditorFrame(StyleConfigurationInfo config) {
        this((String[])null, config);
    }

    public EditorFrame(String[] args) {
        this(args, DEFAULT_CONFIG);
    }

    /**
     * Every other constructor delegates here; init runs at once, so the frame is fully built but
     * still hidden when this returns.
     */
    public EditorFrame(String[] argv, StyleConfigurationInfo config) {
        this.argv = argv;
        configInfo = config;
        init();
    }

    /**
     * The order matters: the preference directory must be known before readExportOptions, the
     * options must be read before versionCheck and initUI use them, and the panel must exist
     * before a file is loaded.
     */
    private void init() {
        DSIProductInfo.setVersionInfo(1, 0);
        if ((SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2) &&
            SystemInfo.OS_NAME.startsWith("windows")
        ) {   // windows platform & JDK1.2 & later
            // The Windows menu font and colour are set up only when the Java version is 1.2 or
            // later on a Windows OS name.
            UIConstants.initWindowsMenuFont();
            UIConstants.initWindowsMenuColor();
        }
        appHandler = new Handler();
        appHandler.setParameters(this, argv);

        // initialize the font broker
        FontBroker.setFontMappingFile(ApplicationInfo.getPrefDir() + "FontMapping.opt");
        FontBroker.setFontModel(2);




        String codebase = null;
        if (argv != null && argv.length > 0) {
            try {
                // The value under an empty key becomes the file to load at the end of init, and
                // the URL under "hp" becomes the codebase; both stay unset when there are no
                // arguments.
                CommandLineProcessor clp = new CommandLineProcessor(
                    (URL)null, argv);
                currentLoadFile = clp.getString("", "");
                URL codebaseURL = clp.getURL("hp", (URL)null);
                codebase = (codebaseURL == null) ? null
                                                 : codebaseURL.toString();
                if (codebase != null) {
                    int index = codebase.indexOf("file:");
                    if(index > -1 && SystemInfo.OS_NAME.startsWith("mac")){ // Mac requires "///"
                        codebase = codebase.substring(0, (index+5))+"//"+codebase.substring(index+5);
                    }
                    // A trailing slash is added so that the version and path segments appended
                    // below join cleanly, for example "file:/x" becomes "file:/x/".
                    if (!codebase.endsWith("/")) {
                        codebase += "/";
                    }
                }
            }
            catch (Exception ex) {
                System.out.println("couldn't process command line arguments");
            }
        }

        // With a codebase, help comes from the versioned html folder under it; otherwise the
        // stored helpPath may set it further down.
        if(codebase != null){
          HelpInfo.setHelpURL(codebase + VersionInfo.getVersion() + "/classes/welmefen/html");
            }


        if (codebase != null) {
            // With a codebase, preferences live in a per-user folder under the versioned codebase;
            // without one, an empty URL is passed and ApplicationInfo chooses the directory.
            ApplicationInfo.setPrefDirFromURL(codebase+ VersionInfo.getVersion() +"/preferences/"+ApplicationInfo.USER_NAME);
        }
        else {
            ApplicationInfo.setPrefDirFromURL("");
        }
        // This must come after the preference directory is set, because readExportOptions reads
        // the file through ApplicationInfo.getPrefDir.
        this.readExportOptions();
        // A stored help path is used only when no codebase was given, so a command-line codebase
        // always takes precedence.
        if ( codebase == null && helpPath != null) {
            HelpInfo.setHelpURL(helpPath);
        }

        // Runs after the preferences are read, because it passes lastSend, sendInterval and
        // userTime taken from the file.
        versionCheck();

        initUI();
        // Loading waits until initUI has built editorPanel; an empty or missing name loads
        // nothing.
        if (currentLoadFile != null && currentLoadFile.length() > 0){
            editorPanel.loadEquation(currentLoadFile);
        }

    }

    /**
     * Sets up the panel, the optional design-mode buttons, the menu bar, the size and position,
     * and the listeners; it assumes the preference fields are already filled.
     */
    private void initUI() {
        setTitle(VersionInfo.getProduct() + " Editor");
        setFont(UIConstants.EDITOR_FONT);
        editorPanel = new MyEditorPanel(this, appHandler, configInfo);
        // The field is replaced by whatever getContentPane returns; the eq* methods later cast it
        // to MyEditorPanel, so it must still be that type.
        editorPanel = (StyleEditorPanel)editorPanel.getContentPane(this);
        this.setBackground(editorPanel.myColor);
        // The preference values read in readExportOptions are pushed into the panel here;
        // FontMapper's double-struck setting is static rather than per panel.
        editorPanel.setToolbarNameAndConfig(toolbarName, toolbarConfigFile);
        editorPanel.setZoomIndex(zoom_index);
        editorPanel.setSpacebarBehavior(spacebar_behavior);
        editorPanel.setAutoStretchy(autostretchy);
        editorPanel.setAutoItalics(autoitalics);
        editorPanel.setAutoFunctions(autofunctions);
        editorPanel.setUpperGreekNormal(greek_normal);
        FontMapper.setDifferentialDDoubleStruck(dd_doublestruck);
        getContentPane().add(editorPanel, BorderLayout.CENTER);

        /* design mode: adds prev and next buttons */
        if (designMode) {
            // Design-mode test strip, built only when designMode is true, with buttons to step
            // through the test files and show their MathML.
            JPanel prevNextPanel = new JPanel();
            prevNextPanel.setBackground(editorPanel.myColor);
            FlowLayout flo = new FlowLayout
                (FlowLayout.CENTER, 35, 10 );
            prevNextPanel.setLayout(flo);
            final JButton prevButton =
                new JButton("Prev Equation");
            prevButton.setEnabled(false);
            final JButton nextButton =
                new JButton("Next Equation");
            final JButton getMathML   =
                new JButton("Get MathML");
          final JButton getContentMathML =
              new JButton("Get Content MathML");

            // Prev loads the test list on first use, steps back one entry and disables itself when
            // it reaches the first entry.
            prevButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if (testsuite == null)
                        testsuite = getTestSuite();
                    currentIndex--;
                    if (currentIndex <= 0)
                        prevButton.setEnabled(false);
                    else
                        prevButton.setEnabled(true);

                    File file = (File)testsuite.elementAt(currentIndex);
                    String name = file.getAbsolutePath();
                    editorPanel.loadEquation(name);
                    editorPanel.setPromptString(name);

                }
            });

            // Next steps forward and re-enables Prev past the first entry; after loading, it
            // prints a marker when the presentation and content MathML of the equation differ.
            nextButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if (testsuite == null)
                        testsuite = getTestSuite();
                    currentIndex++;
                    if (currentIndex > 0)
                        prevButton.setEnabled(true);
                    else
                        prevButton.setEnabled(false);
                    File file = (File)testsuite.elementAt(currentIndex);
                    String name = file.getAbsolutePath();
                    editorPanel.loadEquation(name);
                    editorPanel.setPromptString(name);
                  String mathml = editorPanel.getMathML();
                  String cmathml = editorPanel.getContentMathML();
                  if(!mathml.equals(cmathml)){
                    System.out.println( "*********something different***************" );
                  }
                }
            });
            // Each press opens a new output window of 400 by 400 at screen position 600,150 that
            // shows the current presentation MathML.
            getMathML.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    OutputHandler out = new OutputHandler(
                        getSchemeColor(), VersionInfo.getProduct() + " MathML Output");

                    out.println(editorPanel.getMathML());
                    out.setSize(400, 400);
                    out.setLocation( 600, 150 );
                    out.setVisible(true);
                }
            });

          // Same as the button above, but it shows content MathML.
          getContentMathML.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent evt ) {
                    OutputHandler out = new OutputHandler(
                        getSchemeColor(), VersionInfo.getProduct() +
                            " MathML Output");
                  out.println( editorPanel.getContentMathML() );
                  out.setSize( 400, 400 );
                  out.setLocation( 600, 150 );
                  out.setVisible( true );
                }
          } );

            prevNextPanel.add(prevButton);
            prevNextPanel.add(nextButton);
          prevNextPanel.add( getMathML );
          prevNextPanel.add( getContentMathML );
            getContentPane().add(prevNextPanel, BorderLayout.SOUTH);

        }

        // The menu bar needs the finished panel, and the panel gets the menu back so it can enable
        // or disable the copy, cut and paste items.
        editorMenubar = new WebEQEditorJMenu(this, editorPanel);
        editorMenubar.initMenu(UIConstants.MENU_FONT);

        editorPanel.setEditorMenu(editorMenubar); // for copy/cut/paste menus

        // The width is 698 plus the left and right frame insets, so the content area stays 698
        // wide; the height is 400.
        setSize(698+getInsets().left+getInsets().right, 400);

        // center the popup
        Dimension screenSize   = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize   = getSize();
        // The frame is centred on the screen; for example a 1280x1024 screen and a 700x400 frame
        // give x = 290 and y = 312.
        int x   = (screenSize.width-dialogSize.width)/2;
        int y   = (screenSize.height-dialogSize.height)/2;
        setLocation(x, y);

        // Moving the mouse into the frame closes any open toolbar submenu.
        addMouseListener(new MouseAdapter(){
            public void mouseEntered(MouseEvent evt){
                editorPanel.hideToolbarSubMenus();
            }
        });

        addComponentListener(new EFCAdapter(this));
        addWindowListener(new EFWAdapter(this));
        // Closing the window does nothing by itself, so every close goes through
        // EFWAdapter.windowClosing and eqQuit, where the user can still cancel.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    /**
     * After the window appears, it is raised and the panel is told it is shown, refreshed and
     * given focus; then toolbarName is read back from the panel.
     */
    public void show() {
        super.show();
        toFront();
        editorPanel.notifyComponentShown();
        editorPanel.updateAll();
        editorPanel.renewFocus();
        toolbarName = editorPanel.getToolbarName();
    }

    /**
     * Reads name=value lines into options, splitting at the first '=': "a=b=c" gives name "a" and
     * value "b=c", while "a=" or a line without '=' is skipped and a repeated name keeps its last
     * value. A missing or unreadable file returns before any field changes, so the defaults stay
     * in place.
     */
    private void readExportOptions() {
        // With no preference directory, nothing is read and every field keeps its default.
        if (ApplicationInfo.getPrefDir() != null && ApplicationInfo.getPrefDir().length() > 0) {
            try {
                BufferedReader reader = new BufferedReader(
                    new FileReader(ApplicationInfo.getPrefDir() +  ApplicationInfo.getPrefFileName()));
                String line;

                try {
                    do {
                        line = reader.readLine();
                        if (line != null) {
                            String name;
                            String value;
                            int index = line.indexOf("=");

                            if (index >= 0 && index < line.length() - 1) {
                                name = line.substring(0, index);
                                value = line.substring(index + 1);
                                options.put(name, value);
                            }
                        }
                    }
                    while (line != null);
                }
                finally {
                    // The reader is closed even when a read throws; the outer catch then returns
                    // without applying anything.
                    reader.close();
                }
            }
            catch (FileNotFoundException exception) {
                return;
            }
            catch (Exception ex) {
                return;
            }

            // Only keys that are present change a field. Booleans become true only for the exact
            // text "true", and numeric keys go through parseInt outside the try, so their values
            // must be well-formed integers.
            String str = (String)options.get("ptsize");
            if (str != null) {
                app_pt_size = Integer.parseInt(str);
            }
            str = (String)options.get("codebase");
            if (str != null) {
                codebase_url = str;
            }
            str = (String)options.get("bgcolor");
            if (str != null) {
                backcolor_str = str;
            }
            str = (String)options.get("fgcolor");
            if (str != null) {
                forecolor_str = str;
            }
            str = (String)options.get("imagetype");
            if (str != null) {
                image_type = str;
            }
            str = (String)options.get("imagebase");
            if (str != null) {
                image_base = str;
            }
            str = (String)options.get("imageurl");
            if (str != null) {
                image_url = str;
            }
            str = (String)options.get("screenPreserved");
            if (str != null) {
                screen_preserved = str.equals("true");
            }
            str = (String)options.get("markuptype");
            if (str != null) {
                markup_type = Integer.parseInt(str);
            }
            str = (String)options.get("encoding");
            if (str != null) {
                encoding = Integer.parseInt(str);
            }
            str = (String)options.get("stripws");
            if (str != null) {
                strip_whitespace = str.equals("true");
            }
            str = (String)options.get("usedecl");
            if (str != null) {
                use_declaration = str.equals("true");
            }
            str = (String)options.get("useprefix");
            if (str != null) {
                use_prefix = str.equals("true");
            }
            str = (String)options.get("useprefix");
            if (str != null) {
                use_prefix = str.equals("true");
            }
            str = (String)options.get("prefix");
            if (str != null) {
                namespace_prefix = str;
            }
            str = (String)options.get("setclipboard");
            if (str != null) {
                set_clipboard = str.equals("true");

            }
            str = (String)options.get("toolbarname");
            if (str != null) {
                toolbarName = str;
            }
            str = (String)options.get("toolbardir");
            if (str != null) {
                toolbar_directory = str;
            }

            str = (String)options.get("toolbarfile");
            if (str != null) {
                toolbarConfigFile = str;
            }
            str = (String)options.get("spacebar");
            if (str != null) {
                spacebar_behavior = Integer.parseInt(str);
            }
            str = (String)options.get("autostretchy");
            if (str != null) {
                autostretchy = str.equals("true");
            }
            str = (String)options.get("autoitalics");
            if (str != null) {
                autoitalics = str.equals("true");
            }
            str = (String)options.get("autofunctions");
            if (str != null) {
                autofunctions = str.equals("true");
            }

            str = (String)options.get("upperGreekNormal");
            if (str != null) {
                greek_normal = str.equals("true");
            }
            str = (String)options.get("ddDoubleStruck");
            if (str != null) {
                dd_doublestruck = str.equals("true");
            }
            str = (String)options.get("zoomIndex");
            if (str != null) {
                zoom_index = Integer.parseInt(str);
            }

            // helpPath is stored in the static field; init uses it only when there is no codebase.
            str = (String)options.get("helpPath");
            if (str != null) {
                helpPath = str;
            }
            // The help executable goes straight to HelpInfo and is not kept in a field.
            str = (String)options.get("helpExe");
            if (str != null) {
                HelpInfo.setHelpExecutable(str);
            }
            str = (String)options.get("lastSend");
            if (str != null) {
                lastSend = str;
            }
            str = (String)options.get("sendInterval");
            if (str != null) {
                sendInterval = str;
            }
            // userTime is a long count of seconds, parsed with Long.parseLong and wrapped back
            // into a Long.
            str = (String) options.get( "userTime" );
            if(str != null){
                long userTimeLong = Long.parseLong(str);
                userTime = new Long( userTimeLong );
            }
        }

    }

    /**
     * Rewrites the whole preference file from the current fields, one name=value line each, which
     * readExportOptions can read back. Optional entries are left out when they are empty or null.
     * Any exception, or an empty preference directory, shows an error dialog; success refreshes
     * the open SaveAs dialogs.
     */
    void writeExportOptions() {
        boolean fileError = false;

        if (ApplicationInfo.getPrefDir() != null && ApplicationInfo.getPrefDir().length() > 0) {
            try {
                PrintWriter writer = new PrintWriter(new FileOutputStream(
                    ApplicationInfo.getPrefDir() + ApplicationInfo.getPrefFileName()));

                try{
                    // The product, version and release lines are read back into options but are
                    // not applied to any field.
                    writer.println("product=" + VersionInfo.getProduct());
                    writer.println("version=" + VersionInfo.getVersion());
                    writer.println("release=" + VersionInfo.getRelease());
                    writer.println("ptsize=" + app_pt_size);
                    writer.println("codebase=" + codebase_url);
                    writer.println("bgcolor=" + backcolor_str);
                    writer.println("fgcolor=" + forecolor_str);
                    writer.println("imagetype=" + image_type);
                    writer.println("imagebase=" + image_base);
                    writer.println("imageurl=" + image_url);
                    writer.println("screenPreserved=" + screen_preserved);
                    writer.println("markuptype=" + markup_type);
                    writer.println("encoding=" + encoding);
                    writer.println("stripws=" + strip_whitespace);
                    writer.println("usedecl=" + use_declaration);
                    writer.println("useprefix=" + use_prefix);
                    writer.println("prefix=" + namespace_prefix);
                    writer.println("setclipboard=" + set_clipboard);
                    writer.println("toolbarname="+toolbarName);
                    // The toolbar directory and file are written only when non-empty, so an empty
                    // value reads back as the default.
                    if (toolbar_directory.length() > 0){
                        writer.println("toolbardir="+toolbar_directory);
                    }
                    if (toolbarConfigFile.length() > 0){
                        writer.println("toolbarfile="+toolbarConfigFile);
                    }
                    writer.println("spacebar=" + spacebar_behavior);
                    writer.println("autostretchy=" + autostretchy);
                    writer.println("autoitalics=" + autoitalics);
                    writer.println("autofunctions=" + autofunctions);
                    writer.println("upperGreekNormal=" + greek_normal);
                    writer.println("ddDoubleStruck=" + dd_doublestruck);
                    // The zoom is taken from the panel's live value rather than zoom_index, so
                    // editorPanel must exist before this runs.
                    writer.println("zoomIndex=" + editorPanel.getZoomIndex());
                    if (helpPath != null) {
                        writer.println("helpPath=" + helpPath);
                    }
                    if (HelpInfo.getHelpExecutable() != null) {
                        writer.println("helpExe=" + HelpInfo.getHelpExecutable());
                    }
                    // When lastSend was never set, today's date in yyyy-MM-dd form is written;
                    // when sendInterval is unset, 30 is written.
                    if (lastSend != null) {
                        writer.println("lastSend=" + lastSend);
                    }
                    else {
                        SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd");
                        Calendar today = Calendar.getInstance();
                        writer.println(
                            "lastSend=" + formatter.format(today.getTime()));
                    }
                    if (sendInterval != null) {
                        writer.println("sendInterval=" + sendInterval);
                    }
                    else {
                        writer.println("sendInterval=30");
                    }
                    if (userTime != null) {
                        writer.println("userTime=" + userTime.toString() );
                    }

                    writer.flush();
                }
                finally {
                    writer.close();
                }
            }
            catch (Exception e) {
                fileError = true;
                System.out.println(e);
            }
        }
        else {
            fileError = true;
        }
        // The error dialog shows the full preference file path, built the same way as the path
        // that was opened.
        if(fileError){
            message = "Can't save preference file: " + ApplicationInfo.getPrefDir() +  ApplicationInfo.getPrefFileName();
            JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);

        } else {
          // if saveAs dialog has been showing, update it, too
          if (saveAsApplet != null) saveAsApplet.refresh();
            if (saveAsImage != null) saveAsImage.refresh();
            if (saveAsMathML != null) saveAsMathML.refresh();
        }
    }

  /**
   * Stores the editing options, applies each to the panel and the static FontMapper at once, and
   * persists them straight away through writeExportOptions.
   */
  public void setEditingPreferences(int spacebar_behavior,
                                    boolean autostretchy,
                                    boolean autoitalics, boolean autofunctions, boolean greek_normal,
                                    boolean dd_doublestruck) {
        this.spacebar_behavior = spacebar_behavior;
        this.autostretchy = autostretchy;
        this.autoitalics = autoitalics;
        this.autofunctions = autofunctions;
        this.greek_normal = greek_normal;
        this.dd_doublestruck = dd_doublestruck;

        editorPanel.setSpacebarBehavior(spacebar_behavior);
        editorPanel.setAutoStretchy(autostretchy);
        editorPanel.setAutoItalics(autoitalics);
        editorPanel.setAutoFunctions(autofunctions);
        editorPanel.setUpperGreekNormal(greek_normal);
        FontMapper.setDifferentialDDoubleStruck(dd_doublestruck);
        writeExportOptions();

    }

    public int getSpacebarBehavior() {
        return spacebar_behavior;
    }

    public boolean getAutoStretchy() {
        return autostretchy;
    }

    public boolean getAutoItalics() {
        return autoitalics;
    }

    public boolean getAutoFunctions() {
        return autofunctions;
    }

    public boolean getUpperGreekNormal() {
        return greek_normal;
    }

    public boolean getDifferentialDDoubleStruck() {
        return dd_doublestruck;
    }

    /**
     * Switches toolbars only when the name changes or the current one is "custom", so a custom
     * toolbar reloads even under the same name. The fields change only if the panel accepts the
     * new toolbar, and nothing is written to the file here.
     */
    public void setToolbarPreferences(String toolbarname, String toolbarfile){
        if(!(toolbarName.equals(toolbarname)) || toolbarName.equals("custom")){
            if (editorPanel.setToolbarNameAndConfig(toolbarname, toolbarfile, true)){
                toolbarName=toolbarname;
                toolbarConfigFile = toolbarfile;
            }

        }

    }

    public String getToolbarName(){
        return toolbarName;
    }

    public String getToolbarConfigFile(){
        return toolbarConfigFile;
    }

  /**
   * Opens a chooser in the remembered toolbar directory. On approval it remembers the chosen
   * folder and returns the absolute path of the file; on cancel it returns null and keeps the
   * directory.
   */
  public String loadToolbarConfigFile() {
        JFileChooser fileDlg;
        fileDlg = new JFileChooser();
        fileDlg.setCurrentDirectory(new File(toolbar_directory));
        int retval = fileDlg.showOpenDialog(this);
        if (retval == JFileChooser.APPROVE_OPTION) {
            toolbar_directory = fileDlg.getCurrentDirectory().getAbsolutePath();
            return fileDlg.getSelectedFile().getAbsolutePath();
        } else {
            return null;
        }
    }

    public Color getSchemeColor() {
        return editorPanel.myColor;
    }

    public Color getSchemeColorDark()
   {
      return editorPanel.myColorDark;

   }

    public void repaintEquation() {
        editorPanel.forceRepaintEquation();
    }

    /**
     * Forwards to the panel's one-argument command handler.
     */
    public void processCommandID(int commandID) {
        editorPanel.processCommandID(commandID);
    }

    /**
     * The four applet options are stored and the preference file is rewritten at once.
     */
    public void setAppletOptions(int app_pt_size, String codebase_url,
                                 String backcolor_str, String forecolor_str) {
        this.app_pt_size = app_pt_size;
        this.codebase_url = codebase_url;
        this.backcolor_str = backcolor_str;
        this.forecolor_str = forecolor_str;
        writeExportOptions();
    }

    /**
     * For example, after "ptsize=24" is read, getAppletPtSize(false) returns 24 and
     * getAppletPtSize(true) returns 18.
     */
    public int getAppletPtSize(boolean defaultValue) {
        int result = defaultValue ? default_app_pt_size
                          : app_pt_size;

        return result;
    }

    public String getCodebaseURL(boolean defaultValue) {
        String result = defaultValue ? default_codebase_url
                          : codebase_url;

        return result;
    }

    public String getBackgroundColor(boolean defaultValue) {
        String result = defaultValue ? default_backcolor_str
                          : backcolor_str;

        return result;
    }

    public String getForegroundColor(boolean defaultValue) {
        String result = defaultValue ? default_forecolor_str
                          : forecolor_str;

        return result;
    }

    /**
     * The export methods cast editorPanel to MyEditorPanel; true asks for a file dialog before
     * saving.
     */
    public void eqCopyAsApplet() {
        ((MyEditorPanel)editorPanel).eqCopyAsApplet();
    }

    public void eqSaveAsApplet() {
        ((MyEditorPanel)editorPanel).eqSaveAsApplet(true);
    }

    /**
     * Stores the image type, base name and screen-preserved flag and persists them at once.
     */
    public void setImageOptions(String image_type, String image_base,
                                boolean screen_preserved) {
        this.image_type = image_type;
        this.image_base = image_base;
        this.screen_preserved = screen_preserved;
        writeExportOptions();
    }

    /**
     * Width and height are kept only for this session, because writeExportOptions does not write
     * them; the image URL is written.
     */
    public void setImageTagOptions(String image_width, String image_height,
                                   String image_url) {
        this.image_width = image_width;
        this.image_height = image_height;
        this.image_url = image_url;
        writeExportOptions();
    }

    public String getImageType(boolean defaultValue) {
        String result = defaultValue ? default_image_type
                          : image_type;

        return result;
    }

    public String getImageBase(boolean defaultValue) {
        String result = defaultValue ? default_image_base
                          : image_base;

        return result;
    }

    /**
     * With defaultValue true, this returns the width of the last saved image as set by
     * eqSaveAsImage, or "" before any image is saved.
     */
    public String getImageWidth(boolean defaultValue) {
        String result = defaultValue ? default_image_width
                          : image_width;

        return result;
    }

    public String getImageHeight(boolean defaultValue) {
        String result = defaultValue ? default_image_height
                          : image_height;

        return result;
    }

    public String getImageURL(boolean defaultValue) {
        String result = defaultValue ? default_image_url
                          : image_url;

        return result;
    }

    public String getImageName() {
        return image_name;
    }

    public void eqCopyAsImage() {
        ((MyEditorPanel)editorPanel).eqCopyAsImage();
    }

    public void eqSaveAsImage() {
        ((MyEditorPanel)editorPanel).eqSaveAsImage(true);
    }

    public boolean getScreenPreserved(boolean defaultValue) {
        boolean result = defaultValue ? default_screen_preserved
                          : screen_preserved;

        return result;
    }

    /**
     * Changes only the field; the value reaches the file at the next writeExportOptions call.
     */
    public void setScreenPreserved(boolean screen_preserved) {
        this.screen_preserved = screen_preserved;
    }

    /**
     * Stores every MathML export option and persists them in a single file write.
     */
    public void setMathMLOptions(int markup_type, int encoding,
                                 boolean strip_whitespace,
                                 boolean use_declaration,
                                 boolean use_prefix, String namespace_prefix,
                                 boolean set_clipboard) {
        this.markup_type = markup_type;
        this.encoding = encoding;
        this.strip_whitespace = strip_whitespace;
        this.use_declaration = use_declaration;
        this.use_prefix = use_prefix;
        this.namespace_prefix = namespace_prefix;
        this.set_clipboard = set_clipboard;
        writeExportOptions();
    }

    public int getMarkupType(boolean defaultValue) {
        int result = defaultValue ? default_markup_type
                          : markup_type;

        return result;
    }

    public int getCharEncoding(boolean defaultValue) {
        int result = defaultValue ? default_encoding
                          : encoding;

        return result;
    }

    public boolean getStripWhitespace(boolean defaultValue) {
        boolean result = defaultValue ? default_strip_whitespace
                          : strip_whitespace;

        return result;
    }

    public boolean getUseNSDeclaration(boolean defaultValue) {
        boolean result = defaultValue ? default_use_declaration
                          : use_declaration;

        return result;
    }

    public boolean getUseNSPrefix(boolean defaultValue) {
        boolean result = defaultValue ? default_use_prefix
                          : use_prefix;

        return result;
    }

    public String getNamespacePrefix(boolean defaultValue) {
        String result = defaultValue ? default_namespace_prefix
                          : namespace_prefix;

        return result;
    }

    public boolean getSetClipboardFormat(boolean defaultValue) {
        boolean result = defaultValue ? default_set_clipboard
                          : set_clipboard;

        return result;
    }

    public void eqCopyAsMathML() {
        ((MyEditorPanel)editorPanel).eqCopyAsMathML();
    }

    public void eqSaveAsMathML() {
        ((MyEditorPanel)editorPanel).eqSaveAsMathML(true);
    }

    /**
     * Passes product, version, OS details and the stored timing values to VersionCheck; a non-null
     * result replaces lastSend, which is saved at the next write. The OS code is the first three
     * letters upper-cased, so "windows" gives "WIN".
     */
    private void versionCheck() {
        VersionCheck.setDS_Product("WEQE");
        VersionCheck.setDS_ProdVer(VersionInfo.getVersion());
        VersionCheck.setDS_OS(SystemInfo.OS_NAME.toUpperCase().substring(0, 3));
        VersionCheck.setDS_OSVer(SystemInfo.OS_VERSION);
        VersionCheck.setDS_UserTime(userTime.toString());
        VersionCheck.setLastSend(lastSend);
        VersionCheck.setSendInterval(sendInterval);

        String updated = VersionCheck.versionCheck(lastSend, sendInterval);

        if (updated != null) {
            lastSend = updated;
        }

    }

    boolean isAboutBoxShowing() {
        if (aboutbox != null && aboutbox.isShowing())
            return true;
        else
            return false;
    }

    /**
     * Collects every regular file under a fixed test directory into a new Vector for the
     * design-mode buttons.
     */
    Vector getTestSuite() {
        File fi = new File("C:\\Tester\\testsuite");
        Vector targets = new Vector();
        addFileRecursive(fi, targets);
        return targets;
    }

    /**
     * Walks the tree depth-first: files are added in listFiles order and each subdirectory is
     * fully walked where it appears.
     */
    private void addFileRecursive(File file, Vector vec) {
        File[] candidates = file.listFiles();
        for (int i=0; i< candidates.length; i++) {
            File cand = candidates[i];
            if (cand.isFile())
                vec.addElement(cand);
            else if (cand.isDirectory())
                addFileRecursive(cand, vec);
        }
    }

    /**
     * Editor panel that takes over the file, export, clipboard and about-box actions; it reads and
     * writes the owner frame's option and path fields directly.
     */
    private static class MyEditorPanel extends StyleEditorPanel {
        private final EditorFrame owner;

        /**
         * The format of the last successful save (0 for none, otherwise one of the three constants
         * below); eqSave repeats it without a dialog, and eqNew resets it.
         */
        private int save_as_type = 0;
        private final int SAVE_AS_APPLET = 1;
        private final int SAVE_AS_MATHML = 2;
        private final int SAVE_AS_IMAGE  = 3;

        MyEditorPanel(EditorFrame owner,
                      Handler hnd, StyleConfigurationInfo info) {
            super(hnd, info);
            this.owner = owner;
        }

        /**
         * A changed equation first gets the save prompt, where Cancel leaves everything as it was.
         * Otherwise it clears the equation, the image name, the save file, the save type and the
         * Save menu label.
         */
        public void eqNew() {
            boolean cont = true;
            if (eq != null && eq.isTainted()) {
                cont = showConfirmBox();
            }
            if (cont) {
                super.eqNew();
                owner.image_name = null;
                owner.currentSaveFile = "";
                save_as_type = 0;
                owner.editorMenubar.updateSaveMenu("");
            }
        }

        /**
         * After the unsaved-changes prompt, this opens the file chooser unless the user cancelled.
         */
        public void eqOpen() {
            boolean cont = true;
            if (eq != null && eq.isTainted()) {
                cont = showConfirmBox();
            }
            if (cont) {
                eqOpenCallback();
            }
        }

        /**
         * Save always goes through eqSaveAs, which reuses the last format or asks for one.
         */
        public void eqSave() {
            eqSaveAs();
        }

        /**
         * helpPath is set from the current help URL before the prompt, so it is recorded even if
         * quitting is cancelled.
         */
        public void eqQuit() {
            if (EditorFrame.helpPath == null) {
                EditorFrame.helpPath = HelpInfo.getHelpURL();
            }
            boolean cont  = true;
            if (eq != null && eq.isTainted()) {
                cont = showConfirmBox();
            }
            if (cont) {
                // Sends one "notifyShutdown" line to the Editor port on the local host; every
                // exception, such as nothing listening there, is ignored so quitting goes on.
                try {
                    InetAddress addr = InetAddress.getLocalHost();
                    Socket socket = new Socket(addr, Editor.port);
                    PrintWriter out = new PrintWriter(socket.getOutputStream());
                    String command = "notifyShutdown";
                    out.println(command);
                    out.close();
                    socket.close();
                } catch (Exception ex) {
            /* ignore all exceptions silently */
                }
                // Preferences are written before the panel's own quit runs.
                owner.writeExportOptions();
                super.eqQuit();
            }
        }

        /**
         * The chooser opens on the last directory with the last file preselected; on approval it
         * remembers both and loads the joined path.
         */
        private void eqOpenCallback() {
            JFileChooser fileDlg;
            fileDlg = new JFileChooser(owner.currentLoadDir);
            fileDlg.setSelectedFile(new File(owner.currentLoadDir, owner.currentLoadFile));
            int retval = fileDlg.showOpenDialog(this);
            if (retval == JFileChooser.APPROVE_OPTION) {
                owner.currentLoadDir  = fileDlg.getCurrentDirectory().getAbsolutePath();
                owner.currentLoadFile = fileDlg.getSelectedFile().getName();
                loadEquation(new File(owner.currentLoadDir, owner.currentLoadFile).getPath());
                // A freshly opened equation is marked changed, so a later New, Open or Quit asks
                // to save it.
                eq.setTainted(true);
            }
        }

        /**
         * Repeats the last save format straight to the current path without a dialog; with no
         * earlier save, it shows a format-choice dialog centred over the frame.
         */
        private void eqSaveAs() {
            switch (save_as_type) {
            case SAVE_AS_APPLET:
                eqSaveAsApplet(false);
                break;
            case SAVE_AS_MATHML:
                eqSaveAsMathML(false);
                break;
            case SAVE_AS_IMAGE:
                eqSaveAsImage(false);
                break;
            default:
                EqSaveDialog esd = new EqSaveDialog(owner);
                Rectangle bounds = owner.getBounds();
                Rectangle dialogBounds = esd.getBounds();
                int x = bounds.x + (bounds.width-dialogBounds.width)/2;
                int y = bounds.y + (bounds.height-dialogBounds.height)/2;
                esd.setLocation(x, y);
                esd.show();
                break;
            }
        }

        /**
         * With dialog false, this writes straight to currentSaveDir plus currentSaveFile, which is
         * how Save repeats an applet save. Cancelling the chooser returns before anything is
         * written or changed.
         */
        void eqSaveAsApplet(boolean dialog) {
            if (dialog) {
                JFileChooser fileDlg;
                fileDlg = new JFileChooser(owner.currentSaveDir);
                fileDlg.setDialogTitle("Save As Applet");
                // The last file name is preselected only when the previous save was also an
                // applet, so names are not carried across formats.
                if (save_as_type == SAVE_AS_APPLET)
                    fileDlg.setSelectedFile(new File(owner.currentSaveDir, owner.currentSaveFile));
                fileDlg.setFileFilter(new MyFileFilter(owner, MyFileFilter.HTML));
                int retval = fileDlg.showSaveDialog(this);
                if (retval != JFileChooser.APPROVE_OPTION)
                    return;
                if (retval == JFileChooser.APPROVE_OPTION) {
                    owner.currentSaveDir  = fileDlg.getCurrentDirectory().getAbsolutePath();
                    owner.currentSaveFile = fileDlg.getSelectedFile().getName();
                    if (!owner.currentSaveDir.endsWith(File.separator))
                        owner.currentSaveDir += File.separator;
                }
            }
            // The applet markup is written, then the equation is marked unchanged, the save type
            // is recorded and the Save menu label is updated.
            OutputHandler out = new OutputHandler(owner.currentSaveDir + owner.currentSaveFile);
            out.println(getAppletTags());
            out.close();
            setPromptString("Saved as: " + owner.currentSaveDir + owner.currentSaveFile);
            eq.setTainted(false);
            save_as_type = SAVE_AS_APPLET;
            owner.editorMenubar.updateSaveMenu("Applet");
            updateAll();
        }

        /**
         * Renders the equation into an offscreen image and encodes it as JPEG, PNG or GIF to the
         * chosen path. The equation's display state is changed for the render and put back
         * afterwards, even when GIF encoding throws.
         */
        void eqSaveAsImage(boolean dialog) {
            if (dialog) {
                JFileChooser fileDlg;
                fileDlg = new JFileChooser(owner.currentSaveDir);
                // An image_type of "JPEG" or "PNG" picks that format; any other value is treated
                // as GIF, and the suggested name is image_base plus the matching extension.
                if (owner.image_type.equals("JPEG")) {
                    fileDlg.setDialogTitle("Save As JPEG");
                    fileDlg.setSelectedFile(new File(owner.currentSaveDir, owner.image_base+".jpg"));
                    fileDlg.setFileFilter(new MyFileFilter(owner, MyFileFilter.JPEG));
                } else if (owner.image_type.equals("PNG")) {
                    fileDlg.setDialogTitle("Save As PNG");
                    fileDlg.setSelectedFile(new File(owner.currentSaveDir, owner.image_base+".png"));
                    fileDlg.setFileFilter(new MyFileFilter(owner, MyFileFilter.PNG));
                } else {
                    fileDlg.setDialogTitle("Save As GIF");
                    fileDlg.setSelectedFile(new File(owner.currentSaveDir, owner.image_base+".gif"));
                      fileDlg.setFileFilter(new MyFileFilter(owner, MyFileFilter.GIF));
                }
                int retval = fileDlg.showSaveDialog(this);
                if (retval != JFileChooser.APPROVE_OPTION)
                    return;
                if (retval == JFileChooser.APPROVE_OPTION) {
                    owner.currentSaveDir  = fileDlg.getCurrentDirectory().getAbsolutePath();
                    owner.currentSaveFile = fileDlg.getSelectedFile().getName();
                    if (!owner.currentSaveDir.endsWith(File.separator))
                        owner.currentSaveDir += File.separator;
                }
            }
            // For rendering, non-MathML display is switched off, alignment is set to top and the
            // background is set to the face colour. Unless screen_preserved is set, the zoom is
            // forced to 100 so the image is at actual size.
            boolean old_nonMML_flag = eq.isNonMMLDisplayable();
            eq.setNonMMLDisplayable(false);     // put temporarily
            eq.setVAlign("top");
            Color colorFace = eq.root.getChild(0).resolveColor((short)81);
            Color colorBack = eq.getBackground();
            eq.initBG(colorFace);   // make root box transparent
            int oldZoomFactor = eq.getZoomFactor();
            if (!owner.screen_preserved) {
                eq.setZoomFactor(100);
            }
            eq.root.layout();
            eq.redraw();            // re-calculate the image
            eq.initBG(colorBack);   // restore the background
            // The size of a single-line image is the root box plus one pixel in each direction.
            int w = eq.root.getWidth() + 1;
            int h = eq.root.getHeight() + 1;
            // breaks holds cumulative line-end widths, and a positive entry adds the indent to the
            // line after it. For breaks [100, -250], root width 400 and indent 20, the lines are
            // 100, then 150+20=170, then 150, so w = 170.
            if (eq.breaks.size() > 0) {
                int w1 = 0, h1 = 0;
                int wm = 0, hm = 0;
                Integer widthLong = null;
                Integer widthLongPrev = null;
                Enumeration elems = eq.breaks.elements();
                while (elems.hasMoreElements()) {
                    widthLongPrev = widthLong;
                    widthLong = (Integer)elems.nextElement();
                    w1 = Math.abs(widthLong.intValue()) - ((widthLongPrev == null) ? 0 : Math.abs(widthLongPrev.intValue()));
                    if (widthLongPrev != null && widthLongPrev.intValue() > 0)
                        w1 += eq.indent;
                    if (w1 > wm)
                        wm = w1;
                }
                w1 = eq.root.getWidth() - Math.abs(widthLong.intValue());
                if (widthLong.intValue() > 0)
                    w1 += eq.indent;
                if (w1 > wm)
                    wm = w1;
                w = wm;
                // For a broken equation, the height grows by the equation's vertical offset.
                h = h + eq.offsety;
            }
            // Padding goes on both sides; a 170x40 box with padding 5 becomes a 180x50 image.
            int txtWidth = w + 2 * eq.padding;  // expand the width a bit
            int txtHeight = h + 2 * eq.padding; // expand the height a bit

            // set the default image width and height
            owner.default_image_width = "" + txtWidth;
            owner.default_image_height = "" + txtHeight;
            // also set the actual image width and height, for use by "Copy As..."
            owner.image_width = owner.default_image_width;
            owner.image_height = owner.default_image_height;
            Image img = eq.getHandler().getComponent().createImage(
                        txtWidth,
                        txtHeight);
            Graphics g = img.getGraphics();
            g.setColor(colorFace);
            // The fill covers the image in the face colour before the equation face is drawn on
            // top at the padding offset.
            g.fillRect(0, 0, txtWidth+10, txtHeight+10);
            g.setColor(Color.black);
            // write the image
            try{
            // A drawing error only prints a line, and the image is still encoded.
            g.drawImage(eq.getFace(), eq.padding, eq.padding, handler.getImageObserver());
          }catch(Exception e){ System.out.println( "graphics error while attempting to save equation image" ); }
            // The image name is set before encoding, so it holds the new name even if encoding
            // throws.
            owner.image_name = owner.currentSaveFile;
            boolean failed = false;
            if (owner.image_type.equals("JPEG")) {
                // The Jpeg object is built with the image, the target path and two numeric
                // arguments; no further call is made on it.
                Jpeg enc = new Jpeg(img,
                    owner.currentSaveDir + owner.image_name,
                    90,
                    1);
            } else if (owner.image_type.equals("PNG")) {
                PNGEncoder enc = new PNGEncoder(img);
                // The PNG gets the equation's MathML attached as application data under the key
                // "MathML" before it is written.
                enc.setApplicationData("MathML", eq.getFormattedMathML(0,
                    1, false, "", 1, false));
                enc.write(owner.currentSaveDir + owner.image_name);
            } else {
                try {
                    GIFEncoder encoder = new GIFEncoder(img);
                    BufferedOutputStream outStream = new BufferedOutputStream(
                        new FileOutputStream(owner.currentSaveDir + owner.image_name));
                    encoder.setApplicationData(null, null, eq.getFormattedMathML(0,
                        1, false, "", 1, false));
                    encoder.Write(outStream);
                } catch (java.lang.Exception ex) {
                    // Only the GIF branch catches exceptions: it shows an error box and sets
                    // failed, so the saved-state updates below are skipped.
                    failed = true;
                    showMessageBox("Can't save image file: " + owner.currentSaveDir + owner.image_name, "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
            // The display state changed before rendering is put back and the equation is laid out
            // and redrawn again.
            eq.setNonMMLDisplayable(old_nonMML_flag);       // restore it
            eq.setVAlign("edit");
            if (!owner.screen_preserved) {
                eq.setZoomFactor(oldZoomFactor);
            }
            eq.root.layout();
            eq.redraw();
            if (failed)
                return;
            setPromptString("Saved as: " + owner.currentSaveDir + owner.currentSaveFile);
            eq.setTainted(false);
            save_as_type = SAVE_AS_IMAGE;
            owner.editorMenubar.updateSaveMenu("Image");
            updateAll();
        }

        /**
         * Works like eqSaveAsApplet but writes MathML produced with the current MathML options and
         * records the MathML save type.
         */
        void eqSaveAsMathML(boolean dialog) {
            if (dialog) {
                JFileChooser fileDlg;
                fileDlg = new JFileChooser(owner.currentSaveDir);
                fileDlg.setDialogTitle("Save As MathML");
                if (save_as_type == SAVE_AS_MATHML)
                    fileDlg.setSelectedFile(new File(owner.currentSaveDir, owner.currentSaveFile));
                fileDlg.setFileFilter(new MyFileFilter(owner, MyFileFilter.MATHML));
                int retval = fileDlg.showSaveDialog(this);
                if (retval != JFileChooser.APPROVE_OPTION)
                    return;
                if (retval == JFileChooser.APPROVE_OPTION) {
                    owner.currentSaveDir  = fileDlg.getCurrentDirectory().getAbsolutePath();
                    owner.currentSaveFile = fileDlg.getSelectedFile().getName();
                    if (!owner.currentSaveDir.endsWith(File.separator))
                        owner.currentSaveDir += File.separator;
                }
            }
            OutputHandler out = new OutputHandler(owner.currentSaveDir + owner.currentSaveFile);
            out.println(getMathMLTags());
            out.close();
            setPromptString("Saved as: " + owner.currentSaveDir + owner.currentSaveFile);
            eq.setTainted(false);
            save_as_type = SAVE_AS_MATHML;
            owner.editorMenubar.updateSaveMenu("MathML");
            updateAll();
        }

        /**
         * Copies the equation to the internal clipboard and enables Paste, then puts the applet
         * markup on the system clipboard. The markup is also shown in the clipboard window, which
         * is created here if needed.
         */
        void eqCopyAsApplet() {
            clipboard = eq.root.getCopy();
            editorMenu.enablePasteMenu();
            String text = getAppletTags();
            placeOnClipboard(text);
            if (clipboardWindow != null) {
                clipboardWindow.setContents(text);
            } else {
                clipboardWindow = new ClipboardWindow(owner);
                clipboardWindow.setContents(text);
            }
        }

        /**
         * Needs a saved image. For image_url "pics", image_name "eq.png" and size 180x60 it
         * produces <img src="pics/eq.png" width="180" height="60"/>; the added slash stays in
         * image_url. The clipboard window is updated only if it already exists.
         */
        void eqCopyAsImage() {
            if (owner.image_name == null) {
                String msg = "You have to save the equation as an image first.";
                showMessageBox(msg, "Warning", JOptionPane.WARNING_MESSAGE);
            } else {
                if (owner.image_url.length() > 0 && !owner.image_url.endsWith("/"))
                    owner.image_url += "/";
                String text = "<img src=\"" + owner.image_url + owner.image_name + "\""
                              + " width=\"" + owner.image_width + "\""
                              + " height=\"" + owner.image_height + "\""
                              + "/>";
                placeOnClipboard(text);
                if (clipboardWindow != null) {
                    clipboardWindow.setContents(text);
                }
            }
        }

        /**
         * Like eqCopyAsApplet, but it copies MathML built with copy set to true, and it does not
         * create the clipboard window.
         */
        void eqCopyAsMathML() {
            clipboard = eq.root.getCopy();
            editorMenu.enablePasteMenu();
            String text = getMathMLTags(true);
            placeOnClipboard(text);
            if (clipboardWindow != null) {
                clipboardWindow.setContents(text);
            }
        }

      /**
       * The system clipboard is fetched once and cached; with none available, nothing is placed.
       * The panel passes itself as the clipboard owner.
       */
      private void placeOnClipboard( String str ) {
            if (systemClipboard == null) {
                systemClipboard = getToolkit().getSystemClipboard();
            }

            if (systemClipboard == null) {
                // there is no system clipboard
                return;
            }
            StringSelection ts = new StringSelection(str);
            systemClipboard.setContents(ts, this);
        }

        /**
         * Lays the equation out at the applet point size to measure it, then lays it out again at
         * the old size. The width gets 2 pixels of margin, and the height is twice the larger of
         * ascent and descent, as if the equation were vertically centred.
         */
        private String getAppletTags() {
            int oldPointSize = eq.getPointSize();
            eq.setPointSize(BoxUtilities.screenToInternalDPI(owner.app_pt_size));
            eq.root.layout();
            int w = eq.root.getWidth() + 2; 	// add buf
            int h = 2 * (eq.root.getAscent() > eq.root.getDescent()
                         ? eq.root.getAscent()
                         : eq.root.getDescent());      	// as if vertical_align is default to "center"
            String vAlignParam = "";
            if (eq.breaks.size() > 0) {
                int w1 = 0;
                int wm = 0;
                Integer widthLong = null;
                Integer widthLongPrev = null;
                Enumeration elems = eq.breaks.elements();
                while (elems.hasMoreElements()) {
                    widthLongPrev = widthLong;
                    widthLong = (Integer)elems.nextElement();
                    w1 = Math.abs(widthLong.intValue()) - ((widthLongPrev == null) ? 0 : Math.abs(widthLongPrev.intValue()));
                    if (widthLongPrev != null && widthLongPrev.intValue() > 0)
                        w1 += eq.indent;
                    if (w1 > wm)
                        wm = w1;
                }
                w1 = eq.root.getWidth() - Math.abs(widthLong.intValue());
                if (widthLong.intValue() > 0)
                    w1 += eq.indent;
                if (w1 > wm)
                    wm = w1;
                // For broken equations the widest line plus 5 is used, and the height allows 5
                // pixels between lines: a root height of 30 with 2 breaks gives 30 + 35*2 = 100.
                w = wm + 5;
                h = eq.root.getHeight() + (eq.root.getHeight() + 5) * eq.breaks.size(); // add buf (5 = line separator)
                vAlignParam = "<param name=\"valign\" value=\"center\">\n";
            }
            eq.setPointSize(oldPointSize);
            eq.root.layout();
            // Escaping is on only while the MathML is generated, so it can sit inside the quoted
            // value of the "eq" parameter.
            eq.root.setEscapeSpecial(true);
            String mathml = getMathMLTags();
            eq.root.setEscapeSpecial(false);
            return "<applet "
                +"archive=\"" + "WebEQApplet.jar" + "\" codebase=\"" + owner.codebase_url + "\" code=\"" + "welmefen.ViewerControl" + "\" width=\""+w+"\" height=\""+h+"\" align=\"middle\">\n"
                +"<param name=\"useslibrary\" value=\""+"WebEQApplet"+"\">\n"
                +"<param name=\"useslibrarycodebase\" value=\""+"WebEQApplet.cab"+"\">\n"
                +"<param name=\"useslibraryversion\" value=\""+"3,7,0,0"+"\">\n"
                +"<param name=\"parser\" value=\""+"mathml"+"\">\n"
                +"<param name=\"size\" value=\""+owner.app_pt_size+"\">\n"
                +vAlignParam
                +"<param name=\"background\" value=\""+owner.backcolor_str+"\">\n"
                +"<param name=\"foreground\" value=\""+owner.forecolor_str+"\">\n"
                +"<param name=\"eq\" value=\""+mathml+"\">\n"
                +"</applet>\n";
        }

        private String getMathMLTags() {
            return getMathMLTags(false);
        }

      /**
       * ws is 1 when whitespace should be stripped, and the prefix is used only when use_prefix is
       * set. A copy with set_clipboard off uses the fixed defaults: markup 1, no stripping, no
       * declaration, no prefix, encoding 0. The copy flag is passed as the last argument.
       */
      protected String getMathMLTags( boolean copy) {
            int ws = (owner.strip_whitespace) ? 1 : 0;
            String pre    = (owner.use_prefix) ? owner.namespace_prefix : "";
            String mathml;
            if (copy) {
                if (owner.set_clipboard)
                    mathml = eq.getFormattedMathML( owner.markup_type,
                                                   ws,
                                                   owner.use_declaration,
                                                   pre,
                                                   owner.encoding,
                                                   true );
                else
                    mathml = eq.getFormattedMathML( 1,
                                                   0,
                                                   false,
                                                   "",
                                                   0,
                                                   true );
            } else {
               mathml = eq.getFormattedMathML( owner.markup_type,
                                               ws, owner.use_declaration,
                                               pre,
                                               owner.encoding,
                                               false );
            }
            return mathml;
        }

      /**
       * Each dialog case centres its dialog over the frame's current bounds. Option dialogs are
       * created once and get a JavaHelpWindowAdapter, while SaveAs dialogs are new on every call
       * and are stored for refresh. Commands not handled here go to the superclass.
       */
      public void processCommandID( int commandID, String descriptor ) {
            Rectangle bounds;
            Rectangle dialogBounds;
            int x;
            int y;

            bounds = owner.getBounds();  // bounds for current display
            switch (commandID) {
                case 141:
                    if(owner.appletOptionDialog == null){
                        owner.appletOptionDialog = new AppletOptionDialog(owner);
                        owner.appletOptionDialog.addWindowListener( new JavaHelpWindowAdapter() );
                    }
                    dialogBounds = owner.appletOptionDialog.getBounds();
                    x = bounds.x + (bounds.width-dialogBounds.width)/2;
                    y = bounds.y + (bounds.height-dialogBounds.height)/2;
                    owner.appletOptionDialog.setLocation(x, y);
                    owner.appletOptionDialog.show();
                    break;
                case 143:
                    if(owner.imageOptionDialog == null){
                        owner.imageOptionDialog = new ImageOptionDialog(owner);
                        owner.imageOptionDialog.addWindowListener( new JavaHelpWindowAdapter() );
                    }
                    dialogBounds = owner.imageOptionDialog.getBounds();
                    x = bounds.x + (bounds.width-dialogBounds.width)/2;
                    y = bounds.y + (bounds.height-dialogBounds.height)/2;
                    owner.imageOptionDialog.setLocation(x, y);
                    owner.imageOptionDialog.show();
                    break;
                case 144:
                    if(owner.mathmlOptionDialog == null){
                        owner.mathmlOptionDialog = new MathMLExportOptionDialog(owner);
                        owner.mathmlOptionDialog.addWindowListener( new JavaHelpWindowAdapter() );
                    }
                    dialogBounds = owner.mathmlOptionDialog.getBounds();
                    x = bounds.x + (bounds.width-dialogBounds.width)/2;
                    y = bounds.y + (bounds.height-dialogBounds.height)/2;
                    owner.mathmlOptionDialog.setLocation(x, y);
                    owner.mathmlOptionDialog.show();

                    break;
                case 145:
                    owner.saveAsApplet = new SaveAs(owner, "Applet Tag", true);
                    dialogBounds = owner.saveAsApplet.getBounds();
                    x = bounds.x + (bounds.width-dialogBounds.width)/2;
                    y = bounds.y + (bounds.height-dialogBounds.height)/2;
                    owner.saveAsApplet.setLocation(x, y);
                    owner.saveAsApplet.show();
                    break;
                case 146:
                    owner.saveAsMathML = new SaveAs(owner, "MathML", true);
                    dialogBounds = owner.saveAsMathML.getBounds();
                    x = bounds.x + (bounds.width-dialogBounds.width)/2;
                    y = bounds.y + (bounds.height-dialogBounds.height)/2;
                    owner.saveAsMathML.setLocation(x, y);
                    owner.saveAsMathML.show();

                    break;
                // The image-tag dialog opens only after an image has been saved and while the
                // equation is unchanged since then; otherwise a warning explains which condition
                // is not met.
                case 147:
                    if (owner.image_name == null) {
                        owner.message = "You have to save the equation as an image first.";
                        showMessageBox(owner.message, "Warning", JOptionPane.WARNING_MESSAGE);
                    } else {
                        if (eq.isTainted()) {
                            owner.message = "Equation has changed, you need save the equation image again.";
                            showMessageBox(owner.message, "Warning", JOptionPane.WARNING_MESSAGE);
                        } else {
                            owner.saveAsImage = new SaveAs(owner, "Image Tag", true);
                            dialogBounds = owner.saveAsImage.getBounds();
                            x = bounds.x + (bounds.width-dialogBounds.width)/2;
                            y = bounds.y + (bounds.height-dialogBounds.height)/2;
                            owner.saveAsImage.setLocation(x, y);
                            owner.saveAsImage.show();
                        }
                    }
                    break;
                case 149:
                    owner.saveAsApplet = new SaveAs(owner, "Applet", false);
                    dialogBounds = owner.saveAsApplet.getBounds();
                    x = bounds.x + (bounds.width-dialogBounds.width)/2;
                    y = bounds.y + (bounds.height-dialogBounds.height)/2;
                    owner.saveAsApplet.setLocation(x, y);
                    owner.saveAsApplet.show();
                    break;
                case 151:
                    owner.saveAsMathML = new SaveAs(owner, "MathML", false);
                    dialogBounds = owner.saveAsMathML.getBounds();
                    x = bounds.x + (bounds.width-dialogBounds.width)/2;
                    y = bounds.y + (bounds.height-dialogBounds.height)/2;
                    owner.saveAsMathML.setLocation(x, y);
                    owner.saveAsMathML.show();
                    break;
                case 150:
                    owner.saveAsImage = new SaveAs(owner, "Image", false);
                    dialogBounds = owner.saveAsImage.getBounds();
                    x = bounds.x + (bounds.width-dialogBounds.width)/2;
                    y = bounds.y + (bounds.height-dialogBounds.height)/2;
                    owner.saveAsImage.setLocation(x, y);
                    owner.saveAsImage.show();
                    break;
                case 159:
                    if(owner.imageTagOptionDialog == null){
                        owner.imageTagOptionDialog = new ImageTagOptionDialog(owner);
                        owner.imageTagOptionDialog.addWindowListener( new JavaHelpWindowAdapter() );
                    }
                    dialogBounds = owner.imageTagOptionDialog.getBounds();
                    x = bounds.x + (bounds.width-dialogBounds.width)/2;
                    y = bounds.y + (bounds.height-dialogBounds.height)/2;
                    owner.imageTagOptionDialog.setLocation(x, y);
                    owner.imageTagOptionDialog.show();
                    break;
                // Each of these three commands puts one fixed XHTML document opening on the system
                // clipboard.
                case 209:
                    placeOnClipboard("<html xmlns:m = \"http://www.w3.org/1998/Math/MathML\">\n<head>\n<object id=\"mathplayer\" classid=\"clsid:32F66A20-7614-11D4-BD11-00104BD3F987\"></object>\n<?import namespace=\"m\" implementation=\"#mathplayer\"?>\n</head>\n<!-- begin your XHTML document like this -->\n");
                    break;
                case 210:
                    placeOnClipboard("<?xml version=\"1.0\"?>\n<?xml-stylesheet type=\"text/xsl\" href=\"http://www.w3.org/Math/XSL/mathml.xsl\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head></head>\n<!-- begin your XHTML document like this -->\n");
                    break;
                case 211:
                    placeOnClipboard("<?xml version=\"1.0\"?>\n<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1 plus MathML 2.0//EN\" \n\"http://www.w3.org/TR/MathML2/dtd/xhtml-math11-f.dtd\">\n<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<!-- begin your XHTML document like this -->\n");
                    break;
                default:
                    super.processCommandID( commandID, descriptor );
                    break;
            }
        }

        /**
         * Every full refresh also hides the about box if it is showing.
         */
        public void updateAll() {
            super.updateAll();
            if (owner.aboutbox != null && owner.aboutbox.isShowing())
                owner.aboutbox.hide();
        }


        /**
         * While the about box is up, Escape or Enter closes it and gives focus back to the panel;
         * any other key beeps and is not passed on to editing.
         */
        public void processKeyPress( int vk, char ch, boolean shift, boolean ctrl, boolean alt, boolean meta ) {
            if (owner.aboutbox != null && owner.aboutbox.isShowing()) {
                switch (vk) {

                    case KeyEvent.VK_ESCAPE :
                    case KeyEvent.VK_ENTER :
                        {
                            owner.aboutbox.hide();
                            renewFocus();
                            break;
                        }

                    default :
                        Toolkit.getDefaultToolkit().beep();
                }
            } else {
                super.processKeyPress(vk, ch, shift, ctrl, alt, meta);
            }
        }


        /**
         * Creates the about box on first use. Inside an applet that is not in an AppletViewer
         * window, the applet's screen position is added to the frame bounds; otherwise the box is
         * centred over the frame.
         */
        protected void showAboutBox() {
            if (owner.aboutbox == null)
                owner.aboutbox = new EditorJAboutBox(owner);
            Rectangle bounds = owner.getBounds();
            Rectangle dialogBounds = owner.aboutbox.getBounds();

            if (ownerApplet != null && !((Object)window instanceof AppletViewer)) {
                // browser as a container
                Point loc = ownerApplet.getLocationOnScreen();    // from browser
                owner.aboutbox.setLocation(
                    loc.x + bounds.x + (bounds.width-dialogBounds.width)/2,
                    loc.y + bounds.y + (bounds.height-dialogBounds.height)/2);

            } else {                                    // stand alone applet
                owner.aboutbox.setLocation(
                    bounds.x + (bounds.width-dialogBounds.width)/2,
                    bounds.y + (bounds.height-dialogBounds.height)/2);
            }
            owner.aboutbox.show();
        }


        /**
         * After show returns, the answer is read: 0 saves and then continues, 2 cancels, and any
         * other value continues without saving.
         */
        private boolean showConfirmBox() {
            if (owner.confirm == null)
                owner.confirm = new ConfirmDialog(owner);
            Rectangle bounds = owner.getBounds();
            Rectangle dialogBounds = owner.confirm.getBounds();
            owner.confirm.setLocation(
                bounds.x + (bounds.width-dialogBounds.width)/2,
                bounds.y + (bounds.height-dialogBounds.height)/2);
            owner.confirm.show();
            if (owner.confirm.getAnswer() == 0) {    // YES
                owner.editorPanel.eqSave();
                return true;
            } else if (owner.confirm.getAnswer() == 2) {    // CANCEL
                return false;
            } else {    // NO
                return true;
            }
        }

    }


    // Filter for file dialog boxes.
    private static class MyFileFilter extends javax.swing.filechooser.FileFilter {
        /**
         * The format code chosen by the caller; it decides which extensions are accepted and which
         * description is shown.
         */
        private short type = 0;
        public static final short HTML   = 1;
        public static final short JPEG   = 2;
        public static final short PNG    = 3;
        public static final short GIF    = 4;
        public static final short MATHML = 5;
        private final EditorFrame owner;

        public MyFileFilter(EditorFrame owner, short theType) {
            this.owner = owner;
            type = theType;
        }

        /**
         * Directories are always accepted so the user can move between folders. A file is accepted
         * only when its lower-cased extension matches its type, and a file with no extension is
         * rejected.
         */
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }
            String extension = getExtension(file);
            if (extension != null) {
                switch (type) {
                    case HTML:
                        if (extension.equals("html") ||
                               extension.equals("htm")) {
                            return true;
                        }
                        break;
                    case JPEG:
                        if (extension.equals("jpeg") ||
                               extension.equals("jpg")) {
                            return true;
                        }
                        break;
                    case PNG:
                        if (extension.equals("png")) {
                            return true;
                        }
                        break;
                    case GIF:
                        if (extension.equals("gif")) {
                            return true;
                        }
                        break;
                    case MATHML:
                        if (extension.equals("mathml") ||
                               extension.equals("mml")) {
                            return true;
                        }
                        break;
                    default:
                            return false;
                }
            }
            return false;
        }

        // return a description for files of this type...
        public String getDescription() {
            // Any type other than the first four gets the MathML description.
            if (type == HTML) {
                return "Just HTML Files";
            }
            if (type == JPEG) {
                return "Just JPEG Files";
            }
            if (type == PNG) {
                return "Just PNG Files";
            }
            if (type == GIF) {
                return "Just GIF Files";
            } else {
                return "Just MATHML Files";
            }
        }

        // get a file extension
        private String getExtension(File file) {
            // "Eq.HTML" gives "html", while ".profile" and "name." give null, because the dot must
            // be neither the first nor the last character.
            String ext = null;
            String filename = file.getName();
            int i = filename.lastIndexOf('.');

            if (i > 0 && i < filename.length() - 1) {
                ext = filename.substring(i + 1).toLowerCase();
            }
            return ext;
        }

    }


    /**
     * Keeps transient UI in step with the frame: a resize repaints the panel, and a move closes
     * toolbar submenus and hides the about box.
     */
    private static class EFCAdapter extends ComponentAdapter {
        private final EditorFrame owner;

        private EFCAdapter(EditorFrame owner) {
            this.owner = owner;
        }

        public void componentResized(ComponentEvent evt) {
            owner.editorPanel.repaintAll();
        }

        public void componentMoved(ComponentEvent evt) {
            owner.editorPanel.hideToolbarSubMenus();
            if (owner.aboutbox != null && owner.aboutbox.isShowing())
                owner.aboutbox.hide();
        }

    }


    /**
     * Routes the window close to the panel's eqQuit, which is the only close path because the
     * frame ignores closing by default. Deiconifying restores focus, and iconifying disposes the
     * about box.
     */
    private static class EFWAdapter extends WindowAdapter {
        private final EditorFrame owner;

        private EFWAdapter(EditorFrame owner) {
            this.owner = owner;
        }

        public void windowClosing(WindowEvent evt) {
            owner.editorPanel.eqQuit();
        }

        public void windowDeactivated(WindowEvent evt) {
        }

        public void windowDeiconified(WindowEvent evt) {
            if (owner.editorPanel != null) {
                owner.editorPanel.renewFocus();
            }
        }

        public void windowIconified(WindowEvent evt) {
            if (owner.aboutbox != null) {
            owner.aboutbox.dispose();
      }
        }

    }
}
