package welmefen.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JPanel;

import sun.applet.AppletViewer;

import welmefen.constants.ColorDictionary;
import welmefen.editor.ActionPropDialog;
import welmefen.editor.AncestryPanel;
import welmefen.editor.ClipboardWindow;
import welmefen.editor.CommonAttrsPropDialog;
import welmefen.editor.ConfigToolbar;
import welmefen.editor.ConfigToolbarParser;
import welmefen.editor.EditorMenuInterface;
import welmefen.editor.FunctionsRecognizedDialog;
import welmefen.editor.InsertMMultiscriptsDialog;
import welmefen.editor.InsertMatrixDialog;
import welmefen.editor.InsertSymbolDialog;
import welmefen.editor.LayoutPropDialog;
import welmefen.editor.MEncloseAttributeDialog;
import welmefen.editor.MSpacePropDialog;
import welmefen.editor.MathFlowToolbar;
import welmefen.editor.MatrixPropDialog;
import welmefen.editor.OpPropDialog;
import welmefen.editor.StyleFontPropDialog;
import welmefen.editor.StyleGeneralPreferenceDialog;
import welmefen.editor.StyleStatuslinePanel;
import welmefen.editor.Template;
import welmefen.fonts.StylesManager;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MEnclose;
import welmefen.schema.MSpace;
import welmefen.schema.MStyle;
import welmefen.util.GraphicsUtilities;
import welmefen.util.JavaHelpWindowAdapter;
import welmefen.util.OptionsInfo;

/**
 * Equation Editor panel used for Style Intention
 * <p>
 */
public class StyleEditorPanel extends EditorPanel implements EquationProvider {

	/**
	 * <code>AncestryPanel</code> object for this equation
	 */
	protected AncestryPanel ancestryPanel;

	/**
	 * <code>StatuslinePanel</code> object for this equation
	 */
	protected StyleStatuslinePanel statuslinePanel;

	/**
	 * <code>EditorMenu</code> object for this equation
	 */
	protected EditorMenuInterface editorMenu;

	/**
	 * <code>ClipboardWindow</code> object used to let users examine their
	 * clipboard
	 */
	protected ClipboardWindow clipboardWindow;

	private InsertMatrixDialog insertMatrixDialog;

	private InsertSymbolDialog insertSymbolDialog;

	private InsertMMultiscriptsDialog insertMMultiscriptsDialog;

	private FunctionsRecognizedDialog functionsRecSettings;

	private StyleFontPropDialog fontPropDialog;

	private OpPropDialog operatorPropDialog;

	private LayoutPropDialog layoutPropDialog;

	private MatrixPropDialog matrixPropDialog;

	private MSpacePropDialog mspacePropDialog;

	private CommonAttrsPropDialog commonAttrsPropDialog;

	private ActionPropDialog actionPropDialog;

	private MEncloseAttributeDialog mencloseAttributeDialog;

	private StyleGeneralPreferenceDialog generalPrefDialog;

	/**
	 * Container which holds the <code>MathFlowToolbar</code> object
	 */
	protected MathFlowToolbar mfToolbar;

	String current_parent = "";

	String prev_parent = "";

	/**
	 * Configuration parameters for this editor
	 */
	protected StyleConfigurationInfo configInfo;

	/**
	 * gbc - Grid bag constraints for this equation
	 */
	protected GridBagConstraints gbc;

	/**
	 * Whether or not MathML ancestry bar is visible
	 */
	private boolean mathmlAncestryEnabled = true;

	/**
	 * Equation OptionsInfo object
	 */
	protected OptionsInfo optionsInfo;

	/**
	 * The default MathML markup type
	 */
	private final int default_markup_type = 1;

	/**
	 * The default encoding scheme
	 */
	private final int default_encoding = 0;

	/**
	 * Whether whitespace is stripped from the generated MathML by default
	 */
	private final boolean default_strip_whitespace = false;

	/**
	 * Whether the generated MathML uses a declaration by default
	 */
	private final boolean default_use_declaration = false;

	/**
	 * Whether the generated MathML uses a namespace prefix by default
	 */
	private final boolean default_use_prefix = false;

	/**
	 * The default namespace prefix
	 */
	private final String default_namespace_prefix = "m:";

	/**
	 * Whether MathML markup should be placed into system clipboard when the
	 * Editor generates MathML for clipboard
	 */
	private final boolean default_set_clipboard = false;

	int markup_type = default_markup_type;

	int encoding = default_encoding;

	boolean strip_whitespace = default_strip_whitespace;

	boolean use_declaration = default_use_declaration;

	boolean use_prefix = default_use_prefix;

	String namespace_prefix = default_namespace_prefix;

	boolean set_clipboard = default_set_clipboard;

	private boolean isEPInitialized = false;

	private EquationOptions opts = null;

	/**
	 * Construct a StyleEditorPanel object in mode 2
	 */
	public StyleEditorPanel(Handler handler) {
		// Mode 2 is the default, which builds the design view with ancestry bar and status line.
		super(handler, 2);
	}

	/**
	 * Construct a StyleEditorPanel object in the given mode
	 */
	public StyleEditorPanel(Handler handler, int mode) {
		super(handler, mode);
	}

	/**
	 * Construct a StyleEditorPanel object in the given mode with the given
	 * colors
	 */
	public StyleEditorPanel(Handler handler, int mode, Color fgColor,
			Color bgColor) {
		super(handler, mode, fgColor, bgColor);
	}

	/**
	 * Construct a StyleEditorPanel object This constructor takes a
	 * StyleConfigurationInfo object as its second argument.
	 * 
	 * @param h -
	 *            Handler instantiating this object
	 * @param sci -
	 *            Style configuration parameters
	 */
	public StyleEditorPanel(Handler h, StyleConfigurationInfo sci) {
		// Handler, mode and configuration are set before initialize, initUI and initEQ run.
		this.handler = h;
		this.mode = 2;
		configInfo = sci;
		initialize(null, null);
		initUI();
		initEQ();
	}

	/**
	 * Construct a StyleEditorPanel object This constructor takes a
	 * StyleConfigurationInfo object as its second argument and an OptionsInfo
	 * object as its third.
	 * 
	 * @param h -
	 *            Handler instantiating this object
	 * @param sci -
	 *            Style configuration parameters
	 * @param oi -
	 *            Options used when generating MathML
	 */
	public StyleEditorPanel(Handler h, StyleConfigurationInfo sci,
			OptionsInfo oi) {
		this.handler = h;
		this.mode = 2;
		configInfo = sci;
		optionsInfo = oi;
		initialize(null, null);
		initUI();
		initEQ();
	}

