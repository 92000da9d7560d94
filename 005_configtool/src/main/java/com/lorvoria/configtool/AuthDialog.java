/*
 * Modal form for editing a realm, username, password and domain. The caller constructs it,
 * optionally pre-filled from an Authorization, and shows it. After the modal wait ends, the caller
 * reads okay() to learn whether OK was pressed and getAuthorization() to collect the entered
 * values.
 */
package com.lorvoria.configtool;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AuthDialog extends JDialog {

  private Authorization auth;
	/**
	 * False until OK is pressed; Cancel resets it, and closing the window another way leaves it
	 * unchanged.
	 */
	private boolean okay = false;

  JLabel lblRealm = new JLabel();

  JLabel lblUsername = new JLabel();

  JLabel lblPassword = new JLabel();

  JLabel lblDomain = new JLabel();

  JTextField txtUsername = new JTextField();

  JTextField txtPassword = new JTextField();

  JTextField txtDomain = new JTextField();

  JTextField txtRealm = new JTextField();

  JButton btnCancel = new JButton();

  JButton btnOK = new JButton();

  public AuthDialog() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * auth must be non-null; its values are copied into the text fields only after jbInit has
   * created and placed them.
   */
  public AuthDialog(Authorization auth) {
    this.auth = auth;
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    txtUsername.setText(auth.getUsername());
    txtPassword.setText(auth.getPassword());
    txtDomain.setText(auth.getDomain());
    txtRealm.setText(auth.getRealm());
  }

  private void jbInit() throws Exception {
    // Being modal, showing the dialog blocks the caller until one of the buttons disposes it.
    this.setModal(true);
    this.setSize(378, 228);
    lblRealm.setText("Realm:");
    lblRealm.setBounds(new Rectangle(8, 9, 103, 19));
    this.getContentPane().setLayout(null);
    lblUsername.setText("Username:");
    lblUsername.setBounds(new Rectangle(7, 41, 91, 20));
    lblPassword.setText("Password:");
    lblPassword.setBounds(new Rectangle(7, 77, 91, 19));
    lblDomain.setText("Domain:");
    lblDomain.setBounds(new Rectangle(7, 118, 99, 22));
    txtUsername.setBounds(new Rectangle(101, 40, 218, 24));
    txtPassword.setBounds(new Rectangle(101, 74, 218, 24));
    txtDomain.setBounds(new Rectangle(101, 113, 218, 24));
    txtRealm.setBounds(new Rectangle(101, 8, 218, 24));
    btnCancel.setText("Cancel");
    btnCancel.setBounds(new Rectangle(282, 168, 87, 26));
    btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				AuthDialog.this.okay = false;
				dispose();
			}
		});
    btnOK.setBounds(new Rectangle(185, 168, 87, 26));
    btnOK.setText("OK");
    btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AuthDialog.this.okay = true;
				dispose();
			}
		});
    this.getContentPane().add(lblRealm, null);
    this.getContentPane().add(lblPassword, null);
    this.getContentPane().add(txtRealm, null);
    this.getContentPane().add(txtUsername, null);
    this.getContentPane().add(txtPassword, null);
    this.getContentPane().add(txtDomain, null);
    this.getContentPane().add(lblUsername, null);
    this.getContentPane().add(lblDomain, null);
    this.getContentPane().add(btnCancel, null);
    this.getContentPane().add(btnOK, null);
  }


	public boolean okay() {

	  return okay;
	}


	/**
	 * Builds a new Authorization from the current field text on each call, so it reflects edits
	 * even after Cancel. The object passed to the constructor is left unchanged.
	 */
	public Authorization getAuthorization() {

		Authorization auth = new Authorization(txtRealm.getText(), txtUsername.getText(), txtPassword.getText(), txtDomain.getText());


		return auth;
	}
}
