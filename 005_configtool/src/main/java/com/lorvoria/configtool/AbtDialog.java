package com.lorvoria.configtool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * This is the about dialog class.
 * This class contains fields and methods that allow setup and
 * display of the about dialog box.
*/
public class AbtDialog extends JDialog {

  JLabel jIconLabel = new JLabel();
  JLabel JCompNameLabel = new JLabel();
  JButton jOKButton = new JButton();
  /**
   * Nothing in this class assigns it, so the label it feeds shows no text.
   */
  String sDomain = new String();
  JLabel jLabel1 = new JLabel();
  JLabel title1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JLabel jLabel5 = new JLabel();
  JLabel jLabel7 = new JLabel();

	/**
	 * Set by the constructor and read by showDialog; each new instance replaces the previous one.
	 */
	static AbtDialog dialog;


  public AbtDialog() {
		dialog = this;
    // Setup errors are printed rather than thrown, so construction still returns a dialog,
    // possibly only partly built.
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {

    setModal(true);
    setResizable(false);
		setSize(new Dimension(284, 307));

  	// center the dialog on the screen, clamping its size
		// to the screen size for the calculation
	  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	  Dimension aboutDialogSize = getSize();

	  // Clamping keeps the offsets below from going negative. A 284 by 307 dialog on a 1024 by 768
	  // screen lands at (370, 230), while on a screen narrower than 284 the width is clamped and x
	  // becomes 0.
	  if (aboutDialogSize.height > screenSize.height) {
		  aboutDialogSize.height = screenSize.height;
	  }
	  if (aboutDialogSize.width > screenSize.width) {
		  aboutDialogSize.width= screenSize.width;
	  }
  	         setLocation((screenSize.width - aboutDialogSize.width) / 2, (screenSize.height - aboutDialogSize.height) / 2);

    // The logo is looked up relative to this class's package; if loading it throws, a message box
    // reports the error and setup carries on.
    try {
      URL url = getClass().getResource("images/Large_Logo.gif");
      ImageIcon icon = new ImageIcon(url);
      jIconLabel.setIcon(icon);
    }
    catch(Exception e) {
      JOptionPane.showMessageDialog(this, "Error Loading EditLive! Icon\n");
    }
    jIconLabel.setBounds(new Rectangle(110, 8, 64, 64));
    // With no layout manager, every component below is placed only by its setBounds rectangle, in
    // content-pane pixels.
    getContentPane().setLayout(null);
    setForeground(Color.white);
    setTitle("About EditLive! for Java Configuration Tool");

    JCompNameLabel.setFont(new Font("Dialog", Font.PLAIN, 13));
    JCompNameLabel.setText(sDomain);
    JCompNameLabel.setBounds(new Rectangle(328, 99, 0, 0));

    jOKButton.setText("OK");
    jOKButton.setBounds(new Rectangle(102, 236, 80, 27));
    jOKButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jOKButton_actionPerformed(e);
        }
    });

		jLabel1.setFont(new Font("SansSerif", Font.BOLD, 14));

		// The leading spaces push the text toward the middle of the fixed-width label, which is
		// left-aligned by default.
		String titleText = "           EditLive! for Java";
		jLabel1.setText(titleText);
    jLabel1.setBounds(new Rectangle(33, 84, 209, 17));

		title1.setFont(new Font("SansSerif", Font.BOLD, 14));

		titleText = "          Configuration Tool";
		title1.setText(titleText);
    title1.setBounds(new Rectangle(33, 100, 209, 17));


		jLabel2.setFont(new Font("SansSerif", Font.PLAIN, 10));
		jLabel2.setText("Version 3.0.0.213");
    jLabel2.setBounds(new Rectangle(106, 139, 150, 15));

		jLabel4.setFont(new Font("SansSerif", Font.PLAIN, 10));
		jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel4.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel4.setText("Copyright 2001-2002 Acme Software Ltd,");
		jLabel4.setVerticalAlignment(SwingConstants.TOP);
		jLabel4.setVerticalTextPosition(SwingConstants.TOP);
		jLabel4.setBounds(new Rectangle(46, 194, 200, 15));

		jLabel5.setBounds(new Rectangle(97, 209, 97, 15));
		jLabel5.setVerticalTextPosition(SwingConstants.TOP);
		jLabel5.setVerticalAlignment(SwingConstants.TOP);
		jLabel5.setText("All Rights Reserved");
		jLabel5.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel5.setFont(new Font("SansSerif", Font.PLAIN, 10));
		jLabel5.setHorizontalAlignment(SwingConstants.CENTER);

    jLabel7.setFont(new Font("SansSerif", Font.PLAIN, 11));
    jLabel7.setHorizontalAlignment(SwingConstants.LEFT);
    jLabel7.setHorizontalTextPosition(SwingConstants.LEFT);
    jLabel7.setText("                 Contact info@acme.example");
    jLabel7.setVerticalAlignment(SwingConstants.TOP);
    jLabel7.setVerticalTextPosition(SwingConstants.TOP);

    jLabel7.setBounds(new Rectangle(30, 166, 244, 16));

    getContentPane().add(JCompNameLabel, null);
    getContentPane().add(jLabel1, null);
    getContentPane().add(title1, null);
    getContentPane().add(jIconLabel, null);
    getContentPane().add(jLabel7, null);
    getContentPane().add(jOKButton, null);


    getContentPane().add(jLabel5, null);
    getContentPane().add(jLabel4, null);
    getContentPane().add(jLabel2, null);

    jOKButton.setDefaultCapable(true);
		// Registering OK as the root pane's default button lets Enter close the dialog.
		getRootPane().setDefaultButton(jOKButton);

	}


  /**
   * closes the dialog on button press
   */
  void jOKButton_actionPerformed(ActionEvent e) {
    // Hiding ends the modal wait in showDialog; dispose then releases the window's native
    // resources.
    setVisible(false);
		dispose();

	}


	/**
	 * Moves the stored dialog next to comp, which overrides the screen centring done in jbInit. It
	 * then blocks until the dialog is closed, because the dialog is modal. The method always
	 * returns null.
	 */
	public static String showDialog(Component comp)
	{

		dialog.setLocationRelativeTo(comp);
		dialog.setVisible(true);

		return null;
	}

}
