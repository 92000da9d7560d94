package com.lorvoria.editlive.util.menus;

import java.awt.Component;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * Fills popup menus.
 */
public final class PopupMenus {

    private PopupMenus() {
    }

    /**
     * Adds actions as menu items and components as they are, in order.
     */
    public static void addItems(final JPopupMenu menu, final Collection<?> items) {
        for(final Object item : items) {
            if(item instanceof Action) {
                menu.add((Action)item);
            }
            else {
                menu.add((Component)item);
            }
        }
    }
}