	/**
	 * Initialize UI for the <code>DesignViewPanel</code> containing the
	 * applets Toolbar, scrollpane, and ancestory panel
	 */
	protected void initDesignViewUI() {
		// Get a Toolbar with icons and add it to this panel.
		createMathFlowToolbar();
		add(mfToolbar, BorderLayout.NORTH);

		// Create the scroll pane that holds the editor
		createDesignViewScrollpane();

		// Add the content pane to this panel and any add any
		// browser specific components if necessary
		switch (mode) {
		// Mode 0 gets no status line, so setPromptString does nothing there. Mode 2 alone gets the
		// ancestry bar. Any other mode adds no centre component.
		case 0:
			add(scrollpane.getScrollPane(), BorderLayout.CENTER);
			break;
		case 1:
			add(scrollpane.getScrollPane(), BorderLayout.CENTER);
			statuslinePanel = new StyleStatuslinePanel(this);
			add(statuslinePanel, BorderLayout.SOUTH);
			break;
		case 2:
			designViewPanel = this.createDesignViewPanel();
			add(designViewPanel, BorderLayout.CENTER);
			statuslinePanel = new StyleStatuslinePanel(this);
			add(statuslinePanel, BorderLayout.SOUTH);
			break;
		}

	}

	/**
	 * Create the panel holding the ancestry panel and scrollpane for mode 2
	 */
	private JPanel createDesignViewPanel() {
		// Make JPanel to store ancestry panel and scrollpane
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();

		// Add ancestry panel into GridBagLayout
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// The bar sits in row 1 and the scrollpane
		// below it in row 2, reusing these constraints with weighty and fill changed.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		ancestryPanel = new AncestryPanel(this, myColor);
		panel.add(ancestryPanel, gbc);

		// Add the scrollpane below the ancestry panel
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		panel.add(scrollpane.getScrollPane(), gbc);

		return panel;
	}

	/**
	 * Sets whether or not MathML Ancestry bar is enabled
	 * 
	 * @param enable-
	 *            The flag for enabling ancestry bar
	 */
	public void setMathMLAncestryEnabled(boolean enable) {
		// Returning on an unchanged value keeps showMathMLAncestry from adding the bar to the
		// panel twice.
		if (mathmlAncestryEnabled == enable) {
			return;
		}

		mathmlAncestryEnabled = enable;
		if (mathmlAncestryEnabled) {
			showMathMLAncestry();
		} else {
			hideMathMLAncestry();
		}
	}

	/**
	 * Updates the ancestry panel
	 */
	public void updateAncestry() {
		if (ancestryPanel != null) {
			// Update text in ancestry panel
			if (sAttribs.top != null && sAttribs.hasSingleTop()) {
				// When the whole box is selected and has a parent, the ancestry ends at that
				// parent; otherwise it ends at the selected box.
				if (sAttribs.isWholeSelected() && sAttribs.top.getParent() != null) {
					// Only one object selected whole
					ancestryPanel.getAncestry().setAncestry(
							sAttribs.top.getParent());
					ancestryPanel.getAncestry().highlightAncestor(
							sAttribs.top.getParent());
				} else {
					ancestryPanel.getAncestry().setAncestry(sAttribs.top);
					// Only one object selected top
					ancestryPanel.getAncestry().highlightAncestor(sAttribs.top);
				}
			} else if (eq.getECursor() != null) {
				// no selection
				ancestryPanel.getAncestry()
						.setAncestry(eq.getECursor().getBox());
			}

			// Hide the arrow dots which point to the right
			ancestryPanel.getAncestry().clearRightDots();
		}

	}

	/**
	 * Removes MathML ancestry bar from the equation panel
	 */
	private void hideMathMLAncestry() {
		if (ancestryPanel == null) {
			return;
		}
		if (designViewPanel != null) {
			// Remove ancestry bar
			designViewPanel.remove(ancestryPanel);
			// Update removal graphically
			if (designViewPanel.isVisible()) {
				designViewPanel.validate();
			}
		}
	}

	/**
	 * Shows the Ancestry Panel in the design view panel, between the toolbar
	 * and the EMathEditor scrollpane
	 */
	private void showMathMLAncestry() {
		// A bar is created here only in mode 2; other modes have no design view panel to hold it.
		if (ancestryPanel == null && mode == 2) {
			// Make MathML ancestry panel
			ancestryPanel = new AncestryPanel(this, myColor);
		}

		if (ancestryPanel != null && designViewPanel != null) {
			// Prepare to add ancestry panel
			gbc = new GridBagConstraints();
			// Add ancestry panel into GridBagLayout
			gbc.gridx = 0;
			// Same row and constraints as in createDesignViewPanel, so a re-added bar returns
			// above the scrollpane.
			gbc.gridy = 1;
			gbc.weightx = 1;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			designViewPanel.add(ancestryPanel, gbc);
			// Update addition graphically
			if (designViewPanel.isVisible()) {
				designViewPanel.validate();
			}
		}
	}

	/**
	 * Highlights the node box within the ancestry panel
	 * 
	 * @param node
	 *            The node to be highlighted in the ancestry panel
	 */
	public void highlightAncestor(Box node) {
		// Highlight ancestry
		if (ancestryPanel != null) {
			ancestryPanel.getAncestry().highlightAncestor(node);
		}
	}

	/**
	 * Highlights a parent Box associated with sAttribs.top
	 */
	public void highlightAncestry() {
		// Highlight ancestry
		if (ancestryPanel != null && eq.haveSelection) {
			if (sAttribs.isWholeSelected()) {
				ancestryPanel.getAncestry().highlightAncestor(
						sAttribs.top.getParent());
			} else {
				ancestryPanel.getAncestry().highlightAncestor(sAttribs.top);
			}
		}
	}

	/**
	 * Initialize the MathFlow style Toolbar
	 */
	protected void createMathFlowToolbar() {
		// Get a MathFlowToolbar object with icons
		mfToolbar = new MathFlowToolbar(this, window, myColor, false);

		// Assign appropriate references
		toolbar = mfToolbar.getPalletteToolbar();
		// The palette toolbar inside mfToolbar becomes the toolbar, so getConfigToolbar and
		// setConfigToolbar act on it, not on the MathFlow container.
		toolbarContainer = mfToolbar;

		// Keep track of status of toolbar
		tbShown = true;
	}

	/**
	 * @see EditorPanel#getConfigToolbar()
	 */
	public ConfigToolbar getConfigToolbar() {
		return toolbar;
	}

	/**
	 * @see EditorPanel#setConfigToolbar(ConfigToolbar)
	 */
	public void setConfigToolbar(ConfigToolbar tb) {
		// The old toolbar is removed before the new one is added so the NORTH slot holds only one.
		mfToolbar.remove(toolbar);
		toolbar = tb;
		toolbarName = "custom";
		mfToolbar.add(toolbar, BorderLayout.NORTH);
		mfToolbar.validate();
		mfToolbar.repaint();
		renewFocus();
	}

	/**
	 * @see EditorPanel#getToolbarDefByName
	 */
	protected String getToolbarDefByName(String name) {
		return ConfigToolbarParser.getToolbarDefinition(name);
	}

