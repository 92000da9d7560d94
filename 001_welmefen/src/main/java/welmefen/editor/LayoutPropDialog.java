/*
 * Shows and edits layout and style attributes for the boxes of the current equation selection.
 * updateProperties loads the widgets from a SelectionAttributes: its top box, plus its row, under,
 * over and fraction groups. apply checks the fields and may wrap the top box in an MStyle, with an
 * MRow between them when the top is not already an MRow, or unwrap it again. It then writes or
 * removes one attribute per control on each group and repaints. The wrapper and innerWrapper
 * fields keep the wrapper apply built, so a later apply with every style control back at its
 * default can splice it out.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.EEquation;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.ColorDictionary;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MRow;
import welmefen.schema.MStyle;
import welmefen.util.BoxUtilities;

/**
 * Builds its widgets in initUI and registers itself as item, key and action listener on them, so
 * edits reach the dialog through the listener methods it inherits from PropertiesDialog.
 */
public class LayoutPropDialog extends PropertiesDialog {
    /**********************************************************************
     *
     * Properties Panels
     *                    
     **********************************************************************/

    private JPanel choicesPanel = new JPanel();
    private JLabel displaystyleLabel = new JLabel("Layout in Display Style");
    /**
     * "automatic" comes first so it is the initial selection; apply treats it as "no value" and
     * removes the matching attribute rather than writing the word.
     */
    private String[] displayOptions = {"automatic", "true", "false"};
    private JComboBox displaystyleChoice = new JComboBox(displayOptions);
    private JLabel foregroundLabel = new JLabel("Foreground Color");
    private JTextField foregroundField = new JTextField(8);
    private JLabel backgroundLabel = new JLabel("Background Color");
    private JTextField backgroundField = new JTextField(8);
    private JLabel scriptlevelLabel = new JLabel("Script Level");
    private String[] scriptOptions = {"automatic", "0", "1", "2"};
    private JComboBox scriptlevelChoice = new JComboBox(scriptOptions);
    private JLabel linethicknessLabel = new JLabel("Fraction Line Thickness");
    private JTextField linethicknessField = new JTextField(8);
    private JLabel accentunderLabel = new JLabel("Treat Underscript as Accent");
    private String[] accentUnderOptions = {"automatic", "true", "false"};
    private JComboBox accentunderChoice = new JComboBox(accentUnderOptions);
    private JLabel accentLabel = new JLabel("Treat Overscript as Accent");
    private String[] accentOptions = {"automatic", "true", "false"};
    private JComboBox accentChoice = new JComboBox(accentOptions);
    private JLabel beveledLabel = new JLabel("Beveled");
    private String[] beveledOptions = {"automatic", "true", "false"};
    private JComboBox beveledChoice = new JComboBox(beveledOptions);
    private JLabel numAlignLabel = new JLabel("Numerator Alignment");
    private String[] numAlignOptions = {"automatic", "left", "center", "right"};
    private JComboBox numAlignChoice = new JComboBox(numAlignOptions);
    private JLabel denomAlignLabel = new JLabel("Denominator Alignment");
    private String[] denomAlignOptions = {"automatic", "left", "center", "right"};
    private JComboBox denomAlignChoice = new JComboBox(denomAlignOptions);

    /**
     * MStyle that apply inserted above the selection's top box; null until apply first needs one,
     * and used later to find the box to splice out when all style controls return to their
     * defaults.
     */
    private MStyle wrapper;
    /**
     * MRow placed between wrapper and the original top box when that box was not itself an MRow;
     * null when the top box went straight into the wrapper.
     */
    private MRow innerWrapper;

    /**
     * Both constructors let PropertiesDialog set up editorPanel and the shared buttons first,
     * because initUI reads editorPanel's colours and lays out those buttons.
     */
    public LayoutPropDialog(StyleEditorPanel ep, Frame frame) {
      super(ep, frame);
      initUI();
    }

    public LayoutPropDialog(StyleEditorPanel ep, Dialog dialog) {
      super(ep, dialog);
      initUI();
    }

