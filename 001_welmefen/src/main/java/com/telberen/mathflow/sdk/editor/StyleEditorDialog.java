/*
 * Shows a modal Swing dialog that wraps a math style editor panel for a host program, and the
 * constructor builds it only after a license check passes. The constructor creates a
 * LicenseSource, and checkLicense throws LicenseException unless the status is 3. After that, init
 * sets up fonts, loads saved preferences from the OptionsInfo file and builds the panel, the
 * optional OK/Cancel buttons and the menu. The host then calls setMathML and show, which blocks
 * because the dialog is modal, and afterwards reads getCallbackInfo, getFormattedMathML or
 * getEquationImage. Every way of closing ends in closeEditorWindow, which checks the license back
 * in, saves the preferences and the functions file, and disposes the dialog.
 */
package com.telberen.mathflow.sdk.editor;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseInterface;
import com.telberen.mathflow.sdk.license.LicenseSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import welmefen.app.Handler;
import welmefen.app.StyleConfigurationInfo;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.FontMapper;
import welmefen.constants.PreferenceConstants;
import welmefen.constants.UIConstants;
import welmefen.editor.EditTopWindow;
import welmefen.editor.FunctionsRecognizedDialog;
import welmefen.editor.StyleEditorJMenu;
import welmefen.fonts.FontBroker;
import welmefen.fonts.StylesManager;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;
import welmefen.util.OptionsInfo;
import welmefen.util.SystemInfo;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;

public class StyleEditorDialog extends JDialog implements EditTopWindow, AttributeConstants, CommandIDConstants, LicenseConstants {

   private Handler hl;
   /**
    * Owner object taken from the constructor; the dialog only hands it to the editor panel through
    * setHost in initUI.
    */
   private Object host;
   /**
    * Built from the constructor's license string and type. It is used once to check the license
    * out in checkLicense and again in closeEditorWindow to check it back in.
    */
   private LicenseSource licenseSource;

   /**
    * Package-private so the nested adapters can reach it. It is null until initUI runs, so every
    * method that forwards to it assumes construction finished.
    */
   StyleEditorPanel editorPanel;
   private StyleEditorJMenu styleMenu;
   private StyleEditorAboutBox aboutBox;

   /**
    * Toolbar defaults that readExportOptions can overwrite and writeExportOptions saves;
    * toolbarDirectory is where loadToolbarConfigFile opens its chooser.
    */
   private String toolbarName = "#standard";
   private String toolbarConfigFile = "";
   private String toolbarDirectory = PreferenceConstants.DEFAULT_TOOLBAR_DIRECTORY;

   private final String default_backcolor_str = "#ffffff";
   private final String default_forecolor_str = "#000000";

   /**
    * initialSize and initialPosition start as these same objects, so the width, height, x and y
    * that readExportOptions loads are written into them until a resize or move replaces the
    * fields.
    */
   private final Dimension default_size = new Dimension(700, 400);
   private final Point default_position = new Point(10, 10);

   /**
    * These color strings are only loaded, saved and returned by the getters; nothing here applies
    * them to the panel.
    */
   private String bgcolorString = default_backcolor_str;
   private String fgcolorString = default_forecolor_str;
   private Dimension initialSize = default_size;
   private Point initialPosition = default_position;

   /**
    * Editing defaults that updateEditorPanel pushes into the panel at startup;
    * setEditingPreferences changes them and writeExportOptions saves them.
    */
   private int spacebarBehavior = 0;
   private boolean autoStretchy = false;
   private boolean autoItalics = true;
   private boolean autoFunctions = true;
   private boolean greekNormal = true;
   private boolean ddDoubleStruck = false;
   
   /**
    * Read from the options file and pushed to the panel at startup; on save the panel's current
    * zoom is written, not this field.
    */
   private int zoomIndex = 2;

   /**
    * Starts as NO_LICENSE, becomes -1 once checkLicense accepts the license, and becomes CANCELED
    * or COMPLETED when the dialog closes through OK or Cancel.
    */
   private int callbackInfo = NO_LICENSE;
   public static final int CANCELED = 0;
   public static final int COMPLETED = 1;
   public static final int NO_LICENSE = 2;

   /**
    * Message set by checkLicense, which show displays instead of the editor when there is no
    * license.
    */
   private String errorString = "";

