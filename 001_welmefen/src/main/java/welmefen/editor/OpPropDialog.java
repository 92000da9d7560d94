/*
 * Shows and edits the operator attributes of the current equation selection in a dialog of
 * labelled choice boxes and text fields. updateProperties loads the widgets from the selection's
 * top box, using "automatic", "infinity" or "1" where nothing is stored. apply first fills blank
 * fields with those same defaults and runs validateProperties. It then writes every widget to
 * every box that sAttribs.getOp() yields, and finally redraws the equation. sAttribs is shared
 * between these steps, so apply does nothing until updateProperties has stored a selection, and
 * the apply button is disabled again after each load or write.
 */
package welmefen.editor;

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

import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MO;
import welmefen.util.BoxUtilities;

/**
 * Lays out one label and one editor per row. Each attribute is written under the same numeric key
 * in apply, updateProperties and validateProperties.
 */
public class OpPropDialog extends PropertiesDialog {

    /**
     * Holds every label/editor row; the content pane sets it above buttonPanel.
     */
    private JPanel choicesPanel = new JPanel();
    
    private JLabel formLabel = new JLabel("Form");
    /**
     * "automatic" is listed first, so it is the initial selection, and apply treats it as "remove
     * this attribute".
     */
    private static final String[] FORM_OPTIONS = {"automatic", "prefix",
                                                  "infix", "postfix"};
    private JComboBox formChoice = new JComboBox(FORM_OPTIONS);
    
    private JLabel lspaceLabel = new JLabel("Space to left of operator");
    /**
     * Free-text fields, eight columns wide, whose content is normalized and checked by
     * validateProperties before apply stores it.
     */
    private JTextField lspaceField = new JTextField(8);
    private JLabel rspaceLabel = new JLabel("Space to right of operator");
    private JTextField rspaceField = new JTextField(8);

    private JLabel stretchyLabel = new JLabel("Allow stretching");
    private static final String[] STRETCHY_OPTIONS = {"automatic", "true",
                                                      "false"};
    private JComboBox stretchyChoice = new JComboBox(STRETCHY_OPTIONS);

    private JLabel symmetricLabel = new JLabel("Stretch symmetrically");
    private static final String[] SYMMETRIC_OPTIONS = {"automatic", "true",
                                                      "false"};
    private JComboBox symmetricChoice = new JComboBox(SYMMETRIC_OPTIONS);
    
    private JLabel maxsizeLabel = new JLabel("Max Size");
    private JTextField maxsizeField = new JTextField(8);
    private JLabel minsizeLabel = new JLabel("Min Size");
    private JTextField minsizeField = new JTextField(8);

    private JLabel largeopLabel = new JLabel("Enlarge in display style");
    private static final String[] LARGEOP_OPTIONS = {"automatic", "true",
                                                      "false"};
    private JComboBox largeopChoice = new JComboBox(LARGEOP_OPTIONS);

    private JLabel moveableLabel = new
        JLabel("Move limits to script positions in inline style");
    private static final String[] MOVEABLELIMITS_OPTIONS = {"automatic",
                                                            "true", "false"};
    private JComboBox moveablelimitsChoice =
        new JComboBox(MOVEABLELIMITS_OPTIONS);
    
    private JLabel accentLabel = new JLabel("Treat as an accent for positioning");
    private static final String[] ACCENT_OPTIONS = {"automatic",
                                                    "true", "false"};
    private JComboBox accentChoice = new JComboBox(ACCENT_OPTIONS);

// Constructors
    public OpPropDialog(StyleEditorPanel ep, Frame frame) {
        super(ep, frame);
        // initUI reads editorPanel and the inherited buttons, so it must run after the superclass
        // constructor.
        initUI();
    }

    public OpPropDialog(StyleEditorPanel ep, Dialog dialog) {
        super(ep, dialog);
        initUI();
    }
    
