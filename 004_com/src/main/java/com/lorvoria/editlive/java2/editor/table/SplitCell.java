/*
 * Asks how many parts to split a table cell into, and whether to split it into columns or rows.
 * The constructor builds, lays out and shows the dialog, then reads the radio choice and the
 * number once show() returns. Callers read the results through getNumber, getColumns and ok after
 * construction finishes. One shared listener keeps the number label's text in step with the radio
 * choice.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class SplitCell extends JDialog {
  
  /**
   * Zero when the text is empty or does not parse as an int.
   */
  private int _number;
  
  private boolean _columns = true;
  
  /**
   * Set true only by the OK button; Escape and Cancel both set it false.
   */
  private boolean _ok;
  
  private JRadioButton radioColumns;

  private JLabel lblNumber;

  public static final String BTN_CANCEL_NAME = "btnCancel";
  public static final String BTN_OK_NAME = "btnOk";

  /**
   * Shared by the Cancel button and the Escape key.
   */
  private final ActionListener cancelListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      _ok = false;
      dispose();
    }
  };

  private final ActionListener changeTextListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      if (radioColumns.isSelected())
        lblNumber.setText(Languages.getString(118)); //Number of cells
      else
        lblNumber.setText(Languages.getString(119)); //Number of rows
    }
  };

  public SplitCell(Dialog owner) {
    // The dialog is modal unless UIUtils.testingMode is set; init also calls UIUtils.setModal.
    super(owner, !UIUtils.testingMode);
    init();
  }

  public SplitCell(Frame owner) {
    super(owner);
    init();
  }

  private void init() {
    JComponentFactory.registerEscape(this, cancelListener);
    UIUtils.setModal(this);
    setResizable(false);
    setTitle(Languages.getString(297)); // Split Cell

    radioColumns = new JRadioButton(Languages.getString(301)); // Into columns
    radioColumns.setName("radioColumns");
    radioColumns.addActionListener(changeTextListener);

    JRadioButton radioRows = new JRadioButton(Languages.getString(302)); // Into rows
    radioRows.setName("radioRows");
    radioRows.addActionListener(changeTextListener);

    ButtonGroup radios = new ButtonGroup();
    radios.add(radioColumns);
    radios.add(radioRows);
    radioColumns.setSelected(true);

    // The label is measured with both texts and fixed at the larger size, so switching radios does
    // not resize the layout. It ends showing string 118, which matches the preselected columns
    // radio.
    lblNumber = new JLabel(Languages.getString(119)); // Number of rows
    Dimension prefSize = lblNumber.getPreferredSize();
    lblNumber.setText(Languages.getString(118)); // Number of cells
    prefSize = JComponentFactory.getMaxDimension(prefSize, lblNumber.getPreferredSize());
    lblNumber.setPreferredSize(prefSize);

    JTextField txtNumber = JComponentFactory.createTextField(5);
    txtNumber.setName("txtNumber");
    txtNumber.setDocument(new WholeNumberDocument());
    txtNumber.setText("2");

    JSeparator divLine = new JSeparator();

    JButton btnOk = new JButton(Languages.getString(200));
    btnOk.setName(BTN_OK_NAME);
    btnOk.addActionListener(
            new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                _ok = true;
                dispose();
              }
            });
    JButton btnCancel = new JButton(Languages.getString(29));
    btnCancel.setName(BTN_CANCEL_NAME);
    btnCancel.addActionListener(cancelListener);
    JComponentFactory.setButtonPrefSize(btnCancel, btnOk);

    JPanel buttons = new JPanel();
    buttons.setName("buttons");
    // Button order depends on the VM vendor: Cancel comes first when the vendor contains apple,
    // and OK comes first otherwise.
    if (System.getProperty("java.vm.vendor").toLowerCase().contains("apple")) {
      buttons.add(btnCancel);
      buttons.add(btnOk);
    } else {
      buttons.add(btnOk);
      buttons.add(btnCancel);
    }
    btnOk.setDefaultCapable(true);
    getRootPane().setDefaultButton(btnOk);

    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    // Each radio button takes a full row.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 14;
    gbc.insets.left = 20;
    gbc.insets.right = 20;
    getContentPane().add(radioColumns, gbc);
    gbc.insets.top = 6;
    getContentPane().add(radioRows, gbc);

    // RELATIVE followed by REMAINDER puts the label and the field on one row. Because weight and
    // fill are dropped, the field keeps its own width.
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gbc.insets.top = 14;
    gbc.insets.right = 0;
    getContentPane().add(lblNumber, gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.left = 0;
    gbc.insets.right = 20;
    getContentPane().add(txtNumber, gbc);

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 20;
    gbc.insets.bottom = 14;
    getContentPane().add(divLine, gbc);

    // The buttons take the remaining rows and sit at the line end; the bottom inset stays at 14,
    // as set for the separator.
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 0;
    gbc.insets.bottom = 14;
    getContentPane().add(buttons, gbc);

    pack();

    JComponentFactory.positionDialog(this);
    // While the dialog is modal this call blocks, so the reads below see the user's final input.
    show();

    // Now that the dialog's closed, get the results

    _columns = radioColumns.isSelected();
    try {
      // Empty text, or a value beyond int range such as 99999999999, throws and gives 0.
      _number = Integer.parseInt(txtNumber.getText());
    }
    catch (NumberFormatException e) {
      _number = 0;
    }

  }

  public int getNumber() {
    return _number;
  }

  public boolean getColumns() {
    return _columns;
  }

  public boolean ok() {
    return _ok;
  }
}
