/*
 * Shows a modal Swing color chooser with an extra hex field added to its first chooser panel, and
 * keeps the two in step. Picking a color in the chooser writes its hex form into the field. Typing
 * in the field parses the text back into a color and sets it on the chooser. The constructor
 * blocks in show() until OK or Cancel closes the dialog, so getColor and getResult are read after
 * it returns.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.common.HexColorDocument;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ColorChooserDialog implements ChangeListener, DocumentListener
{
	private JTextField	hexField	= new JTextField(6);
	private JColorChooser	chooser	= new JColorChooser();
	/**
	 * True only while updateColorFromHex pushes a color into the chooser, so stateChanged ignores
	 * the change that push causes instead of writing back into the field that is still being
	 * edited.
	 */
	private boolean updating	= false;
	/**
	 * Last color picked or typed; stays black if the user never changes anything.
	 */
	private Color color = Color.black;
	// false once the OK button was pressed
	private boolean confirmed=true;
	private JDialog dialog = null;

	public ColorChooserDialog(Window parent)
	{
		chooser.getSelectionModel().addChangeListener(this);
		AbstractColorChooserPanel panel = chooser.getChooserPanels()[0];
		// The hex box is appended below this panel's own content, so the panel is laid out again
		// as a vertical box.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		panel.add(Box.createGlue());

		Box hexBox = Box.createHorizontalBox();
		hexBox.add(Box.createGlue());
		hexBox.add(new JLabel(Languages.getString(300) + ":"));
		hexField.setMaximumSize(hexField.getPreferredSize());
		hexBox.add(hexField);

		HexColorDocument document = new HexColorDocument();
		document.addDocumentListener(this);
		hexField.setDocument(document);
		hexBox.add(Box.createGlue());
		
		panel.add(hexBox);

		panel.add(Box.createGlue());
		
		ActionListener okListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				confirmed=false;
				chooser.hide();
				dialog.dispose();
			}
		};
		
		ActionListener cancelListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				confirmed=true;
				chooser.hide();
				dialog.dispose();
			}
		};
		
		dialog = JColorChooser.createDialog(parent, Languages.getString(863), true, chooser, okListener, cancelListener);
		// Must run after createDialog, because it also names the dialog.
		setComponentNames();
		dialog.show();
	}

	public void setComponentNames()
	{
		hexField.setName("hexValue");
		chooser.setName("chooser");
		dialog.setName("dialog");
	}

	public Color getColor()
	{
		return color;
	}

	public void stateChanged(ChangeEvent e)
	{
		if (!updating)
		{
			hexField.setText(toHexString(chooser.getColor()));
			color=chooser.getColor();
		}
	}

	/**
	 * Pads each channel to two hex digits, e.g. Color(10, 200, 5) gives a, c8 and 5, which become
	 * 0ac805.
	 */
	private String toHexString(Color color)
	{
		String red		= Integer.toString(color.getRed(),16);
		String green	= Integer.toString(color.getGreen(),16);
		String blue	= Integer.toString(color.getBlue(),16);
		
		if (red.length()<2)
			red="0"+red;

		if (green.length()<2)
			green="0"+green;
		
		if (blue.length()<2)
			blue="0"+blue;
		
		return red+green+blue;
	}

	public void changedUpdate(DocumentEvent e)
	{
		updateColorFromHex();
	}

	public void insertUpdate(DocumentEvent e)
	{
		updateColorFromHex();
	}

	public void removeUpdate(DocumentEvent e)
	{
		updateColorFromHex();
	}

	/**
	 * Maps the flag as the button listeners set it: OK_OPTION after OK, and CANCEL_OPTION after
	 * Cancel or when the dialog was closed without either button.
	 */
	public int getResult()
	{
		if(!confirmed)
			return JOptionPane.OK_OPTION;
		else
			return JOptionPane.CANCEL_OPTION;
	}
	
	private void updateColorFromHex()
	{
		updating=true;

		// Short input is padded on the right with zeros, so 1f becomes 1f0000 (red 31, green 0,
		// blue 0) and an empty field gives black; only the first six characters are read.
		String hex = hexField.getText();
		
		// Add 0's on the end of the HEX number
		while (hex.length()<6)
			hex+="0";
		
		// And convert it to a color for the chooser		
		color = new Color(Integer.parseInt(hex.substring(0, 2), 16), Integer.parseInt(hex.substring(2, 4), 16), Integer.parseInt(hex.substring(4, 6), 16));

		chooser.setColor(color);
		updating=false;
	}
}
