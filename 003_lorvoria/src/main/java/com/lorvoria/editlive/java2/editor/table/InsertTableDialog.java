/*
 * Builds a dialog that collects the settings for a new table and turns them into a map of string
 * attributes. The constructor lays out its controls on one reused GridBagConstraints, in reading
 * order, using REMAINDER widths to end each row, and adds the inherited colour chooser,
 * background-image controls and button panel. actionPerformed keeps widthType in step with the
 * width checkbox and the pixel/percent radios. getTableAttributes reads the controls and widthType
 * at the moment it is called and produces keys such as rowcount, colcount, border and width.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.layout.spec.AlignmentSpec;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.view.ComponentUtil;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.editlive.util.view.SwingUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;

/**
 * The colour chooser, image address field, image checkbox, browse button, button panel and editor
 * field used below are not declared here and come from BackgroundImageDialog.
 */
public class InsertTableDialog extends BackgroundImageDialog
										   implements java.awt.event.ActionListener {
	/** Log instance for this class. */
	private static final Log log = LogFactory.getLog(InsertTableDialog.class);
										   
  private JLabel rowsLabel = ComponentFactory.createLabel(Languages.getString(215) + ':');
  private JTextField rowsField = ComponentFactory.createTextField(rowsLabel);

  private JLabel colsLabel = ComponentFactory.createLabel(Languages.getString(267) + ':');
  private JTextField colsField = ComponentFactory.createTextField(colsLabel);

  private JLabel captionLabel = ComponentFactory.createLabel();
  private JLabel descLabel = ComponentFactory.createLabel();

  private JLabel alignLabel = ComponentFactory.createLabel(Languages.getString(1597));
  private JComboBox alignBox = ComponentFactory.createNamedComboBox("alignBox", alignLabel);

  private JLabel textAlignLabel = ComponentFactory.createLabel(Languages.getString(1495));
  private JComboBox textAlignBox = ComponentFactory.createNamedComboBox("textAlignBox", textAlignLabel);

  private JLabel borderLabel = ComponentFactory.createLabel(Languages.getString(24));
  private JTextField borderField = ComponentFactory.createTextField(borderLabel);

  private JLabel padLabel = ComponentFactory.createLabel(Languages.getString(31));
  private JTextField padField = ComponentFactory.createTextField(padLabel);

  private JLabel spaceLabel = ComponentFactory.createLabel(Languages.getString(33));
  private JTextField spaceField = ComponentFactory.createTextField(spaceLabel);

  private JLabel widthSpacer = ComponentFactory.createLabel();
  /**
   * Starts checked, matching widthEnabled being true, so the first click on it disables the width
   * controls.
   */
  private JCheckBox widthCheckBox = ComponentFactory.createCheckBox("", true);
  private JTextField widthField = ComponentFactory.createTextField(5);

  private JRadioButton pixelRadio = ComponentFactory.createRadioButton();
  private JRadioButton percentRadio = ComponentFactory.createRadioButton();
  private ButtonGroup unitGroup = new ButtonGroup();

  private JSeparator topSeparator = new JSeparator();
  private JSeparator middleSeparator = new JSeparator();
  private JSeparator lowerSeparator = new JSeparator();
  private JSeparator bottomSeparator = new JSeparator();

  private boolean widthEnabled = true;
  /**
   * Width unit code sent as "widthtype": 0 when the width is switched off or unparsable, 1 for
   * pixels, 2 for percent.
   */
  private int widthType;
  /**
   * Holds the unit chosen before the width checkbox was cleared, so it can be restored when the
   * box is checked again.
   */
  private int savedWidthType;

  private JPanel colorPanel = new JPanel();

  public InsertTableDialog(JTextPane editorPane, EditorCommandHandler commandHandler, EditorDocument editor) {
    // The owner frame is the one that contains the editor pane, so the dialog is parented to the
    // editor's window.
    super(JOptionPane.getFrameForComponent(editorPane), commandHandler);
    this.editor = editor;

    // Any exception during layout is only logged, which leaves the dialog holding whatever
    // components were added before the failure.
    try {
      this.setTitle(Languages.getString(94));
      GridBagConstraints c;
      Container contentPane = getContentPane();
      contentPane.setLayout(new GridBagLayout());
      c = new GridBagConstraints();

      // The same constraints object is reused for every component, so any field not reset before
      // an add keeps its value from the previous add.
      c.gridwidth = 2;

      // legend
      captionLabel.setText(Languages.getString(227));
      c.anchor = GridBagConstraints.LINE_START;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets.top = 14;
      c.insets.left = 20;
      contentPane.add(captionLabel, c);

      // separator
      applyConstraints(c, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER, 0, 20);
      contentPane.add(topSeparator, c);

      // row count, column count
      applyConstraints(c, 2, GridBagConstraints.LINE_START, 20,0);
      contentPane.add(rowsLabel, c);

      // setDocument replaces the field's model and discards its text, so the default "2" must be
      // set after the NumericDocument is installed.
      rowsField.setDocument(new NumericDocument());
      rowsField.setHorizontalAlignment(JTextField.LEADING);
      rowsField.setText("2");
      // The field takes one grid cell after its two-cell label, and insets.left is cleared so it
      // sits right next to the label.
      c.gridwidth = 1;
      c.insets.left = 0;
      contentPane.add(rowsField, c);

      c.gridwidth = 2;
      c.insets.left = 20;
      contentPane.add(colsLabel, c);

      colsField.setDocument(new NumericDocument());
      colsField.setHorizontalAlignment(JTextField.LEADING);
      colsField.setText("2");
      // REMAINDER closes the row, so the description label below starts a new line.
      applyConstraints(c, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER, 0, 20);
      contentPane.add(colsField, c);

      descLabel.setText(Languages.getString(96));
      applyConstraints(c, 2, GridBagConstraints.LINE_START, 20, 0);
      contentPane.add(descLabel, c);

      // separator
      applyConstraints(c, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER, 0, 20);
      contentPane.add(middleSeparator, c);

      // text align
      applyConstraints(c, 2, GridBagConstraints.LINE_START, 20, 0);
      contentPane.add(textAlignLabel, c);
      c.gridwidth = 1; 
      textAlignBox.addItem(Languages.getString(51));
      textAlignBox.addItem(Languages.getString(97));
      textAlignBox.addItem(Languages.getString(214));
      textAlignBox.addItem(Languages.getString(34));
      // The focus order is fixed explicitly: text align, align, border, padding, spacing, width
      // checkbox, width field, pixels, percent, then the colour chooser.
      textAlignBox.setNextFocusableComponent(alignBox);
      c.anchor = GridBagConstraints.CENTER;
      c.insets.left = 0;
      contentPane.add(textAlignBox, c);

      // width
      widthCheckBox.setNextFocusableComponent(widthField);
      widthCheckBox.setText(Languages.getString(230));
      widthCheckBox.setActionCommand("widthAction");
      widthCheckBox.addActionListener(this);
      c.gridwidth = GridBagConstraints.REMAINDER;
      // weightx stays at 1.0 for every following component until it is reset just before the
      // button panel is added.
      c.weightx = 1.0;
      c.anchor = GridBagConstraints.LINE_END;
	  c.insets.left = 20;
	  c.insets.right = 20;
      contentPane.add(widthCheckBox, c);

      // align
      c.gridwidth = 2;
      c.anchor = GridBagConstraints.CENTER;
      // This smaller top inset carries over to all later rows until the width spacer sets it back
      // to 14.
      c.insets.top = 5;
      c.insets.right = 0;
      contentPane.add(alignLabel, c);
      c.gridwidth = 1;
      alignBox.addItem(Languages.getString(51));
      alignBox.addItem(Languages.getString(97));
      alignBox.addItem(Languages.getString(214));
      alignBox.addItem(Languages.getString(34));
      alignBox.setNextFocusableComponent(borderField);
      c.anchor = GridBagConstraints.LINE_START;
      c.insets.left = 0;
      contentPane.add(alignBox, c);

      // pixels
      widthField.setNextFocusableComponent(pixelRadio);
      widthField.setDocument(new NumericDocument());
      // With percent selected by default, the initial width is 100 percent, sent as width "100"
      // and widthtype "2".
      widthField.setText("100");
      widthField.setHorizontalAlignment(JTextField.LEADING);
      ComponentUtil.setAccessibleName(widthField, Languages.getString(260));
      c.anchor = GridBagConstraints.LINE_END;
      c.insets.left = 20;
      contentPane.add(widthField, c);
      unitGroup.add(pixelRadio);
      unitGroup.add(percentRadio);
      pixelRadio.setNextFocusableComponent(percentRadio);
      pixelRadio.setText(Languages.getString(87));
      pixelRadio.setActionCommand("pixelAction");
      pixelRadio.addActionListener(this);
      applyConstraints(c, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER, 5, 20);
      contentPane.add(pixelRadio, c);

      // border
      applyConstraints(c, 2, GridBagConstraints.LINE_START, 20, 0);
      contentPane.add(borderLabel, c);

      borderField.setHorizontalAlignment(JTextField.LEADING);
      borderField.setNextFocusableComponent(padField);
      borderField.setDocument(new NumericDocument());
      borderField.setText("1");
      c.gridwidth = 1;
      c.anchor = GridBagConstraints.LINE_START;
      c.insets.left = 0;
      contentPane.add(borderField, c);

      // This empty panel fills a cell, so percentRadio lines up in the same column as pixelRadio
      // on the row above.
      JPanel spacer = new JPanel();
      contentPane.add(spacer, c);

      percentRadio.setText(Languages.getString(86));
      percentRadio.setSelected(true);
      percentRadio.setActionCommand("percentAction");
      percentRadio.addActionListener(this);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.insets.left = 5;
      c.insets.right = 20;
      contentPane.add(percentRadio, c);
      // The initial unit code is set to 2 to match percentRadio being selected by default.
      widthType = 2;

      // cell padding
      applyConstraints(c, 2, GridBagConstraints.LINE_START, 20, 0);
      contentPane.add(padLabel, c);
      padField.setNextFocusableComponent(spaceField);
      padField.setDocument(new NumericDocument());
      padField.setText("0");
      padField.setHorizontalAlignment(JTextField.LEADING);
      c.anchor = GridBagConstraints.CENTER;
      c.gridwidth = 1;
      c.insets.left = 0;
      contentPane.add(padField, c);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.insets.right = 20;
      // This empty panel ends the padding row, so the spacing controls start on a new row.
      contentPane.add(new JPanel(), c);

      // cell spacing
      c.gridwidth = 2;
      c.insets.left = 20;
      c.insets.right = 0;
      contentPane.add(spaceLabel, c);
      c.gridwidth = 1;
      spaceField.setNextFocusableComponent(widthCheckBox);
      spaceField.setDocument(new NumericDocument());
      spaceField.setText("0");
      spaceField.setHorizontalAlignment(JTextField.LEADING);
      c.insets.left = 0;
      contentPane.add(spaceField, c);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.insets.right = 20;
      contentPane.add(new JPanel(), c);
      
	  // width spacer
  	  widthSpacer.setText(Languages.getString(296));
  	  // An explicit gridx of 0 puts the spacer label at the left edge, whatever cell the previous
  	  // component ended on.
  	  c.gridx = 0;
  	  c.gridwidth = 2;
  	  c.insets.top = 14;
      c.insets.left = 20;
      c.insets.right = 0;
      contentPane.add(this.widthSpacer, c);
      
      // gridx goes back to RELATIVE so the separator continues on the spacer label's row.
      c.gridx = GridBagConstraints.RELATIVE;
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.weightx = 1.0;
      c.insets.left = 0;
      c.insets.right = 20;
      contentPane.add(lowerSeparator, c);

      // background colour
      colorChooser.addTo(contentPane);
      // This continues the explicit focus chain from the width radios into the colour chooser.
      percentRadio.setNextFocusableComponent(colorChooser.getFocusComponent());

      // background image
      c.gridx = 0;
      c.fill = GridBagConstraints.BOTH;
      applyConstraints(c, GridBagConstraints.REMAINDER, GridBagConstraints.LINE_START, 20, 20);
      contentPane.add(colorPanel, c);

      c.gridwidth = GridBagConstraints.RELATIVE;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.CENTER;
      // This runs after all the listed components have been added and before the dialog is
      // prepared.
      ComponentFactory.equaliseSizes(new JComponent[] {
        rowsField, colsField, pixelRadio,
        percentRadio, borderField,
        alignBox, textAlignBox, padField, spaceField
      }, AlignmentSpec.of(0, 0));

      c.gridx = 0;
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.weightx = 1.0;
      c.insets.left = 20;
      c.insets.right = 20;
      contentPane.add(bottomSeparator, c);

      c.gridx = GridBagConstraints.RELATIVE;
      c.gridwidth = GridBagConstraints.REMAINDER;
      // gridheight REMAINDER makes the button panel the last row of the grid.
      c.gridheight = GridBagConstraints.REMAINDER;
      c.weightx = 0.0;
      c.anchor = GridBagConstraints.LINE_END;
      c.fill = GridBagConstraints.NONE;
      c.insets.left = 0;
      c.insets.right = 20;
      contentPane.add(buttonPanel.getPanel(), c);    
      
      LabelAligner.align(colorPanel, useImageCheckBox, imageAddressField, browseButton);
            
      ComponentUtil.setAccessibleName(imageAddressField, useImageCheckBox.getText());
      
      // Called only once every component is in place, so the dialog is prepared with its full
      // contents.
      SwingUtil.prepareModalDialog(this);
      
      // The component names identify the controls for lookup; the layout above does not depend on
      // them.
      rowsField.setName("rowField");
      colsField.setName("colField");
      borderField.setName("borderField");
      padField.setName("padField");
      spaceField.setName("spaceField");
      widthCheckBox.setName("jckboxWidth");
      widthField.setName("widthField");
      pixelRadio.setName("jbtnPixel");
      percentRadio.setName("jbtnPercent");      
    }
    catch (Exception e) {
      log.error("Unable to initialise Insert Table dialog", e);
    }
  }

  /**
   * Only gridwidth, anchor and the left and right insets are set here; fill, weightx, gridx and
   * the top inset keep their earlier values.
   */
  private static void applyConstraints(GridBagConstraints c, int gridwidth, int gridanchor, int insleft, int insright) {
    c.gridwidth = gridwidth;
    c.anchor = gridanchor;
    c.insets.left = insleft;
    c.insets.right = insright;
  }

  /**
   * Builds a new map on each call, so the map returned is never shared between calls.
   */
  public final Map<String, String> getTableAttributes() {
    Map<String, String> ret = new HashMap<String, String>();

    String color;
    // Only colour strings that begin with '#' are stored; a null colour or any other form leaves
    // bgcolor out.
    if (((color = colorChooser.getColorString()) != null) && (color.startsWith("#"))) {
          ret.put("bgcolor", color);
    }

    try {
      // The parse only checks the text, and the original text is what gets stored. For example
      // "12" is stored as "12", while an empty field or a value beyond int range such as
      // "99999999999" makes parseInt throw, and rowcount falls back to "0".
      Integer.parseInt(rowsField.getText());
      ret.put("rowcount", rowsField.getText());
    }
    catch (Exception e) {
      log.debug("Invalid row count.", e);
      ret.put("rowcount", "0");
    }
    try {
      Integer.parseInt(colsField.getText());
      ret.put("colcount", colsField.getText());
    }
    catch (Exception e) {
      log.debug("Invalid col count.", e);
      ret.put("colcount", "0");
    }

    // Index 0 adds nothing, and indexes 1, 2 and 3 map to left, right and center. For example,
    // index 2 of the text-align box gives style "text-align: right".
    putSelectedAttribute(ret, alignBox.getSelectedIndex(), "align", "");
    putSelectedAttribute(ret, textAlignBox.getSelectedIndex(), "style", "text-align: ");

    try {
      // Unlike the row and column counts, an unparsable border is left out of the map instead of
      // getting a default.
      Integer.parseInt(borderField.getText());
      ret.put("border", borderField.getText());
    }
    catch (Exception e) {
      log.debug("Invalid border.", e);
    }

    try { 
      Integer.parseInt(padField.getText());
      ret.put("cellpadding", padField.getText());
    }
    catch (Exception e) {
      log.debug("Invalid pad.", e); 
    }

    try {
      Integer.parseInt(spaceField.getText());
      ret.put("cellspacing", spaceField.getText());
    }
    catch (Exception e) {
      log.debug("Invalid space", e); 
    }

    // A disabled width field still has its text parsed, but widthType is then 0. For example,
    // clearing the checkbox with "100" in the field gives width "100" and widthtype "0", and an
    // empty field gives "-1" and "0".
    try {
      Integer.parseInt(widthField.getText());
      ret.put("width", widthField.getText());
      ret.put("widthtype", Integer.toString(widthType));
    }
    catch (Exception e) {
      log.debug("Invalid width.", e);
      ret.put("width", "-1");
      ret.put("widthtype", Integer.toString(0));
    }

    String backgroundImageSource = imageAddressField.getText();
    // The image is sent only when the image checkbox is selected and the address field is not
    // empty.
    if (useImageCheckBox.isSelected() && !backgroundImageSource.isEmpty()) {
      ret.put("background",
              backgroundImageSource);
    }
    else {
      ret.remove("background");
    }  
    
    return ret;
  }

  private static void putSelectedAttribute(Map<String, String> attributes, int selectedIndex, String attributeName, String prefix) {
    // There is no default case, so any index other than 1, 2 or 3 (including -1 when nothing is
    // selected) leaves the attribute out.
    switch(selectedIndex) {
      case 1: putAttribute(attributes, attributeName, prefix, "left"); break;
      case 2: putAttribute(attributes, attributeName, prefix, "right"); break;
      case 3: putAttribute(attributes, attributeName, prefix, "center"); break;
    }
  }

  private static void putAttribute(Map<String, String> attributes, String attributeName, String prefix, String value) {
    attributes.put(attributeName, prefix + value);
  }

  /**
   * Each command is tested on its own. widthAction flips the state on every click, while the radio
   * commands only set the unit code.
   */
  public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
    if ("widthAction".equals(actionEvent.getActionCommand())) {
      if (widthEnabled) {
        widthEnabled = false;
        // For example, with pixels chosen (1), clearing the box stores 1 and sends 0, and checking
        // it again restores 1.
        savedWidthType = widthType;
        widthType = 0;
        widthField.setEnabled(false);
        percentRadio.setEnabled(false);
        pixelRadio.setEnabled(false);
        // On a Mac the field is only disabled, not made non-editable.
        if (!VersionUtils.isRunningOnMac()) widthField.setEditable(false);
      }
      else {
        widthEnabled = true;
        widthType = savedWidthType;
        widthField.setEnabled(true);
        percentRadio.setEnabled(true);
        pixelRadio.setEnabled(true);
        widthField.setEditable(true);

        // The text-field background from the look and feel is reapplied when the field is
        // re-enabled, so it looks like an active field.
        Color bg = UIManager.getColor("TextField.background");
        widthField.setBackground(bg);
      }
    }
    if ("pixelAction".equals(actionEvent.getActionCommand())) {
      widthType = 1;
    }
    if ("percentAction".equals(actionEvent.getActionCommand())) {
      widthType = 2;
    }
  }
  
  public void setVisible(boolean b) {
    // The dialog is brought to front before super.setVisible, because for a modal dialog that call
    // does not return until the dialog closes.
    if (b) SwingUtil.bringToFront(this);
    super.setVisible(b);
  }
 
}
