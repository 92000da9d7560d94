/*
 * A modal Swing dialog that shows an image's name, description and URL in text fields placed at
 * fixed pixel positions under a caller-supplied heading. The constructor stores itself in the
 * static dialog field, and the static showDialog and setupFields reach the window only through
 * that field, so an instance must be built before showDialog is called. showDialog copies the
 * image's values into the fields, places the window near the given component and blocks until the
 * window is hidden.
 */
package com.lorvoria.configtool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImDialog extends JDialog {
  JPanel imDialogPanel = new JPanel();
  JLabel jLabel1 = new JLabel();
  JTextField imName = new JTextField();
  JLabel jLabel2 = new JLabel();
  JTextField imDesc = new JTextField();
  JLabel jLabel3 = new JLabel();
  static JTextField imSrc = new JTextField();
  JLabel jLabel4 = new JLabel();
  JButton okBtn = new JButton();
  JButton cancelBtn = new JButton();

  static ImDialog dialog;

  public ImDialog(Frame frame, String title, String labelText) {
    super(frame, title, true);
    // Each new instance replaces the previous one here, so showDialog always shows the most
    // recently constructed dialog.
    dialog = this;
    try {
      // Any exception during layout is printed and swallowed, so construction still completes with
      // a possibly partly built window.
      jbInit(labelText);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit(String labelText) throws Exception {
    jLabel1.setText(labelText);
    jLabel1.setBounds(new Rectangle(147, 7, 38, 17));
    imName.setBounds(new Rectangle(138, 68, 63, 21));
    // With no layout manager, each child keeps the Rectangle set on it, so moving a control means
    // editing its bounds.
    imDialogPanel.setLayout(null);
    jLabel2.setText("Name");
    jLabel2.setBounds(new Rectangle(65, 69, 57, 21));
    imDesc.setBounds(new Rectangle(138, 111, 65, 22));
    jLabel3.setText("Description");
    jLabel3.setBounds(new Rectangle(66, 112, 80, 26));
    // imSrc is a static field shared by every instance, unlike imName and imDesc, which belong to
    // one dialog.
    imSrc.setBounds(new Rectangle(139, 155, 75, 24));
    jLabel4.setText("URL");
    jLabel4.setBounds(new Rectangle(75, 164, 55, 21));
    okBtn.setText("OK");
    okBtn.setBounds(new Rectangle(29, 261, 68, 24));
    okBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okBtn_actionPerformed(e);
      }
    });
    cancelBtn.setText("Cancel");
    cancelBtn.setBounds(new Rectangle(187, 263, 86, 27));
    cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelBtn_actionPerformed(e);
      }
    });
    this.getContentPane().add(imDialogPanel, BorderLayout.CENTER);
    imDialogPanel.add(jLabel1, null);
    imDialogPanel.add(imName, null);
    imDialogPanel.add(jLabel2, null);
    imDialogPanel.add(imDesc, null);
    imDialogPanel.add(jLabel3, null);
    imDialogPanel.add(imSrc, null);
    imDialogPanel.add(jLabel4, null);
    imDialogPanel.add(okBtn, null);
    imDialogPanel.add(cancelBtn, null);
    imDialogPanel.setSize(new Dimension(400, 300));
    imDialogPanel.setPreferredSize(new Dimension(400, 300));
    this.setSize(new Dimension(400, 300));

  }

  void cancelBtn_actionPerformed(ActionEvent e) {

  }

  void okBtn_actionPerformed(ActionEvent e) {

  }

  /**
   * The dialog is modal, so setVisible(true) blocks until it is hidden. A null image leaves the
   * fields as they were last filled.
   */
  public static String showDialog(Component comp, Image i) {
    if(i != null) {
      setupFields(i);
    }
    // Passing a null component centres the window on the screen.
    dialog.setLocationRelativeTo(comp);
    dialog.setVisible(true);
    // The return value is null in every case.
    return null;
  }

  private static void setupFields(Image i) {
    dialog.imName.setText(i.getName());
    dialog.imDesc.setText(i.getDesc());
    // Reached through the class rather than through dialog, because the field is static.
    imSrc.setText(i.getSrc());
  }
}
