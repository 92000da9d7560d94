/*
 * Shows a modal dialog for editing the description and e-mail address of one HyperLink. As in
 * LinkDialog, the constructor publishes itself in a static field, and the static showDialog reuses
 * that instance, so construction must come first. showDialog records the link, its list and
 * whether it is already listed, copies the link's values into the two text fields and blocks while
 * the dialog is visible. On OK, empty fields are reported by name. Otherwise both values are
 * written back into the HyperLink, which is added to the list only when it was not already there.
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
  * Class to display a dialog box prompting the user for e-mail link details. 
  */
public class MailDialog extends JDialog
{
	/**
	 * Shared across every call: the instance to show, the target list, the link being edited, and
	 * whether that link is already in the list.
	 */
	static MailDialog dialog;
	static HyperLinkList hlist;
	static HyperLink h;
	static boolean inList;
	
    JPanel jPanel1 = new JPanel();
    JButton okBtn = new JButton();
    JButton cancelBtn = new JButton();
    JSeparator jSeparator1 = new JSeparator();
    /**
     * Static text fields hold the values between the static setupFields and the instance handlers.
     * The last constructed dialog is the one whose panel contains them.
     */
    static JTextField descF = new JTextField();
    static JTextField urlF = new JTextField();
    JLabel descL = new JLabel();
    JLabel urlL = new JLabel();

	public MailDialog(Frame frame, String title, String labelText)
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
	 * Absolute layout in a fixed 415 by 177 window; the bounds below are pixel positions within
	 * it.
	 */
	private void jbInit() throws Exception
	{
		setSize(415, 177);
		setResizable(false);
		jPanel1.setLayout(null);
		// on Apple VMs OK goes to the right of Cancel
		if(System.getProperty("java.vm.vendor").toLowerCase().startsWith("apple"))
		{
			okBtn.setBounds(new Rectangle(303, 111, 80, 27));
			cancelBtn.setBounds(new Rectangle(211, 111, 80, 27));
		}
		else
		{
			okBtn.setBounds(new Rectangle(211, 111, 80, 27));
			cancelBtn.setBounds(new Rectangle(303, 111, 80, 27));
		}
		
		okBtn.setText("OK");
		okBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				okBtn_actionPerformed(e);
			}
		});
		
		cancelBtn.setText("Cancel");
		cancelBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelBtn_actionPerformed(e);
			}
		});
		
		jSeparator1.setBounds(new Rectangle(17, 99, 364, 13));
		descF.setBounds(new Rectangle(105, 16, 277, 27));
		urlF.setBounds(new Rectangle(105, 55, 277, 27));
		descL.setText("Description :");
		descL.setBounds(new Rectangle(22, 16, 81, 27));
		urlL.setText("E-mail :");
		urlL.setBounds(new Rectangle(22, 55, 81, 27));
		
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(descF, null);
		jPanel1.add(urlF, null);
		jPanel1.add(descL, null);
		jPanel1.add(urlL, null);
		jPanel1.add(jSeparator1, null);
		jPanel1.add(okBtn, null);
		jPanel1.add(cancelBtn, null);
	}
	
	/**
	 * @param comp		the component to centre the dialog over. Null to centre on screen.
	 */
	public static String showDialog(Component comp, HyperLink i, HyperLinkList ilist, boolean added)
	{
		// Resetting first ensures a call with a null link cannot act on the link from an earlier
		// call.
		hlist = null;
		h = null;
		inList = added;
		if( i != null )
		{
			hlist = ilist;
			h = i;
			setupFields(h);
		}
		
		dialog.setLocationRelativeTo(comp);
		dialog.setVisible(true);
		return null;
	}
	
	private static void setupFields(HyperLink h)
	{
		descF.setText(h.getDescription());
		urlF.setText(h.getHref());
	}
	
	private void updateHyperLink()
	{
		h.setDescription(descF.getText());
		h.setHref(urlF.getText());
	}
	
    /**
     * Validates both fields, then writes them into h. The HyperLink object is changed in place, so
     * edits to a link already in the list take effect without re-adding it.
     */
    void okBtn_actionPerformed(ActionEvent e)
    {
    	if( hlist != null && h != null )
		{
			// Lists every empty field, not just the first. With both empty, problems becomes "
			// Description\n    E-mail\n".
			if (descF.getText().equals("") || urlF.getText().equals("") )
			{
				String problems = "";
				if( descF.getText().equals("") )
					problems = new StringBuffer().append(problems).append("    Description\n").toString();
				if( urlF.getText().equals("") )
					problems = new StringBuffer().append(problems).append("    E-mail\n").toString();
				
				JOptionPane pane = new JOptionPane(new StringBuffer().
					append("Error!\nThe fields :\n---------------------\n")
					.append(problems).append("---------------------\ncan not be empty.").toString(), 
					JOptionPane.ERROR_MESSAGE);
				JDialog dialogError = pane.createDialog(this, "Insufficent Information Error");
				dialogError.setResizable(false);
				// The error box is modal; after it closes, this dialog stays open with the entered
				// text kept.
				dialogError.show();
			}
			else
			{
				updateHyperLink();
				// Adds only new links, so a link already in the list is never added twice from
				// here.
				if(!inList)
					hlist.add(h);
				dialog.setVisible(false);
			}
		}
    }
	
	// called when Cancel is pressed
	void cancelBtn_actionPerformed(ActionEvent e)
	{
		dialog.setVisible(false);
	}
}
