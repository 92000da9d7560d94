/*
 * Converts each 8-bit colour channel to linear light, then weights red, green and blue to give a
 * luminance from 0 for black to 1 for white.
 */
package com.lorvoria.editlive.java2.editor.color;

import java.awt.Color;

/**
 * Computes the relative luminance of a colour.
 */
public final class Luminence
{
    public final double calculate(Color color)
    {
        double R = getLum(color.getRed());
        double G = getLum(color.getGreen());
        double B = getLum(color.getBlue());

        return (0.2126d * R) + (0.7152d * G) + (0.0722d * B);
    }

    private double getLum(int component)
    {
        final double sRGB = component / 255d;
        // Small values scale linearly; the rest follow the 2.4 power curve, so 255 maps to 1.0.
        return sRGB <= 0.03928d ? sRGB / 12.92d : Math.pow((sRGB + 0.055d) / 1.055d, 2.4d);
    }
}
