package com.lorvoria.components.button;

import javax.swing.JMenuItem;

/**
 * Base of the items of the editor's popup palettes: a menu item configured from its action, so
 * that choosing it closes the popup.
 */
public abstract class ActionButtonBase extends JMenuItem {

    protected ActionButtonBase() {
        super();
    }
}
