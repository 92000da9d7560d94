package welmefen.app;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import sun.applet.AppletViewer;

import welmefen.editor.AncestryPanel;
import welmefen.editor.ConfigToolbar;
import welmefen.editor.ConfigToolbarParser;
import welmefen.editor.ManageFontStylesDialog;
import welmefen.editor.ManageToolbarDialog;
import welmefen.editor.MathFlowToolbar;
import welmefen.editor.Ruler;
import welmefen.editor.StructureEditTopWindow;
import welmefen.editor.StructureEditorJMenu;
import welmefen.editor.StructureFontPropDialog;
import welmefen.editor.StructureGeneralPreferenceDialog;
import welmefen.editor.StructureStatuslinePanel;
import welmefen.schema.Box;
import welmefen.schema.TextNode;
import welmefen.sourceeditor.SourceEditorTextPane;
import welmefen.sourceeditor.SourceEditorUtil;
import welmefen.util.CharFilter;
import welmefen.util.DSIProductInfo;
import welmefen.util.HelpInfo;
import welmefen.util.JavaHelpWindowAdapter;
import welmefen.util.OptionDialog;
import welmefen.util.OptionsInfo;

public class StructureEditorPanel extends StyleEditorPanel 
{
	protected StructureStatuslinePanel statuslinePanel;
	protected JScrollPane sourcePane;
	protected SourceEditorTextPane textPane;
	protected JTabbedPane tabbedPane;
	
	Ruler ruler;
	private JPanel rulerPanel;
	
	private StructureFontPropDialog fontPropDialog;
	private StructureGeneralPreferenceDialog generalPrefDialog;
	private ManageFontStylesDialog manageFontStylesDialog;
	private ManageToolbarDialog mangeToolbarDialog;

	// Toolbars
	private String defaultToolbarLabel = "#standard";
	/**
	 * Starts as the initial default; a later setDefaultToolbarLabel does not change the current
	 * label.
	 */
	private String toolbarLabel = defaultToolbarLabel;
	/**
	 * Holds each private toolbar label once, in the order added. toolbarLabelTable maps each label
	 * to its configuration file path.
	 */
	private Vector toolbarLabels = new Vector();
	private Hashtable toolbarLabelTable = new Hashtable();

	// Dual view variable 
	private String designViewToolbar;
	private String sourceViewToolbar = "#sourceview_basic";
	protected SourceEditorUtil editorUtil;
	private SimpleAttributeSet defaultAttrSet;
	private ChangeListener changeListener;

	private boolean rulerEnabled = true;

	private String rulerUnit;

	private boolean displayNonMML;
	private int nonMMLDisplayTypes;

	private static final String MAIN_DESIGN_HELP_ID = "O606";
	private static final String MAIN_SOURCE_HELP_ID = "O7711";

	/**
	 * Attribute names removed from the root by correctMathNode.
	 */
	private String[] removableAttrList = {DSIProductInfo.getImageFileAttr(), "baseline", "height", "width"};

	private boolean showForeignMarkupWarning = true;
	/*
	 * StructureEditorPanel constructor.
	 */
	public StructureEditorPanel(Handler theHandler) 
	{
		super(theHandler);
	}
	
	/*
	* Constructor
	*/
	public StructureEditorPanel(Handler theHandler, StructureConfigurationInfo cfg_info) 
	{
		super(theHandler, cfg_info);
	}
	
	/*
	* Constructor
	*/
	public StructureEditorPanel(Handler theHandler, StructureConfigurationInfo cfg_info, OptionsInfo opt_info) 
	{
		super(theHandler, cfg_info, opt_info);
	}
	
	/*
	 * Initialize the GUI components
	 */
	protected void initUI()
	{
		setLayout (new BorderLayout());
		setBackground(myColor);

		initDualViewUI();
	}

