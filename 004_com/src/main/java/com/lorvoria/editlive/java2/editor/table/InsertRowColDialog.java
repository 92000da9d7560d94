/*
 * Asks whether to insert rows or columns, how many, and before or after the current one, then
 * hands these choices to the caller. The constructor builds the widgets and registers the dialog
 * as listener for both type radios and both buttons. actionPerformed relabels the count and
 * location controls when the type changes, or records OK or Cancel in option and disposes. After
 * it closes, a caller reads getOption and, on OK, the insert type, location and number getters.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.AccessibilityUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

/**
 * The dialog to insert rows or columns into the current table
 */
public class InsertRowColDialog extends JDialog implements ActionListener {
	final GridBagLayout gridBagLayout1 = new GridBagLayout();
	final JRadioButton rowsRadio = new JRadioButton();
	final JRadioButton columnsRadio = new JRadioButton();
	final JLabel lblNum = new JLabel(Languages.getString(119));
	final JTextField numberField = JComponentFactory.createTextField(lblNum);
	final WholeNumberDocument numberDoc = new WholeNumberDocument();
	final JLabel lblLocation = new JLabel();
	final JRadioButton radioTop = new JRadioButton();
	final JRadioButton radioBottom = new JRadioButton();
	final JButton jbtnOk = new JButton();
	final JButton jbtnCancel = new JButton();
	final JSeparator jSeparator1 = new JSeparator();
	final JSeparator jSeparator2 = new JSeparator();
	final ButtonGroup buttonGroup1 = new ButtonGroup();
	final ButtonGroup buttonGroup2 = new ButtonGroup();
	Dimension prefSize;
	/**
	 * Only okAction changes this to OK_OPTION, so closing the dialog any other way reads as
	 * cancel.
	 */
	int option=JOptionPane.CANCEL_OPTION;

