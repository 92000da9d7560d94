package com.lorvoria.editlive.java2.editor.section;

import com.lorvoria.editlive.java2.editor.styles.combo.StyleComboFactory;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.dialog.DialogButtons;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

/**
 * Properties dialog for section elements.
 */
public final class SectionPropertiesDialog extends JDialog {

  // Declaration of variables
  private JLabel titleLabel;
  private JLabel alignmentLabel;
  private JComboBox alignmentCombo;
  private JCheckBox specifyWidthCheck;
  private JTextField widthField;
  private JRadioButton heightPixelsRadio;
  private JRadioButton heightPercentRadio;
  private JLabel heightLabel;
  private JLabel idLabel;
  private JTextField idField;
  private JPanel buttonPanel;

  /**
   * The button panel and the OK listeners both come from this helper.
   */
  private final DialogButtons helper = new DialogButtons(this);
  private JLabel classLabel;
  /**
   * Public so the apply listener can read the selected class after OK.
   */
  public JComboBox classCombo;

  // Construction

  /**
   * Prepares a new dialog with an enclosing Dialog.
   * 
   * @param dialog Dialog to enclose this dialog.
   * @param model model of properties to create displays for.
   * @param sectionType type of section. Will affect title displays.
   * @param comboFactory builds the class combo box.
   * @param className what class to use in the class combo box by default.
   * @param tag what tag we are editing. only used to filter classes.
   */
  public SectionPropertiesDialog(final Dialog dialog,
                                 final SectionPropertiesModel model,
                                 final SectionType sectionType,
      						 		 final StyleComboFactory comboFactory,
      						 		 final String className,
      						 		 final HTML.Tag tag)
  {
    super(dialog);
    initComponents(model, sectionType, comboFactory, className, tag);
  }

  /**
   * Prepares a new dialog with an enclosing Frame.
   * 
   * @param null_dialog Frame to enclose this dialog.
   * @param model model of properties to create displays for.
   * @param sectionType type of section. Will affect title displays.
   * @param comboFactory builds the class combo box.
   * @param className what class to use in the class combo box by default.
   * @param tag what tag we are editing. only used to filter classes.
   */
  public SectionPropertiesDialog(final Frame null_dialog,
                                 final SectionPropertiesModel model,
                                 final SectionType sectionType,
                                 final StyleComboFactory comboFactory,
                                 final String className,
                                 final HTML.Tag tag)
  {
    // JDialog accepts a null Frame owner; Swing then supplies a shared hidden frame as the owner.
    super(null_dialog);
    initComponents(model, sectionType, comboFactory, className, tag);
  }

  /**
   * Constructs all of the components for the user interface.
   * 
   * @param model model of properties to create displays for.
   * @param sectionType type of section, used for the title.
   * @param comboFactory builds the class combo box.
   * @param className what class to use in the class combo box by default.
   * @param tag what tag we are editing. only used to filter classes. 
   */