	/*
	 * Initialize the GUI components for the new dual view UI
	 */
	private void initDualViewUI()
	{
		// Create toolbar
		createMathFlowToolbar();
		add(mfToolbar, BorderLayout.NORTH);

		// Create a source editor util class and related
		editorUtil = new MySourceEditorUtil(this,window);
		textPane = editorUtil.createTextPane();
		textPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// getModifiers must equal BUTTON3_MASK exactly. A right click with a modifier key
				// held falls through to the branches below.
				if (e.isPopupTrigger() || e.getModifiers() == InputEvent.BUTTON3_MASK) {
					if (sourcePopupMenu!=null) {
						sourcePopupMenu.show(textPane,e.getX(),e.getY());
					}
				} else if ((e.getClickCount() > 1) || ((e.getClickCount() == 1) && (e.isShiftDown()))) {
					// multiple clicks and shift-clicks keep the current highlights
				} else {
					// Only a plain single click clears highlights.
					textPane.getHighlighter().removeAllHighlights();    // Clear the previous selections
				}
			}
		});
		editorUtil.addCrtlKeys();
		// Indent width is 3, the length of the three-space string.
		editorUtil.setIndent("   ".length());
		sourcePopupMenu = editorUtil.createJPopupMenu();
		textPane.add(sourcePopupMenu);
		sourcePane = new JScrollPane(textPane);
		sourcePane.addFocusListener (new FocusListener()
		{
			public void focusGained(FocusEvent e) {
				// Focus given to the scroll pane is passed on to the text pane inside it.
				textPane.requestFocusInWindow();
			}
			public void focusLost(FocusEvent e) {
			}
		});

		designViewPanel = createDesignViewPanel();
		designViewPanel.addFocusListener (new FocusListener()
		{
			public void focusGained(FocusEvent e) {
				renewFocus();
			}
			public void focusLost(FocusEvent e) {
			}
		});

		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Design view", designViewPanel);
		tabbedPane.addTab("Source view", sourcePane);
		tabbedPane.setForegroundAt(0, Color.blue);
		tabbedPane.setForegroundAt(1, Color.black);
		tabbedPane.setTabPlacement(SwingConstants.BOTTOM);
		tabbedPane.setMnemonicAt(0,KeyEvent.VK_1);
		
		// Tabs stay disabled until notifyComponentShown enables them, so views cannot be switched
		// before the editor is drawn.
		for (int i=0; i<tabbedPane.getTabCount(); i++) {
			tabbedPane.setEnabledAt(i,false);
		}

		changeListener = new MyChangeListener();
		tabbedPane.addChangeListener(changeListener);

		// add tabbedpane containing design view and source view to main panel
		add( tabbedPane, BorderLayout.CENTER );

		// Add statusline panel
		statuslinePanel = new StructureStatuslinePanel(this);
		// This class declares its own statuslinePanel. The superclass field must point to the same
		// panel so inherited code updates it.
		super.statuslinePanel = statuslinePanel;
		add(statuslinePanel, BorderLayout.SOUTH);
	}

	/*
	 * Initialize the design view panel
	 */
	private JPanel createDesignViewPanel()
	{
		JPanel designViewPanel = new JPanel();

		designViewPanel.setLayout(new GridBagLayout ());
		gbc = new GridBagConstraints ();

		// add Ancestry Panel to top
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		ancestryPanel  = new AncestryPanel(this, myColor);
		designViewPanel.add(ancestryPanel, gbc);

		// add ruler below Ancestry panel
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		rulerPanel = new JPanel();
		ruler = new Ruler(this, SwingConstants.HORIZONTAL);
		rulerPanel.setBackground(myColor);
		rulerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		rulerPanel.add(ruler);
		designViewPanel.add(rulerPanel, gbc);

		// add scroll pane below ruler
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		createDesignViewScrollpane();
		designViewPanel.add(scrollpane.getScrollPane(), gbc);

		// The ruler follows horizontal scrolling only when scrollbars are enabled and an
		// adjustable exists.
		if (!scrollbarDisabled) {
			Adjustable hAdjustable = scrollpane.getHAdjustable();
			if (hAdjustable != null) {
				hAdjustable.addAdjustmentListener(new AdjustmentListener() {
					public void adjustmentValueChanged(AdjustmentEvent ae) {
						ruler.setHOffset(ae.getValue());
					}
				});
			}
		}
		return designViewPanel;
	}

	/*
	 * Set whether to display unsupported special entities
	 * @param displayNonMML boolean whether to display unsupported special entities
	 */
	public void setDisplayNonMML(boolean displayNonMML)
	{
		this.displayNonMML = displayNonMML;

		if (eq !=null) {
			eq.setNonMMLDisplayable(displayNonMML);
		}
	}
	
	/*
	 * Check whether unsupported special entities can be displayed
	 */
	public boolean getDisplayNonMML()
	{
		return displayNonMML;
	}

	/*
	 * Set which type of unsupported special entities to be displayed
	 * @param nonMMLDisplayTypes int which type of unsupported special entities to be displayed
	 */
	public void setNonMMLDisplayTypes(int nonMMLDisplayTypes)
	{
		this.nonMMLDisplayTypes = nonMMLDisplayTypes;

		if (eq != null) {
			eq.setNonMMLDisplayTypes(nonMMLDisplayTypes);
		}
	}
	
	/*
	 * Return which type of unsupported special entities are displayed
	 */
	public int getNonMMLDisplayTypes()
	{
		return nonMMLDisplayTypes;
	}

	/*
	 * Check whether it should show the foreign markup warning
	 */
	public boolean getDisplayFMWarning ()
	{
		return showForeignMarkupWarning;
	}

	/*
	 * Set whether it should show the foreign markup warning
	 * @param show boolean whether it should show the foreign markup warning
	 */
	public void setDisplayFMWarning (boolean show)
	{
		showForeignMarkupWarning = show;
	}