   /**
    * May be null; in that case readExportOptions and writeExportOptions skip all option keys but
    * still handle the functions file.
    */
   private OptionsInfo optionsInfo;
   private StyleConfigurationInfo configInfo;

   /**
    * Default options file path, the user home directory plus the separator plus ".stylerc2".
    */
   private static final String PREF_FILEDIR = ApplicationInfo.USER_HOME;
   private static final String PREF_FILENAME = ".stylerc2";

   /**
    * Loaded and saved as strings. When a value is missing, writeExportOptions fills in today's
    * date, "30" and the current time in epoch seconds.
    */
   private String lastSend;
   private String sendInterval;
   private Long userTime;


   // static initializer that sets appearance on Windows to traditional Windows look
   static {
      // Failure is only printed, so class loading goes on with the current look and feel.
      try {
         if(SystemInfo.OS_NAME.startsWith("windows"))
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      } catch(Exception e) {
         System.out.println("Could not set System L&F: " + e);
      }
   }


   /**
    * Static, so every dialog built with a constructor that takes default options shares this one
    * OptionsInfo and its file.
    */
   private static final OptionsInfo DEFAULT_OPTIONS =
        new OptionsInfo(PREF_FILEDIR + File.separatorChar + PREF_FILENAME);

   /**
    * Shared by every dialog built without an explicit StyleConfigurationInfo.
    */
   private static final StyleConfigurationInfo DEFAULT_CONFIG = new StyleConfigurationInfo();

   // public StyleEditorDialog constructors
   // Many constructors don't require setting desired StyleConfigurationInfo and
   // OptionsInfo preferences.

   // JFrame parent constructor, w/ default StyleConfigurationInfo & OptionsInfo
   public StyleEditorDialog(JFrame parent, Object owner, String licenseString, int licType)
       throws LicenseException {
      this(parent, owner, licenseString, licType, DEFAULT_CONFIG, DEFAULT_OPTIONS);
   }

   // JFrame parent constructor, specified StyleConfigurationInfo w/ default OptionsInfo
   public StyleEditorDialog(JFrame parent, Object owner, String licenseString, int licType,
     StyleConfigurationInfo styleConfiguration)
       throws LicenseException {
      this(parent, owner, licenseString, licType, styleConfiguration, DEFAULT_OPTIONS);
   }

   // JFrame parent constructor, default StyleConfigurationInfo w/ specified OptionsInfo
   public StyleEditorDialog(JFrame parent, Object owner, String licenseString, int licType,
     OptionsInfo companionOptions)
       throws LicenseException {
      this(parent, owner, licenseString, licType, DEFAULT_CONFIG, companionOptions);
   }

   // JFrame parent constructor
   public StyleEditorDialog(JFrame parent, Object owner, String licenseString, int licType,
      StyleConfigurationInfo styleConfiguration, OptionsInfo companionOptions)
	throws LicenseException {

      // Modal dialog with an empty title; initUI sets the title later.
      super(parent, "", true);
      // Version info is set only when no product has been set yet, so a value the host set earlier
      // is kept.
      if(DSIProductInfo.getProduct() == -1)
         DSIProductInfo.setVersionInfo(6, 0);
      host = owner;
      configInfo = styleConfiguration;
      optionsInfo = companionOptions;

      licenseSource = new LicenseSource(licenseString, licType);
      // A rejected license throws here, before init, so the constructor never finishes and no UI
      // is built.
      checkLicense(licenseSource);

      init();
   }

   // JDialog parent constructors

   // JDialog parent constructor, w/ default StyleConfigurationInfo & OptionsInfo
   public StyleEditorDialog(JDialog parent, Object owner, String licenseString, int licType)
       throws LicenseException {
      this(parent, owner, licenseString, licType, DEFAULT_CONFIG, DEFAULT_OPTIONS);
   }

   // JDialog parent constructor, specified StyleConfigurationInfo w/ default OptionsInfo
   public StyleEditorDialog(JDialog parent, Object owner, String licenseString, int licType,
     StyleConfigurationInfo styleConfiguration)
       throws LicenseException {
      this(parent, owner, licenseString, licType, styleConfiguration, DEFAULT_OPTIONS);
   }