	/**
	 * Return whether or not the style pallet toolbar should be shown
	 * 
	 * @return boolean flag
	 */
	public boolean isStylesToolbarEnabled() {
		boolean enabled;
		// Without configuration the styles toolbar is shown.
		if (configInfo != null) {
			enabled = configInfo.includeStylesToolbar();
		} else {
			enabled = true;
		}
		return enabled;
	}

	protected boolean applyStyleWrapper(String value) {
		// Update the undo vector BEFORE visiting the editor tree
		eq.storeUndoInfo();
		MStyle styleBox = null;
		if (!eq.haveSelection) {
			// If there is a style set for parent use that
			if (value.equals("inherited")) {
				return false;
			} else {
				// Otherwise get or create style for box only
				processCommandID(11);
				// The cast needs command 11 to leave the cursor with an MStyle as its grandparent;
				// any other tree shape throws ClassCastException here.
				styleBox = (MStyle) eq.getECursor().getParent().getParent();
			}
			// Check and use existing style if one of the selected boxes
			// is an MStyle
		} else if ((eq.leftmostSelection == eq.rightmostSelection)
				&& (eq.leftmostSelection.getClass().getName().equals(
						"welmefen.schema.MStyle"))) {
			styleBox = (MStyle) eq.leftmostSelection;
		} else if ((eq.leftmostSelection == eq.rightmostSelection)
				&& (eq.leftmostSelection.getNumChildren() == 1)
				&& (eq.leftmostSelection.getChild(0).getClass().getName()
						.equals("welmefen.schema.MStyle"))) {
			styleBox = (MStyle) eq.leftmostSelection.getChild(0);
		} else {
			// Check and create new style for selected box(es)

			// Get general info about new MStyle box to be inserted
			Box parent = eq.leftmostSelection.getParent();
			int loc = eq.leftmostSelection.getBoxID();

			// Handle special case if selection is at top of equation
			if (parent == null) {
				// A selection with no parent is wrapped from the inside: its child at index 0 is
				// moved into the new MStyle, not the selection itself.
				parent = eq.leftmostSelection;
				loc = 0;
			}

			// Check what is single or group selected and make new MStyle
			if (eq.leftmostSelection == eq.rightmostSelection) {
				styleBox = new MStyle(parent);
				styleBox.addChild(parent.removeChildAt(loc));
				parent.insertChildAt(styleBox, loc);
			} else {
				styleBox = new MStyle(parent);
				int left = loc, right;
				right = eq.rightmostSelection.getBoxID();
				// Each pass takes the child at index left, because removing it shifts the next
				// selected sibling into that index; the loop runs right - left + 1 times. For
				// siblings 2..4 it removes at index 2 three times, then puts the MStyle back at
				// index 2. This needs both selection ends to share one parent, with leftmost's
				// index not above rightmost's.
				for (int i = left; i <= right; i++) {
					Box toMove = parent.getChild(left);
					parent.removeChildAt(left);
					styleBox.addChild(toMove);
				}
				parent.insertChildAt(styleBox, left);
			} // end single or multiple selection
		} // end else

		// Update found or newly made MStyle
		if (styleBox != null) {
			// Only one of keys 83 and 64 stays set on the style box, and key 3 is always cleared.
			// Switching between a mathvariant label and a font label therefore replaces the
			// previous setting rather than stacking both.
			if (StylesManager.isMathVariantLabel(value)) {
				styleBox.removeAttributeByKey((short) 3);
				styleBox.removeAttributeByKey((short) 64);
				checkUpdate(styleBox, (short) 83,
						StylesManager.convertLabelToAttr(value));
			} else if (StylesManager.isFontLabel(value)) {
				styleBox.removeAttributeByKey((short) 83);
				styleBox.removeAttributeByKey((short) 3);
				checkUpdate(styleBox, (short) 64, value);
			} else {
				return false;
			}

			// If there is a selection end it now after style box is found
			if (eq.haveSelection) {
				// The selection collapses onto the style box, so the next style applied reuses
				// this MStyle through the single-selection branch instead of wrapping it again.
				sAttribs.top = styleBox;
				sAttribs.top.setReverseVideo(true);
				eq.leftmostSelection = styleBox;
				eq.rightmostSelection = styleBox;
				eq.requestFocus();
			}
		}
		return true;
	}

	/**
	 * Checks if the value being assigned to an attribute is the same as what
	 * the box already has. If the new value is different (or if no previous
	 * value), set the attribute to the new value.
	 * 
	 * @param box
	 *            The node whose attribute is to be set
	 * @param key
	 *            The attribute's key
	 * @param value
	 *            The new value to be given to the attribute
	 */
	public void checkUpdate(Box box, short key, String value) {
		checkUpdate(box,key,value,false);
	}

	protected void checkUpdate(Box box, short key, String value,
			boolean parseMathMLString) {
		// null, "", "inherited" and "automatic" all mean "no explicit value": the key is removed
		// rather than stored.
		if (value == null || value.equals("") || value.equals("inherited")
				|| value.equals("automatic")) {
			// Just remove if null or the default
			box.removeAttributeByKey(key);
		} else if (parseMathMLString) {
			// Do not check, may or may not be a multi-valued attribute
			box.setAttributeByKey(key, value);
		} else if (!value.equals(box.getAttributeAsString(key))) {
			// Otherwise check if old value is different from new value
			box.setAttributeByKey(key, value);
		}
	}

	/**
	 * Inserts an empty box (set by styleName) into the equation. used by the
	 * control factory for placing a default style into the equation on load
	 * 
	 * @param styleName
	 *            The name of the style to be inserted
	 */
	public void insertDefaultStyle(String styleName) {
		// Only an empty equation receives the default style; existing content is left as is.
		if (isEquationEmpty()) {
			applyStyleWrapper(styleName);
			updateAll();
		}
	}

	/**
	 * Starts editor for a new equation from an empty equation state. Sets
	 * initial focus on equation.
	 */
	public void eqNew() {
		resetState();
		clearCurrentEquation();

		// In the style editor, a default style should be applied if user
		// supplied via configuration policy file; fonts are not applied
		String defaultStyle = getStyleConfigInfo().getDefaultStyle();
		if (defaultStyle != null
				&& StylesManager.isMathVariantLabel(defaultStyle)) {
			insertDefaultStyle(defaultStyle);
		}
		// restore initial clipboard state
		resetClipboard();
	}

	/**
	 * Processes specific the "quit equation" command for the style editor
	 * panel.
	 * 
	 */
	public void eqQuit() {
		// Cancel caret thread
		eq.getECursor().destroy();
		// Clean up the application window
		window.dispose();
	}