    private void initUI() {
      
      // ********** Build top-level panel     

      setTitle("Layout Properties");
      setBackground(editorPanel.myColor);
      setFont(UIConstants.DIALOG_FONT);

      Container contentPane = getContentPane();
      contentPane.setLayout(new GridBagLayout());

      GridBagConstraints c = new GridBagConstraints();

      // *******************************************************************
      //              Properties Panel with GridBagLayout 
      // *******************************************************************
      choicesPanel.setLayout(new GridBagLayout());

      // Each row is a label with RELATIVE width, which makes it next to last, and a control with
      // REMAINDER, which ends the row. Only the control gets weightx 1 and horizontal fill, so
      // controls take all spare width. The single constraints object is reused, so every property
      // is reset before each add.
      c.insets = new Insets(4, 4, 4, 6);  
      c.weightx = 0.0;  
      c.anchor = GridBagConstraints.WEST;  
      c.fill = GridBagConstraints.NONE;  
      c.gridwidth = GridBagConstraints.RELATIVE;  
      choicesPanel.add(displaystyleLabel, c);
     
      c.insets = new Insets( 4, 6, 4, 4 );
      c.weightx = 1.0;  
      c.anchor = GridBagConstraints.EAST;  
      c.fill = GridBagConstraints.HORIZONTAL;  
      c.gridwidth = GridBagConstraints.REMAINDER;  
      choicesPanel.add(displaystyleChoice, c);

      c.insets = new Insets(4, 4, 4, 6);  
      c.weightx = 0.0;  
      c.anchor = GridBagConstraints.WEST;  
      c.fill = GridBagConstraints.NONE;  
      c.gridwidth = GridBagConstraints.RELATIVE;  
      choicesPanel.add(scriptlevelLabel, c);
     
      c.insets = new Insets( 4, 6, 4, 4 );
      c.weightx = 1.0;  
      c.anchor = GridBagConstraints.EAST;  
      c.fill = GridBagConstraints.HORIZONTAL;  
      c.gridwidth = GridBagConstraints.REMAINDER;  
      choicesPanel.add(scriptlevelChoice, c);

      c.insets = new Insets(4, 4, 4, 6);  
      c.weightx = 0.0;  
      c.anchor = GridBagConstraints.WEST;  
      c.fill = GridBagConstraints.NONE;  
      c.gridwidth = GridBagConstraints.RELATIVE;  
      choicesPanel.add(foregroundLabel, c);
     
      c.insets = new Insets( 4, 6, 4, 4 );  
      c.weightx = 1.0;  
      c.anchor = GridBagConstraints.EAST;  
      c.fill = GridBagConstraints.HORIZONTAL;  
      c.gridwidth = GridBagConstraints.REMAINDER;  
      choicesPanel.add(foregroundField, c);

      c.insets = new Insets(4, 4, 4, 6);  
      c.weightx = 0.0;  
      c.anchor = GridBagConstraints.WEST;  
      c.fill = GridBagConstraints.NONE;  
      c.gridwidth = GridBagConstraints.RELATIVE;  
      choicesPanel.add(backgroundLabel, c);
     
      c.insets = new Insets( 4, 6, 4, 4 );  
      c.weightx = 1.0;  
      c.anchor = GridBagConstraints.EAST;  
      c.fill = GridBagConstraints.HORIZONTAL;  
      c.gridwidth = GridBagConstraints.REMAINDER;  
      choicesPanel.add(backgroundField, c);

      c.insets = new Insets(4, 4, 4, 6);  
      c.weightx = 0.0;  
      c.anchor = GridBagConstraints.WEST;  
      c.fill = GridBagConstraints.NONE;  
      c.gridwidth = GridBagConstraints.RELATIVE;  
      choicesPanel.add(linethicknessLabel, c);
     
      c.insets = new Insets( 4, 6, 4, 4 );  
      c.weightx = 1.0;  
      c.anchor = GridBagConstraints.EAST;  
      c.fill = GridBagConstraints.HORIZONTAL;  
      c.gridwidth = GridBagConstraints.REMAINDER;  
      choicesPanel.add(linethicknessField, c);

      c.insets = new Insets(4, 4, 4, 6);  
      c.weightx = 0.0;  
      c.anchor = GridBagConstraints.WEST;  
      c.fill = GridBagConstraints.NONE;  
      c.gridwidth = GridBagConstraints.RELATIVE;  
      choicesPanel.add(accentunderLabel, c);
     
      c.insets = new Insets( 4, 6, 4, 4 );  
      c.weightx = 1.0;  
      c.anchor = GridBagConstraints.EAST;  
      c.fill = GridBagConstraints.HORIZONTAL;  
      c.gridwidth = GridBagConstraints.REMAINDER;  
      choicesPanel.add(accentunderChoice, c);

      c.insets = new Insets(4, 4, 4, 6);  
      c.weightx = 0.0;  
      c.anchor = GridBagConstraints.WEST;  
      c.fill = GridBagConstraints.NONE;  
      c.gridwidth = GridBagConstraints.RELATIVE;  
      choicesPanel.add(accentLabel, c);
     
      c.insets = new Insets( 4, 6, 4, 4 );  
      c.weightx = 1.0;  
      c.anchor = GridBagConstraints.EAST;  
      c.fill = GridBagConstraints.HORIZONTAL;  
      c.gridwidth = GridBagConstraints.REMAINDER;  
      choicesPanel.add(accentChoice, c);

      c.insets = new Insets(4, 4, 4, 6);  
      c.weightx = 0.0;  
      c.anchor = GridBagConstraints.WEST;  
      c.fill = GridBagConstraints.NONE;  
      c.gridwidth = GridBagConstraints.RELATIVE;  
      choicesPanel.add(beveledLabel, c);
     
      c.insets = new Insets( 4, 6, 4, 4 );  
      c.weightx = 1.0;  
      c.anchor = GridBagConstraints.EAST;  
      c.fill = GridBagConstraints.HORIZONTAL;  
      c.gridwidth = GridBagConstraints.REMAINDER;  
      choicesPanel.add(beveledChoice, c);

      c.insets = new Insets(4, 4, 4, 6);  
      c.weightx = 0.0;  
      c.anchor = GridBagConstraints.WEST;  
      c.fill = GridBagConstraints.NONE;  
      c.gridwidth = GridBagConstraints.RELATIVE;  
      choicesPanel.add(numAlignLabel, c);
     
      c.insets = new Insets( 4, 6, 4, 4 );  
      c.weightx = 1.0;  
      c.anchor = GridBagConstraints.EAST;  
      c.fill = GridBagConstraints.HORIZONTAL;  
      c.gridwidth = GridBagConstraints.REMAINDER;  
      choicesPanel.add(numAlignChoice, c);

      c.insets = new Insets(4, 4, 4, 6);  
      c.weightx = 0.0;  
      c.anchor = GridBagConstraints.WEST;  
      c.fill = GridBagConstraints.NONE;  
      c.gridwidth = GridBagConstraints.RELATIVE;  
      choicesPanel.add(denomAlignLabel, c);
     
      c.insets = new Insets( 4, 6, 4, 4 );  
      c.weightx = 1.0;  
      c.anchor = GridBagConstraints.EAST;  
      c.fill = GridBagConstraints.HORIZONTAL;  
      c.gridwidth = GridBagConstraints.REMAINDER;  
      choicesPanel.add(denomAlignChoice, c);

      // ============ BOTTOM BUTTON PANEL with GridbagLayout  
    
      buttonPanel.setBackground(editorPanel.myColorDark);
      buttonPanel.setLayout(new GridBagLayout());

      // The OK, Apply and Cancel buttons keep their natural size with no extra weight. The Help
      // button takes weight 1 and REMAINDER, so it absorbs the spare width and sits at the east
      // end of the row.
      c.insets = new Insets( 4, 4, 4, 4 );
      c.weightx = 0.0;  
      c.gridwidth = 1;
      c.anchor = GridBagConstraints.CENTER;  
      c.fill = GridBagConstraints.NONE;  
     
      buttonPanel.add(okButton, c);
      buttonPanel.add(applyButton, c);
      buttonPanel.add(cancelButton, c);
      c.weightx = 1.0;  
      c.anchor = GridBagConstraints.EAST;  
      c.gridwidth = GridBagConstraints.REMAINDER;
      buttonPanel.add(helpButton, c);
  
      // ************* Bottom level panel
      
      c.insets = new Insets(6,4,2,4);
      // gridwidth is still REMAINDER from the Help button, so choicesPanel and then buttonPanel
      // each fill a whole row of the content pane and stack vertically.
      c.weightx = 1.0;  
      c.weighty = 1.0;  
      c.fill = GridBagConstraints.HORIZONTAL;  
      contentPane.add(choicesPanel, c);

      c.insets = new Insets(2,4,5,4);  
      // fill stays HORIZONTAL from the choices panel; only the weights and anchor change for the
      // button row.
      c.weightx = 0.0;  
      c.weighty = 0.0;  
      c.anchor = GridBagConstraints.WEST;  
      contentPane.add(buttonPanel, c);
  
      // **********************          
      // Add ItemListeners, KeyListeners and ActionListeners
      // **********************          

      displaystyleChoice.addItemListener(this);
      scriptlevelChoice.addItemListener(this);
      beveledChoice.addItemListener(this);
      numAlignChoice.addItemListener(this);
      denomAlignChoice.addItemListener(this);
      accentunderChoice.addItemListener(this);
      accentChoice.addItemListener(this);
     
      foregroundField.addKeyListener(this);
      backgroundField.addKeyListener(this);
      linethicknessField.addKeyListener(this);
     
      foregroundField.addActionListener(this);
      backgroundField.addActionListener(this);
      linethicknessField.addActionListener(this);
  
      // *********** Finish panel setup     

      firstFocusable = displaystyleChoice;
      pack();
      setResizable(false);
      
    }