    /**
     * Builds the layout, wires listeners and packs the dialog; the other constructor shares it.
     */
    private void initUI() {
        setTitle("Operator Properties");
        setFont(UIConstants.DIALOG_FONT);
        setBackground(editorPanel.myColor);
        
        // Create internal panels
        Container contentPane = getContentPane();
        // A single GridBagConstraints is reused for every add, so every setting stays in force
        // until it is changed again. Each block below therefore resets all four fields it relies
        // on.
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // Panel that groups all predefined choice widgets
        choicesPanel.setLayout(new GridBagLayout());
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.weightx = 0.0;
        gbc.anchor = gbc.WEST;
        gbc.fill = gbc.NONE;
        // RELATIVE makes the label the next-to-last cell of its row, and REMAINDER on the editor
        // ends the row, giving two columns: label, then editor.
        gbc.gridwidth = gbc.RELATIVE;
        choicesPanel.add(formLabel, gbc);
        // Only the editor column has weight, so any extra width goes to the combo boxes and text
        // fields, not to the labels.
        gbc.weightx = 1.0;
        gbc.anchor = gbc.EAST;
        gbc.fill = gbc.HORIZONTAL;
        gbc.gridwidth = gbc.REMAINDER;
        choicesPanel.add(formChoice, gbc);

        gbc.weightx = 0.0;
        gbc.anchor = gbc.WEST;
        gbc.fill = gbc.NONE;
        gbc.gridwidth = gbc.RELATIVE;
        choicesPanel.add(lspaceLabel, gbc);
        gbc.weightx = 1.0;
        gbc.anchor = gbc.EAST;
        gbc.fill = gbc.HORIZONTAL;
        gbc.gridwidth = gbc.REMAINDER;
        choicesPanel.add(lspaceField, gbc);
        
        gbc.weightx = 0.0;
        gbc.anchor = gbc.WEST;
        gbc.fill = gbc.NONE;
        gbc.gridwidth = gbc.RELATIVE;
        choicesPanel.add(rspaceLabel, gbc);
        gbc.weightx = 1.0;
        gbc.anchor = gbc.EAST;
        gbc.fill = gbc.HORIZONTAL;
        gbc.gridwidth = gbc.REMAINDER;
        choicesPanel.add(rspaceField, gbc);
        
        gbc.weightx = 0.0;
        gbc.anchor = gbc.WEST;
        gbc.fill = gbc.NONE;
        gbc.gridwidth = gbc.RELATIVE;
        choicesPanel.add(maxsizeLabel, gbc);
        gbc.weightx = 1.0;
        gbc.anchor = gbc.EAST;
        gbc.fill = gbc.HORIZONTAL;
        gbc.gridwidth = gbc.REMAINDER;
        choicesPanel.add(maxsizeField, gbc);

        gbc.weightx = 0.0;
        gbc.anchor = gbc.WEST;
        gbc.fill = gbc.NONE;
        gbc.gridwidth = gbc.RELATIVE;
        choicesPanel.add(minsizeLabel, gbc);
        gbc.weightx = 1.0;
        gbc.anchor = gbc.EAST;
        gbc.fill = gbc.HORIZONTAL;
        gbc.gridwidth = gbc.REMAINDER;
        choicesPanel.add(minsizeField, gbc);
        
        gbc.weightx = 0.0;
        gbc.anchor = gbc.WEST;
        gbc.fill = gbc.NONE;
        gbc.gridwidth = gbc.RELATIVE;
        choicesPanel.add(stretchyLabel, gbc);
        gbc.weightx = 1.0;
        gbc.anchor = gbc.EAST;
        gbc.fill = gbc.HORIZONTAL;
        gbc.gridwidth = gbc.REMAINDER;
        choicesPanel.add(stretchyChoice, gbc);

        gbc.weightx = 0.0;
        gbc.anchor = gbc.WEST;
        gbc.fill = gbc.NONE;
        gbc.gridwidth = gbc.RELATIVE;
        choicesPanel.add(symmetricLabel, gbc);
        gbc.weightx = 1.0;
        gbc.anchor = gbc.EAST;
        gbc.fill = gbc.HORIZONTAL;
        gbc.gridwidth = gbc.REMAINDER;
        choicesPanel.add(symmetricChoice, gbc);
        
        gbc.weightx = 0.0;
        gbc.anchor = gbc.WEST;
        gbc.fill = gbc.NONE;
        gbc.gridwidth = gbc.RELATIVE;
        choicesPanel.add(largeopLabel, gbc);
        gbc.weightx = 1.0;
        gbc.anchor = gbc.EAST;
        gbc.fill = gbc.HORIZONTAL;
        gbc.gridwidth = gbc.REMAINDER;
        choicesPanel.add(largeopChoice, gbc);

        gbc.weightx = 0.0;
        gbc.anchor = gbc.WEST;
        gbc.fill = gbc.NONE;
        gbc.gridwidth = gbc.RELATIVE;
        choicesPanel.add(moveableLabel, gbc);
        gbc.weightx = 1.0;
        gbc.anchor = gbc.EAST;
        gbc.fill = gbc.HORIZONTAL;
        gbc.gridwidth = gbc.REMAINDER;
        choicesPanel.add(moveablelimitsChoice, gbc);

        gbc.weightx = 0.0;
        gbc.anchor = gbc.WEST;
        gbc.fill = gbc.NONE;
        gbc.gridwidth = gbc.RELATIVE;
        choicesPanel.add(accentLabel, gbc);
        gbc.weightx = 1.0;
        gbc.anchor = gbc.EAST;
        gbc.fill = gbc.HORIZONTAL;
        gbc.gridwidth = gbc.REMAINDER;
        choicesPanel.add(accentChoice, gbc);

        // Panel that groups all buttons
        buttonPanel.setBackground(editorPanel.myColorDark);
        buttonPanel.setLayout(new GridBagLayout());

        // Resets the values left by the last choice row (weightx 1, HORIZONTAL fill) so that OK,
        // Apply and Cancel keep their natural size, side by side.
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridwidth = 1;
        gbc.fill = gbc.NONE;
        gbc.anchor = gbc.CENTER;
        
        buttonPanel.add(okButton, gbc);
        buttonPanel.add(applyButton, gbc);
        buttonPanel.add(cancelButton, gbc);
        
        // Help ends the button row. Its weight of 1, together with an EAST anchor, pushes it to
        // the right edge, away from the other three buttons.
        gbc.gridwidth = gbc.REMAINDER;
        gbc.anchor = gbc.EAST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        buttonPanel.add(helpButton, gbc);

        // Add panels to the dialog
        gbc.insets = new Insets(6, 4, 2, 4);
        // gridwidth is still REMAINDER from the help button, so choicesPanel and buttonPanel each
        // take a full row and stack vertically.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = gbc.HORIZONTAL;
        contentPane.add(choicesPanel, gbc);

        // fill is still HORIZONTAL, so the button panel and its darker background stretch across
        // the dialog width.
        gbc.insets = new Insets(2, 4, 4, 4);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = gbc.WEST;
        contentPane.add(buttonPanel, gbc);
        
        // Attach listeners
        formChoice.addItemListener(this);
        // The dialog is its own item, key and action listener. Combo changes arrive as item
        // events, and typing or pressing Enter in a text field arrives as key or action events.
        stretchyChoice.addItemListener(this);
        symmetricChoice.addItemListener(this);
        largeopChoice.addItemListener(this);
        moveablelimitsChoice.addItemListener(this);
        accentChoice.addItemListener(this);
        lspaceField.addKeyListener(this);
        rspaceField.addKeyListener(this);
        maxsizeField.addKeyListener(this);
        minsizeField.addKeyListener(this);
        lspaceField.addActionListener(this);
        rspaceField.addActionListener(this);
        maxsizeField.addActionListener(this);
        minsizeField.addActionListener(this);

        // Records the form choice as the component that should take focus first.
        firstFocusable = formChoice;
        // pack sizes the dialog to the preferred size of the grid, and that size is then locked.
        pack();
        setResizable(false);
    }
    
