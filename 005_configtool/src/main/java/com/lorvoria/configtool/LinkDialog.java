/*
 * Shows a modal dialog for editing the href of one stylesheet Link. State lives in static fields:
 * the constructor stores itself in dialog, so a LinkDialog must be built before the static
 * showDialog is used, and the last one built is the one shown. showDialog records the link, its
 * list and whether the link is already listed, fills the URL field and blocks while the dialog is
 * visible. OK rejects an empty URL. Otherwise it writes the URL into the link, and for a link not
 * yet listed it also sets rel and type before adding it.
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

/**
  * Class to display a dialog box prompting the user for a stylesheet link URL.
  */
public class LinkDialog extends JDialog
{
	JPanel jPanel1 = new JPanel();
	JButton okBtn = new JButton();
	JButton cancelBtn = new JButton();
	static JTextField urlF = new JTextField();
	JLabel jLabel1 = new JLabel();
	JSeparator jSeparator1 = new JSeparator();
	static LinkDialog dialog;
	static LinkDataList lList;
	static Link l;
	
	/**
	 * True when the link being edited is already in lList, in which case OK changes only its href.
	 */
	static boolean inList;	
	
	public LinkDialog(Frame frame, String title, String labelText)
	{
		super(frame, title, true);
		
		dialog = this;
		
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses absolute positioning: a null layout and fixed pixel bounds inside a 396 by 142 window
	 * that cannot be resized.
	 */
	private void jbInit() throws Exception
	{
		// on Apple VMs OK goes to the right of Cancel
		if(System.getProperty("java.vm.vendor").toLowerCase().startsWith("apple"))
		{
			okBtn.setBounds(new Rectangle(287, 72, 80, 27));
			cancelBtn.setBounds(new Rectangle(195, 72, 80, 27));
		}
		else
		{
			okBtn.setBounds(new Rectangle(195, 72, 80, 27));
			cancelBtn.setBounds(new Rectangle(287, 72, 80, 27));
		}
		
		okBtn.setText("OK");
		okBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				okBtn_actionPerformed(e);
			}
		});
		
		jPanel1.setLayout(null);
		cancelBtn.setText("Cancel");
		cancelBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelBtn_actionPerformed(e);
			}
		});
		
		urlF.setBounds(new Rectangle(70, 16, 297, 27));
		jLabel1.setText("URL :");
		jLabel1.setBounds(new Rectangle(22, 16, 60, 27));
		
		jSeparator1.setBounds(new Rectangle(9, 60, 364, 13));
		
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(urlF, null);
		jPanel1.add(jLabel1, null);
		jPanel1.add(jSeparator1, null);
		jPanel1.add(cancelBtn, null);
		jPanel1.add(okBtn, null);
		
		setSize(396, 142);
		setResizable(false);
	}
	
	// called when Ok is pressed
	void okBtn_actionPerformed(ActionEvent e)
	{
		// If showDialog was given a null link, lList and l stay null, so OK does nothing and only
		// Cancel closes the dialog.
		if( lList != null && l != null )
		{
			// Only a completely empty field is refused; a URL of spaces is accepted.
			if( urlF.getText().equals("") )
			{
				String problems = "    URL\n";
				JOptionPane pane = new JOptionPane(new StringBuffer().
					append("Error!\nThe fields :\n---------------------\n").append(problems).
					append("---------------------\nCan not be empty.").toString(), JOptionPane.ERROR_MESSAGE);
				JDialog dialogError = pane.createDialog(this, "Insufficent Information Error");
				dialogError.setResizable(false);
				dialogError.show();
			}
			else
			{
				// The href is copied before the add so that a new link enters the list with its
				// URL already set.
				updateLink();
				if(!inList)
				{
					// New links always become "stylesheet" / "text/css"; links already in the list
					// keep their existing rel and type.
					l.setRel("stylesheet");
					l.setType("text/css");
					lList.add(l);
				}
				dialog.setVisible(false);
			}
		}
	}
	
	// called when Cancel is pressed
	void cancelBtn_actionPerformed(ActionEvent e)
	{
		dialog.setVisible(false);
	}
	
	/**
	 * @param comp		the component to centre the dialog over. Null to centre on screen.
	 */
	public static String showDialog(Component comp, Link mta, LinkDataList mtalist, boolean added)
	{
		// Clears the previous call's link and list so that a null mta leaves nothing to edit.
		lList = null;
		l = null;
		inList = added;
		if( mta != null )
		{
			lList = mtalist;
			l = mta;
			setupFields(l);
		}
		
		dialog.setLocationRelativeTo(comp);
		dialog.setVisible(true);
		return null;
	}
	
	private static void setupFields(Link m)
	{
		urlF.setText(l.getHref());
	}
	
	private void updateLink()
	{
		l.setHref(urlF.getText());
	}
}
