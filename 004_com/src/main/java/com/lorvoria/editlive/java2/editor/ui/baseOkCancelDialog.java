/*
 * Builds the OK and Cancel buttons shared by confirm-style dialogs and records which one closed
 * the dialog. A subclass calls initialiseAndCreateButtons to get the wired button panel; either
 * button disposes the dialog, but only OK sets the flag that getIsOK reports afterwards.
 */
package com.lorvoria.editlive.java2.editor.ui;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.UIUtils;

import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Description:  Factors out ui code for typical OK / Cancel style dialogs in the system
 */

public class baseOkCancelDialog extends JDialog
{
    /**
     * Stays false when the dialog closes by Cancel, Escape or any other way than OK, so it is
     * meaningful only once the dialog has closed.
     */
    protected boolean _okPressed = false;
    private JButton jbtnOk, jbtnCancel;

    public baseOkCancelDialog(Frame owner) throws HeadlessException
    {
        super(owner);
    }

    public baseOkCancelDialog(Frame owner, boolean modal) throws HeadlessException
    {
        super(owner, modal);
    }

    private ActionListener cancelListener =
        new ActionListener(){

            public void actionPerformed(ActionEvent e){
                dispose();
            }
        };

    private ActionListener okListener =
        new ActionListener(){
            public void actionPerformed(ActionEvent e){
                _okPressed = true;
                dispose();
            }
        };

    public boolean getIsOK() {
      return _okPressed;
    }

    protected JPanel initialiseAndCreateButtons() {
      jbtnOk = new JButton();
      jbtnCancel = new JButton();
      jbtnOk.addActionListener(okListener);
      jbtnCancel.addActionListener(cancelListener);

      jbtnOk.setText(Languages.getString(200));
      jbtnCancel.setText(Languages.getString(29));
      UIUtils.setButtonPrefSize(jbtnOk, jbtnCancel);

      jbtnOk.setDefaultCapable(true);
      // Making OK the root pane's default button lets Enter confirm the dialog.
      getRootPane().setDefaultButton(jbtnOk);

      // Escape is tied to the cancel listener, so it closes the dialog without setting the OK
      // flag.
      UIUtils.registerEscape(this, cancelListener);
      // Forces modality even when the two-argument constructor was given false.
      setModal(true);

      return UIUtils.createButtonPanel(jbtnOk, jbtnCancel);
    }
}
