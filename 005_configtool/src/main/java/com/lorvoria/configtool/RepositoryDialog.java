/*
 * Modal dialog for entering or editing a Repository's name, directories, path and flags. The
 * Repository constructor fills the fields from an existing entry, while the no-argument one leaves
 * them blank. OK builds a new Repository from the fields, sets okay and disposes the dialog;
 * Cancel clears okay and disposes it. Callers check okay() and then read getRepository(), which
 * returns the new object after OK and the original one, or null, after Cancel.
 */
package com.lorvoria.configtool;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RepositoryDialog extends JDialog {
  /**
   * Replaced rather than modified by the OK handler; stays null until OK when the no-argument
   * constructor is used.
   */
  private Repository rep;
  private boolean okay = false;
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JLabel jLabel5 = new JLabel();
  JTextField txtName = new JTextField();
  JTextField txtBaseDir = new JTextField();
  JTextField txtDefaultDir = new JTextField();
  JTextField txtRelPath = new JTextField();
  JCheckBox chkHyperlinks = new JCheckBox();
  JCheckBox chkImages = new JCheckBox();
  JButton jbtnCancel = new JButton();
  JButton jbtnOK = new JButton();

  public RepositoryDialog() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * jbInit runs first so the fields exist before the Repository's values are copied in; r must not
   * be null, as its getters are called right away.
   */
  public RepositoryDialog(Repository r) {
    this.rep = r;
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    chkHyperlinks.setSelected(rep.getHyperlinks());
    chkImages.setSelected(rep.getImages());
    txtBaseDir.setText(rep.getBaseDir());
    txtDefaultDir.setText(rep.getDefaultDir());
    txtRelPath.setText(rep.getRelPath());
    txtName.setText(rep.getName());
  }

  public boolean okay() {
    return okay;
  }

  public Repository getRepository() {
    return this.rep;
  }

  private void jbInit() throws Exception {
    this.setSize(new Dimension(370, 270));
    jLabel1.setText("jLabel1");
    this.getContentPane().setLayout(null);
    // The implicit no-argument JDialog constructor gives a non-modal dialog, so modality is set
    // here; with the null layout every component relies on its setBounds values.
    this.setModal(true);
    this.setTitle("Repository");
    jLabel2.setText("Name:");
    jLabel2.setBounds(new Rectangle(8, 24, 89, 18));
    jLabel3.setText("Base Directory:");
    jLabel3.setBounds(new Rectangle(8, 57, 121, 19));
    jLabel4.setText("Default Directory:");
    jLabel4.setBounds(new Rectangle(8, 90, 119, 19));
    jLabel5.setText("Base URL:");
    jLabel5.setBounds(new Rectangle(8, 122, 115, 20));
    txtName.setBounds(new Rectangle(126, 23, 232, 22));
    txtBaseDir.setBounds(new Rectangle(126, 56, 232, 22));
    txtDefaultDir.setBounds(new Rectangle(126, 89, 232, 22));
    // The field labelled Base URL is txtRelPath, and its text becomes the relPath of the
    // Repository.
    txtRelPath.setBounds(new Rectangle(126, 122, 232, 22));
    chkHyperlinks.setText("Use for hyperlinks");
    chkHyperlinks.setBounds(new Rectangle(8, 174, 175, 16));
    chkImages.setBounds(new Rectangle(210, 175, 147, 16));
    chkImages.setText("Use for images");
    jbtnCancel.setText("Cancel");
    jbtnCancel.setBounds(new Rectangle(274, 211, 85, 23));
    jbtnOK.setBounds(new Rectangle(181, 211, 85, 23));
    jbtnOK.setText("OK");
    this.getContentPane().add(jLabel1, null);
    this.getContentPane().add(jLabel2, null);
    this.getContentPane().add(jLabel3, null);
    this.getContentPane().add(txtName, null);
    this.getContentPane().add(txtBaseDir, null);
    this.getContentPane().add(txtDefaultDir, null);
    this.getContentPane().add(txtRelPath, null);
    this.getContentPane().add(jLabel5, null);
    this.getContentPane().add(jLabel4, null);
    this.getContentPane().add(chkHyperlinks, null);
    this.getContentPane().add(chkImages, null);
    this.getContentPane().add(jbtnOK, null);
    this.getContentPane().add(jbtnCancel, null);
    jbtnOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okay = true;
        // The edited values go into a fresh Repository built from the four text fields and both
        // check boxes, so the object passed to the constructor is left unchanged and callers must
        // take the result from getRepository().
        rep = new Repository(txtName.getText(), txtBaseDir.getText(), txtDefaultDir.getText(), txtRelPath.getText(), chkHyperlinks.isSelected(), chkImages.isSelected());
        dispose();
      }
    });
    jbtnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // rep keeps whatever the constructor set, so getRepository() returns the original entry or
        // null.
        okay = false;
        dispose();
      }
    });
  }
}
