package com.lorvoria.editlive.java2.editor.toolbar.menu;

import javax.swing.Action;

/**
 * An entry of the editor's menus and toolbars: the action it fires.
 */
public class MenuNode {

    private final Action action;

    public MenuNode(Action action) {
        this.action = action;
    }

    public final Action getAction() {
        return action;
    }
}