   // JDialog parent constructor, default StyleConfigurationInfo w/ specified OptionsInfo
   public StyleEditorDialog(JDialog parent, Object owner, String licenseString, int licType,
     OptionsInfo companionOptions)
       throws LicenseException {
      this(parent, owner, licenseString, licType, DEFAULT_CONFIG, companionOptions);
   }

   // JDialog parent constructor
   public StyleEditorDialog(JDialog parent, Object owner, String licenseString, int licType,
      StyleConfigurationInfo styleConfiguration, OptionsInfo companionOptions)
	throws LicenseException {

      // Same steps as the JFrame-parent constructor, with a JDialog as the owner window.
      super(parent, "", true);
      if(DSIProductInfo.getProduct() == -1)
         DSIProductInfo.setVersionInfo(6, 0);
      host = owner;
      configInfo = styleConfiguration;
      optionsInfo = companionOptions;

      licenseSource = new LicenseSource(licenseString, licType);
      checkLicense(licenseSource);

      init();
   }

   private void checkLicense(LicenseSource licenseSource)
	throws LicenseException{

      // The status comes from the license instance for the "StyleEditor" feature; the same name is
      // used for check-in in closeEditorWindow.
      LicenseInterface dli = licenseSource.getLicenseInstance();
      int checkStatus = dli.getLicenseStatus("StyleEditor");

      // Status 0 throws with code 0, status 2 throws with code 2, status 3 returns normally, and
      // any other status throws with code 1 and the expiry message; every failure leaves
      // callbackInfo at NO_LICENSE.
      switch (checkStatus) {
         case 0:
            callbackInfo = NO_LICENSE;
            errorString = "The license for Style Editor is invalid";
            throw new LicenseException(errorString, 0);
         case 2:
            callbackInfo = NO_LICENSE;
            errorString = "The license for Style Editor could not be checked out";
            throw new LicenseException(errorString, 2);
         case 3:
            // license found, everything proceeds okay
            callbackInfo = -1;
            return;
         default:
            callbackInfo = NO_LICENSE;
            errorString = "The license for Style Editor has expired";
            throw new LicenseException(errorString, 1);
      }
   }

   private void init() {

      // callbackInfo is still NO_LICENSE only if checkLicense did not return normally, so no UI is
      // built for an unlicensed instance.
      if(callbackInfo == NO_LICENSE) {
         return;
      }
      // The menu font and color are set on Windows before initUI builds the menu that uses
      // UIConstants.MENU_FONT.
      if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2 && SystemInfo.OS_NAME.startsWith("windows")) {
            UIConstants.initWindowsMenuFont();
            UIConstants.initWindowsMenuColor();
      }

      // must have access to "FontMapping.opt"

      FontBroker.setFontMappingFile(ApplicationInfo.getPrefDir() + "FontMapping.opt");
      FontBroker.setFontModel(2);

