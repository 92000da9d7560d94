package com.lorvoria.editlive.util.gui;

import java.awt.Color;

public class Hexer
{

    private Hexer()
    {
    }

    /**
     * Accepts 0 to 255 and returns lower-case hex. Example: 10 gives "0a". 256 gives "100" and
     * negative values give eight digits, so both throw.
     */
    public static String hexTwoDigits(int i)
    {
        String s = Integer.toHexString(i);
        int len = s.length();
        if (len <= 0 || len >= 3) throw new IllegalArgumentException("Invalid hex part value: intCode");
        if (len == 1) s = '0' + s;
        return s;
    }

    /**
     * Returns a string representing a hex colour, e.g., "#ffffff".
     * @param color the color to convert
     * @return string of hex representing a colour.
     */
    public static String hexColor(Color color)
    {
        String red, green, blue;
        red = hexTwoDigits(color.getRed());
        green = hexTwoDigits(color.getGreen());
        blue = hexTwoDigits(color.getBlue());
        return '#' + red + green + blue;
    }
}
