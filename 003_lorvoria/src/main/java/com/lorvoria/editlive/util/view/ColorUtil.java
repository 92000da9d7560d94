package com.lorvoria.editlive.util.view;

import java.awt.Color;

/**
 * Writes colours as CSS values.
 */
final class ColorUtil
{
    private ColorUtil()
    {
    }

    /**
     * "#rrggbb" in lower case; alpha is dropped.
     */
    static String format(Color color)
    {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