	/**
	 * Returns a MathML string representation of the equation based upon the
	 * options stored in optionsInfo
	 * 
	 * @param forClipboard -
	 *            Whether the MathML markup is generated for the clipboard
	 * @return A string representation of the equation's MathML markup
	 */
	protected String getMathMLTags(boolean forClipboard) {
		String s = null;

		// Each option read here overwrites the field and keeps its value for later calls. An
		// option missing on a later call keeps the last value read, not the default. A non-numeric
		// "markuptype" or "encoding" throws NumberFormatException.
		if (optionsInfo != null) {
			String tmpval = null;
			tmpval = optionsInfo.getOption("markuptype");
			if (tmpval != null)
				markup_type = Integer.parseInt(tmpval);

			tmpval = optionsInfo.getOption("encoding");
			if (tmpval != null)
				encoding = Integer.parseInt(tmpval);

			tmpval = optionsInfo.getOption("stripws");
			if (tmpval != null)
				strip_whitespace = tmpval.equals("true");

			tmpval = optionsInfo.getOption("usedecl");
			if (tmpval != null)
				use_declaration = tmpval.equals("true");

			tmpval = optionsInfo.getOption("useprefix");
			if (tmpval != null)
				use_prefix = tmpval.equals("true");

			tmpval = optionsInfo.getOption("prefix");
			if (tmpval != null)
				namespace_prefix = tmpval;

			tmpval = optionsInfo.getOption("setclipboard");
			if (tmpval != null)
				set_clipboard = tmpval.equals("true");

			// ws is 1 when stripping and 0 otherwise. np is the prefix only when use_prefix is
			// true, so "m:" is ignored unless "useprefix" is "true".
			int ws = (strip_whitespace) ? 1 : 0;
			String np = (use_prefix) ? namespace_prefix : "";

			if (forClipboard) {
				if (set_clipboard) {
					s = eq.getFormattedMathML(markup_type, ws, use_declaration,
							np, encoding, true);
				} else
					s = eq.getFormattedMathML(1, 0, false, "", 0, true);
			} else
				s = eq.getFormattedMathML(markup_type, ws, use_declaration,
						np, encoding, false);
		} else
			s = super.getMathMLTags(forClipboard);

		return s;
	}

