package com.lorvoria.editlive.api.toolbar;

import java.awt.Color;
import java.awt.Insets;

/**
 * A container for some static default style values of the toolbar.
 */
public final class ToolbarDefaults {

    /**
     * Five pixels on every side; applied only when the editor config asks for padded insets.
     */
    public static final Insets padding = new Insets(5, 5, 5, 5);
    public static final Color borderColor = Color.LIGHT_GRAY;
    public static final Color background = new Color(15790320);
}
