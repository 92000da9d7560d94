package com.lorvoria.editlive.java2.editor.css;

import java.awt.Color;

import javax.swing.text.html.StyleSheet;

/**
 * Reads CSS colour values (#rgb, #rrggbb, rgb(...), colour names) as Swing's style sheet does.
 */
public final class CssColors {

    private static final StyleSheet READER = new StyleSheet();

    private CssColors() {
    }

    /**
     * The colour the value names, or null when it names none.
     */
    public static Color toColor(final String value) {
        if(value == null) {
            return null;
        }
        synchronized(READER) {
            return READER.stringToColor(value.trim());
        }
    }

    public static Color parseColor(final String value) {
        return toColor(value);
    }

    /**
     * Reads an attribute value, which may be a colour already or its CSS text.
     */
    public static Color parse(final Object value) {
        return value instanceof Color ? (Color)value : value == null ? null : toColor(value.toString());
    }
}
