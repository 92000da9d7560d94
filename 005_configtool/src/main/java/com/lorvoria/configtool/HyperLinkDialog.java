/*
 * Edits one HyperLink in a modal form of four text fields. A frame constructs the dialog once,
 * which stores itself in the static dialog field for the static showDialog. showDialog copies the
 * link into the fields and shows the dialog. OK refuses empty Description or URL, then copies the
 * fields back into the same HyperLink and appends it to the list unless it was already there.
 * Cancel only hides the dialog.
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

public class HyperLinkDialog extends JDialog
{
    /**
     * Static state set by showDialog and read by the instance button handlers, so only one edit
     * session works at a time.
     */
    static HyperLinkDialog dialog;
    static HyperLinkList hlist;
    static HyperLink h;
    static boolean inList;
    JPanel jPanel1 = new JPanel();
    JButton okBtn = new JButton();
    JButton cancelBtn = new JButton();
    JSeparator jSeparator1 = new JSeparator();
    /**
     * Static fields keep their text between sessions; when showDialog receives no link, the
     * previous values remain visible.
     */
    static JTextField descF = new JTextField();
    static JTextField urlF = new JTextField();
    static JTextField targetF = new JTextField();
    static JTextField titleF = new JTextField();
    JLabel descL = new JLabel();
    JLabel urlL = new JLabel();
    JLabel targetL = new JLabel();
    JLabel titleL = new JLabel();

    public HyperLinkDialog(Frame frame, String title, String labelText)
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

    private void jbInit() throws Exception
    {
	this.setSize(413, 254);
	this.setResizable(false);
	jPanel1.setLayout(null);
	// Apple VMs get OK on the right of Cancel
	if (System.getProperty("java.vm.vendor").toLowerCase().startsWith("apple"))
	{
	    okBtn.setBounds(new Rectangle(301, 188, 80, 27));
	    cancelBtn.setBounds(new Rectangle(209, 188, 80, 27));
	}
	else
	{
	    okBtn.setBounds(new Rectangle(209, 188, 80, 27));
	    cancelBtn.setBounds(new Rectangle(301, 188, 80, 27));
	}

	okBtn.setText("OK");
	okBtn.addActionListener(new ActionListener()
	    {

		public void actionPerformed(ActionEvent e) {
		    okBtn_actionPerformed(e);
		}
	    });
	    cancelBtn.setText("Cancel");
	    cancelBtn.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e) {
			cancelBtn_actionPerformed(e);
		    }
		});
	    jSeparator1.setBounds(new Rectangle(17, 176, 366, 13));
	    descF.setBounds(new Rectangle(103, 16, 277, 27));
	    urlF.setBounds(new Rectangle(103, 55, 277, 27));
	    targetF.setBounds(new Rectangle(103, 94, 277, 27));
	    titleF.setBounds(new Rectangle(103, 133, 277, 27));
	    descL.setText("Description :");
	    descL.setBounds(new Rectangle(22, 16, 82, 27));
	    urlL.setText("URL :");
	    urlL.setBounds(new Rectangle(22, 55, 48, 27));
	    targetL.setText("Target :");
	    targetL.setBounds(new Rectangle(22, 94, 70, 27));
	    titleL.setText("Title :");
	    titleL.setBounds(new Rectangle(22, 133, 57, 27));
	    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
	    jPanel1.add(cancelBtn, null);
	    jPanel1.add(okBtn, null);
	    jPanel1.add(jSeparator1, null);
	    jPanel1.add(descF, null);
	    jPanel1.add(urlF, null);
	    jPanel1.add(targetF, null);
	    jPanel1.add(titleF, null);
	    jPanel1.add(descL, null);
	    jPanel1.add(urlL, null);
	    jPanel1.add(targetL, null);
	    jPanel1.add(titleL, null);
	}

	/**
	 * added tells OK whether the link is already in ilist; always returns null after the modal
	 * dialog is hidden.
	 */
	public static String showDialog(Component comp, HyperLink i, HyperLinkList ilist, boolean added)
        {
            hlist = null;
            h = null;
	    inList = added;
            // With a null link, hlist and h stay null, so OK does nothing and only Cancel closes
            // the dialog.
            if (i != null)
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
	    titleF.setText(h.getTitle());
	    targetF.setText(h.getTarget());
        }
        
	/**
	 * Writes into the object given to showDialog, so a link already in the list changes in place.
	 */
	private void updateHyperLink()
	{
	    h.setDescription(descF.getText());
	    h.setHref(urlF.getText());
	    h.setTarget(targetF.getText());
	    h.setTitle(titleF.getText());
	}
    
	void okBtn_actionPerformed(ActionEvent e) 
            {
                // Both are non-null only when showDialog received a link.
                if (hlist != null && h != null)
		{
		    // The check is for exact emptiness, so a field of spaces passes. Example: an empty
		    // description with URL "x" lists only "    Description" in the error box.
		    if (descF.getText().equals("")
			|| urlF.getText().equals(""))
		    {
			String problems = "";
			if (descF.getText().equals(""))
			    problems += "    Description\n";
			if (urlF.getText().equals(""))
			    problems += "    URL\n";
			JOptionPane pane = new JOptionPane("Error!\n" +
							   "The fields :\n" +
							   "---------------------\n" +
							   problems +
							   "---------------------\n" +
							   "Can not be empty.",
							   JOptionPane.ERROR_MESSAGE);
			// The error box is parented to this dialog and blocks until dismissed; the editor
			// stays open so the user can fill the fields.
			JDialog dialogError = pane.createDialog(this, "Insufficent Information Error");
			dialogError.setResizable(false);
			dialogError.show();
		    }
		    else
		    {
			updateHyperLink();
			// inList false means a new link, which is appended here; true means it is already in
			// hlist and has just been updated.
			if (!inList)
			    hlist.add(h);
			dialog.setVisible(false);
		    }
		}
            }
        
	void cancelBtn_actionPerformed(ActionEvent e)
            {
                dialog.setVisible(false);
            }
}
