/*
 * Builds a popup menu on demand from a fixed list of capsule items. Each get call creates a new
 * JPopupMenu filled with new menu items in list order, and an empty list yields an empty popup.
 */
package com.lorvoria.editlive.java2.editor.menu;

import com.lorvoria.functional.function.Supplier;

import java.util.List;

import javax.swing.JPopupMenu;

final class ActionPopupSupplier extends Supplier<JPopupMenu> {
    private final List<CapsuleItem> items;

    ActionPopupSupplier(List<CapsuleItem> items) {
        this.items = items;
    }

    @Override
    public JPopupMenu get() {
        JPopupMenu popup = new JPopupMenu();
        for(CapsuleItem item : items) {
            popup.add(item.createMenuItem());
        }
        return popup;
    }
}