//-----------------------------------------------------------------------------
// METHOD TO SUPPORT DUAL VIEWS
//-----------------------------------------------------------------------------
	/*
	 * Cut 
	 */
	public void eqCut()
	{
		// View 0 is design and 1 is source; any other value makes these edit commands do nothing.
		if (currentView == 0) {
			super.eqCut();
		}
		else if (currentView == 1) {
			sourceCut();
		}
	}

	/*
	 * Copy 
	 */
	public void eqCopy()
	{
		if (currentView == 0) {
			super.eqCopy();
		}
		else if (currentView == 1) {
			sourceCopy();
		}
	}

	/*
	 * Paste 
	 * @return the box to be pasted
	 */
	public Box eqPaste()
	{
		// In source view the paste goes to the text pane, and null is returned. The foreign markup
		// warning applies only to design-view pastes.
		Box result = null;
		if (currentView == 0) {
			result = super.eqPaste();
			displayForeignMarkupWarning (result, "The expression you just pasted contains non-MathML elements.");
		}
		else if (currentView == 1) {
			sourcePaste();
		}
		return result;
	}

	/*
	 * Undo 
	 */
	public void eqUndo()
	{
		if (currentView == 0) {
			super.eqUndo();
		}
		else if (currentView == 1) {
			sourceUndo();
		}
	}

	/*
	 * Select All 
	 */
	public void eqSelectAll()
	{
		if (currentView == 0) {
			super.eqSelectAll();
		}
		else if (currentView == 1) {
			sourceSelectAll();
		}
	}

	/*
	 * Magnify 
	 */
	public void eqMagnify()
	{
		// Zoom applies in either view, and the ruler and status line are kept in step.
		super.eqMagnify();
		updateRuler();
		updateStatusline();
	}

	/*
	 * Shrink
	 */
	public void eqShrink()
	{
		super.eqShrink();
		updateRuler();
		updateStatusline();
	}

	/*
	 * Validate 
	 */
	public void eqValidate()
	{
		if (currentView == 0) {
			super.eqValidate();
		}
		else if (currentView == 1) {
			sourceValidate();
		}
	}

	/*
	 * Main entries for launching dialogs
	 * @param cmd_id int the command ID
	 * @param para String the parameter
	 */
	public void processCommandID(int cmd_id, String para)
	{
		// The window bounds are read once, before the switch, and used to centre whichever dialog
		// the command opens.
		Rectangle r = window.getBounds();
		
		switch (cmd_id) {
			case 120:
				// Commands 120 and 121 do nothing outside source view.
				if (currentView == 1)
					sourceRedo();
				break;
			case 121:
				if (currentView == 1)
					sourceFormat();
				break;
			case 152:
			{
				// Each dialog is built once and reused. A window that is not a Frame is cast to
				// Dialog.
				if (fontPropDialog == null) 
				{
					if (window instanceof Frame)
						fontPropDialog = new StructureFontPropDialog(this,(Frame) window);
					else 
						fontPropDialog = new StructureFontPropDialog(this,(Dialog) window);
					fontPropDialog.addWindowListener(new JavaHelpWindowAdapter());
				}

				Rectangle dr = fontPropDialog.getBounds();
				// If in an applet, get the real position of the applet on the screen.
				if (ownerApplet!=null && !(window instanceof AppletViewer))	{
					Point pt = ownerApplet.getLocationOnScreen();
					// Centre the dialog over the window: x = r.x + (r.width - dr.width) / 2. For
					// example, r.x 100, r.width 800 and dr.width 400 give 300. Inside an applet,
					// the applet's screen origin is added as well.
					fontPropDialog.setLocation(pt.x + (r.x+(r.width-dr.width)/2), pt.y + (r.y+(r.height-dr.height)/2));
				} else
					fontPropDialog.setLocation(r.x+(r.width-dr.width)/2, r.y+(r.height-dr.height)/2);

				// Refresh sAttribs before handing them to the dialog, so it shows the current
				// properties.
				updateProperties();
				fontPropDialog.updateProperties(sAttribs);
				setPromptString("");
				fontPropDialog.show();
				break;
			}
			case 163:
			{
				if (manageFontStylesDialog == null) {
					if (fontPropDialog == null) {
						if (window instanceof Frame)
							fontPropDialog = new StructureFontPropDialog(this,(Frame) window);
						else 
							fontPropDialog = new StructureFontPropDialog(this,(Dialog) window);
						fontPropDialog.addWindowListener(new JavaHelpWindowAdapter());
					}
					// The style manager comes from the font property dialog, so that dialog is
					// created first if it does not exist yet.
					manageFontStylesDialog = fontPropDialog.getManageFontStylesDialog();
					manageFontStylesDialog.addWindowListener(new JavaHelpWindowAdapter());
				}
				Rectangle dr = manageFontStylesDialog.getBounds();
				// If in an applet, get the real position of the applet on the screen.
				if (ownerApplet!=null && !(window instanceof AppletViewer)) {
					Point pt = ownerApplet.getLocationOnScreen();
					manageFontStylesDialog.setLocation(pt.x + (r.x+(r.width-dr.width)/2), pt.y + (r.y+(r.height-dr.height)/2));
				} else
					manageFontStylesDialog.setLocation(r.x+(r.width-dr.width)/2, r.y+(r.height-dr.height)/2);

				manageFontStylesDialog.show();
				break;
			}
			case 157:
			{
				if (generalPrefDialog == null) {
					// With an owner applet, the window is always cast to Frame.
					if (ownerApplet != null)
					{
						generalPrefDialog = new StructureGeneralPreferenceDialog(
							(Frame) window,ownerApplet,getStructureConfigInfo());
					}
					else if (window instanceof Frame)
					{
						generalPrefDialog = new StructureGeneralPreferenceDialog(
							(Frame) window,getStructureConfigInfo());
					}
					else 
					{
						generalPrefDialog = new StructureGeneralPreferenceDialog(
							(Dialog) window,getStructureConfigInfo());
					}
					generalPrefDialog.addWindowListener(new JavaHelpWindowAdapter());
				}
				Rectangle dr = generalPrefDialog.getBounds();
				// If in an applet, get the real position of the applet on the screen.
				if (ownerApplet!=null && !(window instanceof AppletViewer)) {
					Point pt = ownerApplet.getLocationOnScreen();
					generalPrefDialog.setLocation(pt.x + (r.x+(r.width-dr.width)/2), pt.y + (r.y+(r.height-dr.height)/2));
				} else
					generalPrefDialog.setLocation(r.x+(r.width-dr.width)/2, r.y+(r.height-dr.height)/2);

				generalPrefDialog.show();
				break;
			}
			case 220:
			{
				if (mangeToolbarDialog == null) {
					if (ownerApplet != null)
						mangeToolbarDialog = new ManageToolbarDialog(this,(Frame) window,ownerApplet);
					else if (window instanceof Frame)
						mangeToolbarDialog = new ManageToolbarDialog(this,(Frame) window);
					else
						mangeToolbarDialog = new ManageToolbarDialog(this,(Dialog) window);
					mangeToolbarDialog.addWindowListener(new JavaHelpWindowAdapter());
				}
				Rectangle dr = mangeToolbarDialog.getBounds();
				// If in an applet, get the real position of the applet on the screen.
				if (ownerApplet!=null && !(window instanceof AppletViewer)) {
					Point pt = ownerApplet.getLocationOnScreen();
					mangeToolbarDialog.setLocation(pt.x + (r.x+(r.width-dr.width)/2), pt.y + (r.y+(r.height-dr.height)/2));
				} else
					mangeToolbarDialog.setLocation(r.x+(r.width-dr.width)/2, r.y+(r.height-dr.height)/2);

				mangeToolbarDialog.show();
				break;
			}
			default:
				super.processCommandID(cmd_id, para);
				break;
		}
	}
	
	/*
	 * notify the component has been drawn
	 */
	public void notifyComponentShown()
	{
		super.notifyComponentShown();

		// The component is now drawn, so view switching is allowed.
		for (int i=0; i<tabbedPane.getTabCount(); i++) {
			tabbedPane.setEnabledAt(i,true);
		}

		// Ruler zero lines up with the equation's left edge: margin + padding + scroll pane inset.
		// For example, 5 + 3 + 2 gives a tick start of 10.
		int border = scrollpane.getInsets().left;
		if (ruler != null)
			ruler.setTickStart(eq.getLeftMargin() + eq.getPadding() + border);
	}

	
	/*
	 * Create the toolbar
	 */
	protected void createMathFlowToolbar()
	{
		// The inner palette toolbar is the one later swapped out by setCurrentToolbarLabel.
		mfToolbar = new MathFlowToolbar(this, window, myColor, true);
		toolbar = mfToolbar.getPalletteToolbar();
		toolbarContainer = mfToolbar;
		tbShown = true;
	}

	/*
	 * Get the instance of welmefen.editor.MathFlowToolbar.
	 * @return welmefen.editor.MathFlowToolbar
	 */
	public MathFlowToolbar getMFToolbar()
	{
		return mfToolbar;
	}
	
	/*
	 * Get a list of private named toolbars.
	 * @return Vector
	 *
	 */
	public Vector getToolbarLabels()
	{
		return toolbarLabels;
	}
	
	/*
	 * Get the toolbar configuration file which the given name stands for.
	 * @param name String the named toolbar.
	 * @return String the file path.
	 *
	 */
	public String getToolbarConfigFile(String name)
	{
		return (String) toolbarLabelTable.get(name);
	}

	/*
	 * Check whether a private named toolbar exists.
	 * @param name String the named toolbar.
	 * @return boolean
	 *
	 */
	public boolean hasToolbarLabel(String Label)
	{
		return toolbarLabels.contains(Label);
	}

	/*
	 * Add a private named toolbar to the toolbar label list.
	 * @param name String the named toolbar.
	 * @param config String the configuration file.
	 *
	 */
	public void addToolbarLabel(String Label, String ConfigFile)
	{
		// A repeated label keeps its single place in toolbarLabels. Its dictionary entry is
		// dropped so the next setCurrentToolbarLabel reads the new file.
		if (toolbarLabels.contains(Label)) {	
			// Tell the configuration parser to replace the dictionary entry.
			ConfigToolbarParser.removeDictionaryEntry(Label);
			toolbarLabelTable.put(Label, ConfigFile);
		}
		else {
			toolbarLabels.addElement(Label);
			toolbarLabelTable.put(Label, ConfigFile);
		}
	}

	/*
	 * Remove a private named toolbar.
	 * @param name String the named toolbar.
	 *
	 */
	public void removeToolbarLabel(String Label)
	{
		// Clears the label from the parser dictionary, the ordered list and the label-to-file
		// table together, so all three stay in step.
		ConfigToolbarParser.removeDictionaryEntry(Label);
		toolbarLabels.removeElement(Label);
		toolbarLabelTable.remove(Label);
	}

	/*
	 * Set the specified private named toolbar to be viewed in the toolbar.
	 * @param name String the named toolbar.
	 * @return boolean
	 *
	 */
	public boolean setCurrentToolbarLabel(String Label)
	{
		return setCurrentToolbarLabel(Label, false);
	}
	public boolean setCurrentToolbarLabel(String Label, boolean isForced)
	{
		String config;
		String configFile;

		ConfigToolbar cachedToolbar = ConfigToolbarParser.getCachedToolbar(Label);

		// A cached toolbar is swapped in without re-reading or reparsing its configuration. If it
		// is already the current label, only toolbarConfigString is refreshed, and the call still
		// returns true.
		if(cachedToolbar != null) {
			if(!(toolbarLabel.equals(Label))) {
				mfToolbar.remove(toolbar);
				toolbar = cachedToolbar;
				mfToolbar.add(toolbar, BorderLayout.NORTH);
				mfToolbar.validate();
				// A forced switch also repaints and returns focus to the active view; the normal
				// path relies on validate alone.
				if (isForced) {
					mfToolbar.repaint();
					renewFocus();
				}
				toolbarLabel = Label;
				toolbarChanged = true;
			}

			toolbarConfigString = cachedToolbar.getConfiguration();
			return true;
		}
		else
			config = "";

		// Get the toolbar configuration file according to its name.
		if (ConfigToolbarParser.hasDictionaryEntry(Label)) {
			config = getToolbarDefByName(Label);
		} else if (toolbarLabels.contains(Label)) {
			configFile = getToolbarConfigFile(Label);
		    String line = "";
			try {
				BufferedReader reader = new BufferedReader(new FileReader(configFile));
				try {
					// Lines are joined with no separator, so a file with the lines "a" and "b"
					// yields "ab".
					while ( ( line = reader.readLine() ) != null ) {
						config += line;
					}
				} finally {
					reader.close();
				}
			} catch (Exception e) {
				String msg = "Can't load toolbar configuration file: " + configFile;
				showMessageBox(msg, "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Store the file contents so a later call finds them through hasDictionaryEntry
			// instead of reading the file again.
			ConfigToolbarParser.setDictionaryEntry(Label, config);
		}
		else {	
			return false;
		}

		boolean result = rebuildToolbar(config,false);
		
		if (result) {
			// Only a successful rebuild is cached and becomes the current label; on failure
			// toolbarLabel keeps its old value.
			ConfigToolbarParser.setCachedToolbar(Label, toolbar);
			toolbarConfigString = config;
			if (!toolbarLabel.equals(Label)) {
				toolbarLabel = Label;
				toolbarChanged = true;
			}
		}
		return result;
	}
	
	/*
	 * get the name of the current toolbar.
	 * @return String the name is shown on the menu items.
	 *
	 */
	public String getCurrentToolbarLabel()
	{
		return toolbarLabel;
	}

	/*
	 * Set the name of the default toolbar.
	 * @param String the name is shown on the menu items.
	 *
	 */
	public void setDefaultToolbarLabel(String Label) 
	{
		defaultToolbarLabel = Label;
	}
	/*
	 * Get the name of the default toolbar.
	 * @return String the name is shown on the menu items.
	 *
	 */
	public String getDefaultToolbarLabel()
	{
		return defaultToolbarLabel;
	}
	
	/*
	 * Set the name of the toolbar shown in the Design View.
	 * @param String the name is shown on the menu items.
	 *
	 */
	public void setDesignViewToolbarLabel(String Label) {
		// The design label is stored even if switching to it fails.
		designViewToolbar = Label;
		setCurrentToolbarLabel(Label);
	}

	/*
	 * Get the name of the toolbar shown in the Design View.
	 * @return String the name is shown on the menu items.
	 *
	 */
	public String getDesignViewToolbarLabel() {
		// In design view the live label is authoritative; otherwise the label saved on leaving
		// design view is returned.
		if (currentView == 0) {
			return getCurrentToolbarLabel();
		}
		else {
			return designViewToolbar;
		}
	}

	/*
	 * Set whether the ruler should be shown.
	 * @param enabled boolean whether the ruler should be shown
	 *
	 */
	public void setRulerEnabled(boolean enabled)
	{
		// only do something if we are really changing something
		if (rulerEnabled == enabled) {
			return;
		}

		rulerEnabled = enabled;

		if (rulerEnabled) {
			showRuler();
			if (statuslinePanel != null) {
				statuslinePanel.setUnitLabelEnabled(true);
			}
		} else {
			hideRuler();
			if (statuslinePanel != null) {
				statuslinePanel.setUnitLabelEnabled(false);
			}
		}
	}

	/*
	 * Hide the ruler
	 *
	 */
	private void hideRuler()
	{
		// Nothing to remove if the ruler was never created.
		if (rulerPanel == null) return;

		if (designViewPanel != null)
		{
			designViewPanel.remove(rulerPanel);
			if (designViewPanel.isVisible()) {
				designViewPanel.doLayout();
				designViewPanel.repaint();
			}
		}
	}
	
	/*
	 * Show the ruler
	 *
	 */
	private void showRuler()
	{
		// the ruler has not been created yet
		if (rulerPanel == null && mode == 2)
		{
			rulerPanel = new JPanel();
			rulerPanel.setBackground(myColor);
			rulerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			ruler = new Ruler(this, SwingConstants.HORIZONTAL);
			rulerPanel.add(ruler);
		}

		if (rulerPanel != null && designViewPanel != null)
		{
			gbc = new GridBagConstraints ();
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;
			gbc.gridx = 0;
			// Row 2 places the ruler back between the ancestry panel (row 1) and the scroll pane
			// (row 3).
			gbc.gridy = 2;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			designViewPanel.add(rulerPanel, gbc);

			if (designViewPanel.isVisible()) {
				designViewPanel.doLayout();
				designViewPanel.repaint();
			}
		}
	}
	
	/*
	 * Get the unit displayed on the ruler.
	 * @return String the unit text in List type: "Inches" "Centimeters" "Points" or "Picas".
	 */
	public String getRulerUnit()
	{
		return rulerUnit;
	}

	/*
	 * Set the unit used on the ruler.
	 * @param unit String the unit text in List type: "Inches" "Centimeters" "Points" or "Picas".
	 */
	public void setRulerUnit(String unit)
	{
		this.rulerUnit = unit;	
		if (ruler != null) {
			// unit must not be null once the ruler exists, since equals is called on it. An
			// unknown unit is still stored and sent to the status line, but the ruler's label
			// stays as it was.
			if (unit.equals("Inches")) {
				ruler.setUnitLabel("in");
			} else if (unit.equals("Centimeters")) {
				ruler.setUnitLabel("cm");
			} else if (unit.equals("Points")) {
				ruler.setUnitLabel("pt");
			} else if (unit.equals("Picas")) {
				ruler.setUnitLabel("pc");
			}
		}
		if(statuslinePanel != null)
			statuslinePanel.setUnitText(unit);
	}
  
	/*
	 * Modify properties and update all components
	 */
	public void updateAll()
	{
		updateProperties();
		updateAncestry();
		updateRuler();
		updateStatusline();
		updateMenu();
		updateStyleToolbar();
	}

	/*
	 * Modify components associated with this editor
	 */
	public void updateMenu()
	{
		super.updateMenu();

		// The toolbar menu is rebuilt only after a toolbar switch, and the flag is cleared so the
		// next update skips it.
		if (toolbarChanged) {
			((StructureEditorJMenu) editorMenu).updateToolbarMenu();
			toolbarChanged = false;
		}
	}

	/*
	 * Update the ruler.
	 */
	private void updateRuler()
	{
		// Only pass the zoom on when it differs from the ruler's current value.
		if(ruler != null && getZoomFactor() != ruler.getZoomFactor()) 
			ruler.setZoomFactor(getZoomFactor());
	}
	
	/*
	 * Update the statusline and zoomcombo.
	 */
	private void updateStatusline()
	{
		if(statuslinePanel != null) {
			if(zoomIndex != statuslinePanel.getZoomIndex()) {
				statuslinePanel.setZoomIndex(zoomIndex);
			}

			// eq must be set here. Placing the cursor on a TextNode shows its text as a cue.
			Box box = eq.getECursor().getBox();
			if (box instanceof TextNode) {
				statuslinePanel.setCueText("Non-MathML element: " + ((TextNode) box).getText());
			}
		}
	}
	
	/*
	 * Renew the focus
	 */
	public void renewFocus()
	{
		if (currentView == 0) {
			if(eq != null)
				eq.requestFocusInWindow();
		}
		else {
			textPane.requestFocusInWindow();
		}
	}

	/*
	 * Set the current editor view
	 * @param theView int the view index, 0 for design view or 1 for source view
	 */
	public void setCurrentView (int theView)
	{
		// currentView is set before selecting the tab, so MyChangeListener already sees the new
		// value. A tab disabled by initDualViewUI is enabled first so it can be selected.
		currentView = theView;
		if (tabbedPane != null) {
			if (!tabbedPane.isEnabledAt(currentView)) {
				tabbedPane.setEnabledAt(currentView,true);
			}
			tabbedPane.setSelectedIndex(currentView);
		}  
	}

	/*
	 * Switch from design view to source view
	 */
	protected void designToSourceView()
	{
		currentView = 1;
		tabbedPane.setForegroundAt(1, Color.blue);
		tabbedPane.setForegroundAt(0, Color.black);

		// Replace the toolbar
		designViewToolbar = getCurrentToolbarLabel();
		setCurrentToolbarLabel(sourceViewToolbar);
		mfToolbar.removeMiniToolbar();
		statuslinePanel.setUnitEnabled(false);
		statuslinePanel.setZoomEnabled(false);
		
		if (eqInitialized) {
			// Return to normal mode before reading the MathML with the cursor position embedded.
			returnToNormalMode();

			setSourceViewMathML(getMathMLWithCursor(), false);  // get the mathml and move cursor to current insertion point
		}
	}

	/*
	 * Switch from source view to desgin view
	 */
	protected void sourceToDesignView()
	{
		// Leaving source view requires valid MathML; the result is kept in isValidMathML.
		isValidMathML = editorUtil.validateHighlightText(false);
		if (!isValidMathML) {
			// Detach the listener while forcing the tab back to source view; otherwise the change
			// would call designToSourceView and overwrite the user's invalid source text with the
			// design-view MathML.
			tabbedPane.removeChangeListener(changeListener);
			tabbedPane.setSelectedIndex(1);
			// Reattach so later tab clicks switch views again.
			tabbedPane.addChangeListener(changeListener);
			
			showMessageBox("The MathML is invalid. Can't switch to the design view.","Error",JOptionPane.ERROR_MESSAGE);
		}
		else {
			currentView = 0;
			tabbedPane.setForegroundAt(0, Color.blue);
			tabbedPane.setForegroundAt(1, Color.black);

			// Replace the toolbar
			setCurrentToolbarLabel(designViewToolbar);
			mfToolbar.addMiniToolbar();
			statuslinePanel.setUnitEnabled(true);
			statuslinePanel.setZoomEnabled(true);

			// An empty source document becomes an empty math element, so the design view always
			// gets a root to parse.
			String str = "<math><mrow></mrow></math>";
			if (!editorUtil.isDocEmpty()) {
				str = editorUtil.getTaggedDocContents();
			}

			initDesignViewMathML(str);

			// Checked after the new MathML is loaded, so eq.root reflects the text just taken from
			// source view.
			displayForeignMarkupWarning();
		}
	}

	/*
	 * Update the MathML under design view
	 */
	public boolean updateDesignViewMathML()
	{
		if (!editorUtil.validateHighlightText(false)) {
			showMessageBox("The MathML is invalid, please check again.","Error",JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else {
			// Same empty-document fallback as when switching views, but only the design model is
			// updated.
			String str = "<math><mrow></mrow></math>";
			if (!editorUtil.isDocEmpty()) {
				str = editorUtil.getDocContents();
			}
			return setMathMLSourceOnly(str);
		}  
	}

	/*
	 * Set the MathML string into both design view and source view
	 * @param str String the mathml string
	 * @return boolean whether the MathML is parsed successfully
	 */
	public boolean setMathML (String str)
	{
		boolean result = super.setMathML(str);
		// The source text is rewritten only while source view is active, and only after a
		// successful parse.
		if (result && (currentView == 1)) {
			setSourceViewMathML(str,false);
		}
		return result;
	}

	/*
	 * Initialize the MathML string under source view
	 * @param str String the mathml string
	 * @return boolean whether the MathML is parsed successfully
	 */
	public boolean initSourceViewMathML(String str)
	{
		// The string is parsed into the design model first. Listed attributes are stripped from
		// the root, and the result is written back formatted into the source view.
		boolean result = setMathMLSourceOnly(str);

		if (result) {
			correctMathNode();
			eq.root.size();
			setSourceViewMathML(getFormattedMathML(1, 0, 
				false, "", 0),false);  // get the mathml before insertion point info is lost
		}
		return result;
	}

	/*
	 * Set the MathML string for source view
	 * @param str String the mathml string
	 */
	public void setSourceViewMathML (String str)
	{
		setSourceViewMathML(str,true);
	}

	public void setSourceViewMathML(String str, boolean showCursor)
	{
		String new_str = CharFilter.filterIn(str);
		// Built once from the look-and-feel text pane font and reused for every later load.
		if (defaultAttrSet == null) {
			defaultAttrSet = new SimpleAttributeSet();
			Font f = UIManager.getFont("TextPane.font");
			StyleConstants.setFontFamily(defaultAttrSet, f.getFamily());
			StyleConstants.setFontSize(defaultAttrSet, f.getSize());
		}
		try {
			// The whole document is replaced. A failed insert shows a dialog, and the steps below
			// still run.
			textPane.getDocument().remove(0, textPane.getDocument().getLength());
			textPane.getDocument().insertString(0, new_str, defaultAttrSet);
			textPane.requestFocusInWindow();
		} catch (BadLocationException ble) {
			JOptionPane.showMessageDialog(this,
			"Could not insert text into the text pane.",
			"Insert Failed",
			JOptionPane.ERROR_MESSAGE);
		}

		// Format the source string
		if (showCursor)  // set to false for initial setting of mathml
		  editorUtil.writePrettyPrintedString();
		
		editorUtil.processCursorOrHighlight();
		// Undo history is dropped so Undo cannot revert to text from before this load.
		editorUtil.getUndoManger().discardAllEdits();
		editorUtil.getActionByName("Undo").setEnabled(false);
	}

	/*
	 * Cut in source view
	 */
	protected void sourceCut()
	{
		if (editorUtil != null) {
			editorUtil.getActionByName(DefaultEditorKit.cutAction).actionPerformed(new ActionEvent(this,ActionEvent.ACTION_FIRST,"Cut"));
		}
	}

	/*
	 * Copy in source view
	 */
	protected void sourceCopy()
	{
		if (editorUtil != null) {
			editorUtil.getActionByName(DefaultEditorKit.copyAction).actionPerformed(new ActionEvent(this,ActionEvent.ACTION_FIRST,"Copy"));
		}
	}

	/*
	 * Paste in source view
	 */
	protected void sourcePaste()
	{
		if (editorUtil != null) {
			editorUtil.getActionByName(DefaultEditorKit.pasteAction).actionPerformed(new ActionEvent(this,ActionEvent.ACTION_FIRST,"Paste"));
		}
	}

	/*
	 * Undo in source view
	 */
	protected void sourceUndo()
	{
		if (editorUtil != null) {
			editorUtil.getActionByName("Undo").actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,"Undo"));
		}
	}

	/*
	 * Redo in source view
	 */
	protected void sourceRedo()
	{
		if (editorUtil != null) {
			editorUtil.getActionByName("Redo").actionPerformed(new ActionEvent(this,ActionEvent.ACTION_FIRST,"Redo"));
		}
	}

	/*
	 * Select all in source view
	 */
	protected void sourceSelectAll()
	{
		if (editorUtil != null) {
			editorUtil.getActionByName("SelectAll").actionPerformed(new ActionEvent(this,ActionEvent.ACTION_FIRST,"Select All"));
		}
	}

	/*
	 * Validate
	 */
	protected void sourceValidate()
	{
		if (editorUtil != null && !editorUtil.validateHighlightText()) {
			showMessageBox("The MathML is invalid, please see the status line for details.","Warning",JOptionPane.WARNING_MESSAGE);
		}
	}

	/*
	 * Format in source view
	 */
	protected void sourceFormat()
	{
		if (editorUtil != null) {
			editorUtil.getActionByName("Format").actionPerformed(new ActionEvent(this,ActionEvent.ACTION_FIRST,"Format"));
		}
	}

	/*
	 * Dispose the toolbar submenu
	 */
	public void disposeToolbarSubMenus() 
	{
		// Rebuilds the toolbar from the current configuration string, passing true as the second
		// flag.
		rebuildToolbar(toolbarConfigString,true);
	}

	/*
	 * Dispose the non modal dialogs
	 */
	public void disposeNonModalDialogs()
	{
		if (clipboardWindow != null) {
			clipboardWindow.dispose();
		}
	}

	/*
	 * Get the structure config info
	 * @return StructureConfigurationInfo the config info 
	 */
	public StructureConfigurationInfo getStructureConfigInfo()
	{
		// Created on first use. The cast requires any configInfo set elsewhere to be a
		// StructureConfigurationInfo.
		if (configInfo == null) {
			configInfo = new StructureConfigurationInfo();
		}
		return (StructureConfigurationInfo) configInfo;
	}
	

	/*
	 * Set the point size.
	 * @param pointSize int the point size.
	 */
	public void setPointSize(int pointSize)
	{
		super.setPointSize(pointSize);
		updateRuler();
		updateStatusline();
	}

	/*
	 * Set the zoom index
	 * @param index int the zoom index
	 */
	public void setZoomIndex(int index)
	{
		super.setZoomIndex(index);
		updateRuler();
		updateStatusline();
	}

	/*
	 * Get the mathml string including the cursor
	 * @return String the mathml value with the cursor in it
	 */
	private String getMathMLWithCursor() {
		return eq.getFormattedMathML(1, 0, false, "", 4, false, true, false);
	}
	
	/*
	 * Load an equation from a file.
	 * @param fullpath String URL full path source to the equation file to load.
	 * @return int error code.
	 */
	public int loadEquation(String fullpath)
	{
		// Returns 0 on success, 1 when the file cannot be read, and 2 when parsing fails. A view
		// other than 0 or 1 also gives 2.
		String strUserEq = "";
		try {
			strUserEq = getEquationFromFile(fullpath);
		} catch (IOException e) {
			return 1;
		}
		
		boolean result = false;
		if (currentView == 0) {
			result = initDesignViewMathML(strUserEq);
		}
		else if (currentView == 1) {
			result = initSourceViewMathML(strUserEq);
		}

		if (!result) {
			return 2;
		}
		return 0;
	}
	
	public SourceEditorUtil getSourceEditorUtil()
	{
		return editorUtil;
	}

	protected void correctMathNode()
	{
		if (eqInitialized) {
			// Strips every name in removableAttrList from the root element, but only once the
			// equation is initialized.
			for (int i=0; i<removableAttrList.length; i++) {
				eq.root.removeAttribute(removableAttrList[i]);
			}
		}
	}

	/*
	 * Get the main java help id depending on the current editor view.
	 * @return String
	 */
	protected String getMainJavaHelpID() {
		if (currentView == 0) {
			return MAIN_DESIGN_HELP_ID;
		}
		else if (currentView == 1) {
			return MAIN_SOURCE_HELP_ID;
		}
		// A view other than 0 or 1 has no help ID.
		return "";
	}

	public boolean containsForeignMarkup (Box theBox)
	{
		// A null box counts as having no foreign markup.
		if (theBox != null)
		{
			return theBox.hasTextNodes();
		}
		return false;
	}

	/*
	 * Display the foreign markup warning dialog.
	 */
	public void displayForeignMarkupWarning ()
	{
		displayForeignMarkupWarning (eq.root, "This equation contains non-MathML elements.");
	}

	/*
	 * Display the foreign markup warning dialog.
	 * @param Box the box which might contain foreign markups.
	 * @param String the message.
	 */
	protected void displayForeignMarkupWarning (Box theBox, String message)
	{
		// The warning appears only when the box has text nodes and the user has not turned it off.
		// A window that is not a Frame is cast to Dialog.
		if (containsForeignMarkup (theBox) && showForeignMarkupWarning)
		{
			OptionDialog dlg;
			if (window instanceof Frame) {
				dlg = new OptionDialog((Frame) window,"Warning",
					message, "Don't show this dialog again", false);
			}
			else {
				dlg = new OptionDialog((Dialog) window,"Warning",
					message, "Don't show this dialog again", false);
			}
			dlg.show();
			// Turning the warning off applies to this panel and, when the handler's component is a
			// StructureEditTopWindow, to that window as well.
			if (dlg.isOptionSelected())
			{
				showForeignMarkupWarning = false;
				Component c = handler.getComponent();
				if (c instanceof StructureEditTopWindow)
				{
					((StructureEditTopWindow) c).setDisplayFMWarning(false);
				}
			}
		}
	}

	//---------------------------------------------------------------------------------------
	// Inner classes
	//---------------------------------------------------------------------------------------
	private class MyChangeListener implements ChangeListener 
	{
		public void stateChanged(ChangeEvent e) {
			// Tab 0 means design view; any other index is treated as source view.
			if (tabbedPane.getSelectedIndex() == 0) {
				sourceToDesignView();
			}
			else {
				designToSourceView();
			}
		}
	}

	private static class MySourceEditorUtil extends SourceEditorUtil
	{
		/**
		 * Status messages and the help menu are routed through this panel.
		 */
		final StructureEditorPanel panel;

		public MySourceEditorUtil(StructureEditorPanel thePanel, Window w)
		{
			super(w);
			panel = thePanel;
		}

		protected void showStatusline(String theStatus)
		{
			if (panel.statuslinePanel != null)
			{
				// The status text is passed on together with the value 5000.
				panel.statuslinePanel.setPersistantCueText(theStatus,5000);
			}
		}

		protected JMenu createHelpMenu()
		{
			JMenu helpMenu = new JMenu("Help");
			helpMenu.setMnemonic(KeyEvent.VK_H);

			JMenuItem sourceHelpMenuItem;

			sourceHelpMenuItem = new JMenuItem (getActionByName("Help"));
			sourceHelpMenuItem.setText("Source Editor Help");
			sourceHelpMenuItem.setMnemonic(KeyEvent.VK_S);
			helpMenu.add(sourceHelpMenuItem);
			sourceHelpMenuItem.addActionListener(new ActionListener () {
				public void actionPerformed(ActionEvent ae)
				{
					HelpInfo.launchHelp(panel.window, MAIN_SOURCE_HELP_ID, "");
				}
			});
			return helpMenu;
		}
	}
}
