/*
 * Shows a dialog for viewing and editing the font attributes of the selected boxes in a style
 * editor, and writes them back into the expression tree. `updateProperties` reads explicit
 * attributes from the selection into the controls. If the selection's tokens disagree on a value,
 * that field is left blank. `apply` validates the fields and then either wraps the selection's top
 * in an `MStyle` (the defaults mode) or writes the attributes onto each text and operator token.
 * The field `mathVarAuto`, set in `apply` and read back in `updateProperties`, carries the
 * logical-versus-system choice between the two calls. The `checkboxClicked` flag lets a scope
 * radio click trigger a re-read without overriding the user's choice.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import welmefen.app.StyleConfigurationInfo;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.ColorDictionary;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MStyle;
import welmefen.util.BoxUtilities;

public class StyleFontPropDialog extends PropertiesDialog {
	/**
	 * Read from the editor in both constructors before `initUI`, which consults it to decide
	 * whether the system-font section is built at all.
	 */
	private StyleConfigurationInfo configInfo = null;	// used to configure for particular app
	
	private JPanel			 choicesPanel	= new JPanel();
	
	private JPanel					fontPanel		= new BorderedPanel();
	private JRadioButton			useLogicalFont 	= new JRadioButton("Logical Font", true);
	/**
	 * Exactly one of this pair is selected at a time, because `initUI` puts both in one
	 * `ButtonGroup`. The logical button starts selected, so the family, weight and slant controls
	 * start disabled.
	 */
	private JRadioButton			useSystemFont	= new JRadioButton("System Font (deprecated)", false);

	/**
	 * Display labels for the logical variant combo. `apply` turns the labels containing spaces
	 * into hyphenated attribute values, and `updateProperties` maps those values back, so the two
	 * lists must stay in step with these strings.
	 */
	private String[]				fontVariants	= { "inherited",
														"normal",
														"bold",
														"italic",
														"bold italic",
														"fraktur",
														"script",
														"double struck",
													    "sans serif",
														"sans serif bold",
														"sans serif italic",
														"sans serif bold italic",
														"monospace"};

	JComboBox fontvariantChoice = new JComboBox(fontVariants);

	private JLabel			 	fontfamilyLabel = new JLabel("Font");
	private JComboBox			fontfamilyChoice = new JComboBox();
	
	private JLabel				fontweightLabel = new JLabel("Weight");
	private String[]		   	fontWeights	= { "inherited", "normal", "bold" };
	private JComboBox		   	fontweightChoice = new JComboBox(fontWeights);
	
	private JLabel				fontstyleLabel	= new JLabel("Slant");
	private String[] 		   	fontStyles	= { "inherited", "normal", "italic" };
	private JComboBox		   	fontstyleChoice = new JComboBox(fontStyles);

	private JLabel 				fontsizeLabel   = new JLabel("Font Size");
	private JTextField 			fontsizeField   = new JTextField(8);

	private JLabel 				fontcolorLabel   = new JLabel("Font Color");
	private JTextField 			fontcolorField   = new JTextField(8);

	private JLabel 				backgroundLabel  = new JLabel("Font Background");
	private JTextField 			backgroundField  = new JTextField(8);

	/**
	 * Scope choice: defaults applies to an `MStyle` wrapping the selection's top, each-token
	 * applies to every text and operator token. Both are in one button group, and the defaults
	 * button is enabled only when the selection has a single top.
	 */
	private JRadioButton		setAsDefaults = new JRadioButton("Set as defaults for selected expression", 	false);
	private JRadioButton		toEachToken	  = new JRadioButton("Apply to each token element in selection", true);

	// used to prevent recursion...
	private boolean checkboxClicked = false;
	/**
	 * Set true when `apply` writes the "inherited" variant and false when it writes a system
	 * family. `updateProperties` reads it to keep the logical group shown even when family
	 * attributes are present.
	 */
	private boolean mathVarAuto = false;
	
	public StyleFontPropDialog(StyleEditorPanel editor, Frame f) {
		super(editor, f);
		
		configInfo = editor.getStyleConfigInfo();
		
		initUI();
	}

	public StyleFontPropDialog(StyleEditorPanel editor, Dialog f) {
		super(editor, f);

		configInfo = editor.getStyleConfigInfo();

		initUI();
	}
	
	/**
	 * Builds the layout with one shared `GridBagConstraints` that is mutated before each `add`.
	 * Every field that matters is reassigned before each use, because values left from the
	 * previous component would otherwise carry over.
	 */
	private void initUI() {
		setTitle("Font Properties");
		setBackground(editorPanel.myColorDark);
		setFont(UIConstants.DIALOG_FONT);

		Container contentPane  = getContentPane();
		contentPane.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		// now set up the inner panel w/the choice for the font
		// First create 'logical' vs. 'system' button group
		ButtonGroup logicalSys = new ButtonGroup();
		logicalSys.add(useLogicalFont);
		logicalSys.add(useSystemFont);
		
		ButtonGroup boxOpGroup = new ButtonGroup();
		boxOpGroup.add(setAsDefaults);
		boxOpGroup.add(toEachToken);
		
		choicesPanel.setLayout(new GridBagLayout());
		choicesPanel.setBackground(editorPanel.myColor);
		
		fontPanel.setLayout(new GridBagLayout());
		fontPanel.setBackground(editorPanel.myColor);
		
		// set up 'logical' choice panel
		c.insets = new Insets(6, 4, 2, 10);
		c.anchor = GridBagConstraints.WEST;
		fontPanel.add(useLogicalFont, c);
		
		c.insets = new Insets(6, 10, 2, 4);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		fontPanel.add(fontvariantChoice, c);
		
		// now set up the system font panel ***********
		if (configInfo.includeFontFamilyOption()) {		
			addSystemFonts();
			
			// create a panel with the 'system font' radio button
			JPanel systemFontPanel = new JPanel();
			systemFontPanel.setLayout(new GridBagLayout());
			systemFontPanel.setBackground(editorPanel.myColor);
			
			c.insets = new Insets(2, 0, 2, 0);
			c.weightx = 0.0;
			c.anchor = GridBagConstraints.WEST;
			c.fill   = GridBagConstraints.HORIZONTAL;
			c.fill   = GridBagConstraints.NONE;
			c.gridwidth = 1;
			systemFontPanel.add(useSystemFont, c);
		
			// now add panel to main frame
			c.insets = new Insets(2, 4, 2, 0);
			c.weightx = 0.0;
			c.anchor = GridBagConstraints.NORTH;
			c.fill   = GridBagConstraints.VERTICAL;
			c.fill   = GridBagConstraints.NONE;
			c.gridwidth = 1;
			fontPanel.add(systemFontPanel, c);
		
			JPanel fontSelectionsPanel = new JPanel();
			fontSelectionsPanel.setLayout(new GridBagLayout());
			fontSelectionsPanel.setBackground(editorPanel.myColor);
	
			c.insets = new Insets(2, 0, 2, 0);		// top, left, bottom, right
			c.weightx = 0.0;
			c.anchor = GridBagConstraints.WEST;
			c.fill   = GridBagConstraints.NONE;
			c.gridwidth = 1;
			// Labels and combos start disabled to match the default logical selection;
			// `itemStateChanged` toggles them when a font radio changes.
			fontfamilyLabel.setEnabled(false);
			fontSelectionsPanel.add(fontfamilyLabel, c);
			
			c.insets = new Insets(2, 10, 0, 0);
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.EAST;
			c.fill   = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			fontfamilyChoice.setEnabled(false);
			fontSelectionsPanel.add(fontfamilyChoice, c);
			
			c.insets = new Insets(2, 0, 2, 0);
			c.weightx = 0.0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			fontweightLabel.setEnabled(false);
			fontSelectionsPanel.add(fontweightLabel, c);
			
			c.insets = new Insets(2, 10, 0, 0);
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			fontweightChoice.setEnabled(false);
			fontSelectionsPanel.add(fontweightChoice, c);
	
			c.insets = new Insets(2, 0, 2, 0);
			c.weightx = 0.0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			fontstyleLabel.setEnabled(false);
			fontSelectionsPanel.add(fontstyleLabel, c);
			
			c.insets = new Insets(2, 10, 0, 0);
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			fontstyleChoice.setEnabled(false);
			fontSelectionsPanel.add(fontstyleChoice, c);
			
			// now add font detail subpanel in
			c.insets = new Insets(2, 6, 4, 4);
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			fontPanel.add(fontSelectionsPanel, c);
		}
		
		// add font panel to choicesPanel
		c.insets = new Insets(6, 0, 2, 0);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add(fontPanel, c);
	
		// and add in size, color & background
		c.insets = new Insets(6, 0, 2, 10);
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill   = GridBagConstraints.NONE;
		// `RELATIVE` makes each label the next-to-last cell of its row so the text field after it,
		// given `REMAINDER`, fills the rest and ends the row.
		c.gridwidth = GridBagConstraints.RELATIVE;
		choicesPanel.add(fontsizeLabel, c);
		
		c.insets = new Insets(6, 10, 2, 0);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill   = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add(fontsizeField, c);
	
		c.insets = new Insets(2, 0, 2, 10);
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill   = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		choicesPanel.add(fontcolorLabel, c);
		
		c.insets = new Insets(2, 10, 2, 0);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill   = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add(fontcolorField, c);
	
		c.insets = new Insets(2, 0, 2, 10);
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill   = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.RELATIVE;
		choicesPanel.add(backgroundLabel, c);
		
		c.insets = new Insets(2, 10, 6, 0);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill   = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add(backgroundField, c);
	
		// and now add in the two choice buttons
		c.insets = new Insets(6, 0, 1, 10);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add(toEachToken, c);
		
		c.insets = new Insets(1, 0, 6, 10);
		choicesPanel.add(setAsDefaults, c);
	
		// finally, add it all to the host panel
		c.insets = new Insets(0, 6, 0, 6);
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		contentPane.add(choicesPanel, c);

		// now add buttons at the bottom
		buttonPanel.setBackground(editorPanel.myColorDark);
		buttonPanel.setLayout(new GridBagLayout());
		c.insets = new Insets(3, 0, 6, 3);
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		buttonPanel.add(okButton, c);
		c.insets = new Insets(3, 3, 6, 3);
		buttonPanel.add(applyButton, c);
		buttonPanel.add(cancelButton, c);
		c.insets = new Insets(3, 3, 6, 0);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		buttonPanel.add(helpButton, c);
		c.insets = new Insets(0, 6, 0, 6);
		
		// now add the button panel
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		contentPane.add(buttonPanel, c);
		
		// Add listeners
		setAsDefaults.addItemListener(this);
		toEachToken.addItemListener(this);
		useLogicalFont.addItemListener(this);
		fontvariantChoice.addItemListener(this);
		useSystemFont.addItemListener(this);
		fontfamilyChoice.addItemListener(this);
		fontstyleChoice.addItemListener(this);
		fontweightChoice.addItemListener(this);
		fontsizeField.addKeyListener(this);
		fontcolorField.addKeyListener(this);
		backgroundField.addKeyListener(this);

		fontsizeField.addActionListener(this);
		fontcolorField.addActionListener(this);
		backgroundField.addActionListener(this);
		
		// Focus starts on the variant combo. `pack` is called after all components are added so
		// the size fits them, and the size is then fixed.
		firstFocusable = fontvariantChoice;
		pack();
		setResizable(false);
	}
	
	// Override default behavior.
	protected boolean isCustomStylesAvailable() {
		return true;
	}
	
	/**
	 * Fills the family combo with every font family name the local graphics environment reports,
	 * in the order returned.
	 */
	protected void addSystemFonts() {
		GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String envfonts[] = gEnv.getAvailableFontFamilyNames();
		for(int i=0; i < envfonts.length; i++){
			addFontFamily(envfonts[i]);
		}
	}
	
	/**
	 * Writes the dialog's values into the tree. It returns early with no selection top, and also
	 * when validation fails, which leaves the apply button disabled until further edits. Otherwise
	 * it clears the selection, repaints and disables apply.
	 */
	protected void apply() {
		Box top = sAttribs.top;
		
		if (top == null) {
			return;
		}
		
		boolean doDefaults = false;
		boolean needLogical = false;
		boolean useVariant = false;	// set the variant instead of family, weight & style
		
		if (setAsDefaults.isEnabled() && setAsDefaults.isSelected())
			doDefaults = true;
			
		// `needLogical` is false only when neither font radio is selected. In that case the family
		// combo value goes to key 64 instead of the variant or family keys.
		if (useLogicalFont.isSelected() || useSystemFont.isSelected())
			needLogical = true;
		
		String newfontfamily, newfontweight, newfontstyle;
		newfontweight = (String)fontweightChoice.getSelectedItem();
		newfontstyle = (String)fontstyleChoice.getSelectedItem();
		
		// The family combo supplies the value for the system choice and the no-radio case;
		// otherwise the variant combo does. For example, "sans serif bold" becomes
		// "bold-sans-serif" and sets `useVariant`.
		if (!needLogical || useSystemFont.isSelected()) {
			newfontfamily = (String)fontfamilyChoice.getSelectedItem();
			mathVarAuto = false;
		} else {
			newfontfamily = (String)fontvariantChoice.getSelectedItem();
			
			// "inherited" also sets `mathVarAuto` so the next `updateProperties` shows the logical
			// group again. Labels with no matching branch leave `useVariant` false and are written
			// through the family/weight/style keys.
			if (newfontfamily.equals("inherited")) {
				useVariant = true;
				mathVarAuto = true;
			}
			else if (newfontfamily.equals("inherited") || newfontfamily.equals("normal") || newfontfamily.equals("bold") ||
					newfontfamily.equals("italic") || newfontfamily.equals("fraktur") || newfontfamily.equals("script") || newfontfamily.equals("monospace")) {
				useVariant = true;
			} else if (newfontfamily.equals("bold italic")) {
				useVariant = true;
				newfontfamily = "bold-italic";
			} else if (newfontfamily.equals("double struck")) {
				useVariant = true;
				newfontfamily = "double-struck";
			} else if (newfontfamily.equals("sans serif")) {
				useVariant = true;
				newfontfamily = "sans-serif";
			} else if (newfontfamily.equals("sans serif bold")) {
				useVariant = true;
				newfontfamily = "bold-sans-serif";
			} else if (newfontfamily.equals("sans serif italic")) {
				useVariant = true;
				newfontfamily = "sans-serif-italic";
			} else if (newfontfamily.equals("sans serif bold italic")) {
				useVariant = true;
				newfontfamily = "sans-serif-bold-italic";
			}
	
		}

		// Blank fields become "inherited" before validation so an empty entry passes; the caret
		// goes to position 9, the end of the nine-character word.
		if (fontsizeField.getText().trim().length() == 0) {
			fontsizeField.setText("inherited");
			fontsizeField.setCaretPosition(9);
		}
		if (fontcolorField.getText().trim().length() == 0) {
			fontcolorField.setText("inherited");
			fontcolorField.setCaretPosition(9);
		}
		if (backgroundField.getText().trim().length() == 0) {
			backgroundField.setText("inherited");
			backgroundField.setCaretPosition(9);
		}

		// Validation also rewrites the fields to their normalized lowercase form, so the values
		// written below are the normalized text.
		valid = validateProperties();

		if (!valid) {
			applyButton.setEnabled(false);
			return;
		}
		
		// Defaults mode uses the top itself if it is an `MStyle`, or its `MStyle` parent if top is
		// that parent's only child. Otherwise it creates a new `MStyle` at top's position
		// (`getBoxID` used as the child index) and moves top inside it. `updateAncestry` runs
		// after that change to the tree.
		if (doDefaults) {
			// let's backup up to the top of the selected segment
			// This might change the structure of the expression
			MStyle s = null;
			top = sAttribs.top;
			
			if ((top.getClass().getName()).equals("welmefen.schema.MStyle")) {
				s = (MStyle) top;
			} else if ((top.getParent().getClass().getName()).equals("welmefen.schema.MStyle") && (top.getParent().getNumChildren() == 1)) {
				s = (MStyle) top.getParent();
			} else {
				int index = top.getBoxID();
				Box parent = top.getParent();
				// now create the MStyle & insert it into the span
				s = new MStyle(parent);
				s.addChild(top);
				parent.setChild(s, index);
				editorPanel.updateAncestry();
			}

			if (s != null) {
				// now let's make sure & clean that we don't have any user data left description
				// of this span
				resetAllUdata(s);				

				// The keys are cleared so that only one way of naming the font stays on the box.
				// The variant path removes 3, 1, 2 and 64 and then sets 83; the system path
				// removes 83 and 64 and then sets 3, 1 and 2; the remaining path keeps only 64.
				if (needLogical) {
					if (useVariant) {
						s.removeAttributeByKey( (short) 3 );
						s.removeAttributeByKey( (short) 1 );
						s.removeAttributeByKey( (short) 2 );
						s.removeAttributeByKey( (short) 64 );
						
						checkUpdate(s, (short) 83, newfontfamily);
					} else {
						s.removeAttributeByKey( (short) 83 );
						s.removeAttributeByKey( (short) 64 );

						checkUpdate(s, (short) 3, newfontfamily);
						checkUpdate(s, (short) 1, newfontweight);
						checkUpdate(s, (short) 2,  newfontstyle);
					}
				} else {
					s.removeAttributeByKey( (short) 83 );
					s.removeAttributeByKey( (short) 3 );
					s.removeAttributeByKey( (short) 1 );
					s.removeAttributeByKey( (short) 2 );
					
					checkUpdate(s, (short) 64, newfontfamily);				
				}				
				checkUpdate(s, (short) 82,     fontsizeField.getText());
				checkUpdate(s, (short) 80,    fontcolorField.getText());
				checkUpdate(s, (short) 81,  backgroundField.getText());
			}
			
			// Later calls to `apply` or `updateProperties` then use the wrapping style box as the
			// selection top, so a second apply reuses it instead of nesting another one.
			sAttribs.top = s;
		} else {
			Enumeration e;
			Box token;
			
			// Each-token mode walks the selection's text tokens, resetting each one's data and
			// then setting the font keys, with size on 82, color on 80 and background on 81.
			e = sAttribs.getText();
			while (e.hasMoreElements()) {
				token = (Box) e.nextElement();
				resetUdata(token);

				if (needLogical) {
					if (useVariant) {
						token.removeAttributeByKey( (short) 3 );
						token.removeAttributeByKey( (short) 1 );
						token.removeAttributeByKey( (short) 2 );
						token.removeAttributeByKey( (short) 64 );
						
						checkUpdate(token, (short) 83, newfontfamily);
					} else {
						token.removeAttributeByKey( (short) 83 );
						token.removeAttributeByKey( (short) 64 );

						checkUpdate(token, (short) 3, newfontfamily);
						checkUpdate(token, (short) 1, newfontweight);
						checkUpdate(token, (short) 2,  newfontstyle);
					}
				} else {
					token.removeAttributeByKey( (short) 83 );
					
					checkUpdate(token, (short) 64, newfontfamily);				
				}								
				
				checkUpdate(token, (short) 82,    		fontsizeField.getText());
				checkUpdate(token, (short) 80,       	fontcolorField.getText());
				checkUpdate(token, (short) 81,  	backgroundField.getText());
			}

			// Operator tokens get the same font keys as text tokens. This loop calls `resetUdata`
			// on none of them.
			e = sAttribs.getOp();
			while (e.hasMoreElements()) {
				token = (Box) e.nextElement();
								
				if (needLogical) {
					if (useVariant) {
						token.removeAttributeByKey( (short) 3 );
						token.removeAttributeByKey( (short) 1 );
						token.removeAttributeByKey( (short) 2 );
						token.removeAttributeByKey( (short) 64 );
						
						checkUpdate(token, (short) 83, newfontfamily);
					} else {
						token.removeAttributeByKey( (short) 83 );
						token.removeAttributeByKey( (short) 64 );

						checkUpdate(token, (short) 3, newfontfamily);
						checkUpdate(token, (short) 1, newfontweight);
						checkUpdate(token, (short) 2,  newfontstyle);
					}
				} else {
					token.removeAttributeByKey( (short) 83 );
					token.removeAttributeByKey( (short) 3 );
					token.removeAttributeByKey( (short) 1 );
					token.removeAttributeByKey( (short) 2 );
					
					checkUpdate(token, (short) 64, newfontfamily);				
				}								

				checkUpdate(token, (short) 82,    fontsizeField.getText());
				checkUpdate(token, (short) 80,       fontcolorField.getText());
				checkUpdate(token, (short) 81,  backgroundField.getText());
			}
		}		

		editorPanel.clearSelection();
		// Repaint the equation from the top.
		editorPanel.forceRepaintEquation();
		applyButton.setEnabled(false);
	}
	
	/**
	 * Loads the controls from a new selection. A single style top in defaults mode, or a single
	 * token of type 2, is read directly; otherwise all tokens are merged. Selection events fired
	 * by the combos and radios can enable apply, so apply is disabled again at the end.
	 */
	public void updateProperties(SelectionAttributes newSAttr) {
		String f, s, fv;   // these are used to hold current Enumeration element attributes values
		String ff, fs, ffv;	// these are used to hold the final 'collected' values
 
		boolean fv_part_of_family = true;
		boolean f_part_of_family = false;
			
		sAttribs = newSAttr;
		Box top = sAttribs.top;

		if (top == null) {
			return;
		}
		
		editorPanel.highlightAncestry();
		
		// Defaults mode needs one top box to wrap, so its radio is usable only when `hasSingleTop`
		// is true.
		if (sAttribs.hasSingleTop()) {
			setAsDefaults.setEnabled(true);
		} else {
			setAsDefaults.setEnabled(false);
		}

		// set up radio buttons.
		if (checkboxClicked) {
			checkboxClicked = false;
		}
		else if (top.kind == 6) {
			setAsDefaults.setSelected(true);
		} else {
			toEachToken.setSelected(true);
		}
		
		if ((top.kind == 6 && setAsDefaults.isSelected()) || 
			(top.type == 2 && sAttribs.getNumTokens() == 1)
		   ) 
		{
			fv = top.getExplicitAttribute((short) 83);
			
			f = top.getExplicitAttribute((short) 3);
			
			// Maps stored hyphenated variant values back to combo labels. For example, both
			// "bold-sans-serif" and "sans-serif-bold" show as "sans serif bold"; values without
			// hyphens such as "bold" pass through unchanged.
			if ((fv == null) || (fv.length() == 0)) {
				fv = "inherited";
			} else {
				if (fv.equals("bold-italic")) {
					fv = "bold italic";
				} else if (fv.equals("double-struck")) {
					fv = "double struck";			
				} else if (fv.equals("sans-serif")) {
					fv = "sans serif";			
				} else if (fv.equals("sans-serif-bold") || fv.equals("bold-sans-serif")) {
					fv = "sans serif bold";
				} else if (fv.equals("sans-serif-italic")) {
					fv = "sans serif italic";			
				} else if (fv.equals("sans-serif-bold-italic")) {
					fv = "sans serif bold italic";			
				}
			}
	
			// Let's see which values we'll be using
			if (f == null) {
				f = "";
			} else {
				f_part_of_family = true;
			}

			// The logical group is shown unless key 3 is present and `mathVarAuto` is false. Only
			// the combo of the chosen group gets its selection set here.
			if (mathVarAuto) {
				fv_part_of_family = true;
			} else if (f_part_of_family) {
				fv_part_of_family = false;
			} else {
				fv_part_of_family = true;
			}
			
			if(fv_part_of_family) {
				fontvariantChoice.setSelectedItem(fv);
			} else if (f_part_of_family) {
				fontfamilyChoice.setSelectedItem(f);
			}
	
			toggleFontChoices(fv_part_of_family);
	
			// Let's get the rest updated
			s = top.getExplicitAttribute((short) 1);
			// A missing or empty attribute shows as "inherited", the first entry of the weight and
			// slant combos, so the selection always matches an item.
			fontweightChoice.setSelectedItem(((s == null) || (s.length() == 0)) ? "inherited" : s);
			s = top.getExplicitAttribute((short) 2);
			fontstyleChoice.setSelectedItem(((s == null) || (s.length() == 0)) ? "inherited" : s);

			s = top.getExplicitAttribute((short) 82);
			if ((s == null) || (s.length() == 0)) {
				s = "inherited";
			}
			fontsizeField.setText(s);
	
			s = top.getExplicitAttribute((short) 80);
			if ((s == null) || (s.length() == 0)) {
				s = "inherited";
			}
			fontcolorField.setText(s);
	
			s = top.getExplicitAttribute((short) 81);
			if ((s == null) || (s.length() == 0)) {
				s = "inherited";
			}
			backgroundField.setText(s);
		} else {	
			// Null marks "no token seen yet", and an empty string marks a value on which the
			// tokens disagree. Both font groups start as candidates and are narrowed as tokens are
			// read.
			ffv		= null;
			ff	  	= null;
			fs   	= null;
			String fontcolor = null;
			String background = null;
			fv_part_of_family  	= true;
			f_part_of_family  	= true;
			
			// scan through the tokens; where they disagree on a value,
			// the collected value is left blank
			Enumeration[] tokens = sAttribs.getTokens();
			for (int j=0; j < tokens.length; j++) {
				Enumeration e = tokens[j];
				while (e.hasMoreElements()) {
					Box b = (Box) e.nextElement();

					// When looking through the list of tokens, we need to determine
					// if each token uses either only 'Logical' or only 'System'
					// font controls... if it's 'mixed', then the value should be ''
					if (ffv == null || ffv.length() == 0) {
						fv = b.getExplicitAttribute((short) 83);

						if ((fv == null) || (fv.length() == 0)) {
							f = b.getExplicitAttribute((short) 64);
							if (f != null && f.length() != 0) {
								fv = f;
								
								if (mathVarAuto) {
									fv_part_of_family = true;
								} else {
									fv_part_of_family = false;
								}
							} else {
								fv = "inherited";
								fv_part_of_family = false;
							}
						}
												 
						if (ffv == null) {
							ffv = fv;
						} else if (!ffv.equals(fv)) {
							fv_part_of_family = true;
							ffv = "";
						}
					}
					
					if (ff == null || ff.length() == 0) {
						// The family is read from key 3, falling back to key 64 or "inherited".
						// Only a value found under key 3 leaves the system group as a candidate,
						// and a disagreement forces it back on with a blank family.
						f = b.getExplicitAttribute((short) 3);
						if ((f == null) || (f.length() == 0)) {
							f = b.getExplicitAttribute((short) 64);
							if (f == null || f.length() == 0) {
								f = "inherited";
								f_part_of_family = false;
							} else {
								f_part_of_family = false;
							}
						}

						if (ff == null) {
							ff = f;
						} else if (!ff.equals(f)) {
							f_part_of_family = true;
							ff = "";
						}
					}

					// If neither group is still a candidate, the logical group is used.
					if (!(fv_part_of_family || f_part_of_family)) {
						fv_part_of_family = true;
					}
					
					if (fs == null || fs.length() == 0) {
						s = b.getExplicitAttribute((short) 82);
						if ((s == null) || (s.length() == 0)) {
							s = "inherited";
						}
						
						if (fs == null) {
							fs = s;
						} else if (!fs.equals(s)) {
							fs = "";
						}	
					}

					if (fontcolor == null || fontcolor.length() == 0) {
						s = b.getExplicitAttribute((short) 80);
						if ((s == null) || (s.length() == 0)) {
							s = "inherited";
						}
						
						if (fontcolor == null) {
							fontcolor = s;
						} else if (!fontcolor.equals(s)) {
							fontcolor = "";
						}	
					}

					if (background == null || background.length() == 0) {
						s = b.getExplicitAttribute((short) 81);
						if ((s == null) || (s.length() == 0)) {
							s = "inherited";
						}
						
						if (background == null) {
							background = s;
						} else if (!background.equals(s)) {
							background = "";
						}	
					}
					
					// Once the variant, size, color and background have all become blank no later
					// token can change them. The break leaves only the current enumeration, and
					// the next one in `tokens` is still scanned.
					if (ffv.length() == 0 && fs.length() == 0 && fontcolor.length() == 0 && background.length() == 0)
						break;
				}
			}
			
			// Ok, now let's look at what we found
			if ( fv_part_of_family ) {
				String lastItem = (String) fontvariantChoice.getItemAt(fontvariantChoice.getItemCount()-1);
				// Mixed variants: show a temporary blank entry, removed again
				// once the list is clicked. Don't add it twice.
				if(ffv.length() == 0 && lastItem.length() > 0) {
					fontvariantChoice.addItem(ffv);
					fontvariantChoice.setSelectedItem(ffv);
					fontvariantChoice.addMouseListener(new MouseAdapter() { 
						public void mousePressed(MouseEvent me) {
							fontvariantChoice.removeItem("");
							fontvariantChoice.removeMouseListener(this);
						}
					});
				}
				
				fontvariantChoice.setSelectedItem(ffv);
			}
			else {
				fontfamilyChoice.setSelectedItem(ff);
			}
	
			toggleFontChoices(fv_part_of_family);

			// The text fields may receive an empty string here when tokens disagree; `apply` turns
			// any such blank into "inherited" before validating.
			fontsizeField.setText(fs);
			fontcolorField.setText(fontcolor);
			backgroundField.setText(background);
		}

		applyButton.setEnabled(false);
	}

	/**
	 * Saves the box's `getAData` value, clears both that data and the `UData` to empty, then
	 * passes the saved value back through `addData`.
	 */
	private void resetUdata(Box b) {
		String s = b.getAData();
		b.setAData("");
		b.setUData("");
		b.addData(s);
	}
	
	private void resetAllUdata(Box s) {
		resetUdata(s);
		for (int j=0; j < s.getNumChildren(); j++) {
			resetAllUdata(s.getChild(j));
		}
	}

	/**
	 * Selects one font radio and enables only the combos of that group; it does not change the
	 * enabled state of the labels.
	 */
	public void toggleFontChoices(boolean logical_group) {
		useLogicalFont.setSelected(logical_group);
		fontvariantChoice.setEnabled(logical_group);
		useSystemFont.setSelected(!logical_group);		
		fontfamilyChoice.setEnabled(!logical_group);
		fontweightChoice.setEnabled(!logical_group);
		fontstyleChoice.setEnabled(!logical_group);
	}
	
	/**
	 * Adds a family name only if it is not already listed. The name is selected, and apply
	 * enabled, only while the dialog is on screen.
	 */
	public void setNewFontStyle ( String addedStyle ) {
		if (!isInChoice(addedStyle, fontfamilyChoice)) {
			fontfamilyChoice.addItem(addedStyle);
		}
		if (isShowing()) {
			fontfamilyChoice.setSelectedItem(addedStyle);
			applyButton.setEnabled(true);
		}
	}

	/**
	 * Font radio changes swap which controls are enabled and mark the dialog as changed. Scope
	 * radio changes re-read the selection, but only when no unapplied edits exist, so pending
	 * edits are not overwritten; `checkboxClicked` keeps `updateProperties` from resetting the
	 * radio just clicked. Any other item event, from a combo, enables apply and re-highlights the
	 * ancestry.
	 */
	public void itemStateChanged(ItemEvent ie) {
		if (ie.getSource().equals(useLogicalFont)) {
			fontvariantChoice.setEnabled(useLogicalFont.isSelected());
	
			fontfamilyLabel.setEnabled(!useLogicalFont.isSelected());
			fontfamilyChoice.setEnabled(!useLogicalFont.isSelected());
			fontweightLabel.setEnabled(!useLogicalFont.isSelected());
			fontweightChoice.setEnabled(!useLogicalFont.isSelected());
			fontstyleLabel.setEnabled(!useLogicalFont.isSelected());
			fontstyleChoice.setEnabled(!useLogicalFont.isSelected());
			applyButton.setEnabled(true);

			return;
		}
		
		if (ie.getSource().equals(useSystemFont)) {
			fontvariantChoice.setEnabled(!useSystemFont.isSelected());
			
			fontfamilyLabel.setEnabled(useSystemFont.isSelected());
			fontfamilyChoice.setEnabled(useSystemFont.isSelected());
			fontweightLabel.setEnabled(useSystemFont.isSelected());
			fontweightChoice.setEnabled(useSystemFont.isSelected());
			fontstyleLabel.setEnabled(useSystemFont.isSelected());
			fontstyleChoice.setEnabled(useSystemFont.isSelected());
			applyButton.setEnabled(true);

			return;
		}
		
		if (ie.getSource() instanceof JRadioButton) {
			if (!applyButton.isEnabled()) {
				checkboxClicked = true;
				updateProperties(sAttribs);
			}
		} else {
			applyButton.setEnabled(true);
			editorPanel.highlightAncestry();
		}
	}
	
	/**
	 * Checks the three text fields in order and stops at the first bad one: it selects that
	 * field's text, records it as `invalidInput` and shows an alert. Each field is written back in
	 * trimmed lowercase form, so " Inherited" becomes "inherited" and passes.
	 */
	protected boolean validateProperties() { 
		//Set font size
		String fs = fontsizeField.getText().trim().toLowerCase();
		fs = BoxUtilities.fixNumbersWithUnitList(fs, (short) 0);
		fontsizeField.setText(fs);
		
		// A size passes as one of the words small, normal, big or inherited, or as a
		// number-with-unit whose parsed value is greater than zero.
		if (!fs.equals("small") && !fs.equals("normal") && !fs.equals("big") && 
				!fs.equals("inherited") && 
				((!BoxUtilities.isNumberWithUnit(fs)) 
						|| (!(BoxUtilities.getNumberWithUnit(fs) > 0.0f)))) {
			
			fontsizeField.selectAll();
			invalidInput = fontsizeField;
			showAlertMessage("font size");
			return false;
		}
		
		String fc = fontcolorField.getText().toLowerCase().trim();
		fontcolorField.setText(fc);
		// A color passes if it is "inherited" or `ColorDictionary` resolves it to a non-null
		// color; the same rule is used for the background below.
		if (!fc.equals("inherited") && (ColorDictionary.resolveColor(fc) == null)) {
			fontcolorField.selectAll();
			invalidInput = fontcolorField;
			showAlertMessage("font color");
			return false;
		}

		String bg = backgroundField.getText().toLowerCase().trim();
		backgroundField.setText(bg);
		if (!bg.equals("inherited") && (ColorDictionary.resolveColor(bg) == null)) {
			backgroundField.selectAll();
			invalidInput = backgroundField;
			showAlertMessage("font background");
			return false;
		}
		
		return true;
	}
	
	protected void addFontVariant(String family) {
		fontvariantChoice.addItem(family);
	}
	
	protected void addFontFamily(String family) {
		fontfamilyChoice.addItem(family);
	}
	
	protected boolean hasFontFamily(String family) {
		return isInChoice(family, fontfamilyChoice);
	}
	
	protected void removeFontFamily(String family) {
		fontfamilyChoice.removeItem(family);
	}
	
	/**
	 * Linear scan comparing each item, cast to `String`, with `equals`; the caller passes the name
	 * being looked up, not null.
	 */
	private boolean isInChoice(String style, JComboBox choice) {
		int numItems = choice.getItemCount();
		for (int i=0; i<numItems; i++){
			if (((String)choice.getItemAt(i)).equals(style)) return true;
		}
		return false;
	}
	
	// Implement 3D semi-border for sub panel
	private class  BorderedPanel extends JPanel {
        /**
         * Paints a raised edge over the normal background: a light line over a dark one on the top
         * and left, and single light lines on the bottom and right, all derived from the panel's
         * current background color.
         */
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            g.setColor(getBackground().brighter());
		    g.drawLine(0, 0, getSize().width, 0);
		    g.setColor(getBackground().darker());
		    g.drawLine(0, 1, getSize().width, 1);
		    g.setColor(getBackground().brighter());		   
		    g.drawLine(1, getSize().height-2, getSize().width-1, getSize().height-2);
		    
		    g.setColor(getBackground().brighter());
		    g.drawLine(0, 1, 0, getSize().height-2);
		    g.setColor(getBackground().darker());
		    g.drawLine(1, 1, 1, getSize().height-2);
		    g.setColor(getBackground().brighter());		   
		    g.drawLine(getSize().width-1, 1, getSize().width-1, getSize().height-1);
		}
	}
	
}
