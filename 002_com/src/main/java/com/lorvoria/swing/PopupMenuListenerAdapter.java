package com.lorvoria.swing;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A popup menu listener that does nothing; a subclass overrides the events it wants.
 */
public abstract class PopupMenuListenerAdapter implements PopupMenuListener {

    public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
    }

    public void popupMenuCanceled(final PopupMenuEvent e) {
    }
}
