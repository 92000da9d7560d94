/*
 * Paints a two-line etched edge along the top of a component, one dark line and one light line a
 * pixel apart, while reporting 2-pixel insets on every side. When no colours are supplied, they
 * are derived at paint time from the component's background. The no-argument constructor uses
 * style 1, which puts the dark line on top.
 */
package com.lorvoria.editlive.java2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class TwoToneBorder extends AbstractBorder
{
    protected int style;
    protected Color lightColor;
    protected Color darkColor;

    public TwoToneBorder()
    {
        this(1);
    }

    public TwoToneBorder(int style)
    {
        this(style, null, null);
    }

    public TwoToneBorder(int style, Color lightColor, Color darkColor)
    {
        this.style = style;
        this.lightColor = lightColor;
        this.darkColor = darkColor;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        int w = width;
        // Translating the graphics origin lets the lines be drawn from 0, and the translate back
        // at the end leaves the Graphics as it was found.
        g.translate(x, y);
        // Style 1 draws the dark line above the light one; other styles swap them.
        g.setColor((style == 1) ? getDarkColor(c) : getLightColor(c));
        // For a width of 100, the first line runs from x 0 to 98 at y 0 and the second from x 1 to
        // 97 at y 1.
        g.drawLine(0, 0, w - 2, 0);
        g.setColor((style == 1) ? getLightColor(c) : getDarkColor(c));
        g.drawLine(1, 1, w - 3, 1);
        g.translate(-x, -y);
    }

    public Insets getBorderInsets(Component c)
    {
        return new Insets(2, 2, 2, 2);
    }

    public Insets getBorderInsets(Component c, Insets insets)
    {
        insets.bottom = 2;
        insets.right = 2;
        insets.top = 2;
        insets.left = 2;
        return insets;
    }

    public boolean isBorderOpaque()
    {
        return true;
    }

    public Color getLightColor(Component c)
    {
        // A null colour falls back on each call, so the default shades follow later changes to the
        // component's background.
        return (lightColor != null) ? lightColor : c.getBackground().brighter();
    }

    public Color getDarkColor(Component c)
    {
        return (darkColor != null) ? darkColor : c.getBackground().darker();
    }
}
