package com.telberen.mathflow.sdk.editor;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseInterface;
import com.telberen.mathflow.sdk.license.LicenseSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JApplet;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.app.StyleConfigurationInfo;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.FontMapper;
import welmefen.constants.UIConstants;
import welmefen.editor.BrowserControl;
import welmefen.editor.ConfigToolbarParser;
import welmefen.editor.EditTopWindow;
import welmefen.editor.FunctionsRecognizedDialog;
import welmefen.editor.StyleEditorJMenu;
import welmefen.fonts.FontBroker;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.HelpInfo;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

/**
* A custom MathML editor implemented using the Java Web Equation Editor.
*/
public class StyleEditorApplet extends JApplet implements
    EditTopWindow, BrowserControl,
    AttributeConstants, CommandIDConstants, LicenseConstants
{
    private Handler hl;
    StyleEditorPanel editorPanel;
    private StyleEditorJMenu styleMenu;
    private StyleEditorAboutBox aboutBox;
    private Component hostFrame;
    private String toolbarName = "#standard";
    private LicenseSource licenseSource;
    private int spacebarBehavior = 0;
    private boolean autoStretchy = false;
    private boolean autoItalics = true;
    private boolean autoFunctions = true;
    private boolean greekNormal = true;
    private boolean ddDoubleStruck = false;
    private String errorString = "";

    private static final StyleConfigurationInfo DEFAULT_CONFIG =
        new StyleConfigurationInfo();
    private StyleConfigurationInfo configInfo;

    private boolean shouldCallNotify = true;
    private boolean hasLicense = false;

    public StyleEditorApplet(String licensefile, int status)
        throws LicenseException
    {
        // This uses the shared default configuration object for every instance built with this
        // constructor.
        this(licensefile, status, DEFAULT_CONFIG);
    }

    public StyleEditorApplet(String licensefile, int status,
        StyleConfigurationInfo configInfo)
        throws LicenseException
    {
        // Version info is set only while the product is still -1, so an earlier setting is not
        // overwritten.
        if (DSIProductInfo.getProduct() == -1)
            DSIProductInfo.setVersionInfo(6, 0);
        licenseSource = new LicenseSource(licensefile, status);
        this.configInfo = configInfo;
    }

    /**
     * Initialize the applet. Responsible for checking the license
     * and then calling {@link #initUI} to create the UI components.
     * This method is automatically called by the Java plug-in and 
     * should not be called within application code.
     */
    public void init() {
      try {
        //
        // Set the Java look-and-feel to the native
        // Windows look-and-feel.
        //
        if (SystemInfo.OS_NAME.startsWith("windows")) {
            // The Windows look-and-feel is applied only on Windows. A failure is only printed, and
            // init continues with the current look-and-feel.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
      } catch (Exception e) {
        System.out.println ("Could not set System L&F: " + e);
      }

      LicenseInterface lc = null;
      int licenseStatus;
      lc = licenseSource.getLicenseInstance();
      licenseStatus = lc.getLicenseStatus("StyleEditor");
      if (licenseSource.getLicenseString().
          equals("Your MathFlow SDK product key goes here"))
      {
          if (!getCodeBase().toString().startsWith("file") &&
              !getCodeBase().toString().startsWith("http://localhost"))
          {
              errorString = "The license for Style Editor can only be run locally\n";
              hasLicense = false;
              // Returning here leaves hl and editorPanel null. start() therefore checks hasLicense
              // before it touches the panel.
              return;
          }
          hasLicense = true;
      }
      else
        switch(licenseStatus)
        {
          // Only status 3 grants the license. Every other status leaves hasLicense false with an
          // error text for start() to show.
          case 3:
            hasLicense = true;
            break;

          case 2:
            errorString = "The license for Style Editor could not be checked\n";
            hasLicense = false;
            break;

          case 0:
            errorString = "The license for Style Editor is invalid\n";
            hasLicense = false;
            break;

          case 1:
            errorString = "The license for Style Editor has expired\n";
            hasLicense = false;
            break;

          default:
            errorString = "The license for Style Editor could not be checked\n";
            hasLicense = false;
         }

      if (!hasLicense)
        return;

      // Windows menu font and color are initialized only on Java 1.2 or later running on Windows.
      if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2) {
        if (SystemInfo.OS_NAME.startsWith("windows")) {
            UIConstants.initWindowsMenuFont();
            UIConstants.initWindowsMenuColor();
        }
      }

      // The Handler must exist before initUI, because createEditorPanel passes hl to the panel's
      // constructor.
      hl = new Handler();
      hl.setParameters(this, null);

      String statusString = VersionInfo.getProductAndVersion() +
          " (c) 2010 Example Software, Inc.";
      hl.setDefaultStatus(statusString);

      // With no parameter, font model 2 is used, the same as "true". Only an explicit value other
      // than "true" (for example "yes" or "false") selects model 1.
      String preferSystemFonts = getParameter("preferSystemFonts");
      if (preferSystemFonts != null) {
        // Specified on web page; override
        if (Boolean.valueOf(preferSystemFonts.toLowerCase()).booleanValue()) {
          FontBroker.setFontModel(2);
        } else {
          FontBroker.setFontModel(1);
        }
      } else {
        FontBroker.setFontModel(2);
      }

      // loadPreferences must run before initUI. updateEditorPanel, called from initUI, pushes the
      // fields read here into the new panel.
      loadPreferences();
      initUI();
      // This makes sure the first start() after init runs the one-time panel notification.
      shouldCallNotify = true;
    }

    /**
     * Applet lifecycle method start(). This method is automatically 
     * called by the Java plug-in (in a browser) and should not be called 
     * within application code. (If the applet is being run from within 
     * a java application which wraps it in a frame, then start() should
     * be called to make it viewable). 
     */
    public void start() {
      // The panel was never built when the license check failed, so this must run before any
      // editorPanel call.
      if (!hasLicense) {
          JOptionPane.showMessageDialog(this, errorString, "Error",
              JOptionPane.ERROR_MESSAGE);
          return;
      }
      // The show, update and focus sequence runs only on the first start after init. Later starts
      // skip it but still clear the undo stack and recheck the clipboard.
      if (shouldCallNotify) {
          editorPanel.notifyComponentShown();
          editorPanel.updateAll();
          editorPanel.renewFocus();

        shouldCallNotify = false;
      }
      clearUndoStack();

      Clipboard clipboard = editorPanel.getSystemClipboard();
      // Paste is disabled when there is no clipboard or it holds no contents. Nothing here enables
      // paste again.
      if (clipboard == null || clipboard.getContents(null) == null)
        editorPanel.disablePasteMenu();

      editorPanel.renewFocus();
    }

    /**
     * Applet lifecycle method destroy(). This method should be overridden 
     * if there is additional cleanup code that should be executed 
     * when the applet is closed. If overridden, this method must include 
     * a call to its superclass, as in:
     *
     * <code><pre>
     *     public void destroy() {
     *        // insert custom code
     *        super.destroy();
     *     }
     * </pre></code>
     */
    public void destroy() {
        // The "StyleEditor" license is checked in whenever a license instance exists, independent
        // of hasLicense. Nothing is done when there is no instance.
        LicenseInterface lc = licenseSource.getLicenseInstance();
        if (lc != null) lc.checkInLicense("StyleEditor");
    }

    private class MyStyleEditorMenu extends StyleEditorJMenu {
      public MyStyleEditorMenu(JApplet applet, StyleEditorPanel editorPanel) {
        super(applet, editorPanel);
      }

      /**
       * The base menu is told that no File menu was made.
       */
      protected boolean makeFileMenu(Font menuFont) {
        return false;
      }

      /**
       * The base Edit menu items come first. "Clear Current Equation" is appended last, with
       * mnemonic N.
       */
      protected void makeEditMenu(Font menuFont) {
        super.makeEditMenu(menuFont);
        JMenuItem clearEquationItem = new JMenuItem("Clear Current Equation");
        clearEquationItem.setMnemonic(KeyEvent.VK_N);
        clearEquationItem.setFont(menuFont);
        clearEquationItem.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
        clearEquationItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // This empties the equation through the panel's new-equation command.
                editorPanel.eqNew();
            }
        });
        editMenu.add(clearEquationItem);
      }
    };

    private void initUI() {
      setFont(UIConstants.EDITOR_FONT);
      Container contentPane = getContentPane();
      contentPane.setLayout(new BorderLayout());
      editorPanel = createEditorPanel();
      // The component actually added to the layout is the one getContentPane returns. The cast
      // requires it to be a StyleEditorPanel, and everything after this line works on that object.
      editorPanel = (StyleEditorPanel) editorPanel.getContentPane(this);
      // This must follow the reassignment above, so the parameters configure the panel that is
      // shown.
      updateEditorPanel();
      contentPane.add(editorPanel, BorderLayout.CENTER);

      // This is a static JPopupMenu setting, so it affects every popup in the VM, not just this
      // applet. It runs before the menu is created so the menu's popups use heavyweight windows.
      JPopupMenu.setDefaultLightWeightPopupEnabled(false);
      // createEditorMenu reads editorPanel, so it must come after the panel is built and
      // reassigned.
      styleMenu = createEditorMenu();
      styleMenu.initMenu(UIConstants.MENU_FONT);
      editorPanel.setEditorMenu(styleMenu);

      // MouseListener for hiding small toolbar popups
      addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          editorPanel.hideToolbarSubMenus();
        }
      });

      // Handle focus switches in applet
      addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          editorPanel.renewFocus();
        }
      });

      addComponentListener(new EFCAdapter(this));
    }
    
    /**
     * This is an overridable hook called from initUI. hl and configInfo are already set when it
     * runs.
     */
    protected StyleEditorPanel createEditorPanel() {
        return new MyEditorPanel(this, hl, configInfo);
    }
    
    /**
     * This is an overridable hook called from initUI after editorPanel has been assigned.
     */
    protected StyleEditorJMenu createEditorMenu() {
        return new MyStyleEditorMenu(this, editorPanel);
    }

    private void loadPreferences() {
      String spacebarBehaviorText = getParameter("spacebarBehavior");
      // Missing or empty parameters keep the field defaults. A non-numeric spacebarBehavior is
      // silently ignored.
      if (spacebarBehaviorText != null && spacebarBehaviorText.length() > 0) {
        try {
          spacebarBehavior = Integer.parseInt(spacebarBehaviorText);
        } catch (NumberFormatException e) {}
      }

      String autoStretchyText = getParameter("autoStretchy");
      if (autoStretchyText != null && autoStretchyText.length() > 0) {
        // Boolean.valueOf gives true only for "true". Any other text, such as "yes" or "1", turns
        // the option off.
        autoStretchy = Boolean.valueOf(autoStretchyText.toLowerCase()).
            booleanValue();
      }

      String autoItalicsText = getParameter("autoItalics");
      if (autoItalicsText != null && autoItalicsText.length() > 0) {
        autoItalics = Boolean.valueOf(autoItalicsText.toLowerCase()).
            booleanValue();
      }

      String autoFunctionsText = getParameter("recognizeCommonFunctions");
      if (autoFunctionsText != null && autoFunctionsText.length() > 0) {
        autoFunctions = Boolean.valueOf(autoFunctionsText.toLowerCase()).
            booleanValue();
      }

      String greekNormalText = getParameter("upperGreekNormal");
      if (greekNormalText != null && greekNormalText.length() > 0) {
        greekNormal = Boolean.valueOf(greekNormalText.toLowerCase()).
            booleanValue();
      }

      String ddDoubleStruckText = getParameter("ddDoubleStruck");
      if (ddDoubleStruckText != null && ddDoubleStruckText.length() > 0) {
        ddDoubleStruck = Boolean.valueOf(ddDoubleStruckText.toLowerCase()).
            booleanValue();
      }

      String commonFunctionsListText =
          getParameter("commonFunctionsList");
      if (commonFunctionsListText != null &&
          commonFunctionsListText.length() > 0)
      {
        // This adds the listed names to the shared recognition list held by
        // FunctionsRecognizedDialog.
        FunctionsRecognizedDialog.readFunctionsFromString(
            commonFunctionsListText);
      }
    }

    private void updateEditorPanel() {
      String toolbarMarkupString = getParameter("toolbarMarkup");
      // A toolbarMarkup parameter takes precedence, and usePredefinedToolbar is then ignored. If
      // the panel rejects the markup, toolbarName stays at its current value, and no named toolbar
      // is applied on this path.
      if (toolbarMarkupString != null) {
        // On Mac OS versions below 10, parameter text arrives escaped and is unescaped before use.
        if (SystemInfo.OS_NAME.startsWith("mac") &&
            SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
          String toolbarMarkupConverted =
              Equation.unescapeMathML(toolbarMarkupString);
          toolbarMarkupString = toolbarMarkupConverted;
        }
        if (editorPanel.setToolbarString(toolbarMarkupString)) {
          toolbarName = "custom";
          // The accepted custom toolbar is cached under "custom". setToolbarPreferences("custom",
          // ...) reads it back from this cache.
          ConfigToolbarParser.setCachedToolbar(
              "custom", editorPanel.getConfigToolbar());
        }
      } else {
        String predefinedToolbarName =
            getParameter("usePredefinedToolbar");
        // Only the four names accepted by isPredefinedToolbarName are used. Any other value keeps
        // the current toolbarName, "#standard" at first.
        if (predefinedToolbarName != null &&
            isPredefinedToolbarName(predefinedToolbarName)) {
          toolbarName = predefinedToolbarName;
        }
        editorPanel.setToolbarNameAndConfig(toolbarName, null);
      }
      editorPanel.setSpacebarBehavior(spacebarBehavior);
      editorPanel.setAutoStretchy(autoStretchy);
      editorPanel.setAutoItalics(autoItalics);
      editorPanel.setAutoFunctions(autoFunctions);
      editorPanel.setUpperGreekNormal(greekNormal);
      FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);

      String pointSizeText = getParameter("pointSize");
      if (pointSizeText != null && pointSizeText.length() > 0) {
        try {
          // pointSize is given in screen points and stored in internal DPI units. A value that
          // does not parse as an int is ignored, and the panel keeps its size.
          int pointSize = Integer.parseInt(pointSizeText);
          editorPanel.setPointSize(BoxUtilities.
              screenToInternalDPI(pointSize));
        } catch (NumberFormatException e) {}
      }

      String foregroundText = getParameter("foreground");
      if (foregroundText != null) {
        editorPanel.setEquationForeground(foregroundText);
      }

      String backgroundText = getParameter("background");
      if (backgroundText != null) {
        editorPanel.setEquationBackground(backgroundText);
      }

      String displayStyleText = getParameter("displayStyle");
      if (displayStyleText != null) {
        editorPanel.setDisplayStyle(Boolean.
            valueOf(displayStyleText.toLowerCase()).booleanValue());
      }

      // mathML wins when it is present and non-empty. Otherwise the URL-encoded parameter is
      // decoded.
      String markup = getParameter("mathML");
      if (markup == null || markup.length() == 0) {
        markup = Equation.urlDecodeString(getParameter("urlEncodedMathML"));
      }

      // When neither parameter yields markup, the design view starts with an empty math element.
      if (markup == null) {
        markup = "<math><mrow></mrow></math>";
      } else {

        // Markup passed in on pre-OS X Macs arrives escaped.
        if (SystemInfo.OS_NAME.startsWith("mac") &&
            SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
          markup = Equation.unescapeMathML(markup);
        }
      }
      editorPanel.initDesignViewMathML(markup);

      String useClipboardDataText =
          getParameter("enableUnsignedClipboard");
      if (useClipboardDataText != null) {
        boolean useClipboard =
            Boolean.valueOf(useClipboardDataText.toLowerCase()).booleanValue();
        editorPanel.setUnsignedClipboardEnabled(useClipboard);
      }

      // set up internal variables for converted content markup
      String p2cConversionContextText =
          getParameter("p2cConversionContext");
      if (p2cConversionContextText != null) {
        editorPanel.setDefaultContentHints(p2cConversionContextText);
      }

      String p2cFunctionNamesText =
          getParameter("p2cFunctionNames");
      if (p2cFunctionNamesText != null) {
        editorPanel.setFunctionNameList(p2cFunctionNamesText);
      }
    }

    /**
     * Sets the editing preferences on a newly-instantiated applet. 
     * @param spacebar the enumerated behavior of the spacebar. May be
     * Handler.CONTINUE_IN_FRACTION, Handler.CONTINUE_IN_NUMERATOR,
     * or Handler.CONTINUE_IN_DENOMINATOR.
     * @param stretchyParens if true then brackets will autoexpand.
     * @param italics if true then single letters will be italicized. 
     * @param functions if true then functions such as cos()
     * are automatically converted to a math function.
     * @param greek if true then upper case Greek letters are 
     * displayed upright, otherwise italics.
     * @param ddDoubleStruck if true then partial derivative symbols
     * are mapped into double struck doubled letters.
     */
    public void setEditingPreferences(int spacebar, boolean stretchyParens,
        boolean italics, boolean functions, boolean greek,
        boolean ddDoubleStruck)
    {
      spacebarBehavior = spacebar;
      autoStretchy = stretchyParens;
      autoItalics = italics;
      autoFunctions = functions;
      greekNormal = greek;
      this.ddDoubleStruck = ddDoubleStruck;
      // The fields and the panel are updated together so the getters report what the panel uses.
      // This requires init() to have built the panel.
      editorPanel.setSpacebarBehavior(spacebar);
      editorPanel.setAutoStretchy(stretchyParens);
      editorPanel.setAutoItalics(italics);
      editorPanel.setAutoFunctions(functions);
      editorPanel.setUpperGreekNormal(greek);
      // This is a static setting on FontMapper, so it is not limited to this applet instance.
      FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);
    }

    /**
     * Returns the spacebar behavior as an enumeration constant
     * to distinguish spacebar alignment between a regular 
     * fraction, numerator only, and denominator only forms. 
     * Possible values are Handler.CONTINUE_IN_FRACTION,
     * Handler.CONTINUE_IN_NUMERATOR,
     * or Handler.CONTINUE_IN_DENOMINATOR.
     *
     * @return Spacebar behavior enumeration constant.
     * @see #setEditingPreferences
     */
    public int getSpacebarBehavior() {
      return spacebarBehavior;
    }

    /**
     * Returns whether stretchy parentheses are enabled.
     *
     * @return true if stretchy parentheses are enabled.
     * @see #setEditingPreferences
     */
    public boolean getAutoStretchy() {
      return autoStretchy;
    }

    /**
     * Returns whether auto-italics is enabled.
     *
     * @return true if auto-italics is enabled.
     * @see #setEditingPreferences
     */
    public boolean getAutoItalics() {
      return autoItalics;
    }

    /**
     * Returns whether automatic function recognition is enabled.
     *
     * @return true if automatic function recognition is enabled.
     * @see #setEditingPreferences
     */
    public boolean getAutoFunctions() {
      return autoFunctions;
    }

    /**
     * Returns whether upright Greek letters are used by default. 
     *
     * @return true if upright Greek letters are used by default.
     * @see #setEditingPreferences
     */
    public boolean getUpperGreekNormal() {
      return greekNormal;
    }

    /**
     * Returns whether the double-struck version of ∂ is unicode point U+2146.
     *
     * @return true if the double-struck version of ∂ is unicode point U+2146.
     * @see #setEditingPreferences
     */
    public boolean getDifferentialDDoubleStruck() {
      return ddDoubleStruck;
    }

    /**
     * Configures the applet to use the specified toolbar.
     */
    public void setToolbarPreferences(
        String toolbarName, String toolbarConfigFile) 
    {
      // Nothing happens when the name equals the current one. toolbarName must not be null,
      // because it is dereferenced when it differs.
      if (!this.toolbarName.equals(toolbarName)) {
        // "custom" ignores toolbarConfigFile and restores the toolbar cached from the
        // toolbarMarkup parameter.
        if (toolbarName.equals("custom")) {
            editorPanel.setConfigToolbar(
                ConfigToolbarParser.getCachedToolbar("custom"));
        } else {
            editorPanel.setToolbarNameAndConfig(toolbarName, 
                toolbarConfigFile, true);
        }
        this.toolbarName = toolbarName;
      }
    }

    /**
     * Get current toolbar name.
     *
     * @return Current toolbar name.
     * @see #setToolbarPreferences
     */
    public String getToolbarName() {
      return toolbarName;
    }

    /**
     * Get current configuration file name.
     *
     * @return Always an empty string.
     * @see #setToolbarPreferences
     */
    public String getToolbarConfigFile() {
      return "";
    }

    /**
     * Get URL-encoded text of current configuration file.
     *
     * @return Always an empty string.
     * @see #setToolbarPreferences
     */
    public String loadToolbarConfigFile() {
      return "";
    }

    /**
     * Get scheme color for the toolbar
     *
     * @return scheme color
     */
    public Color getSchemeColor() {
        return UIConstants.MAIN_PANEL_BACKGROUND;
    }

    /**
     * Get scheme dark color for the toolbar
     *
     * @return scheme dark color
     */
    public Color getSchemeColorDark() {
        return UIConstants.BUTTON_PANEL_BACKGROUND;
    }

    /**
     * Programmatically perform the reformat equation operation in the
     * applet.
     */
    public void repaintEquation() {
      editorPanel.forceRepaintEquation();
    }

    public void processCommandID(int id) {
      editorPanel.processCommandID(id);
    }

    /**
     * Gets the current MathML markup as URL-encoded Unicode text 
     * within the applet. Getting markup within a web page is accomplished
     * by using the <i>MathML Retriever</i> JavaScript
     * library and the runtime JavaScript method <i>getMathML</i>.
     *
     * @return The current MathML markup as URL-encoded Unicode text
     * within the applet.
     * @see #setURLEncodedMathML
     */
    public String getURLEncodedMathML() {
      return editorPanel.getURLEncodedMathML();
    }

    /**
     * Gets the current converted content markup as URL-encoded Unicode text. 
     * within the applet. Getting markup within a web page is accomplished
     * by using the <i>MathML Retriever</i> JavaScript
     * library and the runtime JavaScript method <i>getMathML</i>.
     *
     * @return The current converted content markup as URL-encoded Unicode 
     * text within the applet.
     * @see #setURLEncodedMathML
     */
    public String getURLEncodedContentMathML() {
      return editorPanel.getURLEncodedContentMathML();
    }

    /**
     * Gets the current MathML markup with contents double-escaped. 
     * Such text can be used as a string constant in script code, such as 
     * with document.write() or innerHTML.
     *
     * @return The current MathML markup as double-escaped text.
     * @see #setMathML
     * @see #getMathML
     */
    public String getDoubleEscapedMathML() {
      return editorPanel.getDoubleEscapedMathML();
    }

    /**
     * Gets the current content markup with contents double-escaped. 
     * Such text can be used as a string constant in script code, such as 
     * with document.write() or innerHTML. There is no property available
     * that will directly set this text; the value must be retrieved using
     * this function and embedded in the HTML code.
     *
     * @return The current content markup as double-escaped text.
     * @see #setMathML
     * @see #getMathML
     */
    public String getDoubleEscapedContentMathML() {
      return editorPanel.getDoubleEscapedContentMathML();
    }

    /**
     * Gets the current MathML markup packed into a single line of 
     * plain ASCII text, with entity refs for non-ASCII characters. 
     *
     * @return The current MathML markup as a single line of text.
     * @see #setMathML
     * @see #getMathML
     */
    public String getPackedMathML() {
      return editorPanel.getPackedMathML();
    }

    /**
     * Gets the current content markup packed into a single line of 
     * plain ASCII text, with entity refs for non-ASCII characters. 
     *
     * @return The current MathML markup as a single line of text.
     * @see #setMathML
     * @see #getMathML
     */
    public String getPackedContentMathML() {
      return editorPanel.getPackedContentMathML();
    }

    /**
     * Gets the current MathML markup as Unicode text within the applet.
     * Contents are stored with standard xml prolog, which is only valid
     * if document charset is UTF16 or UTF8.
     *
     * @return The current MathML markup as Unicode text within the applet.
     * @see #setMathML
     */
    public String getMathML() {
      return editorPanel.getMathML();
    }

    /**
     * Gets the current content markup as Unicode text within the applet.
     * Contents are stored with standard xml prolog, which is only valid
     * if document charset is UTF16 or UTF8.
     *
     * @return The current content markup as Unicode text within the applet.
     * @see #setMathML
     */
    public String getContentMathML() {
      return editorPanel.getContentMathML();
    }

    /**
     * Gets the current MathML markup as Unicode text within the applet,
     * pretty-printed by the indicated parameters.
     *
     * @param charsPerIndent number of spaces per indentation level.
     * @param maxLineLength number of characters per line.
     * @param mathOnly if true don't output xml standard prolog.
     * @param entityString an encoded map of named entity character refs.
     * @param charRefMode how to encode values of charsets. 
     * @return The current MathML markup as pretty-printed 
     * Unicode text within the applet.
     */
    public String getFormattedMathML(int charsPerIndent, int maxLineLength,
        boolean mathOnly, String entityString, int charRefMode)
    {
      return editorPanel.getFormattedMathML(charsPerIndent, maxLineLength,
          mathOnly, entityString, charRefMode);
    }

    /**
     * Gets the current MathML markup of the current selection within the applet,
     * as Unicode text, pretty-printed by the indicated parameters.
     *
     * @param charsPerIndent number of spaces per indentation level.
     * @param maxLineLength number of characters per line.
     * @param mathOnly if true don't output xml standard prolog.
     * @param entityString an encoded map of named entity character refs.
     * @param charRefMode how to encode values of charsets. 
     * @return The current MathML markup of the current selection within the applet,
     * as Unicode text, pretty-printed by the indicated parameters.
     */
    public String getFormattedMathMLSelection(int charsPerIndent,
        int maxLineLength, boolean mathOnly,
        String entityString, int charRefMode)
    {
      return editorPanel.getFormattedMathMLSelection(charsPerIndent,
          maxLineLength, mathOnly, entityString, charRefMode);
    }

    /**
     * Gets the current MathML selection as URL-encoded Unicode text 
     * within the applet. Getting selection within a web page is accomplished
     * by using the <i>MathML Retriever</i> JavaScript
     * library and the runtime JavaScript method <i>getSelection</i>.
     *
     * @return The current MathML selection within the applet as URL-encoded 
     * Unicode text.
     * @see #setURLEncodedMathML
     */
    public String getSelection() {
      return editorPanel.getSelection();
    }

    /**
     * Gets the current content selection as URL-encoded Unicode text 
     * within the applet. Getting selection within a web page is accomplished
     * by using the <i>MathML Retriever</i> JavaScript
     * library and the runtime JavaScript method <i>getSelection</i>.
     *
     * @return The current content selection within the applet as URL-encoded 
     * Unicode text.
     * @see #setURLEncodedMathML
     */
    public String getContentSelection() {
      return editorPanel.getContentSelection();
    }

    /**
     * Gets the current font point size in the applet. Getting font size 
     * from a web page is accomplished using the 
     * <i>Equation Editor Java Extensions</i> JavaScript library.
     *
     * @return The current font point size in the applet.
     * @see #setPointSize
     */
    public int getPointSize() {
      // This converts internal DPI back to screen points, the inverse of the conversion in
      // setPointSize.
      return BoxUtilities.internalToScreenDPI(editorPanel.getPointSize());
    }

    /**
     * Sets the editing font size in the applet. Setting font size within 
     * a web page is accomplished using the 
     * <i>Equation Editor Java Extensions</i> JavaScript library.
     *
     * @param pointSize the new font size
     * @see #getPointSize
     */
    public void setPointSize(int pointSize) {
      // The size is converted to internal DPI before it is stored, and the equation is repainted
      // so the change shows at once.
      editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(pointSize));
      editorPanel.repaintEquation();
    }

    /**
     * Toggles whether markup that could not be parsed or recognized as valid
     * MathML markup (red 'parse boxes' in the design view) is highlighted:
     * parse boxes are red for errors and blue for extensions. (default=false)
     */
    public void highlightSyntax(boolean mode) {
      editorPanel.highlightSyntax(mode);
    }

    /**
     * Sets the string to display in the applet when it contains no 
     * equation, and it has been enabled (clicked in) for editing.
     *
     * @param promptString the new string.
     * @see #setDisplayStyle
     */
    public void setPromptString(String promptString) {
      editorPanel.setPromptString(promptString);
    }

    /**
     * Gets an image of the current equation in its prescribed point
     * size in the applet. If there is no equation, then an empty image
     * is returned (not the prompt string).
     *
     * @return The image of current equation in applet.
     * @see #setPointSize
     */
    public Image getEquationImage() {
      return editorPanel.getEquationImage();
    }

    /**
     * Gets an image of the current equation at the specified
     * point size within the applet. If there is no equation, then an empty image
     * is returned (not the prompt string).
     *
     * @param pointSize font size point size
     * @return The image of current equation at given point size.
     * @see #isEquationEmpty
     */
    public Image getEquationImage(int pointSize) {
      return editorPanel.getEquationImage(pointSize);
    }

    /**
     * Gets an image of the current equation at the specified point size in the
     * specified format in the applet. If there is no equation, then an empty
     * image is returned (not the prompt string). The following image formats
     * are supported. The default is JPEG.
     * <ul>
     * <li><b>png</b></li>
     * <li><b>jpeg</b></li>
     * <li><b>gif</b></li>
     * <li><b>bmp</b></li>
     * <li><b>tiff</b>, <b>tif</b></li>
     * <li><b>x-png</b>, <b>x-jpeg</b>, <b>pjpeg</b> (synonyms for
     * <b>png</b>, <b>jpeg</b>)</li>
     * <li><b>x-bmp</b> (synonym for <b>bmp</b>)</li>
     * <li><b>x-tiff</b> (synonym for <b>tiff</b>)</li>
     * </ul>
     *
     * @return The image of current equation at given point size.
     * @see #isEquationEmpty
     */
    public Image getEquationImage(int pointSize, String format) {
      return editorPanel.getEquationImage(pointSize, format);
    }

    /**
     * Gets an image of the current equation at the specified point size and
     * bbox properties. If there is no equation, then an empty image
     * is returned (not the prompt string).
     * If either of the foreground or background color strings end
     * in letter 'T' or 't', it is assumed to indicate a transparent
     * background image, and to use image type gif (else png).
     * If changing a positive marginLeft to a negative value is used 
     * to "adjust" clip box position the image width may be changed so 
     * that the right edge of image doesn't move. (Similarly for marginTop
     * and marginBottom.) 
     *
     * @param pointSize font size point size, or 0 for default (current) size
     * @param width image width
     * @param foreground equation font color, or null for default (black)
     * @param background applet background color, or null for default (current)
     * @param fontFamily generic font family name, or null for default (current)
     * @param fontStyle font style name, or null for default (current)
     * @param marginLeft additive adjustment to left edge of clip box
     * @param marginTop additive adjustment to top edge of clip box
     * @param marginRight additive adjustment to right edge of clip box
     * @param marginBottom additive adjustment to bottom edge of clip box
     * @return The image of current equation with given properties.
     * @see #isEquationEmpty
     */
    public Image getEquationImage(int pointSize, int width,
        String foreground, String background, String fontFamily,
        String fontStyle, int marginLeft, int marginTop,
        int marginRight, int marginBottom)
    {
      return editorPanel.getEquationImage(pointSize, width,
          foreground, background, fontFamily, fontStyle,
          marginLeft, marginTop, marginRight, marginBottom);
    }

    /**
     * Clears out the current editing session.
     */
    public void clearEquation() {
      // Clipboard and editing state are reset before the equation is cleared, so no stale state
      // refers to the removed contents.
      editorPanel.resetClipboard();
      editorPanel.resetState();
      editorPanel.clearCurrentEquation();
    }

    /**
     * Tests whether the applet contains no equation; true in latter case.
     * Can be used in conjunction with getMathML to retrieve markup safely,
     * as this function always returns true (before any retrieval attempt)
     * for a takeDown container object. Would also return true if the GUI 
     * had been used directly to erase everything from a previously
     * non-empty equation.
     *
     * @return True if no equation is in applet.
     * @see #getMathML
     * @see #getURLEncodedMathML
     */
    public boolean isEquationEmpty() {
      return editorPanel.isEquationEmpty();
    }

    /**
     * Sets the current equation state within the applet from 
     * the passed Unicode plain text MathML markup string. Setting MathML 
     * within a web page is accomplished using the 
     * <i>MathML Retriever</i> JavaScript library.
     *
     * @param markup New text (as an unencoded string) to use
     * for the applet.
     * @see #getMathML
     */
    public void setMathML(String markup) {
      // Markup set through this method is ignored while the applet has no license.
      if(hasLicense)
          editorPanel.setMathML(markup);
    }

    /**
     * Sets the current equation state within the applet from the 
     * passed Unicode URL-encoded MathML markup string. As the markup 
     * is URL-escaped, it must be decoded prior to setting it in the 
     * applet. Setting MathML within a web page is accomplished using the
     * <i>MathML Retriever</i> JavaScript library.
     *
     * @param markup Text (as a URL-encoded string) to use
     * for the applet.
     * @see #getURLEncodedMathML
     */
    public void setURLEncodedMathML(String markup) {
      // The markup is decoded first and then handed to the same panel call that setMathML uses.
      editorPanel.setMathML(Equation.urlDecodeString(markup));
    }

    /**
     * Insert the passed Unicode plain text MathML markup string into 
     * the applet, at the current insertion point within the indicated 
     * baseline position. The insertion point must be preset before 
     * calling this function.
     *
     * @param markup New text (as an unencoded string) to use for the 
     * ghosted insertion.
     * @see #getMathML
     * @see #repaintEquation
     */
    public void insertMathMLAtCursor(String markup) {
      editorPanel.insertMathMLAtCursor(markup);
    }

    /**
     * Gets the baseline distance (above the bottom of panel) of equation 
     * in applet, for its current size. Can be called from a web page 
     * using the <i>Equation Editor Java Extensions</i> 
     * JavaScript library.
     *
     * @return The baseline distance (above the bottom of panel)
     * of equation in applet.
     */
    public int getAppletHeight() { 
      return editorPanel.getAppletHeight();
    }

    /**
     * Gets the baseline distance (above the bottom of equation panel)
     * of editing equation at the specified point size. Can be called from
     * a web page using the <i>Equation Editor Java Extensions</i>
     * JavaScript library.
     *
     * @param fsize the point size
     * @return the baseline distance (above the bottom of equation panel)
     * of editing equation at the specified point size.
     */
    public int getAppletHeightAt(String fsize) {
      // The initial 18 is never used. A parse failure returns the value at the current size, for
      // example "12pt" or null. "12" gives the height at 12 points, converted to internal DPI.
      int pSize = 18;
      try {
        pSize = (Integer.parseInt(fsize));
      } catch (Exception ex) { 
        System.out.println("Number format is wrong, return applet height at current point size.");
        return editorPanel.getAppletHeight();
      } 
      return editorPanel.getAppletHeight(BoxUtilities.screenToInternalDPI(pSize));
    }

    /**
     * Gets the full height of the editing equation for its current size.
     * Does not include extra sensitive area above and below box, other than 
     * 1 pixel above and below contents' bbox edges. Does not 
     * return string extents at 100% magnification. 
     *
     * @return the full height of the editing equation for its current size
     */
    public int getPreferredHeight() { 
      return editorPanel.getPreferredHeight();
    }

    /**
     * Gets the full height of the editing equation at the specified point size.
     * Does not include extra sensitive area above and below box, other than 
     * 1 pixel above and below contents' bbox edges. Does not 
     * return string extents at 100% magnification. 
     *
     * @param fsize the point size
     * @return the full height of the editing equation at the specified point size.
     */
    public int getPreferredHeightAt(String fsize) {
      // As in getAppletHeightAt, any unparsable size falls back to the current-size height. The
      // initial 18 is never returned.
      int pSize = 18;
      try {
        pSize = (Integer.parseInt(fsize));
      } catch (Exception ex) { 
        System.out.println("Number format is wrong, return equation height at current point size.");
        return editorPanel.getPreferredHeight();
      } 
      return editorPanel.getPreferredHeight(BoxUtilities.screenToInternalDPI(pSize));
    }

    /**
     * Gets the full width of the editing equation for its current size. 
     * Does not include extra sensitive area left and right of box, other than 
     * 1 pixel on each side of contents' bbox. Doesn't return string extents
     * at 100% magnification.
     *
     * @return the full width of the editing equation for its current size
     */
    public int getPreferredWidth() { 
      return editorPanel.getPreferredWidth();
    }

    /**
     * Gets the full width of the editing equation at the specified point size.
     * Does not include extra sensitive area left and right of box, other than 
     * 1 pixel on each side of contents' bbox. Does not 
     * return string extents at 100% magnification. 
     *
     * @param fsize the point size
     * @return the full width of the editing equation at the specified point size.
     */
    public int getPreferredWidthAt(String fsize) {
      // Any unparsable size falls back to the width at the current point size.
      int pSize = 18;
      try {
        pSize = (Integer.parseInt(fsize));
      } catch (Exception ex) { 
        System.out.println("Number format is wrong, return equation width at current point size.");
        return editorPanel.getPreferredWidth();
      } 
      return editorPanel.getPreferredWidth(BoxUtilities.screenToInternalDPI(pSize));
    }

    /**
     * Gets the baseline distance of the editing equation for its current size.
     * Does not include extra sensitive area above and below box, other than 
     * 1 pixel above and below contents' bbox edges. Does not 
     * return string extents at 100% magnification.
     *
     * @return the baseline distance of the editing equation for its current size, 
     * measured from top of returned height value.
     */
    public int getPreferredAscent() {
      return editorPanel.getPreferredAscent();
    }

    /**
     * Gets the baseline distance of the editing equation for the
     * specified point size.
     * Does not include extra sensitive area above and below box, other than 
     * 1 pixel above and below contents' bbox edges. Does not 
     * return string extents at 100% magnification.
     *
     * @param fsize the point size
     * @return the baseline distance of the editing equation at the specified
     * point size, measured from top of returned height value.
     */
    public int getPreferredAscentAt(String fsize) {
      // Any unparsable size falls back to the ascent at the current point size.
      int pSize = 18;
      try {
        pSize = (Integer.parseInt(fsize));
      } catch (Exception ex) { 
        System.out.println("Number format is wrong, return equation ascent at current point size.");
        return editorPanel.getPreferredAscent();
      } 
      return editorPanel.getPreferredAscent(BoxUtilities.screenToInternalDPI(pSize));
    }

    /**
     * Returns the current foreground text color for the equation in the applet.
     * Most other editing color controls are taken from the current platform's
     * color scheme. Will return text of the form "#RRGGBB".
     *
     * @return the current foreground text color for the equation in applet.
     *
     * @see #setForegroundColor 
     */
    public String getForegroundColor() {
      return editorPanel.getEquationForeground();
    }

    /**
     * Sets the current foreground text color for the equation in the applet.
     * Most other editing color controls are taken from the current platform's
     * color scheme. Pass color as either a string of format "#RRGGBB" or a 
     * standard color name string such as "red". 
     *
     * @see #getForegroundColor
     */
    public void setForegroundColor(String foregroundColor) {
      editorPanel.setEquationForeground(foregroundColor);
    }

    /**
     * Returns the current background color for the equation in the applet.
     * Will return text of the form "#RRGGBB".
     *
     * @return the current background color for the equation in applet.
     *
     * @see #setBackgroundColor 
     */
    public String getBackgroundColor() {
      return editorPanel.getEquationBackground();
    }

    /**
     * Sets the current background color for the equation in the applet.
     * Pass color as either a string of format "#RRGGBB" or a 
     * standard color name string such as "red". 
     *
     * @see #getBackgroundColor
     */
    public void setBackgroundColor(String backgroundColor) 
    {
      editorPanel.setEquationBackground(backgroundColor);
    }

    /**
     * Returns the current display style flag of the equation in the applet.
     *
     * @return The current display style flag of the equation in the applet.
     * @see #setDisplayStyle
     */
    public boolean getDisplayStyle() {
      return editorPanel.getDisplayStyle();
    }

    /**
     * Sets the current display style flag of the equation in the applet. 
     * when display style equations are 
     * rendered as big as possible and thus the font heirarchy configuration
     * variables are ignored; when false the configuration variables determine
     * the size and equation is 'shrinkwrapped' to the inline size.
     *
     * @param displayStyle The new display style; true is the default and thus
     * leads to big-as-possible rendering.
     * @see #getDisplayStyle
     */
    public void setDisplayStyle(boolean displayStyle) {
      editorPanel.setDisplayStyle(displayStyle);
    }

    /**
     * Queries the version string for this release of the applet. 
     *
     * @return the current version, a bare text string.
     */
    public String getVersion() {
      return VersionInfo.getVersion();
    }

    /**
     * Returns the current automatic function recognition list as a 
     * comma-separated string sorted by name.
     *
     * @return the recognition list, sorted by name, as a URL-encoded 
     * comma-separated string.
     * @see #setCommonFunctionsList
     * @see #setEditingPreferences
     */
    public String getCommonFunctionsList() {
      return FunctionsRecognizedDialog.getCommaSepList();
    }

    /**
     * Augments the current automatic function recognition list using a 
     * comma-separated string list of functions.
     *
     * @param functionsList the name list, as a URL-encoded 
     * comma-separated string.
     * @see #getCommonFunctionsList
     * @see #setEditingPreferences
     */
    public void setCommonFunctionsList(String functionsList) {
      FunctionsRecognizedDialog.readFunctionsFromString(functionsList);
    }

    /**
     * Sets the toolbar parameters after applet has been initiated. 
     * It can be used when editing, or just after startup.
     *
     * @param markupString the markup string that represents the toolbar, 
     * using $ to signify a hard space, "|" to signify a vertical break
     * between sections, and "*" to signify an automatic hstretch component.
     */
    public void setToolbarMarkup(String markupString) {
      editorPanel.setToolbarString(markupString);
    }

    /**
     * Specify the method of obtaining help information for the applet.
     *
     * @param helpType indicate how to perform help; must be one of
     * HTML_HELP_TYPE, SEPARATE_WINDOW_HELP_TYPE, NO_HELP_TYPE.
     * @param url url for help information document.
     */
    public void setHelp(int helpType, String url) {
      HelpInfo.setHelpType(helpType, url);
    }

    /**
     * Gets the Equation structure of the current contents
     * within the applet.
     *
     *@return The Equation document from the applet.
     */
    public Equation getMathMLDocument() {
      return editorPanel.getMathMLDocument();
    }

    /**
    * Refresh the editor panel. 
    */
    public void refresh() {
      // The selection is cleared before the repaint so the redrawn equation shows no selection,
      // and focus returns to the panel last.
      editorPanel.clearSelection();
      editorPanel.repaintAll();
      editorPanel.renewFocus();
    }

    protected void clearUndoStack() {
      // The null check lets subclasses call this before initUI has built the panel.
      if (editorPanel != null) {
          editorPanel.eqClearUndoInfo();
          editorPanel.disableUndoMenu();
      }
    }

    protected void showAboutBox() {
      // The about box and its host frame are looked up once and reused on later calls.
      if (aboutBox == null) {
        hostFrame = getParent();
        // This walks up the containment hierarchy until it reaches a Frame or the top.
        while (!(hostFrame instanceof Frame) && (hostFrame != null)) {
          hostFrame = hostFrame.getParent();
        }
        aboutBox = new StyleEditorAboutBox((Frame) hostFrame);
      }

      Rectangle hostBounds = hostFrame.getBounds();
      Rectangle ourBounds = aboutBox.getBounds();
      Point offset = getLocationOnScreen();
      // The box is centered over the host frame, offset by the applet's screen location. For
      // example, with the host at (0,0) sized 800x600, a 300x200 box and the applet at (10,20),
      // the box goes to (260,220).
      aboutBox.setLocation(offset.x + hostBounds.x + 
            ((hostBounds.width - ourBounds.width) / 2),
          offset.y + hostBounds.y + 
            ((hostBounds.height - ourBounds.height) / 2));
      aboutBox.show();
    }

    private boolean isPredefinedToolbarName(String toolbarName) {
      // The comparison is exact and case-sensitive, and the leading '#' is required.
      if (toolbarName.equals("#standard") ||
          toolbarName.equals("#extrasymbols") ||
          toolbarName.equals("#basic") ||
          toolbarName.equals("#websafe")) {
        return true;
      }
      return false;
    }

    /**
     * This is a static nested class that holds the applet explicitly. It routes the panel's
     * about-box request to the applet, which knows the host frame.
     */
    private static class MyEditorPanel extends StyleEditorPanel {
      private final StyleEditorApplet applet;
      
      MyEditorPanel(StyleEditorApplet applet, Handler hl, StyleConfigurationInfo configInfo) {
        super(hl, configInfo);
        this.applet = applet;
      }
      
      protected void showAboutBox() {
        applet.showAboutBox();
      }
    };

    private static class EFCAdapter extends ComponentAdapter {
      private final StyleEditorApplet applet;
      
      private EFCAdapter(StyleEditorApplet applet) {
        this.applet = applet;
      }
      
      /**
       * The panel is repainted after a resize only while it is visible.
       */
      public void componentResized(ComponentEvent e) {
        if (applet.editorPanel.isVisible()) {
          applet.editorPanel.repaintAll();
        }
      }

      /**
       * Open toolbar submenus are hidden when the applet moves while the panel is visible, so they
       * do not stay at the old screen position.
       */
      public void componentMoved(ComponentEvent e) {
        if (applet.editorPanel.isVisible()) {
          applet.editorPanel.hideToolbarSubMenus();
        }
      }
    };
}
