/*
 * Reads and writes a 0/2 state on either a TristateCheckbox or a plain JCheckBox, handing tristate
 * controls their own state directly.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.uitoolkit.TristateCheckbox;

import javax.swing.JCheckBox;

public final class CheckboxManager
{
    // states: 0 = deselected, 2 = selected; other values leave a plain checkbox unchanged
    int getState(JCheckBox checkBox)
    {
        if (checkBox instanceof TristateCheckbox)
        {
            TristateCheckbox triCheck = (TristateCheckbox) checkBox;
            return triCheck.getState();
        }
        return checkBox.isSelected() ? 2 : 0;
    }

    /**
     * getState on a plain box never returns 1, so a mixed state written here does not survive a
     * read-back.
     */
    void setState(JCheckBox checkBox, int state)
    {
        if (checkBox instanceof TristateCheckbox)
        {
            TristateCheckbox triCheck = (TristateCheckbox) checkBox;
            triCheck.setState(state);
        }
        else
        {
            if (2 == state)
            {
                checkBox.setSelected(true);
            }
            else if (0 == state)
            {
                checkBox.setSelected(false);
            }
        }
    }
}