	/**
	 * Formerly processCommand
	 * 
	 * @param command
	 *            The command as an int value
	 * @param value
	 *            Value associated with the command
	 */
	public void processCommandID(int command, String value) {

		// Every case that positions a dialog centres it on these bounds. Example: window x=100,
		// width=800, dialog width=300 gives x = 100 + (800 - 300) / 2 = 350; y is computed the
		// same way. window must be non-null for any command, including ones passed to super.
		Rectangle parentBounds = window.getBounds();

		switch (command) {
		// general preferences
		case 157: {

			// Each dialog is built once, then reused; later commands only refresh its contents and
			// position it again.
			if (generalPrefDialog == null) {
				// let's put the dialog in the middle of app window

				if (ownerApplet != null) {
					// With an owner applet set, window is cast to Frame without a check, so a
					// Dialog window throws ClassCastException here and at the same branch for
					// command 165.
					generalPrefDialog = new StyleGeneralPreferenceDialog(
							(Frame) window, ownerApplet, getStyleConfigInfo());

				} else {
					if (window instanceof Frame)
						generalPrefDialog = new StyleGeneralPreferenceDialog(
								(Frame) window, this.getStyleConfigInfo());
					else
						generalPrefDialog = new StyleGeneralPreferenceDialog(
								(Dialog) window, this.getStyleConfigInfo());
				}
				generalPrefDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			Rectangle bounds = generalPrefDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				generalPrefDialog.setLocation(location.x
						+ (parentBounds.x + (parentBounds.width - bounds.width)
								/ 2), location.y
						+ (parentBounds.y + (parentBounds.height - bounds.height)
								/ 2));
			} else
				generalPrefDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			generalPrefDialog.show();
			break;
		}
		// clipboard window
		case 148: {
			if (clipboardWindow == null) {
				if (window instanceof Frame) {
					clipboardWindow = new ClipboardWindow((Frame) window);
				} else {
					clipboardWindow = new ClipboardWindow((Dialog) window);
				}
			}

			// Set contents of clipboard window if clipboard is not clear
			if (haveClipboard()) {
				try {
					String clip_contents = (String) systemClipboard
							.getContents(this).getTransferData(
									DataFlavor.stringFlavor);
					clipboardWindow.setContents(clip_contents);
				} catch (Exception e) {
				}
			}

			Rectangle bounds = clipboardWindow.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				clipboardWindow
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				clipboardWindow.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			clipboardWindow.setVisible(true);
			clipboardWindow.toFront();
			break;
		}
		// insert matrix
		case 47: {
			if (insertMatrixDialog == null) {
				if (window instanceof Frame) {
					insertMatrixDialog = new InsertMatrixDialog(this,
							(Frame) window);
				} else {
					insertMatrixDialog = new InsertMatrixDialog(this,
							(Dialog) window);
				}
				insertMatrixDialog.addWindowListener(new JavaHelpWindowAdapter());
			}

			Rectangle bounds = insertMatrixDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				insertMatrixDialog.setLocation(location.x
						+ (parentBounds.x + (parentBounds.width - bounds.width)
								/ 2), location.y
						+ (parentBounds.y + (parentBounds.height - bounds.height)
								/ 2));
			} else {
				insertMatrixDialog.setLocation((parentBounds.x + (parentBounds.width - bounds.width)
								/ 2), (parentBounds.y + (parentBounds.height - bounds.height)
										/ 2));
			}
			insertMatrixDialog.show();
			break;
		}
		// font properties
		case 152: {
			if (fontPropDialog == null) {
				if (window instanceof Frame) {
					fontPropDialog = new StyleFontPropDialog(this,
							(Frame) window);
				} else {
					fontPropDialog = new StyleFontPropDialog(this,
							(Dialog) window);
				}
				fontPropDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			updateProperties();

			fontPropDialog.updateProperties(sAttribs);

			setPromptString(""); // clear status line

			Rectangle bounds = fontPropDialog.getBounds();

			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				fontPropDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				fontPropDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			fontPropDialog.show();
			break;
		}
		// operator properties
		case 153: {
			if (operatorPropDialog == null) {
				if (window instanceof Frame) {
					operatorPropDialog = new OpPropDialog(this, (Frame) window);
				} else {
					operatorPropDialog = new OpPropDialog(this, (Dialog) window);
				}
				operatorPropDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			updateProperties();
			operatorPropDialog.updateProperties(sAttribs);

			Rectangle bounds = operatorPropDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				operatorPropDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				operatorPropDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			operatorPropDialog.show();
			break;
		}
		// matrix properties
		case 154: {
			if (matrixPropDialog == null) {
				if (window instanceof Frame) {
					matrixPropDialog = new MatrixPropDialog(this, (Frame) window);
				} else {
					matrixPropDialog = new MatrixPropDialog(this,
							(Dialog) window);
				}
				matrixPropDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			updateProperties();

			matrixPropDialog.updateProperties(sAttribs);
			Rectangle bounds = matrixPropDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				matrixPropDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				matrixPropDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			matrixPropDialog.show();
			break;
		}
		// layout properties
		case 155: {
			if (layoutPropDialog == null) {
				if (window instanceof Frame) {
					layoutPropDialog = new LayoutPropDialog(this,
							(Frame) window);
				} else {
					layoutPropDialog = new LayoutPropDialog(this,
							(Dialog) window);
				}
				layoutPropDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			updateProperties();

			layoutPropDialog.updateProperties(sAttribs);
			Rectangle bounds = layoutPropDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				layoutPropDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				layoutPropDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			layoutPropDialog.show();
			break;
		}
		// action properties
		case 156: {
			if (actionPropDialog == null) {
				if (window instanceof Frame) {
					actionPropDialog = new ActionPropDialog(this, (Frame) window);
				} else {
					actionPropDialog = new ActionPropDialog(this, (Dialog) window);
				}
				actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			updateProperties();

			actionPropDialog.updateProperties(sAttribs);
			Rectangle bounds = actionPropDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				actionPropDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				actionPropDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			actionPropDialog.show();
			break;
		}
		// insert symbol
		case 158: {
			if (insertSymbolDialog == null) {
				if (window instanceof Frame) {
					insertSymbolDialog = new InsertSymbolDialog(this,
							(Frame) window);
				} else {
					insertSymbolDialog = new InsertSymbolDialog(this,
							(Dialog) window);
				}
				insertSymbolDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			Rectangle bounds = insertSymbolDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				insertSymbolDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				insertSymbolDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			insertSymbolDialog.show();
			break;
		}
		// insert multiscripts
		case 160: {
			if (insertMMultiscriptsDialog == null) {
				if (window instanceof Frame) {
					insertMMultiscriptsDialog = new InsertMMultiscriptsDialog(
							this, (Frame) window);
				} else {
					insertMMultiscriptsDialog = new InsertMMultiscriptsDialog(
							this, (Dialog) window);
				}
				insertMMultiscriptsDialog
						.addWindowListener(new JavaHelpWindowAdapter());
			}
			Rectangle bounds = insertMMultiscriptsDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				insertMMultiscriptsDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				insertMMultiscriptsDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			insertMMultiscriptsDialog.show();
			break;
		}
		// recognized functions settings
		case 165: {
			if (functionsRecSettings == null) {
				if (ownerApplet != null) {
					functionsRecSettings = new FunctionsRecognizedDialog(this,
							(Frame) window, ownerApplet);

				} else {
					if (window instanceof Frame)
						functionsRecSettings = new FunctionsRecognizedDialog(
								this, (Frame) window);
					else
						functionsRecSettings = new FunctionsRecognizedDialog(
								this, (Dialog) window);
				}
				functionsRecSettings
						.addWindowListener(new JavaHelpWindowAdapter());
			}
			Rectangle bounds = functionsRecSettings.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				functionsRecSettings
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				functionsRecSettings.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			functionsRecSettings.show();
			break;
		}
		// mspace properties
		case 161: {
			if (mspacePropDialog == null) {
				if (window instanceof Frame) {
					mspacePropDialog = new MSpacePropDialog(this, (Frame) window);
				} else {
					mspacePropDialog = new MSpacePropDialog(this, (Dialog) window);
				}
				mspacePropDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			updateProperties();

			mspacePropDialog.updateProperties(sAttribs);
			Rectangle bounds = mspacePropDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				mspacePropDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				mspacePropDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			mspacePropDialog.show();
			break;
		}
		// insert mspace
		case 217: {
			if (mspacePropDialog == null) {
				if (window instanceof Frame) {
					mspacePropDialog = new MSpacePropDialog(this, (Frame) window);
				} else {
					mspacePropDialog = new MSpacePropDialog(this, (Dialog) window);
				}
				mspacePropDialog.addWindowListener(new JavaHelpWindowAdapter());
			}

			// The MSpace is created under the cursor's parent and given to the dialog before
			// insertion. The dialog shares its instance with the mspace properties command.
			MSpace space = new MSpace(eq.getECursor().getParent());
			mspacePropDialog.updateProperties(space);
			insertBoxFromToolbar(space);

			Rectangle bounds = mspacePropDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				mspacePropDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				mspacePropDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			mspacePropDialog.show();
			break;
		}
		// common attributes properties
		case 162: {
			if (commonAttrsPropDialog == null) {
				if (window instanceof Frame) {
					commonAttrsPropDialog = new CommonAttrsPropDialog(this,
							(Frame) window);
				} else {
					commonAttrsPropDialog = new CommonAttrsPropDialog(this,
							(Dialog) window);
				}
				commonAttrsPropDialog
						.addWindowListener(new JavaHelpWindowAdapter());
			}
			updateProperties();

			commonAttrsPropDialog.updateProperties(sAttribs);
			Rectangle bounds = commonAttrsPropDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				commonAttrsPropDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				commonAttrsPropDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			commonAttrsPropDialog.show();
			break;
		}
		// insert menclose (222) or menclose properties (164)
		case 222:
		case 164: {
			if (mencloseAttributeDialog == null) {
				if (window instanceof Frame) {
					mencloseAttributeDialog = new MEncloseAttributeDialog(this,
							(Frame) window);
				} else {
					mencloseAttributeDialog = new MEncloseAttributeDialog(this,
							(Dialog) window);
				}
				mencloseAttributeDialog
						.addWindowListener(new JavaHelpWindowAdapter());
			}
			updateProperties();

			// For insert, the menclose is placed in the tree first and the dialog then edits that
			// inserted box. For properties, it edits the current selection.
			if (command == 222) {
				Box enclose = Template.makeMEnclose(
						eq.getECursor().getParent(), eq);
				insertBoxFromToolbar(enclose, true);
				mencloseAttributeDialog.updateProperties((MEnclose) enclose);
			} else {
				mencloseAttributeDialog.updateProperties(sAttribs);
			}

			Rectangle bounds = mencloseAttributeDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				mencloseAttributeDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				mencloseAttributeDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			mencloseAttributeDialog.show();
			break;
		}
		// insert toggle
		case 202: {
			if (actionPropDialog == null) {
				if (window instanceof Frame) {
					actionPropDialog = new ActionPropDialog(this, (Frame) window);
				} else {
					actionPropDialog = new ActionPropDialog(this, (Dialog) window);
				}
				actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			// The action templates are inserted before the shared action dialog reads them, so its
			// edits apply to the box already in the equation.
			MAction template = Template.makeToggle(eq.getECursor().getParent(), eq);
			insertBoxFromToolbar(template);
			actionPropDialog.updateProperties(template);

			Rectangle bounds = actionPropDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				actionPropDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				actionPropDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			actionPropDialog.show();
			break;
		}
		// insert link
		case 203: {
			if (actionPropDialog == null) {
				if (window instanceof Frame) {
					actionPropDialog = new ActionPropDialog(this, (Frame) window);
				} else {
					actionPropDialog = new ActionPropDialog(this, (Dialog) window);
				}
				actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			MAction template = Template.makeLink(eq.getECursor().getParent(), eq);
			insertBoxFromToolbar(template);
			actionPropDialog.updateProperties(template);

			Rectangle bounds = actionPropDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				actionPropDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				actionPropDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			actionPropDialog.show();
			break;
		}
		// insert mouseover
		case 204: {
			if (actionPropDialog == null) {
				if (window instanceof Frame) {
					actionPropDialog = new ActionPropDialog(this, (Frame) window);
				} else {
					actionPropDialog = new ActionPropDialog(this, (Dialog) window);
				}
				actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			MAction template = Template.makeMouseover(eq.getECursor().getParent(),
					eq);
			insertBoxFromToolbar(template);
			actionPropDialog.updateProperties(template);

			Rectangle bounds = actionPropDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				actionPropDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				actionPropDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			actionPropDialog.show();
			break;
		}
		// insert statusline
		case 213: {
			if (actionPropDialog == null) {
				if (window instanceof Frame) {
					actionPropDialog = new ActionPropDialog(this, (Frame) window);
				} else {
					actionPropDialog = new ActionPropDialog(this, (Dialog) window);
				}
				actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			MAction template = Template.makeStatusline(
					eq.getECursor().getParent(), eq);
			insertBoxFromToolbar(template);
			actionPropDialog.updateProperties(template);

			Rectangle bounds = actionPropDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				actionPropDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				actionPropDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			actionPropDialog.show();
			break;
		}
		// insert highlight
		case 214: {
			if (actionPropDialog == null) {
				if (window instanceof Frame) {
					actionPropDialog = new ActionPropDialog(this, (Frame) window);
				} else {
					actionPropDialog = new ActionPropDialog(this, (Dialog) window);
				}
				actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			MAction template = Template.makeHighlight(eq.getECursor().getParent(),
					eq);
			insertBoxFromToolbar(template);
			actionPropDialog.updateProperties(template);

			Rectangle bounds = actionPropDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				actionPropDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				actionPropDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			actionPropDialog.show();
			break;
		}
		// insert nested action
		case 215: {
			if (actionPropDialog == null) {
				if (window instanceof Frame) {
					actionPropDialog = new ActionPropDialog(this, (Frame) window);
				} else {
					actionPropDialog = new ActionPropDialog(this, (Dialog) window);
				}
				actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			MAction template = Template.makeNestedAction(eq.getECursor()
					.getParent(), eq);
			insertBoxFromToolbar(template);
			actionPropDialog.updateProperties(template);

			Rectangle bounds = actionPropDialog.getBounds();
			// if the application is running within HTML page, it must be
			// aware of window position on the screen
			if (ownerApplet != null && !(window instanceof AppletViewer)) {
				Point location = ownerApplet.getLocationOnScreen();
				actionPropDialog
						.setLocation(location.x
								+ (parentBounds.x + (parentBounds.width - bounds.width)
										/ 2),
								location.y
										+ (parentBounds.y + (parentBounds.height - bounds.height)
												/ 2));
			} else {
				actionPropDialog.setLocation(parentBounds.x
						+ (parentBounds.width - bounds.width) / 2,
						parentBounds.y
								+ (parentBounds.height - bounds.height) / 2);
			}
			actionPropDialog.show();
			break;
		}
		// apply the style named by value
		case 223: {
			// The result of applying the style is ignored; the equation is repainted and all views
			// refreshed even when nothing changed.
			this.applyStyleWrapper(value);
			if (eq != null) {
				forceRepaintEquation();
				updateAll();
				repaint();
			}
			break;
		}
		default: {
			super.processCommandID(command, value);
			break;
		}
		}
	}

	/**
	 * Walks up parents until a Frame is found. c must have a Frame ancestor; otherwise the walk
	 * reaches a null parent and throws NullPointerException.
	 */
	protected Frame getParentFrame(Component c) {
		Container p = c.getParent();
		if (p instanceof Frame)
			return (Frame) p;
		else
			return getParentFrame(p);
	}

	/**
	 * Sets text to appear in the status bar, if one exists.
	 * 
	 * @param s
	 *            The string to be displayed
	 * @param duration
	 *            A <code>int</code> argument declaring the duration of the
	 *            status line text; if not positive, the text is shown as a
	 *            plain cue.
	 */
	protected void setPromptString(String s, int duration) {
		if (statuslinePanel != null) {
			// A positive duration keeps the text for that duration; zero or negative shows it as
			// an ordinary cue.
			if (duration > 0) {
				statuslinePanel.setPersistantCueText(s, duration);
			} else {
				statuslinePanel.setCueText(s);
			}
		}
	}

	/**
	 * Disables Undo on this <code>StyleEditorPanel</code>'s portion of
	 * Equation Editor
	 */
	public void disableUndoMenu() {
		super.disableUndoMenu();

		// Ensure undo is disabled along with undo constraints
		if (editorMenu != null)
			editorMenu.disableUndoMenu();

		// Disable undo in toolbar
		if (mfToolbar != null) {
			mfToolbar.disableUndoButton();
		}
	}

	/**
	 * Enables Undo on this <code>StyleEditorPanel</code>'s portion of
	 * Equation Editor
	 */
	public void enableUndoMenu() {
		super.enableUndoMenu();

		// Ensure undo is enabled along with undo constraints
		if (editorMenu != null)
			editorMenu.enableUndoMenu();

		// Enable undo in toolbar
		if (mfToolbar != null) {
			mfToolbar.enableUndoButton();
		}
	}

	/**
	 * Disable Paste button in the MathFlow style
	 */
	public void disablePasteMenu() {
		super.disablePasteMenu();

		if (editorMenu != null) {
			editorMenu.disablePasteMenu();
		}

		if (mfToolbar != null) {
			mfToolbar.disablePasteButton();
		}
	}

	/**
	 * Enable Paste button in the MathFlow style
	 */
	public void enablePasteMenu() {
		super.enablePasteMenu();

		if (editorMenu != null) {
			editorMenu.enablePasteMenu();
		}

		if (mfToolbar != null) {
			mfToolbar.enablePasteButton();
		}
	}

	/**
	 * Notify the editor menu to disable all menu commands
	 */
	public void disableAllMenus() {
		// Only the editor menu is affected; toolbar buttons keep their state.
		if (editorMenu != null) {
			editorMenu.disableAllMenus();
		}
	}

	/**
	 * Notify the editor menu to enable all menu commands
	 */
	public void enableAllMenus() {
		if (editorMenu != null) {
			editorMenu.enableAllMenus();
		}
	}

	/**
	 * Updates the list of selected boxes and their attributes to be any boxes
	 * included in the current selection on the equation, if any. If there is
	 * no selection, then set these attributes to <B>null</B>.
	 */
	public void updateProperties() {
		if (!eq.haveSelection) {
			// With no selection, top is cleared so property dialogs see an empty selection.
			sAttribs.top = null;

			if (editorMenu != null) {
				editorMenu.disableProperties();
			}
		} else {
			sAttribs.scan(eq.root);

			if (editorMenu != null) {
				editorMenu.updateProperties(sAttribs);
			}
		}
	}

	/**
	 * @see EditorPanel#updateMenu()
	 */
	public void updateMenu() {
		super.updateMenu();

		// Check insert and edit menu items
		if (editorMenu != null) {
			// Insert menu items
			if (!eq.haveSelection) {
				// No selection -
				// disable group chars, cut, and copy commands
				editorMenu.disableCharsGroupMenu();
				editorMenu.disableCharsUngroupMenu();
				editorMenu.disableCutMenu();
				editorMenu.disableCopyMenu();

				// Disable cut and copy buttons in MathFlow
				if (mfToolbar != null) {
					mfToolbar.disableCutButton();
					mfToolbar.disableCopyButton();
				}
			} else {
				if (eq.canGroup()) {
					editorMenu.enableCharsGroupMenu();
				} else {
					editorMenu.disableCharsGroupMenu();
				}
				if (eq.canUngroup()) {
					editorMenu.enableCharsUngroupMenu();
				} else {
					editorMenu.disableCharsUngroupMenu();
				}

				// Have selection -
				// enable cut and copy commands
				editorMenu.enableCutMenu();
				editorMenu.enableCopyMenu();

				// Enable cut and copy buttons in MathFlow
				if (mfToolbar != null) {
					mfToolbar.enableCutButton();
					mfToolbar.enableCopyButton();
				}
			}

			// prev_parent is saved before the new parent is computed. At the top of the equation
			// current_parent is not recomputed, so both values come out equal. Both start as "".
			prev_parent = current_parent; // Keep track of previous current parent

			// Compute new parent
			if (!eq.isAtTop()) {
				Box curBox = eq.getECursor().getBox();
				// The root has no parent to report, so the root's own class name stands in for it.
				if (curBox == eq.root) {
					current_parent = curBox.getClass().getName();
				} else {
					current_parent = curBox.getParent().getClass().getName();
				}
			}

			// Pass on parent info
			editorMenu.update(current_parent, prev_parent);
		}
	}

	/**
	 * Updates the styles toolbar in the MathFlow style.
	 */
	public void updateStyleToolbar() {
		String styleName;
		if (eq.haveSelection) {
			styleName = StylesManager.getStyleForSelected(eq);
			// A selection with no single style leaves the styles toolbar showing its previous
			// state.
			if (styleName == null) {
				return;
			}
		} else {
			Box curBox = eq.getECursor().getParent();
			styleName = StylesManager.findInheritedStyle(curBox);
		}
		mfToolbar.updateStylesToolbar(StylesManager.convertAttrToLabel(styleName));
	}

	/**
	 * Updates the properties, ancestry panel, menus and styles toolbar
	 */
	public void updateAll() {
		// Properties are refreshed first so sAttribs matches the current selection before the
		// ancestry, menus and toolbar read it.
		updateProperties();
		updateAncestry();
		updateMenu();
		updateStyleToolbar();
	}

	/**
	 * Sets the config instance member of EditorMenu
	 * 
	 * @param menu -
	 *            <code>EditorMenuInterface</code> object
	 */
	public void setEditorMenu(EditorMenuInterface menu) {
		editorMenu = menu;
	}

	/**
	 * Returns a StyleConfigurationInfo object
	 */
	public StyleConfigurationInfo getStyleConfigInfo() {
		// Created lazily, so this never returns null, unlike the configInfo field itself.
		if (configInfo == null) {
			configInfo = new StyleConfigurationInfo();
		}

		return configInfo;
	}

	/**
	 * Returns a reference to the clipboard box
	 */
	public Box getClipboardBox() {
		return clipboard;
	}

	/**
	 * Returns a reference to the <code>clipboardWindow</code> instance member
	 * of this <code>StyleEditorPanel</code>'s instance
	 */
	public ClipboardWindow getClipboardWindow() {
		return clipboardWindow;
	}

	/**
	 * Returns a MathML string representation of the equation parameterized by
	 * markupType, stripFlag, useDeclaration, nsPrefix, encodingType, and
	 * forClipboard
	 * 
	 * @param markupType
	 *            The type of MathML markup
	 * @param stripFlag
	 *            Whether or not equation's MathML markup will be formatted
	 * @param useDeclaration
	 *            Whether the MathML markup will use a declaration
	 * @param nsPrefix
	 *            The namespace prefix to be prefixed with MathML tags
	 * @param encodingType
	 *            The type of encoding scheme used in generating the string
	 * @param forClipboard
	 *            If markup is meant to be copied onto clipboard
	 * @return A string representation of the equation's MathML markup
	 */
	public String getFormattedMathML(int markupType, int stripFlag,
			boolean useDeclaration, String nsPrefix, int encodingType,
			boolean forClipboard) {
		return eq.getFormattedMathML(markupType, stripFlag, useDeclaration,
				nsPrefix, encodingType, forClipboard);
	}

	/**
	 * Returns the point size render font rendered by the equation
	 */
	public int getFontPointSize() {
		return this.getPointSize();
	}

	/**
	 * Returns the foreground color of the equation
	 */
	public Color getForegroundColor() {
		String colorString = getEquationForeground();
		return ColorDictionary
				.resolveColor(colorString);
	}

	/**
	 * Returns the background of the equation
	 */
	public Color getBackgroundColor() {
		String colorString = this.getEquationBackground();
		return ColorDictionary
				.resolveColor(colorString);
	}

	/**
	 * Returns the size of the equation in pixels
	 */
	public Dimension getEquationSize() {
		// Layout runs lazily on first use; isEPInitialized is set only at the end of
		// layoutEquation.
		if (!isEPInitialized) {
			layoutEquation();
		}
		return new Dimension(this.getPreferredWidth(), this.getPreferredHeight());
	}

	/**
	 * Returns the ascent of the equation in pixels
	 */
	public int getEquationAscent() {
		if (!isEPInitialized) {
			layoutEquation();
		}
		return this.getPreferredAscent();
	}

	/**
	 * Returns a display image of this equation
	 */
	public Image instantiateImage() {
		if (!isEPInitialized) {
			// initialize() only applies size, colors and options; it does not lay out or set
			// isEPInitialized.
			initialize();
		}

		// Non-MathML display is switched off only for this redraw and restored afterwards.
		// generatingImage is true only during the redraw.
		boolean nonMML = eq.isNonMMLDisplayable();
		eq.setNonMMLDisplayable(false);
		eq.generatingImage = true;
		eq.redraw();
		eq.generatingImage = false;

		Image img = eq.getFace();

		eq.setNonMMLDisplayable(nonMML);
		eq.my_face = null; // this is NOT automatically cleared

		return img;
	}

	/**
	 * Updates font, foreground, and background color properties of this
	 * equation
	 * 
	 * @param points
	 *            An integer specifying the point size of the font
	 * @param foreground
	 *            A <code>java.awt.Color</code> object
	 * @param background
	 *            An <code>java.awt.Color</code> object
	 */
	public void updateProperties(int points, Color foreground, Color background) {
		// Clearing opts makes later cloning and initialization use only the point size and colors
		// set here.
		this.opts = null;
		this.setPointSize(points);
		this.setEquationForeground(ColorDictionary.getKeyword(foreground));
		this.setEquationBackground(ColorDictionary.getKeyword(background));
		layoutEquation();
	}

	/**
	 * @see EquationProvider#updateProperties(EquationOptions)
	 */
	public void updateProperties(EquationOptions opts) {
		this.opts = opts;

		this.setPointSize(opts.getPointsize());
		this.setEquationForeground(ColorDictionary.getKeyword(opts
				.getForegroundColor()));
		this.setEquationBackground(ColorDictionary.getKeyword(opts
				.getBackgroundColor()));

		this.layoutEquation();
	}

	/**
	 * Clones this equation and its equation panel
	 */
	public EquationProvider cloneEquation() {
		String mathML = this.getMathML();
		int pointsize = this.getFontPointSize();
		Color fg = this.getForegroundColor();
		Color bg = this.getBackgroundColor();
		Handler h = this.getHandler();
		EquationProvider eqProvider = null;
		try {
			// With stored options the clone is built from them; otherwise only MathML, point size
			// and colors carry over.
			if (this.opts != null) {
				eqProvider = DEquationFactory.instantiateEquationProvider(
						mathML, opts, h.getComponent());
			} else {
				eqProvider = DEquationFactory.instantiateEquationProvider(
						mathML, pointsize, fg, bg, h.getComponent());
			}

		} catch (EquationException eqe) {
			// On failure the error is logged and null is returned, so callers must handle a null
			// provider.
			System.out.println("Equation cloning problem: " + eqe);
			eqe.printStackTrace();
		}
		return eqProvider;
	}

	/**
	 * Paints the equation onto Graphics <b>g</b>
	 * 
	 * @param g
	 *            The current <code>java.awt.Graphics</code> object
	 * @param x
	 *            x coordinate of g
	 * @param y
	 *            y coordinate of g
	 * @param paintBackground
	 *            whether or not the background of the equation is filled
	 */
	public void paintEquation(Graphics g, int x, int y, boolean paintBackground) {

		if (!isEPInitialized) {
			layoutEquation();
		}
		int eqwidth = this.getPreferredWidth();
		int eqheight = this.getPreferredHeight();
		int eqascent = this.getPreferredAscent();

		// y is the baseline: the clip starts ascent - 1 above it. With ascent 20 and height 30, it
		// covers y - 19 through y + 10.
		Shape oldClip = g.getClip();
		g.translate(x, y);
		g.clipRect(0, (-eqascent + 1), eqwidth, eqheight);
		if (paintBackground) {
			// fill with the equation background color
			g.setColor(eq.root.resolveColor((short) 17));
			g.fillRect(0, (-eqascent + 1), eqwidth, eqheight);
		}

		g.setColor(Color.black);

		// Offsets and line breaks are reset before each paint so earlier paints do not shift this
		// one.
		eq.offsetx = 0;
		eq.offsety = 0;
		eq.breaks.removeAllElements();

		// Paint errors are caught so the translation and clip below are always restored on the
		// caller's Graphics.
		try {
			eq.root.paint(g, 0, (-eqascent + 1));
		} catch (Exception e) {
			System.out.println("Equation rendering error:" + e);
			e.printStackTrace();
		}

		g.translate(-x, -y);
		g.setClip(oldClip);
	}

	/**
	 * initialize the <code>Equation</code> object with dimension and
	 * formatting settings so that is can be used for layout or paint methods.
	 */
	private void initialize() {
		this.setPointSize(this.getFontPointSize());
		eq.initBG(this.getBackgroundColor());
		eq.initFG(this.getForegroundColor());

		if (opts != null) {
			eq.setPadding(opts.getPadding());
			eq.setLeftMargin(opts.getLeftMargin());
			eq.setOverflow(opts.getOverflow());
			eq.setAllowCut(opts.getAllowCut());

			// Alignment from opts is set first, and a positive break width then overrides it with
			// "top", so this order matters.
			eq.setAlign(opts.getAlign());
			eq.setVAlign(opts.getVAlign());
			// Fixed size needs both width and height positive; otherwise a positive break width
			// sets the width, with a height of 100.
			if (opts.getWidth() > 0 && opts.getHeight() > 0) {
				// fixed size
				eq.fixSize(opts.getWidth(), opts.getHeight());
			} else {
				// free size
				if (opts.getBreakWidth() > 0) {
					this.setSize(opts.getBreakWidth(), 100);
				}
			}
			if (opts.getBreakWidth() > 0) {
				eq.setLinebreak(true);
				eq.setAlign("top"); // linebreak alignment is always "top"
			}
			if (opts.getPageWidth() > 0) {
				eq.setPageWidth(opts.getPageWidth());
			}
		}

		// Only a size of exactly 0 by 0 is replaced, by 1 by 1; a single zero dimension is kept.
		if (this.getSize().width == 0 && this.getSize().height == 0) {
			// somebody forgot to set equation size
			// set is to non-zero to prevent further "resize" messages
			this.setSize(1, 1);
		}

	}

	/**
	 * Lays out the equation and captures the equation size
	 */
	synchronized private void layoutEquation() {

		int eqwidth = 0;
		int eqheight = 0;
		int eqascent = 0;

		this.initialize();

		// crawl the equation tree to do layout
		try {
			eq.root.layout();
		} catch (Exception e) {
			System.out.println("Equation layout error:" + e);
			e.printStackTrace();
		}

		// Paint once to an off screen image so the boxes are positioned
		Image img = GraphicsUtilities.createImage(1, 1, handler.getComponent());

		eq.offsetx = 0;
		eq.offsety = 0;
		eq.breaks.removeAllElements();

		// paint to this off screen image
		Graphics g = img.getGraphics();
		eq.root.paint(g, 0, 0);
		g.dispose();

		// and then clear the image
		g = null;
		img = null;

		// get equation size from the layout
		eqwidth = this.getPreferredWidth();
		eqheight = this.getPreferredHeight();
		eqascent = this.getPreferredAscent();

		// One pixel is added to each dimension around the preferred size. A 200 by 40 equation
		// gives a 201 by 41 panel.
		this.setSize(eqwidth + 1, eqheight + 1);
		isEPInitialized = true;
	}

}
