/*
 * Forwards a window-closing event on its CheckboxRadioPropertiesDialog to
 * cancelBtn_actionPerformed with a null event, so closing by the frame counts as Cancel.
 */
package com.lorvoria.editlive.java2.editor.forms;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CheckboxRadioPropertiesDialogWindowListener extends WindowAdapter
{
    private final CheckboxRadioPropertiesDialog owner;

    CheckboxRadioPropertiesDialogWindowListener(final CheckboxRadioPropertiesDialog owner)
    {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent e)
    {
        owner.cancelBtn_actionPerformed(null);
    }
}
