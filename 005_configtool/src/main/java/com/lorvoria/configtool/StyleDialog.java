/*
 * Edits which block styles the "tlbStyle" combo item offers and the text shown for each, using
 * nine rows of a check box and a text field for P, H1 to H6, PRE and ADDRESS. All row widgets and
 * both button lists are static, so every instance shares them, and the static dialog field points
 * at the latest instance built; a constructor must run before showDialog. setupFields reads the
 * combo item from commandList, or from formatList when commandList has none, and ticks the
 * matching rows; updateStyleData writes the ticked rows back. Check box clicks run refreshCombo,
 * OK writes back before hiding, and Cancel only hides.
 */
package com.lorvoria.configtool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class StyleDialog extends JDialog {

	/**
	 * Latest instance built; showDialog and the button handlers show and hide this one, not
	 * necessarily the instance whose method runs.
	 */
	static StyleDialog dialog;
	JPanel jPanel1 = new JPanel();
	JButton cancelBtn = new JButton();
	JButton okBtn = new JButton();
	/**
	 * Row widgets are static so the static setupFields, resetStyle and updateStyleData can reach
	 * them without an instance; a new dialog therefore reuses the same components and whatever
	 * state they hold.
	 */
	static JTextField styleNamePF = new JTextField();
	static JTextField styleNameH6F = new JTextField();
	static JTextField styleNameH5F = new JTextField();
	static JTextField styleNameAdrF = new JTextField();
	static JTextField styleNameH3F = new JTextField();
	static JTextField styleNameH4F = new JTextField();
	static JTextField styleNamePreF = new JTextField();
	static JTextField styleNameH1F = new JTextField();
	static JTextField styleNameH2F = new JTextField();
	static JCheckBox styleNameP = new JCheckBox();
	static JCheckBox styleNameH1 = new JCheckBox();
	static JCheckBox styleNameH2 = new JCheckBox();
	static JCheckBox styleNameH3 = new JCheckBox();
	static JCheckBox styleNameH4 = new JCheckBox();
	static JCheckBox styleNameH5 = new JCheckBox();
	static JCheckBox styleNameH6 = new JCheckBox();
	static JCheckBox styleNamePre = new JCheckBox();
	static JCheckBox styleNameAdr = new JCheckBox();
	static JSeparator jSeparator2 = new JSeparator();
	/**
	 * Set on each showDialog or public setupFields call; commandList is searched first and
	 * formatList is the fallback.
	 */
	static tbarBtnList commandList;
	static tbarBtnList formatList;
	/**
	 * Modal (third argument true), so setVisible(true) in showDialog blocks until OK or Cancel
	 * hides it. dialog is assigned before jbInit so it refers to this instance even if layout
	 * throws; the exception is only printed.
	 */
	public StyleDialog(Frame frame, String title, String labelText) {
		super(frame, title, true);
		dialog = this;
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception {
		// The nine check boxes are static and get a new listener from each jbInit call, so they
		// are handed to SizeDialog.dropOldListeners before this method attaches its own.
		SizeDialog.dropOldListeners(StyleDialog.class, new AbstractButton[] {styleNameP, styleNameH1, styleNameH2, styleNameH3, styleNameH4, styleNameH5, styleNameH6, styleNamePre, styleNameAdr});
		this.setSize(410,456);
		this.setResizable(false);
		// Mac convention places OK on the right
		if(System.getProperty("java.vm.vendor").toLowerCase().startsWith("apple")){
			cancelBtn.setBounds(new Rectangle(198, 384, 80, 27));
			okBtn.setBounds(new Rectangle(290, 384, 80, 27));
		}else{
			cancelBtn.setBounds(new Rectangle(290, 384, 80, 27));
			okBtn.setBounds(new Rectangle(198, 384, 80, 27));
		}
		cancelBtn.setText("Cancel");
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				cancelBtn_actionPerformed(e);
			}
		});
		okBtn.setText("OK");
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				okBtn_actionPerformed(e);
			}
		});
		// Null layout with fixed rows: each row sits 39 px below the last, from y=16 for P to
		// y=328 for ADDRESS, with the check box at x=22 and its field at x=90, 277 px wide.
		styleNameH6F.setBounds(new Rectangle(90, 250, 277, 27));
		styleNameH5F.setBounds(new Rectangle(90, 211, 277, 27));
		styleNameAdrF.setBounds(new Rectangle(90, 328, 277, 27));
		styleNameH3F.setBounds(new Rectangle(90, 133, 277, 27));
		styleNameH4F.setBounds(new Rectangle(90, 172, 277, 27));
		styleNamePreF.setBounds(new Rectangle(90, 289, 277, 27));
		styleNameH1F.setBounds(new Rectangle(90, 55, 277, 27));
		styleNameH2F.setBounds(new Rectangle(90, 94, 277, 27));
		jPanel1.setLayout(null);
		styleNamePF.setBounds(new Rectangle(90, 16, 277, 27));
		styleNameP.setText(" \" P \"");
		styleNameP.setBounds(new Rectangle(22, 16, 64, 27));
		styleNameP.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				styleNameP_actionPerformed(e);
			}
		});
		styleNameH1.setText("\"H1\"");
		styleNameH1.setBounds(new Rectangle(22, 55, 64, 27));
		styleNameH1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				styleNameH1_actionPerformed(e);
			}
		});
		styleNameH2.setText("\"H2\"");
		styleNameH2.setBounds(new Rectangle(22, 94, 63, 27));
		styleNameH2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				styleNameH2_actionPerformed(e);
			}
		});
		styleNameH3.setText("\"H3\"");
		styleNameH3.setBounds(new Rectangle(22, 133, 63, 27));
		styleNameH3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				styleNameH3_actionPerformed(e);
			}
		});
		styleNameH4.setText("\"H4\"");
		styleNameH4.setBounds(new Rectangle(22, 172, 64, 27));
		styleNameH4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				styleNameH4_actionPerformed(e);
			}
		});
		styleNameH5.setText("\"H5\"");
		styleNameH5.setBounds(new Rectangle(22, 211, 63, 27));
		styleNameH5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				styleNameH5_actionPerformed(e);
			}
		});
		styleNameH6.setText("\"H6\"");
		styleNameH6.setBounds(new Rectangle(22, 250, 53, 27));
		styleNameH6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				styleNameH6_actionPerformed(e);
			}
		});
		styleNamePre.setText("\"PRE\"");
		styleNamePre.setBounds(new Rectangle(22, 289, 62, 27));
		styleNamePre.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				styleNamePre_actionPerformed(e);
			}
		});
		styleNameAdr.setText("\"ADR\"");
		styleNameAdr.setBounds(new Rectangle(22, 328, 67, 27));
		styleNameAdr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				styleNameAdr_actionPerformed(e);
			}
		});

		jSeparator2.setBounds(new Rectangle(7, 372, 373, 13));
		// Adding the static widgets to this panel takes them out of any panel an earlier instance
		// put them in, since a Swing component has only one parent.
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(styleNamePF, null);
		jPanel1.add(styleNameP, null);
		jPanel1.add(styleNameH1F, null);
		jPanel1.add(styleNameH1, null);
		jPanel1.add(styleNameH2F, null);
		jPanel1.add(styleNameH2, null);
		jPanel1.add(styleNameH3F, null);
		jPanel1.add(styleNameH3, null);
		jPanel1.add(styleNameH4F, null);
		jPanel1.add(styleNameH4, null);
		jPanel1.add(styleNameH6F, null);
		jPanel1.add(styleNameH6, null);
		jPanel1.add(styleNamePreF, null);
		jPanel1.add(styleNamePre, null);
		jPanel1.add(styleNameAdrF, null);
		jPanel1.add(styleNameAdr, null);
		jPanel1.add(okBtn, null);
		jPanel1.add(cancelBtn, null);
		jPanel1.add(jSeparator2, null);
		jPanel1.add(styleNameH5F, null);
		jPanel1.add(styleNameH5, null);
	}

	/**
	 * Stores both lists, fills the rows from their "tlbStyle" item, then places and shows the
	 * dialog; being modal, it returns only after the dialog is hidden. The result is always null,
	 * so callers read the outcome from the combo item itself.
	 */
	public static String showDialog(Component comp, tbarBtnList cList, tbarBtnList fList){
		commandList = null;
		formatList = null;
		commandList =cList;
		formatList = fList;
		setupFields();

		dialog.setLocationRelativeTo(comp);
		dialog.setVisible(true);
		return null;
	}

	/**
	 * Public form of the private setupFields that also stores the two lists, so a caller can fill
	 * the rows without showing the dialog. Rows are only ticked here, never cleared: after one
	 * list with H1 and then one with only P, both H1 and P are ticked unless resetStyle ran in
	 * between.
	 */
	public static void setupFields(tbarBtnList cList, tbarBtnList fList){
		commandList =cList;
		formatList = fList;
		// One of the two lists must hold the "tlbStyle" item, or temp stays null when getItems is
		// called.
		ComboBoxItem temp = commandList.getComboItem("tlbStyle");
		if(temp==null){
			temp = formatList.getComboItem("tlbStyle");
		}
		Object[] items = temp.getItems();
		for(int i =0;i<items.length;i++){
			// Names are matched exactly; an item whose name is none of the nine is skipped, and
			// updateStyleData then leaves it out because it adds back only the nine known names.
			ComboItem item = (ComboItem)items[i];
			if(item.getName().equals("H1")){
				styleNameH1.setSelected(true);
				styleNameH1F.setText(item.getText());
				styleNameH1F.setEnabled(true);
			}else if(item.getName().equals("P")){
				styleNameP.setSelected(true);
				styleNamePF.setText(item.getText());
				styleNamePF.setEnabled(true);
			}else if(item.getName().equals("H2")){
				styleNameH2.setSelected(true);
				styleNameH2F.setText(item.getText());
				styleNameH2F.setEnabled(true);
			}else if(item.getName().equals("H3")){
				styleNameH3.setSelected(true);
				styleNameH3F.setText(item.getText());
				styleNameH3F.setEnabled(true);
			}else if(item.getName().equals("H4")){
				styleNameH4.setSelected(true);
				styleNameH4F.setText(item.getText());
				styleNameH4F.setEnabled(true);
			}else if(item.getName().equals("H5")){
				styleNameH5.setSelected(true);
				styleNameH5F.setText(item.getText());
				styleNameH5F.setEnabled(true);
			}else if(item.getName().equals("H6")){
				styleNameH6.setSelected(true);
				styleNameH6F.setText(item.getText());
				styleNameH6F.setEnabled(true);
			}else if(item.getName().equals("PRE")){
				styleNamePre.setSelected(true);
				styleNamePreF.setText(item.getText());
				styleNamePreF.setEnabled(true);
			}else if(item.getName().equals("ADDRESS")){
				styleNameAdr.setSelected(true);
				styleNameAdrF.setText(item.getText());
				styleNameAdrF.setEnabled(true);
			}
		}
		// Rewriting the combo item at once puts it in the fixed row order, so even opening and
		// cancelling reorders it: items H2 then P come back as P then H2.
		updateStyleData();
	}

	/**
	 * Same fill as the public overload, using the lists already stored by showDialog.
	 */
	private static void setupFields(){
		ComboBoxItem temp = commandList.getComboItem("tlbStyle");
		if(temp==null){
			temp = formatList.getComboItem("tlbStyle");
		}
		Object[] items = temp.getItems();
		for(int i =0;i<items.length;i++){
			ComboItem item = (ComboItem)items[i];
			if(item.getName().equals("H1")){
				styleNameH1.setSelected(true);
				styleNameH1F.setText(item.getText());
				styleNameH1F.setEnabled(true);
			}else if(item.getName().equals("P")){
				styleNameP.setSelected(true);
				styleNamePF.setText(item.getText());
				styleNamePF.setEnabled(true);
			}else if(item.getName().equals("H2")){
				styleNameH2.setSelected(true);
				styleNameH2F.setText(item.getText());
				styleNameH2F.setEnabled(true);
			}else if(item.getName().equals("H3")){
				styleNameH3.setSelected(true);
				styleNameH3F.setText(item.getText());
				styleNameH3F.setEnabled(true);
			}else if(item.getName().equals("H4")){
				styleNameH4.setSelected(true);
				styleNameH4F.setText(item.getText());
				styleNameH4F.setEnabled(true);
			}else if(item.getName().equals("H5")){
				styleNameH5.setSelected(true);
				styleNameH5F.setText(item.getText());
				styleNameH5F.setEnabled(true);
			}else if(item.getName().equals("H6")){
				styleNameH6.setSelected(true);
				styleNameH6F.setText(item.getText());
				styleNameH6F.setEnabled(true);
			}else if(item.getName().equals("PRE")){
				styleNamePre.setSelected(true);
				styleNamePreF.setText(item.getText());
				styleNamePreF.setEnabled(true);
			}else if(item.getName().equals("ADDRESS")){
				styleNameAdr.setSelected(true);
				styleNameAdrF.setText(item.getText());
				styleNameAdrF.setEnabled(true);
			}
		}
		updateStyleData();
	}

	/**
	 * Rebuilds the "tlbStyle" combo item from the ticked rows. The owner is chosen by whether its
	 * getList holds "tlbStyle", not by getComboItem as in setupFields; one of the two must, or
	 * btns stays null. Each ticked row adds its field text with its fixed name, in P, H1 to H6,
	 * PRE, ADDRESS order; an unticked row is left out even if its field holds text.
	 */
	private static void updateStyleData(){
		tbarBtnList btns = null;
		LinkedList l = commandList.getList();
		if(l.contains("tlbStyle") ) btns = commandList;
		else if(formatList.getList().contains("tlbStyle") ){
			btns = formatList;
			btns.getComboArray();
		}
		ComboBoxItem items = btns.getComboItem("tlbStyle");
		items.clearList();
		if(styleNameP.isSelected())items.add(styleNamePF.getText(),"P");
		if(styleNameH1.isSelected())items.add(styleNameH1F.getText(),"H1");
		if(styleNameH2.isSelected())items.add(styleNameH2F.getText(),"H2");
		if(styleNameH3.isSelected())items.add(styleNameH3F.getText(),"H3");
		if(styleNameH4.isSelected())items.add(styleNameH4F.getText(),"H4");
		if(styleNameH5.isSelected())items.add(styleNameH5F.getText(),"H5");
		if(styleNameH6.isSelected())items.add(styleNameH6F.getText(),"H6");
		if(styleNamePre.isSelected())items.add(styleNamePreF.getText(),"PRE");
		if(styleNameAdr.isSelected())items.add(styleNameAdrF.getText(),"ADDRESS");
	}

	/**
	 * Runs on every check box click: re-enables all nine boxes and enables each field only while
	 * its box is ticked, so only a style that will be saved can have its text edited.
	 */
	private void refreshCombo(){
		styleNamePre.setEnabled(true);
		if(styleNamePre.isSelected()) styleNamePreF.setEnabled(true); else styleNamePreF.setEnabled(false);
		styleNameH1.setEnabled(true);
		if(styleNameH1.isSelected()) styleNameH1F.setEnabled(true); else styleNameH1F.setEnabled(false);
		styleNameH2.setEnabled(true);
		if(styleNameH2.isSelected()) styleNameH2F.setEnabled(true); else styleNameH2F.setEnabled(false);
		styleNameH3.setEnabled(true);
		if(styleNameH3.isSelected()) styleNameH3F.setEnabled(true); else styleNameH3F.setEnabled(false);
		styleNameH4.setEnabled(true);
		if(styleNameH4.isSelected()) styleNameH4F.setEnabled(true); else styleNameH4F.setEnabled(false);
		styleNameH5.setEnabled(true);
		if(styleNameH5.isSelected()) styleNameH5F.setEnabled(true); else styleNameH5F.setEnabled(false);
		styleNameH6.setEnabled(true);
		if(styleNameH6.isSelected()) styleNameH6F.setEnabled(true); else styleNameH6F.setEnabled(false);
		styleNameP.setEnabled(true);
		if(styleNameP.isSelected()) styleNamePF.setEnabled(true); else styleNamePF.setEnabled(false);
		styleNameAdr.setEnabled(true);
		if(styleNameAdr.isSelected()) styleNameAdrF.setEnabled(true); else styleNameAdrF.setEnabled(false);
	}

	/**
	 * Unticks every row and empties and disables every field; the combo item itself is unchanged
	 * until updateStyleData runs.
	 */
	public static void resetStyle(){
		styleNamePre.setSelected(false);
		styleNameH1.setSelected(false);
		styleNameH2.setSelected(false);
		styleNameH3.setSelected(false);
		styleNameH4.setSelected(false);
		styleNameH5.setSelected(false);
		styleNameH6.setSelected(false);
		styleNameP.setSelected(false);
		styleNameAdr.setSelected(false);
		styleNamePreF.setEnabled(false);styleNamePreF.setText("");
		styleNameH1F.setEnabled(false);styleNameH1F.setText("");
		styleNameH2F.setEnabled(false);styleNameH2F.setText("");
		styleNameH3F.setEnabled(false);styleNameH3F.setText("");
		styleNameH4F.setEnabled(false);styleNameH4F.setText("");
		styleNameH5F.setEnabled(false);styleNameH5F.setText("");
		styleNameH6F.setEnabled(false);styleNameH6F.setText("");
		styleNamePF.setEnabled(false);styleNamePF.setText("");
		styleNameAdrF.setEnabled(false);styleNameAdrF.setText("");
	}

	/**
	 * Writes the ticked rows back into the combo item, then hides the dialog, which lets the
	 * blocked showDialog call return.
	 */
	void okBtn_actionPerformed(ActionEvent e) {
		updateStyleData();
		StyleDialog.this.dialog.setVisible(false);
	}

	/**
	 * Hides without writing back; setupFields already rewrote the combo item when the dialog
	 * opened, so only edits made since then are dropped.
	 */
	void cancelBtn_actionPerformed(ActionEvent e) {
		StyleDialog.this.dialog.setVisible(false);
	}

	void styleNameP_actionPerformed(ActionEvent e) {
		refreshCombo();
	}

	void styleNameH1_actionPerformed(ActionEvent e) {
		refreshCombo();
	}

	void styleNameH2_actionPerformed(ActionEvent e) {
		refreshCombo();
	}

	void styleNameH3_actionPerformed(ActionEvent e) {
		refreshCombo();
	}

	void styleNameH4_actionPerformed(ActionEvent e) {
		refreshCombo();
	}

	void styleNameH5_actionPerformed(ActionEvent e) {
		refreshCombo();
	}

	void styleNameH6_actionPerformed(ActionEvent e) {
		refreshCombo();
	}

	void styleNamePre_actionPerformed(ActionEvent e) {
		refreshCombo();
	}
	void styleNameAdr_actionPerformed(ActionEvent e) {
		refreshCombo();
	}
}