    //***********************************************************************
    // Methods - apply attributes, updateProperties, validateProperties
    //***********************************************************************


    // ============ Application of attributes based on selected properties.
    
    protected void apply() {
    
      // With no top box there is nothing to wrap or style, so apply leaves both the fields and the
      // tree untouched.
      if (sAttribs.top == null)
          return;
     
      // Default values if fields blank
      if (backgroundField.getText().length() == 0) {
          backgroundField.setText("white");
          backgroundField.setCaretPosition(5);
      }
      if (foregroundField.getText().length() == 0) {
          foregroundField.setText("black");
          foregroundField.setCaretPosition(5);
      }
      if (linethicknessField.getText().length() == 0) {
          linethicknessField.setText("1");
          linethicknessField.setCaretPosition(1);
      }
         
      // ... and validate data fields
      valid = validateProperties();
      // On invalid input validateProperties has already selected the bad text and alerted, so
      // returning here leaves the tree unchanged.
      if (!valid) return;
 
     /* 1) If top is the only child of an mstyle (directly, or through a
		*    single-child mrow), that mstyle becomes the top and receives
		*    the reverse video of top.
		* 2) Otherwise, when style attributes are needed, an mstyle wrapper
		*    is created around top: directly if top is an mrow, else with an
		*    mrow in between.
		*/	
		Box top = sAttribs.top;
		// Classes are matched by exact name, so subclasses of MStyle or MRow do not count. The
		// local parent keeps pointing at the top box's original parent after sAttribs.top is
		// moved; the wrapper code below inserts into that parent.
		Box parent = top.getParent();	
		String tagname;
		if (parent != null) {
			if (parent.getNumChildren() == 1) {
				tagname = parent.getClass().getName();	
					if (tagname.equals("welmefen.schema.MStyle")) {
						parent.setReverseVideo(top.isReverseVideo());
						sAttribs.addRow(parent);
						sAttribs.top = parent;
					}
					else if (tagname.equals("welmefen.schema.MRow")) {
						// Example: for mstyle > mrow > top, where both have a single child, the
						// mstyle becomes the selection's top. It takes the top box's reverse-video
						// flag and joins the row group so the attribute loop below styles it.
						Box grandParent = parent.getParent();
						if (grandParent != null) {
							if (grandParent.getNumChildren()==1) {
								tagname = grandParent.getClass().getName();
								if (tagname.equals("welmefen.schema.MStyle")) {
									grandParent.setReverseVideo(top.isReverseVideo());
									sAttribs.addRow(grandParent);
									sAttribs.top = grandParent;
								}
							}
						}
					}
			}
		}
     
      /* Remove wrapper if all values are empty. Until a wrapper is created
      by applying attributes, our actual top atom is unchanged. Thereafter,
      if the user selects all of the selectable properties for automatic, 
      we can safely remove the wrapper and return to the original format.
      */
      if ((backgroundField.getText().length()> 0 && !backgroundField.getText().toLowerCase().equals("white"))
          || (foregroundField.getText().length()> 0 && !foregroundField.getText().toLowerCase().equals("black"))
          || !((String)scriptlevelChoice.getSelectedItem()).equals("automatic")
          || !((String)displaystyleChoice.getSelectedItem()).equals("automatic")) {
           // Reached when background, foreground, script level or display style is off its
           // default. Line thickness and the accent and fraction choices never force a wrapper,
           // because they are written onto the fraction and script boxes themselves.
           if (sAttribs.top != null) {
          	//check for new wrapper as selected attribute top
               tagname = sAttribs.top.getClass().getName();
               // A new wrapper is built only when the top box is not already an MStyle, so an
               // MStyle adopted above or a box that is already a wrapper gets no second layer.
               // getBoxID is used as the top box's index within its parent.
               if (!tagname.equals("welmefen.schema.MStyle")) {
            	wrapper = new MStyle(parent);
            	innerWrapper = null;
                   // An MRow top box goes straight under the wrapper (mstyle > top). Any other box
                   // gets an MRow between them (mstyle > mrow > top), and innerWrapper records
                   // that MRow for later removal.
                   if (top.getClass().getName().equals("welmefen.schema.MRow")) {
                       Box child = top;
                       int index = top.getBoxID();
                       parent.setChild(wrapper, index);
                       wrapper.addChild(child);
                   }
                   else {
                       int index = top.getBoxID();
                       innerWrapper = new MRow(wrapper);
                       wrapper.addChild(innerWrapper);
                       parent.setChild(wrapper, index);
                       Box child = top;
                               innerWrapper.addChild(child);
                   }
                   // Copying the reverse-video flag onto the new boxes keeps the highlight
                   // consistent. Adding the wrapper to the row group lets the attribute loop below
                   // reach it, and updateAncestry refreshes the editor after the tree change.
                   wrapper.setReverseVideo(top.isReverseVideo());
                   if (innerWrapper != null)
                   	innerWrapper.setReverseVideo(top.isReverseVideo());
                   sAttribs.addRow(wrapper);
                   editorPanel.updateAncestry();
               }
           }
      }
      else if (wrapper != null) {
        
          // Where there is an inner wrapper, remove it after outer wrapper.
          // Reset Current box to be the former first child of the MRow.
           
          if (sAttribs.top == wrapper) {
              // Splices out the remembered wrapper. Its first child, or innerWrapper's first child
              // when there is one, takes the wrapper's slot in its parent. The selection's top and
              // the editor cursor then move to that child so neither still points at the removed
              // box.
              int index = wrapper.getBoxID();
              Box child = wrapper.getChild(0);
              if (innerWrapper != null)
              	child = innerWrapper.getChild(0);
              parent = wrapper.getParent();
              parent.setChild(child, index);
              sAttribs.top = child;
              ((EEquation)editorPanel.getMathMLDocument()).getECursor().setBox(child);
              editorPanel.updateAncestry();
          }
      }
      
      // ******* Apply attributes

		Enumeration e = sAttribs.getRow();	
		// Only outermost MStyle boxes of the row group are styled, as decided by isStyleWrapper. A
		// background that lowercases to "white", such as "White", counts as the default and
		// removes key 81 instead of being stored.
		while (e.hasMoreElements()) {
			Box b = (Box)e.nextElement();
			if (isStyleWrapper(b)) {    		// Row atoms
				if (backgroundField.getText().length() > 0 && !backgroundField.getText().toLowerCase().equals("white")) 
					b.setAttributeByKey((short) 81, backgroundField.getText());
                else {
                	b.removeAttributeByKey((short) 81);
					// When the styled box is the first child of its view's root, removing the
					// attribute also resets the view's own background. Key 80 does the same for
					// the foreground.
					if (b == (Box)(b.my_view.root.getChild(0))) {     
					 // the top-level box also resets the view's background
					 b.my_view.initBG(Color.white);
					}
            	}
				if (foregroundField.getText().length() > 0 && !foregroundField.getText().toLowerCase().equals("black")) 
					b.setAttributeByKey((short) 80, foregroundField.getText());
				else {
                	b.removeAttributeByKey((short) 80);
					if (b == (Box)(b.my_view.root.getChild(0))) {     
					 b.my_view.initFG(Color.black);
					}
            	}
                // Script level and display style store the selected option text itself;
                // "automatic" removes the key so nothing stale stays behind.
                String option = (String)scriptlevelChoice.getSelectedItem();
                if (!option.equals("automatic"))
					b.setAttributeByKey((short) 20, (String)scriptlevelChoice.getSelectedItem());
                else
                	b.removeAttributeByKey((short) 20);
                option = (String)displaystyleChoice.getSelectedItem();
                if (!option.equals("automatic"))
					b.setAttributeByKey((short) 21, (String)displaystyleChoice.getSelectedItem());
                else
                	b.removeAttributeByKey((short) 21);
	        }
		}
	
		// Each box in the under group gets the underscript-accent choice. The over group below
		// follows the same rule with its own key.
		e = sAttribs.getUnder();	
		while (e.hasMoreElements()) {
			Box b = (Box)e.nextElement();
			String option = (String)accentunderChoice.getSelectedItem();
            if (!option.equals("automatic"))
				b.setAttributeByKey((short) 27, (String)accentunderChoice.getSelectedItem());
            else
            	b.removeAttributeByKey((short) 27);
		}

		e = sAttribs.getOver();	
		while (e.hasMoreElements()) {
			Box b = (Box)e.nextElement();
			String option = (String)accentChoice.getSelectedItem();
			if (!option.equals("automatic"))
				b.setAttributeByKey((short) 28, (String)accentChoice.getSelectedItem());
            else
            	b.removeAttributeByKey((short) 28);
		}

        e = sAttribs.getFrac();   // MFrac attributes

        while (e.hasMoreElements()) {
            Box b = (Box)e.nextElement();
            // A line thickness of exactly "1" counts as the default and removes key 24. Values
            // such as "2px" or "thick" are stored as typed after validation.
            if (linethicknessField.getText().length() > 0 && !linethicknessField.getText().equals("1"))
                b.setAttributeByKey((short) 24, linethicknessField.getText());
            else
            	b.removeAttributeByKey((short) 24);
            String option = (String)beveledChoice.getSelectedItem();
            if (!option.equals("automatic"))
				b.setAttributeByKey((short) 86, (String)beveledChoice.getSelectedItem());
            else
            	b.removeAttributeByKey((short) 86);
            option = (String)numAlignChoice.getSelectedItem();
            if (!option.equals("automatic"))
				b.setAttributeByKey((short) 84, (String)numAlignChoice.getSelectedItem());
            else
            	b.removeAttributeByKey((short) 84);
            option = (String)denomAlignChoice.getSelectedItem();
            if (!option.equals("automatic"))
				b.setAttributeByKey((short) 85, (String)denomAlignChoice.getSelectedItem());
            else
            	b.removeAttributeByKey((short) 85);
        }

        // Once the tree matches the controls, the selection is cleared, the equation repainted and
        // Apply disabled until the next edit.
        editorPanel.clearSelection();	
        editorPanel.repaintEquation();
        applyButton.setEnabled(false);
  }  
//*************************************************************************************************


