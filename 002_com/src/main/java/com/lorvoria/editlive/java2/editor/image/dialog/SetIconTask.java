/*
 * Task that defers an icon change: the constructor only captures the IconOwner and the icon, and
 * perform assigns the icon to the owner's button when the task runs.
 */
package com.lorvoria.editlive.java2.editor.image.dialog;

import com.lorvoria.functional.core.Task;

import javax.swing.ImageIcon;

/**
 * Sets the icon on the owner's button.
 */
final class SetIconTask extends Task
{
    private ImageIcon icon;
    private IconOwner owner;

    SetIconTask(IconOwner owner, ImageIcon icon)
    {
        super();
        this.owner = owner;
        this.icon = icon;
    }

    @Override
    public final void perform()
    {
        owner.button.setIcon(icon);
    }
}