  private void initComponents(final SectionPropertiesModel model,
      						  final SectionType sectionType, 
      						  final StyleComboFactory comboFactory,
      						  final String className,
      						  final HTML.Tag tag) 
  {
    // Component initialisation -- no event handling here!
    setTitle(sectionType.getTitle());

    titleLabel = ComponentFactory.createLabel(Languages.getString(96));
    alignmentLabel = ComponentFactory.createLabel(Languages.getString(15));

    alignmentCombo = ComponentFactory.createComboBox();
    alignmentCombo.setName("_cmbAlignment");
    // The controls share the model's Swing models, so edits made in the dialog reach getProperties
    // without any copying.
    alignmentCombo.setModel(model.getFloatOptions());

    specifyWidthCheck = ComponentFactory.createCheckBox(Languages.getString(230));
    specifyWidthCheck.setName("_chkSpecifyWidth");
    specifyWidthCheck.setModel(model.getWidthToggle());

    widthField = ComponentFactory.createTextField(5);
    widthField.setHorizontalAlignment(JTextField.LEADING);
    widthField.setName("_widthField");
    widthField.setDocument(model.getWidthDocument());
    // Registering the field lets the width checkbox enable and disable it. setDependentField also
    // applies the current checkbox state at once.
    model.setDependentField(widthField);

    heightPixelsRadio = ComponentFactory.createRadioButton(Languages.getString(87));
    heightPixelsRadio.setName("_heightInPixels");
    heightPixelsRadio.setModel(model.getPixelsToggle());

    heightPercentRadio = ComponentFactory.createRadioButton(Languages.getString(86));
    heightPercentRadio.setName("_heightInPercent");
    heightPercentRadio.setModel(model.getPercentToggle());

    heightLabel = ComponentFactory.createLabel(Languages.getString(1458));
    idLabel = ComponentFactory.createLabel(Languages.getString(1547));

    idField = ComponentFactory.createDefaultTextField();
    idField.setHorizontalAlignment(JTextField.LEADING);
    idField.setName("_idField");
    idField.setDocument(model.getIdDocument());
    
    // Set up class options
    classCombo = comboFactory.createCombo(Collections.singletonList(tag));
    final DefaultComboBoxModel classComboModel = comboFactory.createModelFor(className, tag);
    classCombo.setModel(classComboModel);
    classLabel = ComponentFactory.createLabel(Languages.getString(305) + ':');
    
    buttonPanel = helper.buildDefaultPanel();
    
    // Layout configuration
    
    setLayout(new GridBagLayout());
    
    // One constraints object and its Insets are reused for every add. Each block changes only the
    // fields that differ from the previous one, so every setting carries forward. Moving a block
    // or dropping a reset changes the rows after it.
    final GridBagConstraints gridBagConstraints = new GridBagConstraints();
    final Insets insets = gridBagConstraints.insets;
    
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    insets.top = 20;
    insets.left = 20;
    insets.right = 6;
    // Row one is the title label, then a separator. REMAINDER makes the separator fill the rest of
    // the row and end it.
    add(titleLabel, gridBagConstraints);
    
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    insets.left = 0;
    insets.right = 20;
    add(new JSeparator(), gridBagConstraints);
    
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.weightx = 0;
    insets.top = 14;
    insets.left = 20;
    insets.right = 6;
    // Row two holds the alignment label and combo, then the width checkbox, which ends the row.
    add(alignmentLabel, gridBagConstraints);
    
    gridBagConstraints.weightx = 1;
    insets.left = 0;
    insets.right = 0;
    add(alignmentCombo, gridBagConstraints);
    
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.weightx = 0;
    insets.left = 20;
    insets.right = 20;
    add(specifyWidthCheck, gridBagConstraints);
    
    gridBagConstraints.gridwidth = 1;
    insets.top = 0;
    insets.right = 0;
    // Two fillers keep the first two columns empty, so the width field starts in the checkbox's
    // column.
    getContentPane().add(ComponentFactory.createFiller(), gridBagConstraints);
    
    insets.left = 0;
    getContentPane().add(ComponentFactory.createFiller(), gridBagConstraints);
    
    // gridheight 2 lets the width field span the rows of both unit radio buttons. The next block
    // resets it to 1.
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    insets.left = 20;
    add(widthField, gridBagConstraints);
    
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    insets.left = 6;
    insets.right = 20;
    add(heightPixelsRadio, gridBagConstraints);
    
    // This top inset spaces the percent radio below the pixels radio; the next block sets it back
    // to 0.
    insets.top = 6;
    add(heightPercentRadio, gridBagConstraints);
    
    gridBagConstraints.gridwidth = 1;
    insets.top = 0;
    insets.left = 20;
    insets.right = 6;
    add(classLabel, gridBagConstraints);
    
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    // fill NONE with a WEST anchor keeps the class combo at its preferred width, left-aligned.
    // fill is restored to HORIZONTAL for the rows after it.
    gridBagConstraints.fill = GridBagConstraints.NONE;
    insets.left = 0;
    insets.right = 20;
    add(classCombo, gridBagConstraints);
    
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    insets.top = 14;
    insets.left = 20;
    insets.right = 6;
    // This label and the separator after it form a heading row laid out like the title row.
    add(heightLabel, gridBagConstraints);
    
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    insets.left = 0;
    insets.right = 20;
    add(new JSeparator(), gridBagConstraints);
    
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    insets.left = 20;
    insets.right = 0;
    add(idLabel, gridBagConstraints);
    
    // The id field spans two columns; the filler after it ends the row.
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    insets.left = 0;
    add(idField, gridBagConstraints);
    
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    insets.right = 20;
    getContentPane().add(ComponentFactory.createFiller(), gridBagConstraints);
    
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    insets.left = 20;
    // The bottom inset is set only here, because the button panel is the last component.
    insets.bottom = 20;
    add(buttonPanel, gridBagConstraints);

    // Display configuration
    
    pack();
    // pack() runs after every component is added, so the size reflects the full layout.
    ComponentFactory.prepareDialog(this);
  }
  
  // Additional Controls
  
  /**
   * Adds a listener as the OK button listener.
   * 
   * @param listener listener to add.
   */
  public void addActionListener(final ActionListener listener) {
    // The listener is registered on the OK button through the helper, not on the dialog itself.
    helper.addOkListener(listener);
  }
}