  public void updateProperties (SelectionAttributes sAttribs) {

    // The ancestry highlight is refreshed before the new selection's values are read into the
    // controls.
    editorPanel.highlightAncestry();
    
    this.sAttribs = sAttribs;
    Box b = this.sAttribs.top;
    // With no selected top box and an equation that cannot be selected, the values come from the
    // first child of the equation root.
    if (b == null && !editorPanel.isEquationSelectable())
        b = equation.root.getChild(0);

    Box f = null;
    if (b != null && b.kind == 6)
         f = b;
     
    if (b != null) {
        
      // ============ Color fields
      
      String color = b.getDeprecatedAttributePair((short) 17, (short) 81);
      if (color == null || color.length() == 0)
        color = "inherited";
      backgroundField.setText(color);

      color = b.getDeprecatedAttributePair((short) 4, (short) 80);
      if (color == null || color.length() == 0)
           color = "inherited";
      foregroundField.setText(color);

      // =========== ScriptLevel & DisplayStyle

      String optionValue = b.getAttributeByKey((short) 20);
      if (optionValue == null || optionValue.length()== 0)
        optionValue = "automatic";
      scriptlevelChoice.setSelectedItem(optionValue);

      optionValue = b.getAttributeByKey((short) 21);
      if (optionValue == null || optionValue.length()== 0)
        optionValue = "automatic";
      displaystyleChoice.setSelectedItem(optionValue);
    }
    // ============ Fraction case    
        
    if (sAttribs.hasFrac) {
      linethicknessField.setEnabled(true);
      linethicknessLabel.setEnabled(true);
     
             Box frac = null;
             int count = 0;
                Enumeration e = sAttribs.getFrac();
                while (e.hasMoreElements()) {
                    frac = (Box)e.nextElement();
                    count++;
                }
                if (count == 1 && frac != null)
                         linethicknessField.setText(frac.getAttributeAsString((short) 24));
                     else
                linethicknessField.setText("");
        }
        else {
      // Without fractions the field is disabled but holds "1", so validateProperties still accepts
      // it when apply runs.
      linethicknessField.setEnabled(false);
      linethicknessLabel.setEnabled(false);
      linethicknessField.setText("1");
        }

        setSelectedItem(beveledLabel, beveledChoice, (short) 86, sAttribs.hasFrac, "automatic");
        setSelectedItem(numAlignLabel, numAlignChoice, (short) 84, sAttribs.hasFrac, "automatic");
        setSelectedItem(denomAlignLabel, denomAlignChoice, (short) 85, sAttribs.hasFrac, "automatic");

        // ============ Underscript accent case
    
    setSelectedItem(accentunderLabel, accentunderChoice, (short) 27, sAttribs.hasUnder, "automatic");

        // ============ Overscript accent case     
    
        setSelectedItem(accentLabel, accentChoice, (short) 28, sAttribs.hasOver, "automatic");

    // Freshly loaded values match the tree, so Apply stays disabled until something changes.
    applyButton.setEnabled(false);
  }
              
 
    