    /**
     * Writes the widget values into the selection; it returns early if no selection has been
     * loaded or if validation fails.
     */
    protected void apply() {
        if (sAttribs == null) {
            return;
        }
        
      // A blank field becomes its display default before validation, so clearing a field means
      // resetting it. The caret goes to position 9, the length of "automatic", which is the end of
      // the text.
      if (lspaceField.getText().length() == 0) {
        lspaceField.setText("automatic");
        lspaceField.setCaretPosition(9);
      }

      if (rspaceField.getText().length() == 0) {
        rspaceField.setText("automatic");
        rspaceField.setCaretPosition(9);
      }

      // Blank max size becomes "infinity" (caret 8, its length) and blank min size becomes "1"
      // (caret 1), matching the defaults shown by updateProperties.
      if (maxsizeField.getText().length() == 0) {
        maxsizeField.setText("infinity");
        maxsizeField.setCaretPosition(8);
      }

      if (minsizeField.getText().length() == 0) {
        minsizeField.setText("1");
        minsizeField.setCaretPosition(1);
      }

      // If one or more fields have invalid values dialog box stays up
      // after notifying user. After correction user tries again
      valid = validateProperties();
      // On failure validateProperties has already selected the bad field and alerted the user, so
      // nothing is written and the dialog stays open for correction.
      if (!valid) {
        return;
      }

      // Bind selected attributes in selection attributes object to new values
      Enumeration op = sAttribs.getOp();
      // Every operator box in the selection receives the same values. Only the top box, however,
      // was read when the widgets were filled.
      while(op.hasMoreElements()) {
    	  Box top = (Box)op.nextElement();

      // form
      String newValue = (String) formChoice.getSelectedItem();
      // "automatic" removes the key instead of storing the word, so a box set back to automatic
      // carries no explicit value.
      if (!newValue.equals("automatic")) {
        top.setAttributeByKey((short) 13, newValue);
      }
      else {
        top.removeAttributeByKey((short) 13);
      }
      
      // lspace
      if (!lspaceField.getText().equals("automatic")) {
        // The field text was lowercased and rewritten by validateProperties, so the normalized
        // form is stored here, not the raw typing.
        top.setAttributeByKey((short) 5, lspaceField.getText());
      }
      else {
        top.removeAttributeByKey((short) 5);
      }
      
      // rspace
      if (!rspaceField.getText().equals("automatic")) {
        top.setAttributeByKey((short) 6, rspaceField.getText());
      }
      else {
        top.removeAttributeByKey((short) 6);
      }
      
      // stretchy
      newValue = (String) stretchyChoice.getSelectedItem();
      if (!newValue.equals("automatic")) {
        top.setAttributeByKey((short) 7, newValue);
      }
      else {
        top.removeAttributeByKey((short) 7);
      }
      
      // symmetric
      newValue = (String) symmetricChoice.getSelectedItem();
      if (!newValue.equals("automatic")) {
        top.setAttributeByKey((short) 8, newValue);
      }
      else {
        top.removeAttributeByKey((short) 8);
      }
      
      // maxsize
      if (!(maxsizeField.getText()).equals("automatic") && !(maxsizeField.getText()).equals("infinity")) {
        // Both "automatic" and "infinity" remove the max size key. Any other validated text, such
        // as "3em", is stored.
        top.setAttributeByKey((short) 9, maxsizeField.getText());
      }
      else {
        top.removeAttributeByKey((short) 9);
      }
      
      // minsize
      if (!(minsizeField.getText()).equals("automatic") && !(minsizeField.getText()).equals("1")) {
        // "1" counts as the default here. With "1" or "automatic" the min size key is removed,
        // while "2" or "0.5em" is stored.
        top.setAttributeByKey((short) 10, minsizeField.getText());
      }
      else {
        top.removeAttributeByKey((short) 10);
      }
      
      // largeop
      newValue = (String) largeopChoice.getSelectedItem();
      if (!newValue.equals("automatic")) {
        top.setAttributeByKey((short) 11, newValue);
      }
      else {
        top.removeAttributeByKey((short) 11);
      }
      
      // movablelimits
      newValue = (String) moveablelimitsChoice.getSelectedItem();
      if (!newValue.equals("automatic")) {
        top.setAttributeByKey((short) 12, newValue);
      }
      else {
        top.removeAttributeByKey((short) 12);
      }
      
      // accent
      newValue = (String) accentChoice.getSelectedItem();
      if (!newValue.equals("automatic")) {
        top.setAttributeByKey((short) 28, newValue);
      }
      else {
        top.removeAttributeByKey((short) 28);
      }
      }
      
      // Redisplay the equation reflecting these changes
      editorPanel.clearSelection();
      // The redraw runs once, after all boxes are updated, and follows clearing the selection.
      editorPanel.repaintEquation();
      // After a successful write the dialog matches the model, so Apply stays disabled until
      // another edit.
      applyButton.setEnabled(false);

    } // apply

