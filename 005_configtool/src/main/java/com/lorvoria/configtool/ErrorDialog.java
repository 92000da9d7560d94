package com.lorvoria.configtool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal dialog listing the errors found while parsing a configuration file. As with the other
 * dialogs, the constructor sets the shared instance that the static showDialog shows.
 */
public class ErrorDialog extends JDialog
{
	static ErrorDialog dialog;
	JLabel headerL = new JLabel();
	JTextArea textA = new JTextArea(15, 60);
	JButton okBtn = new JButton("OK");

	public ErrorDialog(MainFrame owner, String title, String header)
	{
		super(owner, title, true);
		dialog = this;
		headerL.setText(header.trim());
		textA.setEditable(false);
		okBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.setVisible(false);
			}
		});
		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		getContentPane().add(headerL, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(textA), BorderLayout.CENTER);
		getContentPane().add(btnPanel, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Shows text in the last constructed dialog and blocks until OK is pressed.
	 */
	public static String showDialog(Component comp, String text)
	{
		dialog.textA.setText(text);
		dialog.textA.setCaretPosition(0);
		dialog.setLocationRelativeTo(comp);
		dialog.setVisible(true);
		return null;
	}
}
