package com.lorvoria.editlive.java2.editor.css;

import java.awt.Color;

import javax.swing.text.html.StyleSheet;

/**
 * Reads CSS colour values: names, "#rgb", "#rrggbb" and "rgb(r, g, b)". Text that is no colour
 * gives null.
 */
public final class ColorAttributes
{
    private static final StyleSheet colors = new StyleSheet();

    private ColorAttributes()
    {
    }

    public static Color toColor(String value)
    {
        if (value == null) return null;
        String v = value.trim();
        if (v.length() == 0) return null;
        synchronized (colors)
        {
            return colors.stringToColor(normalize(v));
        }
    }

    /**
     * A Color is given back as it is; any other value is read from its text.
     */
    public static Color toColor(Object value)
    {
        if (value instanceof Color) return (Color) value;
        return value == null ? null : toColor(value.toString());
    }

    public static Color parseColor(String value)
    {
        return toColor(value);
    }

    public static Color parseColor(Object value)
    {
        return toColor(value);
    }

    /**
     * "#abc" becomes "#aabbcc"; every other value is given back unchanged.
     */
    public static String normalize(String value)
    {
        if (value != null && value.length() == 4 && isShortHexAt(value, 0))
        {
            StringBuilder sb = new StringBuilder("#");
            for (int i = 1; i < 4; i++)
            {
                sb.append(value.charAt(i)).append(value.charAt(i));
            }
            return sb.toString();
        }
        return value;
    }

    /**
     * True when a '#' at index starts exactly three hex digits.
     */
    public static boolean isShortHexAt(String value, int index)
    {
        if (index < 0 || index + 4 > value.length() || value.charAt(index) != '#') return false;
        for (int i = index + 1; i < index + 4; i++)
        {
            if (Character.digit(value.charAt(i), 16) < 0) return false;
        }
        return index + 4 == value.length() || Character.digit(value.charAt(index + 4), 16) < 0;
    }

    /**
     * The token as a colour value, with a short hex form made long.
     */
    public static String colorValue(String token)
    {
        return token == null ? null : normalize(token.trim());
    }
}
