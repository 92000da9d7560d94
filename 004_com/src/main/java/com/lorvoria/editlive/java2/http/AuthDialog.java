package com.lorvoria.editlive.java2.http;

import com.lorvoria.apache.commons.httpclient.LorvoriaDES;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.registry.Registry;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.UIUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Displays a dialog to the user for authentication purposes.
 */

public class AuthDialog extends JDialog {

  private static final Log log = LogFactory.getLog(AuthDialog.class.getName());

  private static final byte[] VAL = {1, 2, 3, 4, 5, 6, 7, 8};

  private LorvoriaDES des = new LorvoriaDES();

  private String realm = "";
  private boolean okay = false;

  private JTextField username = new JTextField(12);
  private JTextField password = new JPasswordField(12);
  private JTextField domain = new JTextField(12);
  private JLabel domainLabel = new JLabel(Languages.getString(303), JLabel.LEFT);
  private JButton ok = new JButton(Languages.getString(200));
  private JButton cancel = new JButton(Languages.getString(29));
  private JLabel message = new JLabel("", JLabel.LEFT);
  private JPanel buttons = new JPanel();
  private JCheckBox remember = new JCheckBox(Languages.getString(319));

  private ActionListener cancelListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      dispose();
    }
  };

  public AuthDialog(JFrame parent, String message, String realm) {
    super(parent, Languages.getString(107), true);

    // initialise decrypter

    des.setKey(AuthDialog.VAL);

    // remember realm

     this.realm=realm;

    // close the dialog on escape

    UIUtils.registerEscape(this, cancelListener);

    // create main panel

    JPanel contentPane = new JPanel();
    contentPane.setBorder(new EmptyBorder(15, 15, 10, 15));
    setContentPane(contentPane);

    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints con = new GridBagConstraints();
    con.gridwidth = GridBagConstraints.REMAINDER;
    con.weightx = 1;
    con.weighty = 0;
    con.insets.bottom = 4;
    con.fill = GridBagConstraints.BOTH;


    this.message.setText(message);
    getContentPane().add(this.message, con);

    con.gridwidth = GridBagConstraints.RELATIVE;
    con.weighty = 0;
    con.weightx = 0;

    getContentPane().add(new JLabel(Languages.getString(254), JLabel.LEFT), con);
    con.weightx = 1;
    con.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add(username, con);

    con.gridwidth = GridBagConstraints.RELATIVE;
    con.weightx = 0;
    getContentPane().add(new JLabel(Languages.getString(205), JLabel.LEFT), con);
    con.weightx = 1;
    con.gridwidth = GridBagConstraints.REMAINDER;
    getContentPane().add(password, con);

    ActionListener okAction =  new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okay = true;
        dispose();
      }
    };

    ok.addActionListener(okAction);

    username.addActionListener(okAction);

    password.addActionListener(okAction);

    cancel.addActionListener(cancelListener);

    buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p.add(remember);
    buttons.add(p);
    JPanel okCancel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
    UIUtils.setButtonPrefSize(ok,cancel);
    if(System.getProperty("java.vm.vendor").toLowerCase().indexOf("apple")>=0){
      okCancel.add(cancel);
      okCancel.add(Box.createHorizontalStrut(12));
      okCancel.add(ok);
    }else{
      okCancel.add(ok);
      okCancel.add(Box.createHorizontalStrut(12));
      okCancel.add(cancel);
    }
    buttons.add(okCancel);

    con.gridwidth = GridBagConstraints.REMAINDER;
    con.gridheight = GridBagConstraints.REMAINDER;
    con.insets.bottom = 0;
    getContentPane().add(buttons, con);

    okay = false;

    pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = getSize();
    if (size.height > screenSize.height) {
      size.height = screenSize.height;
    }
    if (size.width > screenSize.width) {
      size.width = screenSize.width;
    }
    setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
    retrievePassword();
    setNames();
  }

  public void setNames(){
    username.setName("username");
    password.setName("password");
    domain.setName("domain");
    domainLabel.setName("domainLabel");
    ok.setName("ok");
    cancel.setName("cancel");
    message.setName("message");
    buttons.setName("buttons");
    remember.setName("remember");
  }
  /**
   * Return the username entered in the dialog
   *
   * @return the username
   */
  public String getUsername() {
    return username.getText();
  }

  /**
   * Return the password entered in the dialog
   *
   * @return the password
   */
  public String getPassword() {
    return password.getText();
  }

  /**
   * Return the domain entered in the dialog
   *
   * @return the domain
   */
  public String getDomain() {
    return domain.getText();
  }

  /**
   * Returns whether the okay button was pressed
   *
   * @return whether the okay button was pressed
   */
  public boolean okay() {
    return okay;
  }

  /**
   * Set the message that the dialog will display
   *
   * @param message the new message
   */
  public void setMessage(String message) {
    this.message.setText(message);
  }

  /**
   * Set the current contents of the dialog
   *
   * @param username the new username
   * @param password the new password
   * @param domain the new domian
   */
  public void setContents(String username, String password, String domain) {
    this.username.setText(username);
    this.password.setText(password);
    this.domain.setText(domain);
  }

  /**
   * Show the dialog box and wait for the user to enter some details
   * 
   * @param ntlm true to show an NTLM dialog, false for normal use
   */
  public void showDialog(boolean ntlm) {
    if (ntlm) {
      GridBagConstraints con = new GridBagConstraints();
      con.fill = GridBagConstraints.BOTH;
      con.weighty = 0;
      con.gridheight = GridBagConstraints.RELATIVE;

      con.gridwidth = GridBagConstraints.RELATIVE;
      con.weightx = 0;
      con.insets.bottom = 4;
      getContentPane().add(domainLabel, con);
      con.gridwidth = GridBagConstraints.REMAINDER;
      con.weightx = 1;
      getContentPane().add(domain, con);

      con.gridwidth =  GridBagConstraints.REMAINDER;
      con.gridheight = GridBagConstraints.REMAINDER;
      con.insets.bottom = 0;
      getContentPane().add(buttons, con);
    }
    else {
      getContentPane().remove(domainLabel);
      getContentPane().remove(domain);
    }

    ok.setDefaultCapable(true);
    getRootPane().setDefaultButton(ok);

    okay = false;

    if(!username.getText().equals("")) {
      password.requestFocus();
    }

    pack();
    super.show();

    if(okay()) {
      if(remember.isSelected()) {
        storePassword();
      }
      else {
        forgetPassword();
      }
    }
  }

  /**
   * Store the current password
   */
  private void storePassword() {
    try {
      String user = System.getProperty("user.name");
      Registry reg = EditorCommandHandler.getRegistry();

      reg.addProperty(realm+":"+user+":password", encrypt(password.getText()));
      reg.addProperty(realm+":"+user+":username", username.getText());
      reg.addProperty(realm+":"+user+":domain", domain.getText());
    }
    catch(Exception e) {
      // fail silently

      log.debug("Could not store authentication credentials.", e);
    }
  }

  /**
   * Convert a comma seperated string into an array of bytes
   *
   * @param val the string to convert
   * @return the conversion of the string to an array of bytes
   */
  private byte[] stringToBytes(String val) {
    StringTokenizer st = new StringTokenizer(val, ",");
    byte[] result = new byte[st.countTokens()];

    for (int i = 0; i < result.length; i++) {
      String token = st.nextToken();
      result[i] = Byte.parseByte(token);
    }

    return result;
  }

  /**
   * Convert an array of bytes into a comman seperated string of bytes
   *
   * @param bytes the bytes to convert
   * @return the conversion of the array of bytes into a string
   */
  private String bytesToString(byte[] bytes) {
    StringBuffer result = new StringBuffer();

    for(int i = 0; i < bytes.length; i++) {
      result.append(Byte.toString(bytes[i]));
      if (i + 1 < bytes.length) {
        result.append(",");
      }
    }

    return result.toString();
  }

  /**
   * Encrypt a string using a basic DES algorithm
   *
   * @param val the string to be encrypted
   * @return the encrypted string
   * @exception Exception thrown if there is a problem with encryption
   */
  private String encrypt(String val) throws Exception {
    byte[] b = new byte[8];
    byte[] all = val.getBytes("UTF-8");
    byte filler = 0;
    String result = "";
    int pos = 0;

    while (pos < all.length) {
      for (int i = 0; i < b.length; i++) {
        if (pos + i < all.length) {
          b[i] = all[pos + i];
        }
        else {
          b[i] = filler;
        }
      }
      pos += b.length;

      byte[] tmp = des.encrypt(b);
      if (!result.equals("")) {
        result += ",";
      }
      result += bytesToString(tmp);
    }

    return result;
  }

  /**
   * Decrypt a string using basic DES symmetric decryption
   *
   * @param val the string to be decrypted
   * @return the decrypted string
   * @exception Exception thrown if there is a problem with decryption
   */
  private String decrypt(String val) throws Exception {
    byte[] all = stringToBytes(val);
    byte[] b = new byte[8];
    byte[] plain = new byte[all.length];
    int len = 0;

    for (int pos = 0; pos < all.length;) {
      for (int i = 0; i < b.length; i++) {
        b[i] = all[pos + i];
      }

      pos += b.length;
      byte[] tmp = des.decrypt(b);

      int count = tmp.length;
      while ((count > 0) && (tmp[count - 1] == 0)) {
        count--;
      }

      byte[] tmp2 = new byte[count];
      for (int i = 0; i < count; i++) {
        tmp2[i] = tmp[i];
      }

      System.arraycopy(tmp2, 0, plain, len, count);
      len += count;
    }

    String strResult = new String(plain, 0, len, "UTF-8");

    return strResult;
  }

  /**
   * Retrieve a stored password from the registry and prepopulate the dialog
   * fields.
   */
  private void retrievePassword() {
    try {
      String user = System.getProperty("user.name");
      Registry reg = EditorCommandHandler.getRegistry();

      if (reg.contains(realm + ":" + user + ":password")) {
        password.setText(decrypt(reg.getProperty(realm + ":" + user + ":password")));
        remember.setSelected(true);
      }

      if (reg.contains(realm + ":" + user + ":username")) {
        username.setText(reg.getProperty(realm + ":" + user + ":username"));
        remember.setSelected(true);
      }

      if (reg.contains(realm + ":" + user + ":domain")) {
        domain.setText(reg.getProperty(realm + ":" + user + ":domain"));
        remember.setSelected(true);
      }
    }
    catch (Exception e) {
      // fails silently

      log.debug("Could not retrieve authentication credentials.", e);
    }
  }

  /**
   * Clear out any stored passwords from the registry.
   */
  private void forgetPassword() {
    try {
      String user = System.getProperty("user.name");
      Registry reg = EditorCommandHandler.getRegistry();

      reg.removeProperty(realm + ":" + user + ":password");
      reg.removeProperty(realm + ":" + user + ":username");
      reg.removeProperty(realm + ":" + user + ":domain");
    }
    catch (Exception e) {
      // fail silently

      log.debug("Failed to foret authentication credentials.", e);
    }
  }
}