	public InsertRowColDialog(JTextPane htmlPane) {
		// The owner frame comes from the editor pane. The dialog is non-modal in
		// UIUtils.testingMode, because setVisible on a modal dialog blocks its caller.
		super(JOptionPane.getFrameForComponent(htmlPane), !UIUtils.testingMode);
		try {
			// Exceptions while building the UI are only printed, so the constructor still returns
			// a dialog that may be partly built.
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() {
		setModal(!UIUtils.testingMode);
		setResizable(false);
		setTitle (Languages.getString(92));


		rowsRadio.setText (Languages.getString(215));
		// Rows start selected, and the captions set here match the ones actionPerformed sets for
		// rowsAction, so the first view is consistent.
		rowsRadio.setSelected(true);
		rowsRadio.setActionCommand ("rowsAction");
		rowsRadio.addActionListener (this);

		getContentPane().setLayout(gridBagLayout1);
		columnsRadio.setText (Languages.getString(267));
		columnsRadio.setActionCommand ("colsAction");
		columnsRadio.addActionListener (this);
		buttonGroup1.add(rowsRadio);
		buttonGroup1.add(columnsRadio);

		// size the label to fit the wider of the two captions
		lblNum.setText (Languages.getString(118));
		prefSize=lblNum.getPreferredSize();

		// The row caption is set last because rows are selected at start.
		lblNum.setText (Languages.getString(119));
		// Keeps the wider width and the first caption's height: widths 80 and 95 give 95, so
		// swapping captions later never resizes the layout.
		prefSize=new Dimension((int)java.lang.Math.max(prefSize.getWidth(), lblNum.getPreferredSize().getWidth()), (int)prefSize.getHeight());
		lblNum.setPreferredSize(prefSize);

		numberField.setHorizontalAlignment(SwingConstants.TRAILING);
		// The document goes in before setText, because replacing a field's document discards its
		// text; the starting "1" would be lost otherwise.
		numberField.setDocument(numberDoc);
		numberField.setText("1");

		lblLocation.setText (Languages.getString(106));
		radioTop.setText (Languages.getString(13));
		radioTop.setSelected(true);
		radioBottom.setText (Languages.getString(21));
		buttonGroup2.add(radioTop);
		buttonGroup2.add(radioBottom);



		jbtnOk.setText (Languages.getString(200));
		jbtnOk.setActionCommand ("okAction");
		jbtnOk.addActionListener (this);

		jbtnCancel.setText (Languages.getString(29));
		jbtnCancel.setActionCommand ("cancelAction");
		jbtnCancel.addActionListener (this);

		JComponentFactory.registerEscape(this, this);

		JComponentFactory.setButtonPrefSize(jbtnCancel, jbtnOk);
		JPanel buttons = new JPanel();
		jbtnOk.setDefaultCapable(true);
		// As the root pane's default button, OK fires when Enter is pressed in the dialog.
		getRootPane().setDefaultButton(jbtnOk);


		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// LAYOUT Intro Line 1
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = 20;
		gbc.insets.left = 20;
		getContentPane().add(rowsRadio, gbc);

		gbc.insets.left = 14;
		gbc.insets.right = 20;
		getContentPane().add(columnsRadio, gbc);

		// LAYOUT Intro Line 2
		gbc.gridx = 0;
		// gridx 0 with gridy still RELATIVE starts a new row. The label spans columns 0 and 1, and
		// the field, at column 2 with REMAINDER, fills the rest.
		gbc.insets.top = 8;
		gbc.insets.left = 20;
		gbc.insets.right = 0;
		getContentPane().add(lblNum, gbc);

		gbc.gridx = 2;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets.left = 0;
		gbc.insets.right = 20;
		getContentPane().add(numberField, gbc);

		// LAYOUT Location (header)
		gbc.gridx = GridBagConstraints.RELATIVE;
		// The previous component ended its row with REMAINDER, so lblLocation begins the next row
		// and the separator fills what remains.
		gbc.gridwidth = 1;
		gbc.insets.top = 14;
		gbc.insets.left = 20;
		gbc.insets.right = 0;
		getContentPane().add(lblLocation, gbc);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets.left = 0;
		gbc.insets.right = 20;
		getContentPane().add(jSeparator1, gbc);

		// LAYOUT Location (sel)
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.left = 20;
		getContentPane().add(radioTop, gbc);
		
		// radioTop still carries gridwidth REMAINDER from the separator, so radioBottom lands on
		// the row below, stacked with a 6-pixel gap.
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.insets.top = 6;
		getContentPane().add(radioBottom, gbc);

		// LAYOUT Dialog
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets.top = 14;
		getContentPane().add(jSeparator2, gbc);

		// When the mrj.version system property is present, Cancel is placed before OK; otherwise
		// OK comes first.
		if (System.getProperty("mrj.version") != null) {
			buttons.add (jbtnCancel);
			buttons.add (Box.createHorizontalStrut (6));
			buttons.add (jbtnOk);
		} else {
			buttons.add (jbtnOk);
			buttons.add (Box.createHorizontalStrut (6));
			buttons.add (jbtnCancel);
		}

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.bottom = 20;
		gbc.insets.right = 20;
		getContentPane().add(buttons, gbc);

		pack();
		JComponentFactory.positionDialog(this);
		setNames();
	}
	
	/**
	 * Component names stay fixed whatever language the captions are shown in.
	 */
	public void setNames() {
		rowsRadio.setName("rowsRadio");
		columnsRadio.setName("columnsRadio");
		numberField.setName("numberField");
		radioTop.setName("radioTop");
		radioBottom.setName("radioBottom");
		jbtnOk.setName("jbtnOk");
		jbtnCancel.setName("jbtnCancel");
	}
	
	public void actionPerformed (ActionEvent e) {
		String lblNumText;
		// A null command takes the Cancel path.
		if ((e.getActionCommand() == null) || e.getActionCommand().equals("cancelAction")) {
			option=JOptionPane.CANCEL_OPTION;
			dispose();
		} else if (e.getActionCommand().equals("rowsAction")) {
			lblNumText = Languages.getString(119);
			lblNum.setText (lblNumText);
			// The field's accessible name follows the visible caption, so assistive tools announce
			// the current row or column wording.
			AccessibilityUtils.setAccessibleName(numberField, lblNumText);
			radioTop.setText (Languages.getString(13));
			radioBottom.setText (Languages.getString(21));
		} else if (e.getActionCommand().equals("colsAction")) {
			lblNumText = Languages.getString(118);
			lblNum.setText (lblNumText);
			AccessibilityUtils.setAccessibleName(numberField, lblNumText);
			// Columns use their own pair of location captions, while the radio buttons and their
			// selection stay the same.
			radioTop.setText (Languages.getString(98));
			radioBottom.setText (Languages.getString(270));
		} else if (e.getActionCommand().equals("okAction")) {
			option=JOptionPane.OK_OPTION;
			dispose();
		}
	}
	public int getOption() {
		return option;
	}

    /* returns 0 for row,
	 * 1 for columns
	 */
	public int getInsertType() {
		// Any state other than columnsRadio selected yields ROW_INSERT.
		int retValue=TableAction.ROW_INSERT;
		if (columnsRadio.isSelected())
			retValue=TableAction.COLUMN_INSERT;
		return retValue;
	}


    /* returns 0 for before the selected row/column
	 * 1 for after.
     *  for when getOption == 0
	 */
	public int getInsertLocation() {
		// The result follows radioBottom alone: bottom selected gives 1 for either type, and top
		// gives 0.
		int retValue=0;
		if (rowsRadio.isSelected() && radioBottom.isSelected())
			retValue=1;
		else if (columnsRadio.isSelected() && radioBottom.isSelected())
			retValue=1;
		else if (columnsRadio.isSelected() && radioTop.isSelected())
			retValue=0;
		return retValue;
	}


    /* the number of rows to insert
	 *
	 */
	public int getInsertNumber() {
		// Throws NumberFormatException when the field is empty or holds a number beyond int range,
		// such as 3000000000.
		return Integer.parseInt(numberField.getText());
	}
}
