/*
 * Modal dialog for editing the name and data strings of an UploadData and, if needed, adding it to
 * an ImageList. The constructor stores itself in a static field that showDialog reuses, so one
 * instance must exist first. showDialog records the target, fills the static text fields and
 * blocks while the dialog is visible. OK writes the fields back only when both are non-empty;
 * Cancel hides the dialog and leaves the target untouched.
 */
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class DataDialog extends JDialog {
	static DataDialog dialog;
	static ImageList hlist;
	static UploadData h;
	/**
	 * True when the upload is already in the list, so OK edits it in place instead of appending it
	 * again.
	 */
	static boolean inList;

	JPanel jPanel1 = new JPanel();
	JButton okBtn = new JButton();
	JButton cancelBtn = new JButton();
	JSeparator jSeparator1 = new JSeparator();
	
	/**
	 * Static fields keep their text between showings, so when showDialog gets a null upload the
	 * previous values stay displayed.
	 */
	static JTextField dataF = new JTextField();
	static JTextField nameF = new JTextField();

	JLabel dataL = new JLabel();
	JLabel nameL = new JLabel();

	public DataDialog(Frame frame, String title, String labelText) {
		super(frame, title, true);
		dialog = this;

		try {
			jbInit();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setSize(415, 177);
		this.setResizable(false);

		jPanel1.setLayout(null);
		// Swaps the two button slots by VM vendor: when it starts with apple, OK sits on the right
		// at x 303 and Cancel at 211; elsewhere the order is reversed.
		if (System.getProperty("java.vm.vendor").toLowerCase().startsWith("apple")) {
			okBtn.setBounds(new Rectangle(303, 111, 80, 27));
			cancelBtn.setBounds(new Rectangle(211, 111, 80, 27));
		} else {
			okBtn.setBounds(new Rectangle(211, 111, 80, 27));
			cancelBtn.setBounds(new Rectangle(303, 111, 80, 27));
		}
		okBtn.setText("OK");
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okBtn_actionPerformed(e);
			}
		});
		cancelBtn.setText("Cancel");
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelBtn_actionPerformed(e);
			}
		});
		jSeparator1.setBounds(new Rectangle(17, 99, 364, 13));
		nameF.setBounds(new Rectangle(105, 16, 277, 27));
		dataF.setBounds(new Rectangle(105, 55, 277, 27));
		
		dataL.setText("Data:");
		nameL.setBounds(new Rectangle(22, 16, 81, 27));
		nameL.setText("Name :");
		dataL.setBounds(new Rectangle(22, 55, 81, 27));
				
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(nameF, null);
		jPanel1.add(dataF, null);
		jPanel1.add(dataL, null);
		jPanel1.add(nameL, null);
		jPanel1.add(jSeparator1, null);
		jPanel1.add(okBtn, null);
		jPanel1.add(cancelBtn, null);
	}

	public static String showDialog(Component comp, UploadData upload, ImageList ilist, boolean added) {

		// Both are cleared first and set only for a non-null upload, so a null upload leaves them
		// null and OK then does nothing.
		hlist = null;
		h = null;
		inList = added;
		if (upload != null) {
			hlist = ilist;
			h = upload;
			setupFields(h);
		}
		dialog.setLocationRelativeTo(comp);
		dialog.setVisible(true);
		return null;
	}

	/**
	 * Shows the current attributes of the upload data.
	 * The attributes are as follow :
	 * <OL>
	 *  <LI> Data </LI>
	 *  <LI> Name </LI>
	 * </OL>
	 */
	private static void setupFields(UploadData h) {

		dataF.setText(h.getData());
		nameF.setText(h.getName());
	}

	/**
	 * This method updates the upload data's attributes
	 * from the fields
	 */
	private void updateUploadData() {

		h.setData(dataF.getText());
		h.setName(nameF.getText());
	}

	/**
	 * Updates the upload data with the new values
	 * and closes the dialog on button press
	 */
	void okBtn_actionPerformed(ActionEvent e) {

		// Either being null, including a non-null upload paired with a null ilist, makes this
		// button do nothing.
		if (hlist != null && h != null){

			if (!dataF.getText().equals("") && !nameF.getText().equals("")) {
		
				updateUploadData();
		
				if (!inList) hlist.addData(h);
		
				dialog.setVisible(false);
				
			} else {
				// Each empty field adds an indented line, so with both empty the message lists
				// Data then Name; this dialog stays open for correction.
				String problems = "";
				if (dataF.getText().equals("")) problems += "    Data" + "\n";
				if (nameF.getText().equals("")) problems += "    Name" + "\n";
				JOptionPane pane = new JOptionPane ("Error!\n" + "The fields :" + "\n---------------------\n" + problems + "---------------------\n" + "can not be empty." , JOptionPane.ERROR_MESSAGE);
				JDialog dialogError = pane.createDialog(DataDialog.this, "Insufficent Information Error");
				dialogError.setResizable(false);
				dialogError.show();
			}
		}
	}

	/**
	 * cancels any changes and closes the dialog on button press
	 */
	void cancelBtn_actionPerformed(ActionEvent e) {

		dialog.setVisible(false);
	}
}
