/*
 * Pairs each tab placement with whether tabs show and its JTabbedPane side constant; OFF hides
 * tabs and carries 0, and BOTTOM is the default.
 */
package com.lorvoria.editlive.applets.enums;

import javax.swing.JTabbedPane;

public enum TabPlacement {
    OFF(false, 0),
    TOP(true, JTabbedPane.TOP),
    BOTTOM(true, JTabbedPane.BOTTOM);

    public static final TabPlacement DEFAULT = BOTTOM;

    public final boolean showTabs;
    public final int swingConstant;

    private TabPlacement(boolean showTabs, int swingConstant) {
        this.showTabs = showTabs;
        this.swingConstant = swingConstant;
    }
}
