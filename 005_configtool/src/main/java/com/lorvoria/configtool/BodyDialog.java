package com.lorvoria.configtool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * This is the body attribute edit dialog class.
 * This class is responsible for the body configuration settings
 * that allows the body tag elements to be set
 */
public class BodyDialog extends JDialog {
    /**
     * The most recently constructed instance. showDialog and the button handlers act on it, so one
     * must exist before showDialog is called.
     */
    static BodyDialog dialog; // singleton class
    static DocumentElem doc;
    JPanel jPanel1 = new JPanel();
    JButton okBtn = new JButton();
    JButton cancelBtn = new JButton();

    /**
     * The fields are static so that the static setupFields can fill them. All instances share
     * them.
     */
    static JTextField backgroundF = new JTextField();
    static JTextField bgColorF = new JTextField();
    static JTextField linkF = new JTextField();
    static JTextField textF = new JTextField();
    static JTextField vlinkF = new JTextField();
    static JTextField alinkF = new JTextField();
    JLabel backgroundL = new JLabel();
    JLabel bgColorL = new JLabel();
    JLabel linkL = new JLabel();
    JLabel textL = new JLabel();
    JLabel vlinkL = new JLabel();
    JLabel alinkL = new JLabel();
    JSeparator jSeparator1 = new JSeparator();

/**
 * Constructor
 * @param frame the frame parent for this dialog
 * @param title the string for the dialogs title
 * @param labelText not used
 */
  public BodyDialog(Frame frame, String title, String labelText) {
    super(frame, title, true);
    dialog = this;

    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

/**
 * This method initialises all the dialog GUI components
 */
  private void jbInit() throws Exception {
    this.setSize(449, 335);
    this.setResizable(false);

    // as the button placement is based on the platform
    // this is used to set either the ok or cancel button
    // to position 1
    if (System.getProperty("java.vm.vendor").toLowerCase().startsWith("apple")) {
	okBtn.setBounds(new Rectangle(344, 267, 80, 27));
	cancelBtn.setBounds(new Rectangle(247, 267, 80, 27));
    } else {
	okBtn.setBounds(new Rectangle(247, 267, 80, 27));
	cancelBtn.setBounds(new Rectangle(344, 267, 80, 27));
    }

    okBtn.setText("OK");
    okBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okBtn_actionPerformed(e);
          }
      });

	  // With a null layout, each component is placed only by its setBounds call.
	  jPanel1.setLayout(null);

    cancelBtn.setText("Cancel");
    cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
	     cancelBtn_actionPerformed(e);
	    }
    });

    backgroundF.setBounds(new Rectangle(145, 16, 277, 27));
    bgColorF.setBounds(new Rectangle(145, 55, 277, 27));
    linkF.setBounds(new Rectangle(145, 94, 277, 27));
    textF.setBounds(new Rectangle(145, 133, 277, 27));
    vlinkF.setBounds(new Rectangle(145, 172, 277, 27));
    alinkF.setBounds(new Rectangle(145, 211, 277, 27));

    backgroundL.setText("Background :");
    backgroundL.setBounds(new Rectangle(22, 16, 115, 27));

    bgColorL.setText("Background Color :");
    bgColorL.setBounds(new Rectangle(22, 55, 126, 27));

    linkL.setText("Link :");
    linkL.setBounds(new Rectangle(22, 94, 68, 27));

    textL.setText("Text :");
    textL.setBounds(new Rectangle(22, 133, 79, 27));

    vlinkL.setText("VisitedLink :");
    vlinkL.setBounds(new Rectangle(22, 172, 101, 27));

    alinkL.setText("Active Link :");
    alinkL.setBounds(new Rectangle(22, 211, 118, 27));

    jSeparator1.setBounds(new Rectangle(9, 255, 420, 13));


	  this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(backgroundF, null);
    jPanel1.add(bgColorF, null);
    jPanel1.add(linkF, null);
    jPanel1.add(textF, null);
    jPanel1.add(vlinkF, null);
    jPanel1.add(alinkF, null);

	  jPanel1.add(backgroundL, null);
    jPanel1.add(bgColorL, null);
    jPanel1.add(linkL, null);
    jPanel1.add(vlinkL, null);
    jPanel1.add(alinkL, null);
		jPanel1.add(textL, null);

    jPanel1.add(jSeparator1, null);
	  jPanel1.add(cancelBtn, null);
    jPanel1.add(okBtn, null);

		}

    /**
     * Updates the body with the new values
     * and closes the dialog on button press
     */
    void okBtn_actionPerformed(ActionEvent e) {

	this.updateBody();

	// Hides the shared instance. The values already written to doc stay.
	dialog.setVisible(false);
    }

		/**
     * cancels any changes and closes the dialog on button press
     */
    void cancelBtn_actionPerformed(ActionEvent e) {

	// Leaves doc untouched. The next showDialog reloads the fields from doc, which discards any
	// edits.
	dialog.setVisible(false);
    }

	/**
	 * adoc must be non-null. The call blocks until OK or Cancel because the dialog is modal, and
	 * it always returns null.
	 */
	public static String showDialog(Component comp, DocumentElem adoc)
	{
    doc = null;
    doc = adoc;
    setupFields();

    dialog.setLocationRelativeTo(comp);
    dialog.setVisible(true);

		return null;
	}


	/**
	 * Shows the users' current attributes for the body tag.
   * The attributes are as follow :
   * <OL>
   *  <LI> Link </LI>
   *  <LI> Background </LI>
   *  <LI> Background Color </LI>
   *  <LI> Active Link </LI>
   *  <LI> Text </LI>
   *  <LI> Visited Link</LI>
   * </OL>
	 */
	private static void setupFields()
	{
    // A null attribute shows as an empty field.
    backgroundF.setText(doc.getbackground());
    bgColorF.setText(doc.getbgColor());
    linkF.setText(doc.getlink());
    textF.setText(doc.gettext());
		alinkF.setText(doc.getalink());
    vlinkF.setText(doc.getvlink());
    }

    /**
    * This method updates the bodys' attributes in the
    * document class
    */
    private void updateBody() {

	// setBody takes alink first, then background, bgColor, link, text and vlink. Reordering these
	// arguments stores values under the wrong attributes.
	doc.setBody(alinkF.getText(),
		    backgroundF.getText(),
		    bgColorF.getText(),
		    linkF.getText(),
		    textF.getText(),
        vlinkF.getText());
    }

}