    /**
     * Called when a new selection is made or selection is changed in
     * some way, like some of its contents get replaced. Values of the selection
     * are displayed reflecting current properties of object(s) selected
     */
    public void updateProperties(SelectionAttributes newAttribs) {

      // Called before sAttribs is replaced; highlightAncestry is an editorPanel call whose effect
      // is not visible from this code.
      editorPanel.highlightAncestry();
      this.sAttribs = newAttribs;
	  // Only the top box is read for display, even when the selection covers several operators.
	  Box top = (Box)sAttribs.top;
      // Only an MO top box has its attributes shown; any other kind resets every widget to its
      // default.
      if (top instanceof MO) {

        // Get defined values of operator attributes and display
        // only those or defaults
        String value = (String) top.getAttributeByKey((short) 13);
        // A null or empty stored value shows as "automatic". These combo boxes are never made
        // editable, so a stored value outside their option list leaves the previous choice
        // selected.
        formChoice.setSelectedItem((((value == null) || value.equals("")) ? "automatic" : value));

        // Text fields read through getAttributeAsString, while the true/false choices read through
        // getExplicitAttribute and are cast to String.
        value = top.getAttributeAsString((short) 5);
        lspaceField.setText((((value == null) || value.equals("")) ? "automatic" : value));
        
        value = top.getAttributeAsString((short) 6);
        rspaceField.setText((((value == null) || value.equals("")) ? "automatic" : value));
        
        value = (String) top.getExplicitAttribute((short) 7);
        stretchyChoice.setSelectedItem((((value == null) || value.equals("")) ? "automatic" : value));
        
        value = (String) top.getExplicitAttribute((short) 8);
        symmetricChoice.setSelectedItem((((value == null) || value.equals("")) ? "automatic" : value));
        
        value = top.getAttributeAsString((short) 9);       
        // Display defaults match apply: "infinity" for max size and "1" for min size, not
        // "automatic".
        maxsizeField.setText((((value == null) || value.equals("")) ? "infinity" : value));
        
        value = top.getAttributeAsString((short) 10);       
        minsizeField.setText((((value == null) || value.equals("")) ? "1" : value));
        
        value = (String) top.getExplicitAttribute((short) 11);
        largeopChoice.setSelectedItem((((value == null) || value.equals("")) ? "automatic" : value));
        
        value = (String) top.getExplicitAttribute((short) 12);
        moveablelimitsChoice.setSelectedItem((((value == null) || value.equals("")) ? "automatic" : value));
        
        value = (String) top.getExplicitAttribute((short) 28);
        accentChoice.setSelectedItem((((value == null) || value.equals("")) ? "automatic" : value));
      }
      else {
        // Selection is not an operator, set everything
        // to their default values.
  
        formChoice.setSelectedItem("automatic");
        // These are the same defaults apply writes into blank fields, so applying straight after
        // this branch removes every key listed in apply.
        lspaceField.setText("automatic");
        rspaceField.setText("automatic");
        stretchyChoice.setSelectedItem("automatic");
        symmetricChoice.setSelectedItem("automatic");
        maxsizeField.setText("infinity");
        
        minsizeField.setText("1");
        largeopChoice.setSelectedItem("automatic");
        moveablelimitsChoice.setSelectedItem("automatic");
        accentChoice.setSelectedItem("automatic");
      }

      // Runs last, after setSelectedItem has fired item events to this dialog, so that freshly
      // loaded values never start out as pending changes.
      applyButton.setEnabled(false);

    } // updateProperties

    
    /**
     * Checks the four text fields in order (left space, right space, max size, min size) and stops
     * at the first failure. Each field is rewritten with its normalized text even when the check
     * passes, and apply relies on that when it reads the fields afterwards.
     */
    protected boolean validateProperties() {
      // Accepted values are named spaces or numbers with units;
      // max size and min size also accept numbers without a unit.

      JTextField focusField;
      String lspaceString = lspaceField.getText();

      // Named spaces and numbers are compared in lowercase
      lspaceString = lspaceString.toLowerCase();
      // The text is lowercased, then passed through fixNumbersWithUnitList with the field's
      // attribute key (5 here, the key apply uses for left space), and only then tested.
      lspaceString = BoxUtilities.fixNumbersWithUnitList(lspaceString,
                                                       (short) 5);
      lspaceField.setText(lspaceString);

      // Left space accepts "automatic", a named space or a number with a unit; a number without a
      // unit is rejected.
      if (!(lspaceString.equals("automatic"))
          && !BoxUtilities.isNamedSpace(lspaceString)
          && !BoxUtilities.isNumberWithUnit(lspaceString)) {
        focusField = lspaceField;
        lspaceField.selectAll();

        // On failure the field's whole text is selected so retyping replaces it. invalidInput is
        // set before the alert, which receives the field's display name.
        invalidInput = focusField;
        showAlertMessage("operator left space");
        return false;
      }

      String rspaceString = rspaceField.getText();
      rspaceString = rspaceString.toLowerCase();
      rspaceString = BoxUtilities.fixNumbersWithUnitList(rspaceString,
                                                       (short) 6);
      rspaceField.setText(rspaceString);

      if (!(rspaceString.equals("automatic"))
          && !BoxUtilities.isNamedSpace(rspaceString)
          && !BoxUtilities.isNumberWithUnit(rspaceString)) {
        focusField = rspaceField;
        rspaceField.selectAll();

        invalidInput = focusField;
        showAlertMessage("operator right space");
        return false;
      }
      
      String maxsizeString = (maxsizeField.getText());
      maxsizeString = maxsizeString.toLowerCase();
      maxsizeString = BoxUtilities.fixNumbersWithUnitList(maxsizeString,
                                                       (short) 9);
      maxsizeField.setText(maxsizeString);

      // Max size accepts "infinity", a named space or a number whose unit may be left out, so "2"
      // and "2em" both pass. "automatic" gets no exemption here.
      if (!(maxsizeString.equals("infinity"))
          && !BoxUtilities.isNamedSpace(maxsizeString)
          && !BoxUtilities.isNumberWithOptionalUnit(maxsizeString)) { //used optional since unit optional
        focusField = maxsizeField;
        maxsizeField.selectAll();

        invalidInput = focusField;
        showAlertMessage("max size");
        return false;
      }

      String minsizeString = (minsizeField.getText());
      minsizeString = minsizeString.toLowerCase();
      minsizeString = BoxUtilities.fixNumbersWithUnitList(minsizeString,
                                                       (short) 10);
      minsizeField.setText(minsizeString);

      // Min size exempts no keyword: only a named space or a number with an optional unit passes
      // this check.
      if (!(BoxUtilities.isNamedSpace(minsizeString))
          && !BoxUtilities.isNumberWithOptionalUnit(minsizeString)) { //used optional since unit optional
        focusField = minsizeField;
        minsizeField.selectAll();

        invalidInput = focusField;
        showAlertMessage("min size");
        return false;
      }

      // Reached only when all four fields have passed, so apply may now write them.
      return true;
    } // validateProperties
}
