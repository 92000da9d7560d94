package com.lorvoria.editlive.java2;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.UIUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Class to create a dialog containing information about the EditLive! applet.
 *
 */
public class AboutDialog extends JDialog {
  JLabel jIconLabel = new JLabel();
  JLabel JCompNameLabel = new JLabel();
  JButton jOKButton = new JButton();
  /**
   * These start as empty strings, but the constructor overwrites them with its arguments, which
   * may be null, so jbInit checks for null before calling methods on them.
   */
  String sDomain = new String();
  String sOrganisation = new String();
  JLabel lblLicenseMsg = new JLabel();
  JLabel lblCopyright = new JLabel();
  JLabel lblRights = new JLabel();
  JLabel lblProduct = new JLabel();
  JLabel lblVersion = new JLabel();
  JLabel lblOrganisation = new JLabel();
  JLabel lblDomain = new JLabel();
  JScrollPane jScroll = new JScrollPane();
  JTextArea txtAcknowledge = new JTextArea();

  /**
   * One listener instance serves both the OK button and the escape registration, so both close the
   * dialog through jOKButton_actionPerformed.
   */
  private ActionListener okListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      jOKButton_actionPerformed(e);
    }
  };
  
  /**
   * Constructs an instance of the AboutDialog class.
   */
  public AboutDialog(Frame owner, String productName, String sOrg, String sDom) {
    super(owner);
    sDomain = sDom;
    sOrganisation = sOrg;

    // Any exception while building the UI is printed and swallowed, so the constructor still
    // returns a dialog that may be only partly built.
    try {
      jbInit(productName);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit(String productName) {
    UIUtils.registerEscape(this, okListener);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setModal(true);
    setResizable(false);
    setSize(new Dimension(284, 407));
    // Each dimension is clamped to the screen before the spare space is halved, so the offset is
    // never negative; on a 1024x768 screen the 284x407 dialog lands at ((1024-284)/2, (768-407)/2)
    // = (370, 180).
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension aboutDialogSize = getSize();
    if (aboutDialogSize.height > screenSize.height) {
      aboutDialogSize.height = screenSize.height;
    }
    if (aboutDialogSize.width > screenSize.width) {
      aboutDialogSize.width = screenSize.width;
    }
    setLocation((screenSize.width - aboutDialogSize.width) / 2, (screenSize.height - aboutDialogSize.height) / 2);

    try {
      // A failure while loading the logo is logged and the label is left without an icon, so the
      // rest of the dialog still builds.
      URL url = getClass().getResource("images/Large_Logo.gif");
      ImageIcon icon = new ImageIcon(url);
      jIconLabel.setIcon(icon);
    } catch (Exception e) {
      System.err.println("Error Loading EditLive! Icon");
      e.printStackTrace();
    }

    getContentPane().setLayout(null);
    setForeground(Color.white);
    setTitle(Languages.getString(274, productName));

    // The text area sits in a scroll pane with no horizontal bar; word wrapping, set below, lets
    // long lines break instead of needing sideways scrolling.
    jScroll.getViewport().add(txtAcknowledge);
    jScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER); 
    txtAcknowledge.setEditable(false);
    
    txtAcknowledge.setText("This product includes code licensed from RSA Security, Inc.\n\nSome portions licensed from IBM are available at http://oss.software.ibm.com/icu4j/\n\nThis product includes software developed by the Apache Software Foundation (http://www.apache.org/).\n\nContains spell checking software from Wintertree Software Inc.\nThe Sentry Spelling-Checker Engine Copyright \u00a9 2000 Wintertree Software Inc.");
    // Putting the caret at 0 keeps the view scrolled to the top of the text.
    txtAcknowledge.setCaretPosition(0);
    // Disabling blocks editing and focus, and copying the normal foreground into the disabled
    // colour keeps the text from looking greyed out.
    txtAcknowledge.setEnabled(false);
    txtAcknowledge.setDisabledTextColor(txtAcknowledge.getForeground());
    txtAcknowledge.setWrapStyleWord(true);
    txtAcknowledge.setLineWrap(true);
    
    jScroll.setPreferredSize(new Dimension(338, 86));
    jOKButton.setText(Languages.getString(200));
    jOKButton.addActionListener(okListener);
    UIUtils.setButtonPrefSize(jOKButton);

    lblProduct.setFont(new Font("SansSerif", Font.BOLD, 14));
    lblProduct.setText(productName);
    lblVersion.setFont(new Font("SansSerif", Font.PLAIN, 10));
    lblVersion.setText(Languages.getString(255, "5.0.6.72"));
    lblVersion.setHorizontalAlignment(SwingConstants.CENTER);
    lblLicenseMsg.setFont(new Font("SansSerif", Font.PLAIN, 11));
    lblLicenseMsg.setHorizontalAlignment(SwingConstants.LEFT);
    lblLicenseMsg.setHorizontalTextPosition(SwingConstants.LEFT);
    // The first message is used when the domain is non-null, non-empty and not "UNREGISTERED" in
    // any case, or when the organisation is non-empty; for example, domain "unregistered" with an
    // empty organisation gives the second message.
    if (((sDomain != null && !sDomain.equals("") && !sDomain.equalsIgnoreCase("UNREGISTERED")) || 
          (sOrganisation != null && !sOrganisation.equals(""))))
      lblLicenseMsg.setText(Languages.getString(248));
    else
      lblLicenseMsg.setText(Languages.getString(280));
    lblLicenseMsg.setVerticalAlignment(SwingConstants.TOP);
    lblLicenseMsg.setVerticalTextPosition(SwingConstants.TOP);
    lblCopyright.setFont(new Font("SansSerif", Font.PLAIN, 10));
    lblCopyright.setHorizontalAlignment(SwingConstants.CENTER);
    lblCopyright.setHorizontalTextPosition(SwingConstants.CENTER);
    lblCopyright.setText(Languages.getString(49));
    lblCopyright.setVerticalAlignment(SwingConstants.TOP);
    lblCopyright.setVerticalTextPosition(SwingConstants.TOP);
    lblRights.setVerticalTextPosition(SwingConstants.TOP);
    lblRights.setVerticalAlignment(SwingConstants.TOP);
    lblRights.setText(Languages.getString(16));
    lblRights.setHorizontalTextPosition(SwingConstants.CENTER);
    lblRights.setFont(new Font("SansSerif", Font.PLAIN, 10));
    lblRights.setHorizontalAlignment(SwingConstants.CENTER);
    lblRights.setVerticalTextPosition(SwingConstants.TOP);

    // Both labels are filled only when an organisation is given, so a domain alone leaves them
    // empty even though it can still select the first licence message.
    if (sOrganisation != null && !sOrganisation.equalsIgnoreCase("")) {
      lblOrganisation.setText(sOrganisation);
      lblDomain.setText(sDomain);
    }

    // As the root pane's default button, OK is triggered by Enter.
    jOKButton.setDefaultCapable(true);
    getRootPane().setDefaultButton(jOKButton);
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    // REMAINDER puts each component on its own row, and only the top inset and anchor change
    // between rows: WEST for the licence block, CENTER elsewhere.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets.top = 20;
    gbc.insets.left = 20;
    gbc.insets.right = 20;
    
    getContentPane().add(jIconLabel, gbc);
    
    gbc.insets.top = 14;
    getContentPane().add(lblProduct, gbc);
    
    gbc.insets.top = 6;
    getContentPane().add(lblVersion, gbc);

    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets.top = 14;
    getContentPane().add(lblLicenseMsg, gbc);

    gbc.insets.top = 4;
    getContentPane().add(lblDomain, gbc);
    getContentPane().add(lblOrganisation, gbc);
    
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets.top = 14;
    getContentPane().add(lblCopyright, gbc);
    
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets.top = 4;
    getContentPane().add(lblRights, gbc);
    
    // The scroll pane is the only component with weights and BOTH fill, so it takes up any extra
    // space in the dialog.
    gbc.insets.top = 14;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.BOTH;
    getContentPane().add(jScroll, gbc);

    // The OK button is reset to no weight and no fill so it keeps its preferred size, with a
    // 20-pixel bottom inset.
    gbc.gridwidth = 1;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.bottom = 20;
    getContentPane().add(jOKButton, gbc);
    // Focus is requested here and again in show().
    jOKButton.grabFocus();

    setNames();
  }

  /**
   * Gives the button, scroll pane and text area fixed names so they can be found by name.
   */
  private void setNames() {
    jOKButton.setName("jOKButton");
    jScroll.setName("jScroll");
    txtAcknowledge.setName("txtAcknowledge");
  }
  
  public void show() {
    super.show();
    jOKButton.grabFocus();
  }

  /**
   * Hides and then disposes the dialog; DISPOSE_ON_CLOSE handles the window's own close control
   * separately.
   */
  void jOKButton_actionPerformed(ActionEvent e) {
    setVisible(false);
    dispose();
  }

}