    /**
     * Picks the group to read from the key: 27 means under, 28 means over, and 84 to 86 mean
     * fraction. It counts the boxes in that group, shows the stored value only when there is
     * exactly one, and shows "automatic" when there are several. Label and combo are enabled only
     * when the group is present.
     */
    private void setSelectedItem(JLabel label, JComboBox choice, short key, boolean hasattrib, String default_value) {
     
        if (hasattrib) {
            Box b = null;
            int count = 0;
            Enumeration e = null;
            if (key == 27)
                e = sAttribs.getUnder();
            else if (key == 28)
                e = sAttribs.getOver();
            else if (key == 86 ||
                key == 84 ||
                key == 85)
                e = sAttribs.getFrac();
            
            while (e.hasMoreElements()) {
                b = (Box)e.nextElement();
                count++;
            }
            // Example: two overscript boxes are selected, both with accent "true"; count is 2, so
            // the combo still shows "automatic".
            if (count == 1 && b != null) {
                String val = b.getAttributeByKey(key);
                if (val == null) val = "automatic";
                choice.setSelectedItem(val);
            }
            else
                choice.setSelectedItem("automatic");
        }
        else
            choice.setSelectedItem(default_value);
        label.setEnabled(hasattrib);
        choice.setEnabled(hasattrib);
    }

