/*
 * Forwards a window-closing event on its FilePropertiesDialog to cancelBtn_actionPerformed with a
 * null event, so closing the window counts as Cancel.
 */
package com.lorvoria.editlive.java2.editor.forms;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FilePropertiesDialogWindowListener extends WindowAdapter
{
    private final FilePropertiesDialog owner;

    FilePropertiesDialogWindowListener(final FilePropertiesDialog owner)
    {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent e)
    {
        owner.cancelBtn_actionPerformed(null);
    }
}
