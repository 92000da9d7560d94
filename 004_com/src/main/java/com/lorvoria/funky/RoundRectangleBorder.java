/*
 * Border that paints the whole bordered area as a rounded rectangle filled with a pale blue
 * vertical gradient and outlined in light grey. Its wide insets keep content clear of the curved
 * corners.
 */
package com.lorvoria.funky;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

public class RoundRectangleBorder extends AbstractBorder
{
    private static final int LINE_X = 0, LINE_Y = 0;
    private static final int ARC_SIZE = 20;
    private static final int INSET_SIZE_LEFT = 25;
    private static final int INSET_SIZE_RIGHT = 40;
    private static final int INSET_SIZE_TOP_BOTTOM = 15;
    private static final Color LINE_COLOR = Color.lightGray;
    private static final Color GRADIENT_TOP = new Color(241, 245, 248);
    private static final Color GRADIENT_BOTTOM = new Color(207, 226, 241);
    private static final long serialVersionUID = 7380495281397648977L;

    public RoundRectangleBorder(){
    }

    public Insets getBorderInsets(Component c)
    {
        return new Insets(INSET_SIZE_TOP_BOTTOM, INSET_SIZE_LEFT, INSET_SIZE_TOP_BOTTOM, INSET_SIZE_RIGHT);
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final Color oldColor = g.getColor();
        final Graphics2D g2 = (Graphics2D) g;
        // The gradient runs from y 0 to the component's full height, in the component's own
        // coordinates.
        g2.setPaint(new GradientPaint(0, 0, GRADIENT_TOP, 0, c.getHeight(), GRADIENT_BOTTOM));
        // Width and height minus one keep the outline's right and bottom edges inside the painted
        // area.
        g.fillRoundRect(x + LINE_X, y + LINE_Y, width - 1, height - 1, ARC_SIZE, ARC_SIZE);
        g2.setColor(LINE_COLOR);
        g2.drawRoundRect(x + LINE_X, y + LINE_Y, width - 1, height - 1, ARC_SIZE, ARC_SIZE);
        // Restoring the caller's colour also replaces the gradient paint set above.
        g.setColor(oldColor);
    }
}