      hl = new Handler();
      hl.setParameters(this, null);
      // Preferences are loaded before initUI, so updateEditorPanel, setSize and setLocation use
      // the saved values instead of the field defaults.
      readExportOptions();
      initUI();
   }

   private void initUI() {

      this.setTitle("MathFlow SDK");
      this.setFont(UIConstants.EDITOR_FONT);
      Container contentPane = this.getContentPane();
      contentPane.setLayout(new BorderLayout());

      // The factory's panel is replaced by the result of its getContentPane(this), which must be a
      // StyleEditorPanel or the cast throws ClassCastException.
      editorPanel = createEditorPanel();
      editorPanel = (StyleEditorPanel)editorPanel.getContentPane(this);
      editorPanel.setHost(host);
      // Loaded preferences go into the panel before it is added to the content pane.
      updateEditorPanel();
      contentPane.add(editorPanel, BorderLayout.CENTER);
      // Buttons appear only when the configuration asks for them, and they take the panel's scheme
      // color.
      if(configInfo.includeButtons()){
         JPanel buttonsPanel = createButtonPanel(); // optional buttons maybe added to JDialog
         buttonsPanel.setBackground(editorPanel.myColor);
         contentPane.add(buttonsPanel, BorderLayout.SOUTH);
      }

      // use heavyweight popups
      JPopupMenu.setDefaultLightWeightPopupEnabled(false);

      // add the menubar
      styleMenu = createEditorMenu();
      // The menu is created only after editorPanel is final, because createEditorMenu passes
      // editorPanel to it.
      styleMenu.initMenu(UIConstants.MENU_FONT);
      editorPanel.setEditorMenu(styleMenu);

      // The size and location come from the preferences file when it has them, otherwise 700x400
      // at (10,10).
      setSize(initialSize);
      setLocation(initialPosition);

      // When the mouse enters the dialog, any open toolbar submenus close; when the dialog gains
      // focus, focus goes back to the panel.
      this.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
                            editorPanel.hideToolbarSubMenus();
                        }
	  });
      this.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
                            editorPanel.renewFocus();
                        }
      });
      addWindowListener(new EFWAdapter(this));
      addComponentListener(new EFCAdapter(this));
      // Window close does nothing by default, so closing goes only through
      // EFWAdapter.windowClosing, which picks the OK or Cancel path and saves preferences.
      this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
   }

   /**
    * Protected factory that subclasses can override. The default MyEditorPanel sends menu quit and
    * About back to this dialog.
    */
   protected StyleEditorPanel createEditorPanel() {
      return new MyEditorPanel(this, hl, configInfo, optionsInfo);
   }

   protected StyleEditorJMenu createEditorMenu() {
      return new StyleEditorJMenu(this, editorPanel);
   }

   /**
    * FontMapper.setDifferentialDDoubleStruck is a static call, so it affects every panel, not just
    * this one.
    */
   private void updateEditorPanel() {
        editorPanel.setToolbarNameAndConfig(toolbarName, toolbarConfigFile);
        editorPanel.setZoomIndex(zoomIndex);
        editorPanel.setSpacebarBehavior(spacebarBehavior);
        editorPanel.setAutoStretchy(autoStretchy);
        editorPanel.setAutoItalics(autoItalics);
        editorPanel.setAutoFunctions(autoFunctions);
        editorPanel.setUpperGreekNormal(greekNormal);
        FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);
   }

   private JPanel createButtonPanel() {

      JPanel buttonsPanel = new JPanel();
      JButton okButton = new FixedSizeButton("OK");
      JButton cancelButton = new FixedSizeButton("Cancel");
      buttonsPanel.add(okButton);
      buttonsPanel.add(cancelButton);

      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            okButtonActionPerformed();
         }
      });

      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            cancelButtonActionPerformed();
         }
      });
      return buttonsPanel;
   }

   /**
    * When there is no license, an error box appears instead of the editor. Otherwise the modal
    * super.show blocks until closeEditorWindow disposes the dialog.
    */
   public void show() {
      if(callbackInfo == NO_LICENSE){
         JOptionPane.showMessageDialog(this,
            errorString,
            "Error",
            JOptionPane.ERROR_MESSAGE);
      } else{
         super.show();
      }
   }

   // also called by the inner window adapter (so not private)

   void cancelButtonActionPerformed() {

      editorPanel.returnToNormalMode();   // just to be safe
      // The host sees CANCELED whether Cancel was pressed or the window close was treated as
      // Cancel.
      callbackInfo = CANCELED;
      closeEditorWindow();
   }

   // also called by MyEditorPanel.eqQuit and the inner window adapter (so not private)

   void okButtonActionPerformed() {

      editorPanel.returnToNormalMode();   // just to be safe
	   // An empty equation reports CANCELED even on OK, so COMPLETED always means there is content
	   // to fetch.
	   if(editorPanel.isEquationEmpty())
          callbackInfo = CANCELED;
      else
          callbackInfo = COMPLETED;
      closeEditorWindow();
   }

   protected void closeEditorWindow() {

       // Order: check the license back in, save preferences and functions, then dispose, which
       // lets a blocked show return.
       LicenseInterface dli = licenseSource.getLicenseInstance();
       if(dli != null)
         dli.checkInLicense("StyleEditor");
       writeExportOptions();
       dispose();
   }

   /**
    * Stores each setting and pushes it to the panel at once, so editorPanel must already exist.
    * The values are saved when the dialog closes.
    */
   public void setEditingPreferences(int spaceBehavior,
                                     boolean shouldBeStretchy,
                                     boolean shouldBeItalic,
                                     boolean shouldYieldFunctions,
                                     boolean should_bUpperGreekNormal,
                                     boolean shouldDifferentialDBeDoubleStruck)
   {
     spacebarBehavior = spaceBehavior;
     autoStretchy = shouldBeStretchy;
     autoItalics = shouldBeItalic;
     autoFunctions = shouldYieldFunctions;
     greekNormal = should_bUpperGreekNormal;
     ddDoubleStruck = shouldDifferentialDBeDoubleStruck;

     editorPanel.setSpacebarBehavior(spacebarBehavior);
     editorPanel.setAutoStretchy(autoStretchy);
     editorPanel.setAutoItalics(autoItalics);
     editorPanel.setAutoFunctions(autoFunctions);
     editorPanel.setUpperGreekNormal(greekNormal);
     FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);
   }

   public int getSpacebarBehavior() {
       return spacebarBehavior;
   }

   public boolean getAutoStretchy() {
       return autoStretchy;
   }

   public boolean getAutoItalics() {
       return autoItalics;
   }

   public boolean getAutoFunctions() {
       return autoFunctions;
   }

   public boolean getUpperGreekNormal() {
       return greekNormal;
   }

   public boolean getDifferentialDDoubleStruck() {
       return ddDoubleStruck;
   }

   public void setToolbarPreferences(String toolbarNameOrPath, String toolbarConfigFileURLorPath) {

       // set up toolbar
       if((!toolbarName.equals(toolbarNameOrPath)) || (toolbarName.equals("custom"))) {
         if(editorPanel.setToolbarNameAndConfig(toolbarNameOrPath, toolbarConfigFileURLorPath, true)) {
            toolbarName = toolbarNameOrPath;
            toolbarConfigFile = toolbarConfigFileURLorPath;
         }
       }
   }

   public String getToolbarName() {
       return toolbarName;
   }

   public String getToolbarConfigFile() {
       return toolbarConfigFile;
   }

   /**
    * Returns the absolute path of the chosen file, or null on cancel. It remembers the chooser's
    * directory for next time but does not load the toolbar itself.
    */
   public String loadToolbarConfigFile() {
       final JFileChooser fc = new JFileChooser();
       fc.setCurrentDirectory(new File(toolbarDirectory));
       int returnVal = fc.showOpenDialog(this);
       if(returnVal == JFileChooser.APPROVE_OPTION) {
          toolbarDirectory = fc.getCurrentDirectory().getAbsolutePath();
	      return (fc.getSelectedFile()).getAbsolutePath();
       }
       return null;
   }

   public Color getSchemeColor() {
        return editorPanel.myColor;
   }

   public Color getSchemeColorDark() {
       return editorPanel.myColorDark;
   }

   public void repaintEquation() {
        editorPanel.forceRepaintEquation();
   }

   // forwards menu command ids (see CommandIDConstants) to the StyleEditorPanel
   public void processCommandID(int cmd_id) {
        editorPanel.processCommandID(cmd_id);
   }

   /**
    * Each key overrides its field only when it is present. Numeric keys go through
    * Integer.parseInt or Long.parseLong, so a non-numeric value throws NumberFormatException. For
    * boolean keys, any text other than "true" gives false.
    */
   protected void readExportOptions() {

      // reads the options file, then the functions file

      if(optionsInfo != null) {
         optionsInfo.readOptions();
         String op = null;
         op = optionsInfo.getOption("bgcolor");
         if(op != null)
            bgcolorString = op;
         op = optionsInfo.getOption("fgcolor");
         if(op != null)
            fgcolorString = op;
         op = optionsInfo.getOption("toolbarname");
         if(op != null)
            toolbarName = op;
         op = optionsInfo.getOption("toolbardir");
         if(op != null)
            toolbarDirectory = op;
         op = optionsInfo.getOption("toolbarfile");
         if(op != null)
            toolbarConfigFile = op;
         op = optionsInfo.getOption("spacebar");
         if(op != null)
            spacebarBehavior = Integer.parseInt(op);
         op = optionsInfo.getOption("autostretchy");
         if(op != null)
            autoStretchy = ((op.equals("true")) ? true : false);
         op = optionsInfo.getOption("autoitalics");
         if(op != null)
            autoItalics = ((op.equals("true")) ? true : false);
         op = optionsInfo.getOption("autofunctions");
         if(op != null)
            autoFunctions = ((op.equals("true")) ? true : false);
         op = optionsInfo.getOption("upperGreekNormal");
         if(op != null)
            greekNormal = ((op.equals("true")) ? true : false);
         op = optionsInfo.getOption("ddDoubleStruck");
         if(op != null)
            ddDoubleStruck = ((op.equals("true")) ? true : false);
         op = optionsInfo.getOption("zoomIndex");
         if(op != null)
            zoomIndex = Integer.parseInt(op);
         op = optionsInfo.getOption("helpExe");
         if(op != null)
            HelpInfo.setHelpExecutable(op);
         op = optionsInfo.getOption("width");
         if(op != null) {
            // Width is clamped to at least 350 and height to at least 250; for example, "300"
            // gives 350 and "600" stays 600.
            int wdh = Integer.parseInt(op);
            initialSize.width = wdh < 350 ? 350 : wdh;
         }
         op = optionsInfo.getOption("height");
         if(op != null) {
            int hgt = Integer.parseInt(op);
            initialSize.height = hgt < 250 ? 250 : hgt;
         }
         op = optionsInfo.getOption("xpos");
         if(op != null)
            initialPosition.x = Integer.parseInt(op);
         op = optionsInfo.getOption("ypos");
         if(op != null)
            initialPosition.y = Integer.parseInt(op);
         op = optionsInfo.getOption("lastSend");
         if(op != null)
            lastSend = op;
         op = optionsInfo.getOption("sendInterval");
         if(op != null)
            sendInterval = op;
         op = optionsInfo.getOption("userTime");
         // When userTime is missing, the current time in epoch seconds is used.
         if(op != null)
            userTime = new Long(Long.parseLong(op));
         else
            userTime =
               new Long(Calendar.getInstance().getTimeInMillis()/1000);
      }

      // The functions file is read whether or not optionsInfo exists.
      FunctionsRecognizedDialog.readFunctionsFromFile();
   }

   /**
    * Writes every key back. A failed write only shows an error box, so the functions file is still
    * saved and the dialog still closes.
    */
   protected void writeExportOptions() {

      boolean successTest = false;
      if(optionsInfo != null) {
         optionsInfo.setOption("bgcolor", bgcolorString);
         optionsInfo.setOption("fgcolor", fgcolorString);
         optionsInfo.setOption("toolbarname", toolbarName);
         optionsInfo.setOption("toolbardir", toolbarDirectory);
         optionsInfo.setOption("toolbarfile", toolbarConfigFile);
         optionsInfo.setOption("spacebar", "" + spacebarBehavior);
         optionsInfo.setOption("autostretchy", "" + autoStretchy);
         optionsInfo.setOption("autoitalics", "" + autoItalics);
         optionsInfo.setOption("autofunctions", "" + autoFunctions);
         optionsInfo.setOption("upperGreekNormal", "" + greekNormal);
         optionsInfo.setOption("ddDoubleStruck", "" + ddDoubleStruck);
         // The zoom is taken from the panel so that changes the user made during the session are
         // kept.
         optionsInfo.setOption("zoomIndex", "" + editorPanel.getZoomIndex());
         optionsInfo.setOption("helpExe", HelpInfo.getHelpExecutable());
         optionsInfo.setOption("width", "" + initialSize.width);
         optionsInfo.setOption("height", "" + initialSize.height);
         optionsInfo.setOption("xpos", "" + initialPosition.x);
         optionsInfo.setOption("ypos", "" + initialPosition.y);

         if (lastSend != null)
            optionsInfo.setOption("lastSend", lastSend);
         else {
            // A missing lastSend is saved as today's date in the yyyy-MM-dd form.
            SimpleDateFormat formatter =
               new SimpleDateFormat ("yyyy-MM-dd");
            optionsInfo.setOption("lastSend", formatter.format(Calendar.getInstance().getTime()));
         }
         if (sendInterval != null)
            optionsInfo.setOption("sendInterval", sendInterval);
         else
            optionsInfo.setOption("sendInterval", "30");
         if (userTime != null)
            optionsInfo.setOption("userTime", userTime.toString());
         else
            optionsInfo.setOption("userTime",
                  new Long(Calendar.getInstance().getTimeInMillis()/1000).toString());

         successTest = optionsInfo.writeOptions();
         if(!successTest) {
           JOptionPane.showMessageDialog(this,
             "Can't save preference file: " + optionsInfo.getFile(),
             "Error",
             JOptionPane.ERROR_MESSAGE);
         }
      }
      // The functions file is written even when optionsInfo is null or the options write failed.
      successTest = FunctionsRecognizedDialog.writeFunctions(this);
      if(!successTest) {
          JOptionPane.showMessageDialog(this,
             "Can't save functions file: " + FunctionsRecognizedDialog.getFunctionsFilePath(),
             "Error",
             JOptionPane.ERROR_MESSAGE);
      }
   }

   public Image getEquationImage(int wdh, int hgt, String bgcolor, String fgcolor,
               String scope, String layout, int render, int transp, int aadegree, int opts) {

       // Returns null when there is no license; otherwise all arguments are passed through to the
       // panel unchanged.
       if(callbackInfo == NO_LICENSE)
          return null;
       return editorPanel.getEquationImage(wdh, hgt, bgcolor, fgcolor, scope, layout,
                                     render, transp, aadegree, opts);

   }

   public String getFormattedMathML(int pixelWidth, int pixelHeight,
                              int displayMode, String tagName, int numberFormat) {

       // Returns an empty string when there is no license. A displayMode of 1 maps to true and any
       // other value to false.
       if(callbackInfo == NO_LICENSE)
          return "";
       return editorPanel.getFormattedMathML(pixelWidth, pixelHeight,
                                       displayMode == 1 ? true : false,
                                       tagName, numberFormat);
   }

   public void setMathML(String mathml) {

       // Ignored when there is no license; otherwise the MathML goes straight to the panel.
       if(callbackInfo == NO_LICENSE)
          return;
       editorPanel.setMathML(mathml);
   }

   /**
    * After show returns, this is COMPLETED for a non-empty OK, CANCELED for Cancel or an empty OK,
    * and NO_LICENSE when the license failed.
    */
   public int getCallbackInfo() {
       return callbackInfo;
   }

   public int getPreferredWidthAt(int dpi) {

      // get internal working dpi
      dpi = BoxUtilities.screenToInternalDPI(dpi);
      return editorPanel.getPreferredWidth(dpi);
   }

   public int getPreferredHeightAt(int dpi) {

      // get internal working dpi
      dpi = BoxUtilities.screenToInternalDPI(dpi);
      return editorPanel.getPreferredHeight(dpi);
   }

   public int getPreferredAscentAt(int dpi) {

      // get internal working dpi
      dpi = BoxUtilities.screenToInternalDPI(dpi);
      return editorPanel.getPreferredAscent(dpi);
   }

   public String getBackgroundColor() {

       return bgcolorString;
   }

   public String getForegroundColor() {

       return fgcolorString;
   }

   public Dimension getInitialSize() {

      // Returns the live field, so changes the caller makes to it are what writeExportOptions
      // saves.
      return initialSize;
   }

   public void setInitialSize(Dimension dm) {

      // Only replaces the stored value that is saved on close; setSize runs only in initUI, so the
      // open dialog is not resized.
      initialSize = dm;
   }

   public Point getInitialPosition() {

      return initialPosition;
   }

   public void setInitialPosition(Point pt) {

      initialPosition = pt;
   }

    protected void clearUndoStack() {

        // Clears the undo history and greys out the Undo menu so the starting content is not an
        // undo step.
        if(editorPanel != null) {

            editorPanel.eqClearUndoInfo();
            editorPanel.disableUndoMenu();
        }
    }

   protected void showAboutBox() {

        if(aboutBox == null)
            aboutBox = new StyleEditorAboutBox(this);
        // For example, a 700x400 dialog at (10,10) with a 300x200 box places the box at (10+200,
        // 10+100) = (210,110).
        Rectangle pbounds = this.getBounds();
        Rectangle bounds = aboutBox.getBounds();
        // center the about box over this dialog
        aboutBox.setLocation(pbounds.x + (pbounds.width - bounds.width) / 2,
            pbounds.y + (pbounds.height - bounds.height) / 2);
        aboutBox.show();
   }

   private void versionCheck() {

      VersionCheck.setDS_Product("MATHFLOWSDK");
      VersionCheck.setDS_ProdVer(VersionInfo.getVersion());
      VersionCheck.setDS_OS(SystemInfo.OS_NAME.toUpperCase().substring(0, 3));
      VersionCheck.setDS_OSVer(SystemInfo.OS_VERSION);
      VersionCheck.setDS_UserTime(userTime.toString());
      VersionCheck.setLastSend(lastSend);
      VersionCheck.setSendInterval(sendInterval);

      String newTime = VersionCheck.versionCheck(lastSend, sendInterval);
      if (newTime != null)
         lastSend = newTime;
   }


   // static inner class to redirect some StyleEditorPanel menu operations
   // (quit and about box)

   static private class MyEditorPanel extends StyleEditorPanel {

      /**
       * Back-reference used to route panel menu actions to the dialog.
       */
      private final StyleEditorDialog dialog;

      MyEditorPanel(StyleEditorDialog editorDialog, Handler hdl,
                        StyleConfigurationInfo configuration, OptionsInfo options) {

         super(hdl, configuration, options);
         dialog = editorDialog;
      }

      public void eqQuit() {
          // Menu quit takes the OK path, so it saves preferences and reports COMPLETED or CANCELED
          // depending on whether the equation is empty.
          dialog.okButtonActionPerformed();
      }

      protected void showAboutBox() {
          dialog.showAboutBox();
      }
   }

   // static inner class to handle window closing, activation and opening

   static private class EFWAdapter extends WindowAdapter {

      private final StyleEditorDialog dialog;
      private EFWAdapter(StyleEditorDialog editorDialog) {
         dialog = editorDialog;
      }

      public void windowClosing(WindowEvent e) {

         // Closing the window acts as OK or Cancel, depending on the configuration.
         if(dialog.configInfo.treatWindowClosingAsOK())
            dialog.okButtonActionPerformed();
         else
            dialog.cancelButtonActionPerformed();
      }

      public void windowActivated(WindowEvent e) {
         dialog.editorPanel.renewFocus();
      }

      public void windowOpened(WindowEvent e) {
         // notify the panel only the first time the dialog is opened
         if(dialog.shouldCallNotify) {
             dialog.editorPanel.notifyComponentShown();
             dialog.editorPanel.updateAll();
             dialog.editorPanel.renewFocus();
                dialog.shouldCallNotify = false;
         }

         // The default style is inserted on every open, but only when its name is a math variant
         // label.
         String defaultName = dialog.configInfo.getDefaultStyle();
         if(defaultName != null) {
            if(StylesManager.isMathVariantLabel(defaultName)) {
               dialog.editorPanel.insertDefaultStyle(defaultName);
                }
         }
         // The undo history is cleared after any default style is inserted, so that insertion
         // cannot be undone.
         dialog.clearUndoStack();

         // test availability of cut buffer for use in enabling paste menu (when pane is first opened)
         Clipboard clipBoard = dialog.editorPanel.getSystemClipboard();
         // The Paste menu is disabled when there is no clipboard or nothing on it.
         if (clipBoard == null || clipBoard.getContents(null) == null)
           dialog.editorPanel.disablePasteMenu();
      }
   }

   // static inner class to handle user initiated moves, resizes, etc. (only needed by top-level windows)

   static private class EFCAdapter extends ComponentAdapter {

      private final StyleEditorDialog dialog;
      private EFCAdapter(StyleEditorDialog editorDialog) {
         dialog = editorDialog;
      }

      public void componentResized(ComponentEvent e) {
         // The size is stored as a new object, so the next save records the user's size instead of
         // the value loaded at startup.
         dialog.initialSize = dialog.getSize();
         if(dialog.editorPanel.isVisible())
             dialog.editorPanel.repaintAll();
      }

      public void componentMoved(ComponentEvent e) {
         // The location is stored the same way, and any open toolbar submenus close when the
         // dialog moves.
         dialog.initialPosition = dialog.getLocation();
         if(dialog.editorPanel.isVisible())
             dialog.editorPanel.hideToolbarSubMenus();
      }
   }

   /**
    * True until the first windowOpened runs its one-time setup.
    */
   private boolean shouldCallNotify = true;
}