    /**
     * True only for an MStyle that has no other member of the row group as its ancestor. Example:
     * with MStyle A in the group and MStyle B below A also in it, A gets the attributes and B is
     * skipped.
     */
    private boolean isStyleWrapper(Box b) {
        
        if (b instanceof MStyle) {
            Enumeration e = sAttribs.getRow();
            while (e.hasMoreElements())
            {
                Box comp = (Box)e.nextElement();
                // comp != b is needed because isAncestorOf treats a box as its own ancestor, which
                // would otherwise reject every MStyle.
                if (comp != b && isAncestorOf(comp, b))
                    return false;
            }
        }
        else
            return false;
        return true;
    }
    
    private boolean isAncestorOf(Box b1, Box b2) {
    
        // Walks up the parent chain from b2 until it reaches b1, or a box with no parent, in which
        // case the answer is false.
        if (b2 == b1)
            return true;
        else if (b2.getParent() != null)
            return (isAncestorOf(b1,b2.getParent()));
        else
            return false;
    }   

    // ============= Validate properties
    
    protected boolean validateProperties() {
      // Checks background, then foreground, then thickness, and stops at the first failure. It
      // selects that field's text, records it in invalidInput and shows an alert. Colours are
      // lowercased before lookup.
      String color;

      // Background color

      if (ColorDictionary.resolveColor(backgroundField.getText().toLowerCase()) == null) {
         backgroundField.selectAll();
         invalidInput = backgroundField;
         showAlertMessage("background color");
         return false;   
      }
      // Foreground color

      if (ColorDictionary.resolveColor(foregroundField.getText().toLowerCase()) == null) {
         foregroundField.selectAll();
         invalidInput = foregroundField;
         showAlertMessage("foreground color");
         return false;   
      }

      // Fraction line thickness

      color = BoxUtilities.fixNumbersWithUnitList(linethicknessField.getText().toLowerCase(), (short) 24);
      linethicknessField.setText(color);
      if (!(color.equals("thin") || color.equals("medium") || color.equals("thick")) && 
            !BoxUtilities.isNumberWithOptionalUnit(color)) {
         linethicknessField.selectAll();
         invalidInput = linethicknessField;
         showAlertMessage("fraction line thickness");
         return false;   
      }
      return true;
    }
  
    
}
