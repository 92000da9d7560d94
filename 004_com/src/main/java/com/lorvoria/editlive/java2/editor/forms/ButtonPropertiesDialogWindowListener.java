/*
 * Forwards a window-closing event on its ButtonPropertiesDialog to cancelBtn_actionPerformed with
 * a null event, so closing the window acts exactly like Cancel.
 */
package com.lorvoria.editlive.java2.editor.forms;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ButtonPropertiesDialogWindowListener extends WindowAdapter
{
    private final ButtonPropertiesDialog owner;

    ButtonPropertiesDialogWindowListener(final ButtonPropertiesDialog owner)
    {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent e)
    {
        owner.cancelBtn_actionPerformed(null);
    }
}
