/*
 * Shows a modal dialog that asks whether to insert rows or columns, how many, and on which side.
 * The constructor builds the controls and a GridBagLayout. actionPerformed relabels the count
 * label and the two position radios when the axis changes, and it records OK or Cancel while
 * disposing the dialog. Callers then read getResult, getSelectedAxis, getCount and the position
 * getters. result stays CANCEL_OPTION unless the OK action is handled.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.java2.editor.table.InsertPosition.HorizontalSide;
import com.lorvoria.editlive.java2.editor.table.InsertPosition.VerticalSide;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.view.ComponentUtil;
import com.lorvoria.editlive.util.view.NumericDocument;
import com.lorvoria.editlive.util.view.SwingUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * Dialog used to select row/column properties.
 */
public class RowColumnDialog extends JDialog implements java.awt.event.ActionListener{
	/** Log instance for this class. */
	private static final Log log = LogFactory.getLog(RowColumnDialog.class);

  private GridBagLayout layout = new GridBagLayout();

  private JRadioButton rowsRadio = ComponentFactory.createRadioButton();
  private JRadioButton columnsRadio = ComponentFactory.createRadioButton();

  private JLabel countLabel = ComponentFactory.createLabel(Languages.getString(119));
  private JTextField countField = ComponentFactory.createTextField(countLabel);
  /**
   * This document is installed on countField below.
   */
  private NumericDocument digitDocument = new NumericDocument();

  private JLabel spacerLabel = ComponentFactory.createLabel();

  private JRadioButton radioTop = ComponentFactory.createRadioButton();
  private JRadioButton radioBottom = ComponentFactory.createRadioButton();

  private JButton okButton = ComponentFactory.createButton();
  private JButton cancelButton = ComponentFactory.createButton();

  private JSeparator topSeparator = new JSeparator();
  private JSeparator bottomSeparator = new JSeparator();

  private ButtonGroup rowColGroup = new ButtonGroup();
  private ButtonGroup positionGroup = new ButtonGroup();

  /**
   * The fixed size of the count label, sized to fit either of its two texts.
   */
  private Dimension labelSize;
  /**
   * Starts as cancel, so any way of closing the dialog other than the OK action reports
   * CANCEL_OPTION.
   */
  private int result = JOptionPane.CANCEL_OPTION; 



  public RowColumnDialog(JTextPane editorPane) {
    // The true argument makes the dialog modal to its owner frame.
    super(JOptionPane.getFrameForComponent(editorPane), true);
    try { 
      SwingUtil.setApplicationModal(RowColumnDialog.this);

      this.setResizable(false);
      this.setTitle(Languages.getString(92));

      rowsRadio.setText(Languages.getString(215));
      rowsRadio.setSelected(true);
      rowsRadio.setActionCommand("rowsAction");
      rowsRadio.addActionListener(this);

      this.getContentPane().setLayout(layout);

      columnsRadio.setText(Languages.getString(267));
      columnsRadio.setActionCommand("colsAction");
      columnsRadio.addActionListener(this);

      rowColGroup.add(rowsRadio);
      rowColGroup.add(columnsRadio);

      // Both label texts are measured and the wider one is kept, so switching between rows and
      // columns never changes the label width. For example, widths of 60 and 48 give 60.
      countLabel.setText(Languages.getString(118));
      labelSize = countLabel.getPreferredSize();
      countLabel.setText(Languages.getString(119));
      labelSize = new Dimension((int)Math.max(labelSize.getWidth(),
                                              countLabel.getPreferredSize().getWidth()),
                                (int)labelSize.getHeight());
      countLabel.setPreferredSize(labelSize);

      countField.setHorizontalAlignment(JTextField.TRAILING);
      countField.setDocument(digitDocument);
      // The default text is set after setDocument, because replacing the document discards any
      // earlier text.
      countField.setText("1");

      spacerLabel.setText(Languages.getString(106));
      radioTop.setText(Languages.getString(13));
      radioTop.setSelected(true);
      radioBottom.setText(Languages.getString(21));

      positionGroup.add(radioTop);
      positionGroup.add(radioBottom);

      okButton.setText(Languages.getString(200));
      okButton.setActionCommand("okAction");
      okButton.addActionListener(this);

      cancelButton.setText(Languages.getString(29));
      cancelButton.setActionCommand("cancelAction");
      cancelButton.addActionListener(this);
      
      ComponentFactory.initDialog(this, this);
            
      ComponentFactory.equaliseButtonSizes(cancelButton, okButton);
        
      JPanel buttonPanel = new JPanel();

      // Making OK the root pane's default button lets Enter trigger okAction.
      okButton.setDefaultCapable(true);
      this.getRootPane().setDefaultButton(okButton);

          
      /*----- Initialise layout -----*/
      this.getContentPane().setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();

      // Each axis radio spans two cells, which puts rows and columns side by side on the first
      // row.
      c.gridwidth  = 2;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets.top = 20;
      c.insets.left = 20;
      this.getContentPane().add(rowsRadio, c);
      c.insets.left = 14;
      c.insets.right = 20;
      this.getContentPane().add(columnsRadio, c);
      c.gridx = 0;
      c.insets.top = 8;
      c.insets.left = 20;
      c.insets.right = 0;
      this.getContentPane().add(countLabel, c);
      // gridx 2 places the field right after the count label's two cells, and REMAINDER ends that
      // row.
      c.gridx = 2;   
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.insets.left = 0;
      c.insets.right = 20;
      this.getContentPane().add(countField, c);
      c.gridx = GridBagConstraints.RELATIVE;
      c.gridwidth = 1;
      c.insets.top = 14;
      c.insets.left = 20;
      c.insets.right = 0;
      this.getContentPane().add(spacerLabel, c);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.insets.left = 0;
      c.insets.right = 20;
      this.getContentPane().add(topSeparator, c);
      // gridwidth is still REMAINDER from the separator above, so radioTop and radioBottom each
      // take a row of their own, starting at column 0.
      c.gridx = 0;
      c.anchor = GridBagConstraints.LINE_START;
      c.fill = GridBagConstraints.NONE;
      c.insets.left = 20;
      this.getContentPane().add(radioTop, c);
      c.gridx = GridBagConstraints.RELATIVE;
      // The smaller top inset keeps the second position radio close to the first.
      c.insets.top = 6;
      this.getContentPane().add(radioBottom, c);
      c.anchor = GridBagConstraints.CENTER;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridwidth  = GridBagConstraints.REMAINDER;
      c.insets.top = 14; 
      this.getContentPane().add(bottomSeparator, c);

      // the order of the OK and Cancel buttons depends on the version info
      if (VersionUtils.isMac(VersionInfoHolder.versionInfo)) {
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createHorizontalStrut(6));
        buttonPanel.add(okButton);
      } else {
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createHorizontalStrut(6));
        buttonPanel.add(cancelButton);
      }                        
      c.gridx = GridBagConstraints.RELATIVE;
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.anchor = GridBagConstraints.LINE_END;
      c.fill = GridBagConstraints.NONE;
      c.insets.bottom = 20;
      c.insets.right = 20;
      this.getContentPane().add(buttonPanel, c);                
      // pack runs before centreDialog so the dialog's final size is known when it is centred.
      this.pack();
      ComponentFactory.centreDialog(this);
      
