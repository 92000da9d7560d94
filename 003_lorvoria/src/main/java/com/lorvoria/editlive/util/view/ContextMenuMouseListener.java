package com.lorvoria.editlive.util.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows a context menu where the platform's popup gesture happens (press on some systems,
 * release on others).
 */
final class ContextMenuMouseListener extends MouseAdapter
{
    private final JPopupMenu menu;

    ContextMenuMouseListener(JPopupMenu menu)
    {
        this.menu = menu;
    }

    public void mousePressed(MouseEvent e)
    {
        show(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        show(e);
    }

    private void show(MouseEvent e)
    {
        if (e.isPopupTrigger() && e.getComponent().isEnabled())
        {
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
