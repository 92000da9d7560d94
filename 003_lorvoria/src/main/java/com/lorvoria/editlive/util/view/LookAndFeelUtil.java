package com.lorvoria.editlive.util.view;

import javax.swing.UIManager;

/**
 * What the current look and feel does with component colours.
 */
final class LookAndFeelUtil
{
    private LookAndFeelUtil()
    {
    }

    /**
     * The native Windows and Mac looks paint toggle buttons themselves and ignore the background
     * colour, so there a toggle button is made opaque to show its background.
     */
    static boolean useOpaqueToggleButtons()
    {
        String id = UIManager.getLookAndFeel().getID();
        return "Windows".equals(id) || "Aqua".equals(id);
    }
}