      rowsRadio.setName("rowsRadio");
      columnsRadio.setName("columnsRadio");
      countField.setName("numberField");
      radioTop.setName("radioTop");
      radioBottom.setName("radioBottom");
      okButton.setName("jbtnOk");
      cancelButton.setName("jbtnCancel");                
    }
    catch (Exception e) {
        log.error("Unable to initialise Row/Column properties dialog", e);
    }
  }

  public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
    // A null command is treated the same as Cancel. Any other unrecognised command is ignored and
    // leaves result unchanged.
    if ((actionEvent.getActionCommand() != null) && 
        !"cancelAction".equals(actionEvent.getActionCommand()))
   {
      if ("rowsAction".equals(actionEvent.getActionCommand())) {
        String rowString = Languages.getString(119);
        // The accessible name of the count field follows the label text, so screen readers
        // announce the current axis.
        countLabel.setText(rowString);
        ComponentUtil.setAccessibleName(countField, rowString);
        radioTop.setText(Languages.getString(13));							
        radioBottom.setText(Languages.getString(21));
      }
      else if ("colsAction".equals(actionEvent.getActionCommand())) {
        String columnString = Languages.getString(118);
        countLabel.setText(columnString);
        ComponentUtil.setAccessibleName(countField, columnString);  

        // For columns, the same two radios are given different captions, so the second radio now
        // means the other side.
        radioTop.setText(Languages.getString(98));							
        radioBottom.setText(Languages.getString(270));
      }
      else if ("okAction".equals(actionEvent.getActionCommand())) {
        // dispose closes the modal dialog, which lets the blocked setVisible call return so the
        // caller can read the results.
        result = JOptionPane.OK_OPTION;
        this.dispose();
      }             
    }
    else {
      result = JOptionPane.CANCEL_OPTION;
      this.dispose();
    }
  }

  /**
   * Get result of dialog.
   */
  public final int getResult() {
    return result;
  }

  /**
   * Get selected axis: 0 for rows, 1 for columns.
   */
  public final int getSelectedAxis() {
    // Returns 1 only when the columns radio is selected; otherwise it returns 0.
    int val = 0;
    if (columnsRadio.isSelected())
      val = 1;

    return val;
  }

  /**
   * Get the selected vertical position.
   */
  public final VerticalSide getVerticalPosition() {
    // The second position radio means BELOW here and RIGHT in getHorizontalPosition. Callers pick
    // the getter that matches getSelectedAxis.
    if (radioBottom.isSelected())
       return VerticalSide.BELOW;

    return VerticalSide.ABOVE;
  }

  /**
   * Get the selected horizontal position.
   */
  public final HorizontalSide getHorizontalPosition() {
      
    // Reads the same radio as getVerticalPosition, so a row selection still yields LEFT or RIGHT
    // here.
    if (radioBottom.isSelected())
      return HorizontalSide.RIGHT;
      
    return HorizontalSide.LEFT;
  }

  /**
   * Get 'how many' setting from dialog.
   */
  public final int getCount() {
    // Integer.parseInt throws NumberFormatException if the field is empty or its value is beyond
    // int range.
    return Integer.parseInt(countField.getText());
  }
  
  public void setVisible(boolean b) {
      // The dialog is raised before super.setVisible, which blocks for this modal dialog until it
      // is disposed.
      if (b) SwingUtil.bringToFront(this);
      super.setVisible(b);
  }
  
}
