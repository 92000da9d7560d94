/*
 * Hosts a structure-based MathML equation editor as a Swing applet, gates all setup on a license
 * check, and then offers a scripting-style API that mostly forwards to the embedded editor panel.
 * The constructor only creates the license source and stores the configuration. init() checks the
 * license, reads applet parameters into preference fields through loadPreferences(), and then
 * calls initUI(), which builds the panel and menus and copies those fields into the panel through
 * updateEditorPanel(). start() runs a one-time panel notification, clears undo history and checks
 * the clipboard, and destroy() checks the license back in. The nested classes swap the applet's
 * menu bar between design and source views, add a clear item to the edit menu, and react to resize
 * and move events.
 */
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
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.app.StructureConfigurationInfo;
import welmefen.app.StructureEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.FontMapper;
import welmefen.constants.UIConstants;
import welmefen.editor.BrowserControl;
import welmefen.editor.ConfigToolbarParser;
import welmefen.editor.FunctionsRecognizedDialog;
import welmefen.editor.StructureEditTopWindow;
import welmefen.editor.StructureEditorJMenu;
import welmefen.fonts.FontBroker;
import welmefen.sourceeditor.SourceEditorMenu;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.HelpInfo;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

public class StructureEditorApplet extends JApplet implements
		StructureEditTopWindow, BrowserControl, AttributeConstants,
		CommandIDConstants, LicenseConstants {
	/**
	 * Created in init() only after the license check succeeds, then handed to the editor panel; it
	 * stays null when the license fails.
	 */
	private Handler hl;

	// components
	StructureEditorPanel editorPanel;
	/**
	 * Design-view menu object that also backs addToolbarMenuEntry and removeToolbarMenuEntry, so
	 * those calls need initUI() to have run.
	 */
	private StructureEditorJMenu structureMenu;
	/**
	 * Menu bar taken from structureMenu; MyEditorPanel installs it when the panel returns to
	 * design view with valid MathML.
	 */
	private JMenuBar designMenubar;
	/**
	 * Installed as the applet's menu bar when the panel switches to source view.
	 */
	private SourceEditorMenu sourceMenubar;
	/**
	 * Built on the first showAboutBox() call and reused afterwards.
	 */
	private StructureEditorAboutBox aboutBox;
	/**
	 * Nearest Frame ancestor found by showAboutBox(), or null if the parent chain has none.
	 */
	private Component hostFrame;

	// License source
	private LicenseSource licenseSource;

	// preferences
	private int spacebarBehavior = 0;

	/**
	 * Each default below is kept when its applet parameter is missing or empty; any non-empty
	 * value other than true, in any case, turns the flag off, so "yes" gives false.
	 */
	private boolean autoStretchy = false;

	private boolean autoItalics = true;

	private boolean autoFunctions = true;

	private boolean greekNormal = true;

	private boolean ddDoubleStruck = false;

	// error string in case the license fails
	private String errorString = "";

	/**
	 * Shared by every instance built with the two-argument constructor.
	 */
	private static final StructureConfigurationInfo DEFAULT_CONFIG = new StructureConfigurationInfo();

	private StructureConfigurationInfo configInfo;

	/**
	 * Starts true and is set true again at the end of init(); the first start() clears it, so
	 * later start() calls skip the one-time panel notification.
	 */
	private boolean shouldCallNotify = true;

	/**
	 * Set only in init(); start() shows errorString and stops while this is false, and setMathML
	 * ignores its input.
	 */
	private boolean hasLicense = false;

	private boolean displayNonMML = false;

	/**
	 * Parsed as an integer from the nonMMLDisplayTypes parameter and passed to the panel
	 * unchanged.
	 */
	private int nonMMLDisplayTypes = 0;

	private boolean showForeignMarkupWarning = true;

	private boolean rulerEnabled = true;

	/**
	 * Parameters can replace this only with one of the four names accepted by isValidRulerUnit().
	 */
	private String rulerUnit = "Inches";

	/**
	 * Becomes "custom" once toolbar markup from parameters is accepted, or a predefined name from
	 * usePredefinedToolbar; getToolbarName() returns it.
	 */
	private String toolbarLabel = "#mathflow_standard";

	public StructureEditorApplet(String licenseString, int productName)
			throws LicenseException {
		// Delegates with the shared DEFAULT_CONFIG.
		this(licenseString, productName, DEFAULT_CONFIG);
	}

	public StructureEditorApplet(String licenseString, int productName,
			StructureConfigurationInfo configInfo) throws LicenseException {
		// Version info is set only while getProduct() still returns -1, so a product set earlier
		// is left in place.
		if (DSIProductInfo.getProduct() == -1)
			DSIProductInfo.setVersionInfo(6, 0);

		// instantiate the LicenseSource
		licenseSource = new LicenseSource(licenseString, productName);
		// No UI work happens here; init() builds the panel with this configuration.
		this.configInfo = configInfo;
	}

	@Override
	public void init() {

		// The Windows look and feel is tried only when the OS name starts with windows; a failure
		// is printed and setup goes on with the current look and feel.
		try {
			if (SystemInfo.OS_NAME.startsWith("windows")) {
				UIManager
						.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			}
		} catch (Exception ex) {
			System.out.println("Could not set System L&F: " + ex);
		}

		// trigger license check if necessary
		int licenseStatus = licenseSource.getLicenseInstance()
				.getLicenseStatus("StructureEditor");

		// The license status is read before this branch either way. With the placeholder key, the
		// license is granted only when the code base is a file URL or a local host URL; any other
		// code base makes init() return with an error message and no UI.
		if (licenseSource
				.getLicenseString()
				.equals("Your MathFlow SDK product key goes here")) {
			if (getCodeBase().toString().startsWith("file")
					|| getCodeBase().toString().startsWith("http://localhost")) {
				hasLicense = true;
			} else {
				errorString = "The license for StructureEditor can only be run locally\n";
				hasLicense = false;
				return;
			}
		} else {
			// use the license returned
			switch (licenseStatus) {
			// Only status 3 grants the license. Statuses 0 and 2 get their own messages, and every
			// other value is reported as expired. The default label sits before case 2, but a
			// switch matches by value, so 2 still reaches its own case.
			case 3:
				hasLicense = true;
				break;
			case 0:
				errorString = "The license for Structure Editor is invalid\n";
				hasLicense = false;
				break;
			default:
				errorString = "The license for Structure Editor has expired\n";
				hasLicense = false;
				break;
			case 2:
				errorString = "The license for Structure Editor could not be checked\n";
				hasLicense = false;
				break;
			}
		}

		// exit if it fails the license check
		if (!hasLicense)
			return;

		// Windows menu font and color are set up only on Windows with a Java version of at least
		// 1.2.
		if ((SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2)
				&& (SystemInfo.OS_NAME.startsWith("windows"))) {
			UIConstants.initWindowsMenuFont();
			UIConstants.initWindowsMenuColor();
		}

		hl = new Handler();
		hl.setParameters(this, null);

		// Default status text is the product and version followed by a fixed notice.
		String productAndVersion = VersionInfo.getProductAndVersion();
		StringBuffer statusBar = new StringBuffer(productAndVersion);
		statusBar.append(" (c) ");
		statusBar.append("2010");
		statusBar.append(" Design Science, Inc.");
		String defaultStatus = statusBar.toString();
		hl.setDefaultStatus(defaultStatus);

		// Font model 1 is used only when preferSystemFonts is present and not true; when the
		// parameter is absent or true, model 2 is used.
		String preferSystemFonts = getParameter("preferSystemFonts");
		if (preferSystemFonts != null) {
			boolean bPreferSystemFonts = (Boolean.valueOf(preferSystemFonts
					.toLowerCase())).booleanValue();
			if (bPreferSystemFonts)
				FontBroker.setFontModel(2);
			else
				FontBroker.setFontModel(1);
		} else {
			FontBroker.setFontModel(2);
		}

		// loadPreferences() must run before initUI(), because updateEditorPanel() inside initUI()
		// copies the parsed fields into the new panel.
		loadPreferences();
		initUI();
		// Re-arms the one-time notification in start(), also when init() runs again.
		shouldCallNotify = true;
	}

	@Override
	public void start() {

		// A failed license leaves editorPanel null, so returning here keeps the rest of start()
		// from touching it.
		if (!hasLicense) {
			JOptionPane.showMessageDialog(this, errorString, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		} else {
			// The notify, updateAll and renewFocus sequence runs only on the first start() after
			// init().
			if (shouldCallNotify) {
				// should always be the first call
				editorPanel.notifyComponentShown();
				editorPanel.updateAll();
				editorPanel.renewFocus();
				shouldCallNotify = false;
			}
		}

		// initialize the undo stack
		clearUndoStack();

		// check to see if the clipboard has anything valid on it and
		// enable/disable the paste function
		Clipboard clipboard = editorPanel.getSystemClipboard();
		// Paste is disabled when no clipboard is available or the clipboard has no contents;
		// nothing in this method turns it back on.
		if ((clipboard == null) || (clipboard.getContents(null) == null))
			editorPanel.disablePasteMenu();

		editorPanel.renewFocus();
	}

	/**
	 * Checks the license back in whenever a license instance exists, even if init() failed, and
	 * disposes toolbar submenus only if the panel was built.
	 */
	@Override
	public void destroy() {
		// trigger license check-in
		LicenseInterface li = licenseSource.getLicenseInstance();
		if (li != null) {
			li.checkInLicense("StructureEditor");
		}
		if (editorPanel != null)
			editorPanel.disposeToolbarSubMenus();
	}

	/**
	 * Order matters here: the panel must exist before the menus are made, because both menu
	 * factories read editorPanel.
	 */
	private void initUI() {
		setFont(UIConstants.EDITOR_FONT);

		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());

		editorPanel = createEditorPanel();
		// The panel returns its content pane for this applet, and that result replaces the field,
		// so every later call goes to the returned panel; the cast requires it to be a
		// StructureEditorPanel.
		editorPanel = (StructureEditorPanel) editorPanel.getContentPane(this);
		// Preferences are applied before the panel is added to the layout.
		updateEditorPanel();
		pane.add(editorPanel, BorderLayout.CENTER);

		// Makes Swing popups heavyweight so they can appear above heavyweight components instead
		// of being hidden behind them.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		structureMenu = createDesignViewMenubar();
		structureMenu.initMenu(UIConstants.MENU_FONT);
		designMenubar = structureMenu.getJMenuBar();
		// The panel keeps a reference to the design menu; the source menu bar is installed only by
		// MyEditorPanel when the view switches.
		editorPanel.setEditorMenu(structureMenu);

		sourceMenubar = createSourceViewMenubar();
		sourceMenubar.initMenu(UIConstants.MENU_FONT,
				UIConstants.MAIN_PANEL_BACKGROUND);

		// add listeners
		addMouseListener(new MouseAdapter() {
			// Entering the applet area hides any open toolbar submenus.
			public void mouseEntered(MouseEvent e) {
				editorPanel.hideToolbarSubMenus();
			}
		});

		addFocusListener(new FocusAdapter() {
			// Focus gained by the applet is passed on to the editor panel.
			public void focusGained(FocusEvent e) {
				editorPanel.renewFocus();
			}
		});

		addComponentListener(new EFCAdapter(this));
	}

	/**
	 * A subclass can override this to supply another panel; initUI() then calls
	 * getContentPane(this) on whatever is returned.
	 */
	protected StructureEditorPanel createEditorPanel() {
		return new MyEditorPanel(this, hl, configInfo);
	}

	/**
	 * Panel subclass that sends about-box requests and view switches back to the applet, so the
	 * applet can swap menu bars.
	 */
	private static class MyEditorPanel extends StructureEditorPanel {

		private final StructureEditorApplet applet;

		MyEditorPanel(StructureEditorApplet applet, Handler hl,
				StructureConfigurationInfo configZip) {
			super(hl, configZip);
			this.applet = applet;
		}

		@Override
		protected void showAboutBox() {
			applet.showAboutBox();
		}

		@Override
		protected void designToSourceView() {
			super.designToSourceView();
			// The source menu bar is set after the superclass has switched views.
			applet.setJMenuBar(applet.sourceMenubar);
		}

		@Override
		protected void sourceToDesignView() {
			super.sourceToDesignView();
			// Undo history is cleared on every return to design view, whether or not the MathML is
			// valid.
			applet.clearUndoStack();

			// When the MathML is not valid, the source menu bar stays installed.
			if (isValidMathML)
				applet.setJMenuBar(applet.designMenubar);
		}

	}

	protected StructureEditorJMenu createDesignViewMenubar() {
		return new MyStructureEditorMenu(this, editorPanel);
	}

	protected SourceEditorMenu createSourceViewMenubar() {
		// Uses the panel's source editor utility, so editorPanel must already be set.
		return new StructureEditorSourceMenu(editorPanel.getSourceEditorUtil(),
				this);
	}

	/**
	 * Reads applet parameters into the preference fields. A missing or empty parameter leaves the
	 * field at its default, and a number that fails to parse also keeps the default, so
	 * spacebarBehavior=abc leaves 0.
	 */
	private void loadPreferences() {
		String temp;

		temp = getParameter("spacebarBehavior");
		if ((temp != null) && (temp.length() > 0)) {
			try {
				spacebarBehavior = Integer.parseInt(temp);
			} catch (NumberFormatException e) {
				// ignore, keep hardcoded default
			}
		}

		temp = getParameter("rulerEnabled");
		if ((temp != null) && (temp.length() > 0))
			rulerEnabled = (Boolean.valueOf(temp.toLowerCase())).booleanValue();
		temp = getParameter("rulerUnit");
		// A ruler unit is taken only if it is one of four exact names, so a lower-case "inches" is
		// ignored.
		if (isValidRulerUnit(temp))
			rulerUnit = temp;

		temp = getParameter("autoStretchy");
		if ((temp != null) && (temp.length() > 0))
			autoStretchy = (Boolean.valueOf(temp.toLowerCase())).booleanValue();

		temp = getParameter("autoItalics");
		if ((temp != null) && (temp.length() > 0))
			autoItalics = (Boolean.valueOf(temp.toLowerCase())).booleanValue();

		temp = getParameter("recognizeCommonFunctions");
		if ((temp != null) && (temp.length() > 0))
			autoFunctions = (Boolean.valueOf(temp.toLowerCase()))
					.booleanValue();

		temp = getParameter("upperGreekNormal");
		if ((temp != null) && (temp.length() > 0))
			greekNormal = (Boolean.valueOf(temp.toLowerCase())).booleanValue();

		temp = getParameter("ddDoubleStruck");
		if ((temp != null) && (temp.length() > 0))
			ddDoubleStruck = (Boolean.valueOf(temp.toLowerCase()))
					.booleanValue();

		temp = getParameter("commonFunctionsList");
		if ((temp != null) && (temp.length() > 0)) {
			// The functions list goes straight to a class-level reader rather than into a field,
			// so it does not pass through updateEditorPanel().
			FunctionsRecognizedDialog.readFunctionsFromString(temp);
		}

		temp = getParameter("displayNonMML");
		if ((temp != null) && (temp.length() > 0)) {
			displayNonMML = (Boolean.valueOf(temp.toLowerCase()))
					.booleanValue();
		}

		temp = getParameter("nonMMLDisplayTypes");
		if ((temp != null) && (temp.length() > 0)) {
			try {
				nonMMLDisplayTypes = Integer.parseInt(temp);
			} catch (NumberFormatException e) {
				// ignore, keep hardcoded default
			}
		}

		temp = getParameter("showForeignMarkupWarning");
		if ((temp != null) && (temp.length() > 0)) {
			showForeignMarkupWarning = (Boolean.valueOf(temp.toLowerCase()))
					.booleanValue();
		}
	}

	/**
	 * Pushes every preference field and several more parameters into the panel; it runs once from
	 * initUI(), before the panel is added. A disabled ruler only gets switched off, and an enabled
	 * one only gets its unit.
	 */
	private void updateEditorPanel() {
		// set our preferences in the editor panel
		if (!rulerEnabled)
			editorPanel.setRulerEnabled(false);
		else
			editorPanel.setRulerUnit(rulerUnit);

		// Custom toolbar markup wins over usePredefinedToolbar; the predefined name is read only
		// when toolbarMarkup is absent.
		String toolbarMarkup = getParameter("toolbarMarkup");
		if (toolbarMarkup != null) {
			// Unescape the markup if on Mac.
			if (SystemInfo.OS_NAME.startsWith("mac")
					&& SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10)
				toolbarMarkup = Equation.unescapeMathML(toolbarMarkup);

			// If the panel rejects the markup, the label keeps its default and this branch sets no
			// design-view label.
			if (editorPanel.setToolbarString(toolbarMarkup)) {
				toolbarLabel = "custom";

				// The accepted toolbar is cached under the label custom.
				ConfigToolbarParser.setCachedToolbar(toolbarLabel, editorPanel
						.getConfigToolbar());
			}
		} else {
			String usePredefined = getParameter("usePredefinedToolbar");
			// Any name outside the four predefined ones is ignored, which leaves the default
			// label.
			if ((usePredefined != null)
					&& isPredefinedToolbarName(usePredefined))
				toolbarLabel = usePredefined;
			editorPanel.setDesignViewToolbarLabel(toolbarLabel);
		}
		// The default label is set on both branches.
		editorPanel.setDefaultToolbarLabel("#mathflow_standard");

		editorPanel.setSpacebarBehavior(spacebarBehavior);

		editorPanel.setAutoStretchy(autoStretchy);

		editorPanel.setAutoItalics(autoItalics);

		editorPanel.setAutoFunctions(autoFunctions);

		editorPanel.setUpperGreekNormal(greekNormal);

		// The double-struck differential setting goes through a class-level call on FontMapper,
		// not through this panel.
		FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);

		editorPanel.setDisplayNonMML(displayNonMML);
		editorPanel.setNonMMLDisplayTypes(nonMMLDisplayTypes);
		editorPanel.setDisplayFMWarning(showForeignMarkupWarning);

		String pointSize = getParameter("pointSize");
		if ((pointSize != null) && (pointSize.length() > 0)) {
			try {
				// The parameter is in screen points and is converted with screenToInternalDPI;
				// getPointSize() converts back with internalToScreenDPI.
				editorPanel.setPointSize(BoxUtilities
						.screenToInternalDPI(Integer.parseInt(pointSize)));
			} catch (NumberFormatException e) {
				// ignore, keep hardcoded default
			}
		}

		String temp = getParameter("foreground");
		if (temp != null)
			editorPanel.setEquationForeground(temp);

		temp = getParameter("background");
		if (temp != null)
			editorPanel.setEquationBackground(temp);

		temp = getParameter("displayStyle");
		if (temp != null) {
			editorPanel.setDisplayStyle((Boolean.valueOf(temp.toLowerCase()))
					.booleanValue());
		}

		// mathML takes priority, and only a missing or empty value falls back to decoding
		// urlEncodedMathML. If that still gives null, the editor starts with an empty math row.
		// Unescaping applies only on Mac OS with a major version below 10.
		temp = getParameter("mathML");
		if ((temp == null) || (temp.length() == 0))
			temp = Equation.urlDecodeString(getParameter("urlEncodedMathML"));

		// else, check for escaped markup.
		if (temp == null)
			temp = "<math><mrow></mrow></math>";
		else if (SystemInfo.OS_NAME.startsWith("mac") && 
				SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
			temp = Equation.unescapeMathML(temp);
		}

		editorPanel.initDesignViewMathML(temp);
		
		// enable unsigned clipboard storage
	    temp = getParameter("enableUnsignedClipboard");
		// Unlike the flags read in loadPreferences(), a present but empty value here reaches the
		// panel as false; the same holds for displayStyle.
		if (temp != null) {
		    editorPanel.setUnsignedClipboardEnabled((Boolean.valueOf(temp.toLowerCase())).booleanValue());
		}

		// set the p2c conversion parameters
		temp = getParameter("p2cConversionContext");
		// These strings are passed through unchanged; the panel interprets them.
		if (temp != null) {
			editorPanel.setDefaultContentHints(temp);
		}
		temp = getParameter("p2cFunctionNames");
		if (temp != null) {
			editorPanel.setFunctionNameList(temp);
		}
	}

	/**
	 * Stores each value and pushes it straight to the panel, so editorPanel must exist. Unlike the
	 * ruler and display setters, values are pushed even when they have not changed.
	 */
	public void setEditingPreferences(int spacebarBehavior,
			boolean autoStretchy, boolean autoItalics, boolean autoFunctions,
			boolean greekNormal, boolean ddDoubleStruck) {
		this.spacebarBehavior = spacebarBehavior;
		this.autoStretchy = autoStretchy;
		this.autoItalics = autoItalics;
		this.autoFunctions = autoFunctions;
		this.greekNormal = greekNormal;
		this.ddDoubleStruck = ddDoubleStruck;

		// now update the editor panel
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

	public void setToolbarPreferences(String common, String userDefined) {
		// unsupported
	}

	public String getToolbarName() {
		return toolbarLabel;
	}

	public String getToolbarConfigFile() {
		return "";
	}

	public String loadToolbarConfigFile() {
		return "";
	}

	/**
	 * Scheme colors come from UI constants, not from the foreground or background parameters.
	 */
	public Color getSchemeColor() {
		return UIConstants.MAIN_PANEL_BACKGROUND;
	}

	public Color getSchemeColorDark() {
		return UIConstants.BUTTON_PANEL_BACKGROUND;
	}

	public void repaintEquation() {
		editorPanel.forceRepaintEquation();
	}

	public void processCommandID(int commandID) {
		editorPanel.processCommandID(commandID);
	}

	/**
	 * Needs structureMenu, which exists only after initUI().
	 */
	public void addToolbarMenuEntry(String menuName, int commandID) {
		structureMenu.addToolbarMenu(menuName, commandID);
	}

	public int removeToolbarMenuEntry(String menuName) {
		return structureMenu.removeToolbarMenu(menuName);
	}

	// Ruler methods
	public boolean getRulerEnabled() {
		return rulerEnabled;
	}

	/**
	 * The setters in this group compare against the stored field and call the panel only on a
	 * change, which keeps field and panel in step; setRulerEnabled(true) while already true does
	 * nothing.
	 */
	public void setRulerEnabled(boolean enabled) {
		if (rulerEnabled != enabled) {
			editorPanel.setRulerEnabled(enabled);
			rulerEnabled = enabled;
		}
	}

	public String getRulerUnit() {
		return rulerUnit;
	}

	public void setRulerUnit(String unit) {
		if (!rulerUnit.equals(unit)) {
			editorPanel.setRulerUnit(unit);
			rulerUnit = unit;
		}
	}

	public boolean getDisplayNonMML() {
		return displayNonMML;
	}

	public void setDisplayNonMML(boolean displayNonMML) {
		if (this.displayNonMML != displayNonMML) {
			editorPanel.setDisplayNonMML(displayNonMML);
			this.displayNonMML = displayNonMML;
		}
	}

	public int getNonMMLDisplayTypes() {
		return nonMMLDisplayTypes;
	}

	public void setNonMMLDisplayTypes(int displayTypes) {
		if (this.nonMMLDisplayTypes != displayTypes) {
			editorPanel.setNonMMLDisplayTypes(displayTypes);
			this.nonMMLDisplayTypes = displayTypes;
		}
	}

	public boolean getDisplayFMWarning() {
		return showForeignMarkupWarning;
	}

	public void setDisplayFMWarning(boolean displayWarning) {
		if (this.showForeignMarkupWarning != displayWarning) {
			editorPanel.setDisplayFMWarning(displayWarning);
			this.showForeignMarkupWarning = displayWarning;
		}
	}

	/**
	 * The getters below forward to the panel each time, with no caching in the applet.
	 */
	public Equation getMathMLDocument() {
		return editorPanel.getMathMLDocument();
	}

	public String getURLEncodedMathML() {
		return editorPanel.getURLEncodedMathML();
	}

	public String getURLEncodedContentMathML() {
		return editorPanel.getURLEncodedContentMathML();
	}

	public String getDoubleEscapedMathML() {
		return editorPanel.getDoubleEscapedMathML();
	}

	public String getDoubleEscapedContentMathML() {
		return editorPanel.getDoubleEscapedContentMathML();
	}

	public String getPackedMathML() {
		return editorPanel.getPackedMathML();
	}

	public String getPackedContentMathML() {
		return editorPanel.getPackedContentMathML();
	}

	public String getMathML() {
		return editorPanel.getMathML();
	}

	public String getContentMathML() {
		return editorPanel.getContentMathML();
	}

	public String getFormattedMathML(int offset, int width, boolean isXML,
			String entityRefString, int indentStyle) {
		return editorPanel.getFormattedMathML(offset, width, isXML,
				entityRefString, indentStyle);
	}

	public String getFormattedMathMLSelection(int offset, int width,
			boolean isXML, String entityRefString, int indentStyle) {
		return editorPanel.getFormattedMathMLSelection(offset, width, isXML,
				entityRefString, indentStyle);
	}

	public String getSelection() {
		return editorPanel.getSelection();
	}

	public String getContentSelection() {
		return editorPanel.getContentSelection();
	}

	/**
	 * Converts the panel's internal size back to screen points, the reverse of setPointSize().
	 */
	public int getPointSize() {
		return BoxUtilities.internalToScreenDPI(editorPanel.getPointSize());
	}

	public void setPointSize(int newSize) {
		editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(newSize));
		editorPanel.repaintEquation();
	}

	public void highlightSyntax(boolean b) {
		editorPanel.highlightSyntax(b);
	}

	public void setPromptString(String newPrompt) {
		editorPanel.setPromptString(newPrompt);
	}

	public Image getEquationImage() {
		return editorPanel.getEquationImage();
	}

	public Image getEquationImage(int pointSize) {
		return editorPanel.getEquationImage(pointSize);
	}

	public Image getEquationImage(int pointSize, String editorType) {
		return editorPanel.getEquationImage(pointSize, editorType);
	}

	public Image getEquationImage(int width, int height, String fgColor,
			String bgColor, String fontName, String displayStyle, int margin0,
			int margin1, int margin2, int margin3) {
		return editorPanel.getEquationImage(width, height, fgColor, bgColor,
				fontName, displayStyle, margin0, margin1, margin2, margin3);
	}

	/**
	 * Resets the clipboard, then the state, then the equation; the edit menu's clear item calls
	 * eqNew instead.
	 */
	public void clearEquation() {
		editorPanel.resetClipboard();
		editorPanel.resetState();
		editorPanel.clearCurrentEquation();
	}

	public boolean isEquationEmpty() {
		return editorPanel.isEquationEmpty();
	}

	public void setMathML(String src) {
		// Ignored when the license check failed.
		if (hasLicense) {
			editorPanel.setMathML(src);
		}
	}

	public void setURLEncodedMathML(String urlEncodeMathML) {
		editorPanel.setMathML(Equation.urlDecodeString(urlEncodeMathML));
	}

	/**
	 * Inserts MathML content at the cursor position.
	 */
	public void insertMathMLAtCursor(String mathML) {
		editorPanel.insertMathMLAtCursor(mathML);
	}

	public int getAppletHeight() {
		return editorPanel.getAppletHeight();
	}

	/**
	 * Parses a screen point size such as "24", converts it with screenToInternalDPI and asks the
	 * panel for the height at that size. A string that fails to parse, null included, returns the
	 * height at the current size instead.
	 */
	public int getAppletHeightAt(String pointSize) {
		int defaultPointSize = 18;
		int tempPointSize = defaultPointSize;
		try {
			tempPointSize = Integer.parseInt(pointSize);
		} catch (Exception nfe) {
			System.out
					.println("Number format is wrong, return applet height at current point size.");
			return editorPanel.getAppletHeight();
		}
		int newPointSize = BoxUtilities.screenToInternalDPI(tempPointSize);
		return editorPanel.getAppletHeight(newPointSize);
	}

	public int getPreferredHeight() {
		return editorPanel.getPreferredHeight();
	}

	/**
	 * Same parsing and fallback as getAppletHeightAt(), but for the preferred height.
	 */
	public int getPreferredHeightAt(String pointSize) {
		int defaultPointSize = 18;
		int tempPointSize = defaultPointSize;
		try {
			tempPointSize = Integer.parseInt(pointSize);
		} catch (Exception nfe) {
			System.out
					.println("Number format is wrong, return equation height at current point size.");
			return editorPanel.getPreferredHeight();
		}
		int newPointSize = BoxUtilities.screenToInternalDPI(tempPointSize);
		return editorPanel.getPreferredHeight(newPointSize);
	}

	public int getPreferredWidth() {
		return editorPanel.getPreferredWidth();
	}

	/**
	 * Same parsing and fallback as getAppletHeightAt(), but for the preferred width.
	 */
	public int getPreferredWidthAt(String pointSize) {
		int defaultPointSize = 18;
		int tempPointSize = defaultPointSize;
		try {
			tempPointSize = Integer.parseInt(pointSize);
		} catch (Exception nfe) {
			System.out
					.println("Number format is wrong, return equation width at current point size.");
			return editorPanel.getPreferredWidth();
		}
		int newPointSize = BoxUtilities.screenToInternalDPI(tempPointSize);
		return editorPanel.getPreferredWidth(newPointSize);
	}

	public int getPreferredAscent() {
		return editorPanel.getPreferredAscent();
	}

	/**
	 * Same parsing and fallback as getAppletHeightAt(), but for the preferred ascent.
	 */
	public int getPreferredAscentAt(String pointSize) {
		int defaultPointSize = 18;
		int tempPointSize = defaultPointSize;
		try {
			tempPointSize = Integer.parseInt(pointSize);
		} catch (Exception nfe) {
			System.out
					.println("Number format is wrong, return equation ascent at current point size.");
			return editorPanel.getPreferredAscent();
		}
		int newPointSize = BoxUtilities.screenToInternalDPI(tempPointSize);
		return editorPanel.getPreferredAscent(newPointSize);
	}

	public String getForegroundColor() {
		return editorPanel.getEquationForeground();
	}

	public void setForegroundColor(String newColor) {
		editorPanel.setEquationForeground(newColor);
	}

	public String getBackgroundColor() {
		return editorPanel.getEquationBackground();
	}

	public void setBackgroundColor(String newColor) {
		editorPanel.setEquationBackground(newColor);
	}

	public boolean getDisplayStyle() {
		return editorPanel.getDisplayStyle();
	}

	public void setDisplayStyle(boolean isDisplayStyle) {
		editorPanel.setDisplayStyle(isDisplayStyle);
	}

	public String getVersion() {
		return VersionInfo.getVersion();
	}

	/**
	 * The function list is held at class level in FunctionsRecognizedDialog, not in this applet.
	 */
	public String getCommonFunctionsList() {
		return FunctionsRecognizedDialog.getCommaSepList();
	}

	public void setCommonFunctionsList(String commaSepList) {
		FunctionsRecognizedDialog.readFunctionsFromString(commaSepList);
	}

	public void setToolbarMarkup(String toolbarMarkup) {
		// The panel's acceptance result is dropped here, and toolbarLabel does not change, unlike
		// on the toolbarMarkup parameter path.
		editorPanel.setToolbarString(toolbarMarkup);
	}

	public void setHelp(int helpType, String helpValue) {
		HelpInfo.setHelpType(helpType, helpValue);

	}

	public void refresh() {
		editorPanel.clearSelection();
		editorPanel.repaintAll();
		editorPanel.renewFocus();
	}

	/*****************************************************************************
	 * clearUndoStack: Clear the undo stack completely.
	 ****************************************************************************/
	protected void clearUndoStack() {
		// Does nothing until the panel exists; after that it clears the undo data and disables the
		// undo menu together.
		if (editorPanel != null) {
			editorPanel.eqClearUndoInfo();
			editorPanel.disableUndoMenu();
		}
	}

	/*****************************************************************************
	 * showAboutBox: Create and show the StructureEditorAboutBox.
	 ****************************************************************************/
	protected void showAboutBox() {
		// Walks up the parent chain to the nearest Frame; the dialog is built once and reused.
		if (aboutBox == null) {
			hostFrame = getParent();
			while (!(hostFrame instanceof Frame)) {
				if (hostFrame == null) {
					break;
				}
				hostFrame = hostFrame.getParent();
			}

			aboutBox = new StructureEditorAboutBox((Frame) hostFrame);
		}

		Rectangle frameBounds = hostFrame.getBounds();
		Rectangle dialogBounds = aboutBox.getBounds();
		Point editorPosition = this.getLocationOnScreen();

		// Centres the dialog on the frame's size, offset by the applet's screen location and the
		// frame's position; a frame 800 wide with a dialog 400 wide adds 200 to the x offset.
		int dialogX = editorPosition.x
				+ frameBounds.x
				+ ((frameBounds.width - dialogBounds.width) / 2);
		int dialogY = editorPosition.y
				+ frameBounds.y
				+ ((frameBounds.height - dialogBounds.height) / 2);

		aboutBox.setLocation(dialogX, dialogY);
		aboutBox.show();
	}

	/**
	 * Exact, case-sensitive match against four names, so "#Basic" is rejected.
	 */
	private boolean isPredefinedToolbarName(String toolbar) {
		if (toolbar.equals("#standard")
				|| toolbar.equals("#extrasymbols")
				|| toolbar.equals("#basic")
				|| toolbar.equals("#websafe"))
			return true;
		return false;
	}

	private boolean isValidRulerUnit(String unit) {
		if (unit == null || unit.length() <= 0)
			return false;
		if (unit.equals("Inches") || unit.equals("Centimeters")
				|| unit.equals("Points") || unit.equals("Picas"))
			return true;
		return false;
	}

	/**
	 * Design-view menu that drops the file menu and adds an edit item that clears the equation.
	 */
	private class MyStructureEditorMenu extends StructureEditorJMenu {

		public MyStructureEditorMenu(JApplet parent, StructureEditorPanel editor) {
			super(parent, editor);
		}

		/**
		 * Builds nothing and returns false.
		 */
		protected boolean makeFileMenu(Font font) {
			// do nothing
			return false;
		}

		protected void makeEditMenu(Font font) {
			super.makeEditMenu(font);

			// add a clear menu item
			JMenuItem menuItem = new JMenuItem("Clear Current Equation");
			// The item uses N as its mnemonic and the main panel background so it matches the
			// other menus.
			menuItem.setMnemonic(KeyEvent.VK_N);
			menuItem.setFont(font);
			menuItem.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The qualified access reaches the editorPanel field that this menu inherits
					// from StructureEditorJMenu, not the applet's own field.
					MyStructureEditorMenu.this.editorPanel.eqNew();
				}
			});
			editMenu.add(menuItem);
		}
	}

  // applet COMPONENT LISTENER
  // ------------------------------------------------------------------------

  private static class EFCAdapter extends ComponentAdapter {

    private final StructureEditorApplet applet;

    private EFCAdapter(StructureEditorApplet applet) {
      this.applet = applet;
    }

    /**
     * Resizing repaints the whole panel and moving hides toolbar submenus, both only while the
     * panel is visible; initUI() adds this listener after the panel is created, so editorPanel is
     * set by the time events arrive.
     */
    public void componentResized(ComponentEvent e) {
      if (applet.editorPanel.isVisible())
        applet.editorPanel.repaintAll();
    }

    public void componentMoved(ComponentEvent e) {
      if (applet.editorPanel.isVisible())
        applet.editorPanel.hideToolbarSubMenus();
    }
  }

}
