/*
 * Immutable holder of one preset's label, icon and width; the boxed width is compared with
 * Integer.equals by the menu and by SizeMatchPredicate.
 */
package com.lorvoria.editlive.java2.editor.imagesize;

import javax.swing.Icon;

public final class MenuEntry {
    public final String label;
    public final Icon icon;
    public final Integer width;

    public static MenuEntry create(String label, Icon icon, Integer width) {
        return new MenuEntry(label, icon, width);
    }

    private MenuEntry(String label, Icon icon, Integer width) {
        this.label = label;
        this.icon = icon;
        this.width = width;
    }
}
