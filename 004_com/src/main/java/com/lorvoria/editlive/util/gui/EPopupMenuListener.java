/*
 * Shows one shared popup menu over a text component when a mouse press or release is the
 * platform's popup trigger. Before showing it, each item is enabled or disabled to match its
 * Action, and the text component takes focus.
 */
package com.lorvoria.editlive.util.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.text.JTextComponent;

class EPopupMenuListener extends MouseAdapter
{
    private final JPopupMenu menu;

    public EPopupMenuListener(JPopupMenu menu)
    {
        this.menu = menu;
    }

    public void mouseReleased(MouseEvent e)
    {
        processMouseEvent(e);
    }

    public void mousePressed(MouseEvent e)
    {
        processMouseEvent(e);
    }

    private void processMouseEvent(MouseEvent e)
    {
        // Press and release are both routed here because the popup trigger comes on press on some
        // platforms and on release on others; events from other sources are ignored.
        if (e.isPopupTrigger() && e.getSource() instanceof JTextComponent)
        {
            //set enabled state based on action enabled state's
            MenuElement[] items = menu.getSubElements();
            for (MenuElement item : items)
            {
                JMenuItem next = (JMenuItem)item.getComponent();
                // Every menu element must be a JMenuItem that has an Action set.
                next.setEnabled(next.getAction().isEnabled());
            }

            JTextComponent parent = (JTextComponent)e.getSource();
            parent.requestFocus();
            menu.show(parent, e.getX(), e.getY() );
        }
    }
}
