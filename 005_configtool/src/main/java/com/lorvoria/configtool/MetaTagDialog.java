/*
 * Modal dialog for editing one Meta entry: its content plus either an HTTP-EQUIV or a Name value,
 * chosen by two grouped radio buttons. The constructor stores itself in the static dialog field,
 * and the static showDialog reuses that instance, so a MetaTagDialog must be constructed before
 * showDialog is called. showDialog loads the Meta into the static fields and blocks on the modal
 * setVisible call. The OK handler checks the fields, writes them back through updateMeta and adds
 * the Meta to the list when it was not already there. The Meta, its list, the inList and isName
 * flags and most widgets are static and shared by every instance.
 */
package com.lorvoria.configtool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class MetaTagDialog extends JDialog  {
  /**
   * Last constructed instance; showDialog and the OK and Cancel handlers show and hide this one.
   */
  static MetaTagDialog dialog;
  static MetaDataList mList;
  static Meta m;
  /**
   * True when the Meta being edited is already in mList; OK appends it to mList only when this is
   * false.
   */
  static boolean inList;
  JPanel jPanel1 = new JPanel();
  JButton okBtn = new JButton();
  JButton cancelBtn = new JButton();
  static JTextField contentF = new JTextField();
  JLabel contentL = new JLabel();
  static JRadioButton httpBtn = new JRadioButton();
  static JRadioButton nameBtn = new JRadioButton();
  ButtonGroup jbg = new ButtonGroup();
  static JTextField httpF = new JTextField();
  static JTextField nameF = new JTextField();
  JSeparator jSeparator1 = new JSeparator();
  /**
   * For an entry already in the list, picks the radio button setupFields turns on: Name when true,
   * HTTP-EQUIV otherwise.
   */
  static boolean isName;


  public MetaTagDialog(Frame frame, String title, String label) {
    super(frame, title, true);
    dialog = this;

    try {
      jbInit();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // httpBtn and nameBtn are static and outlive any single dialog, so they are passed to
    // SizeDialog.dropOldListeners before this constructor attaches its own listeners.
    SizeDialog.dropOldListeners(MetaTagDialog.class, new AbstractButton[] {httpBtn, nameBtn});
    okBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okBtn_actionPerformed(e);
      }
    });
    cancelBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelBtn_actionPerformed(e);
      }
    });
    httpBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        httpBtn_actionPerformed(e);
      }
    });
    nameBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        nameBtn_actionPerformed(e);
      }
    });
    jSeparator1.setBounds(new Rectangle(9, 138, 405, 13));
    jbg.add(httpBtn);
    jbg.add(nameBtn);
    setSize(435, 223);
    setResizable(false);
    // The two buttons trade places by JVM vendor: OK at x 325 and Cancel at x 233 on Apple VMs,
    // the reverse elsewhere.
    if (System.getProperty("java.vm.vendor").toLowerCase().startsWith("apple")) {
      //      Set Jbuttons to the Mac style
      okBtn.setBounds(new Rectangle(325, 150, 80, 27));
      cancelBtn.setBounds(new Rectangle(233, 150, 80, 27));
    }
    else {
      //      Set Jbuttons to the non-Mac style
      okBtn.setBounds(new Rectangle(233, 150, 80, 27));
      cancelBtn.setBounds(new Rectangle(325, 150, 80, 27));
    }
    okBtn.setText("OK");
    // With a null layout every child is placed only by its setBounds call, so any added component
    // needs bounds of its own.
    jPanel1.setLayout(null);
    cancelBtn.setText("Cancel");
    contentF.setBounds(new Rectangle(85, 16, 325, 27));
    contentL.setText("Content :");
    contentL.setBounds(new Rectangle(22, 16, 60, 27));
    httpBtn.setText("HTTP-EQUIV :");
    httpBtn.setBounds(new Rectangle(22, 55, 109, 27));
    nameBtn.setText("Name :");
    nameBtn.setBounds(new Rectangle(22, 94, 94, 27));
    httpF.setBounds(new Rectangle(132, 55, 277, 27));
    nameF.setBounds(new Rectangle(132, 94, 277, 27));
    getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(contentL, null);
    jPanel1.add(contentF, null);
    jPanel1.add(httpBtn, null);
    jPanel1.add(nameBtn, null);
    jPanel1.add(httpF, null);
    jPanel1.add(nameF, null);
    jPanel1.add(jSeparator1, null);
    jPanel1.add(cancelBtn, null);
    jPanel1.add(okBtn, null);

    // The static radio buttons keep their selection from an earlier dialog, so the text fields
    // follow that state; with neither selected, HTTP-EQUIV becomes the default.
    if (httpBtn.isSelected()) {
      httpF.setEnabled(true);
      httpF.setBackground(Color.white);
      nameF.setEnabled(false);
      nameF.setBackground(Color.lightGray);
    }
    else if (nameBtn.isSelected()) {
      httpF.setEnabled(false);
      httpF.setBackground(Color.lightGray);
      nameF.setEnabled(true);
      nameF.setBackground(Color.white);
    }
    else {
      httpF.setEnabled(true);
      httpBtn.setSelected(true);
      nameF.setEnabled(false);
      httpF.setBackground(Color.white);
      nameF.setBackground(Color.lightGray);
    }

  }
  /**
   * Always returns null; the edit is applied to the passed Meta in place, and setVisible(true)
   * returns only once OK or Cancel hides the modal dialog. With a null meta, mList and m stay
   * null, so OK does nothing and only Cancel closes it.
   */
  public static String showDialog(Component comp, Meta meta, MetaDataList metaDataList, boolean inList, boolean isName) {

     mList = null;
     m = null;
     MetaTagDialog.inList = inList;
     MetaTagDialog.isName = isName;
     if (meta != null) {
       mList = metaDataList;
       m = meta;
       setupFields(m);
     }
     dialog.setLocationRelativeTo(comp);
     dialog.setVisible(true);
    return null;
  }
  private static void setupFields(Meta mta) {
    contentF.setText(mta.getContent());
    nameF.setText(mta.getName());
    httpF.setText(mta.gethttp());
    // A new entry (inList false) always starts on HTTP-EQUIV whatever isName says; an existing one
    // starts on the kind given by isName.
    if (inList) {
      if (isName) {
        nameBtn.setSelected(true);
        nameF.setBackground(Color.white);
        nameF.setEnabled(true);
        httpF.setBackground(Color.lightGray);
        httpF.setEnabled(false);
      }
      else {
        httpBtn.setSelected(true);
        nameF.setBackground(Color.lightGray);
        nameF.setEnabled(false);
        httpF.setBackground(Color.white);
        httpF.setEnabled(true);
      }
    }
    else {
      httpBtn.setSelected(true);
      nameF.setBackground(Color.lightGray);
      nameF.setEnabled(false);
      httpF.setBackground(Color.white);
      httpF.setEnabled(true);
    }
  }
  private void updateMeta() {

  //  Updates the current Meta object with the information in the dialog.

    if (nameBtn.isSelected()) {
      m.setName(nameF.getText());
      m.sethttp("");
    }
    else {
      m.sethttp(httpF.getText());
      m.setName("");
    }
    m.setContent(contentF.getText());
  }
  void okBtn_actionPerformed(ActionEvent e) {
    if (mList == null) {} // There is no current list
    else if (m == null) {} // There is no current Meta object
    else if (nameBtn.isSelected() && nameF.getText().equals("") || httpBtn.isSelected() && httpF.getText().equals("")) { // Name or http is empty - this is bad
      // Reached when the selected kind's field is empty, since && binds tighter than ||; e.g. Name
      // selected with an empty name field lists only Name, whatever httpF holds, and the dialog
      // stays open.
      String problems = "";
      if (nameBtn.isSelected() && nameF.getText().equals("")) {problems += "    Name\n";}
      if (httpBtn.isSelected() && httpF.getText().equals("")) {problems += "    HTTP-EQUIV\n";}
      JOptionPane pane = new JOptionPane("Error!\nThe fields :\n---------------------\n"+problems+"---------------------\nCan not be empty.", JOptionPane.ERROR_MESSAGE);
      JDialog dialogError = pane.createDialog(this, "Insufficent Information Error");
      dialogError.setResizable(false);
      dialogError.show();
    }
    else {
      updateMeta();
      // An existing entry was already edited in place, so only a new one is appended.
      if (!inList) { mList.add(m);}
      dialog.setVisible(false);
    }
  }
  void cancelBtn_actionPerformed(ActionEvent e) {
    dialog.setVisible(false);
  }
  void httpBtn_actionPerformed(ActionEvent e) {
    if (httpBtn.isSelected()) {
      httpF.setEnabled(true);
      nameF.setEnabled(false);
      httpF.setBackground(Color.white);
      nameF.setBackground(Color.lightGray);
    }
    else {
      httpF.setEnabled(false);
      nameF.setEnabled(true);
      httpF.setBackground(Color.lightGray);
      nameF.setBackground(Color.white);
    }
  }
  /**
   * Same body as the HTTP-EQUIV handler: both read httpBtn, which the ButtonGroup keeps opposite
   * to nameBtn, and enable only the field of the selected kind.
   */
  void nameBtn_actionPerformed(ActionEvent e) {
      if (httpBtn.isSelected()) {
      httpF.setEnabled(true);
      nameF.setEnabled(false);
      httpF.setBackground(Color.white);
      nameF.setBackground(Color.lightGray);
    }
    else {
      httpF.setEnabled(false);
      nameF.setEnabled(true);
      httpF.setBackground(Color.lightGray);
      nameF.setBackground(Color.white);
    }
  }
}
