/*
 * Converts each 0 to 255 channel to a linear value and weights red, green and blue by 0.2126,
 * 0.7152 and 0.0722, so white gives 1.0 and black gives 0.0.
 */
package com.lorvoria.editlive.java2.editor.color;

import java.awt.Color;

/**
 * Computes the relative luminance of a colour from its sRGB channels.
 */
public final class ColorLuminance {
    public static double relativeLuminance(final Color c) {
        double L = 0.2126 * linearChannel(c.getRed()) + 0.7152 * linearChannel(c.getGreen()) + 0.0722 * linearChannel(c.getBlue());
        return L;
    }

    private static double linearChannel(final int rgbValue) {
        final double channel = rgbValue / 255d;
        if (channel <= 0.03928) {
            return channel/12.92;
        }
        else
        {
            return Math.pow( ((channel + 0.055) / 1.055), 2.4); 
        }
    }
}
