/*
 * Draws two strings centred on a white image with a red border and wraps the result in a
 * DelegatingImage. Sizes come from the default font metrics of the default screen configuration.
 * The image is filled first, then the text is drawn, then the border, so the border paints over
 * anything reaching the edges.
 */
package com.lorvoria.cache;

import com.lorvoria.editlive.java2.editor.image.DelegatingImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Provides a red bordered box on a white background displaying the supplied strings.
 */

public class MessageImage {

    public static final int MARGIN = 20;
    public static final int BORDER_WIDTH = 7;
    
    private MessageImage() {
    }
    
    public static Image get_message_image(String string1, String string2) {
        final GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().
        getDefaultScreenDevice().getDefaultConfiguration();

        // The metrics come from a scratch 10x10 image because the real image size depends on the
        // measured text widths.
        final FontMetrics metrics = get_font_metrics(gc);
    
        int width1 = metrics.stringWidth(string1);
        int width2 = metrics.stringWidth(string2);

        // For example, string widths of 80 and 120 give 140, leaving 10 pixels on each side of the
        // wider string.
        int width = Math.max(width1, width2)+MARGIN;

        // The two baselines fall in the second and third line slots, leaving about one line of
        // space above and below the text.
        int height = 4*metrics.getHeight();

        final int baseHeight = metrics.getAscent()+metrics.getLeading();

        final BufferedImage result = gc.createCompatibleImage(width, height);

        Graphics2D g = (Graphics2D) result.getGraphics();
        background(width, height, g);
        text(string1, string2, metrics, width1, width2, width, baseHeight, g);
        border(width, height, g);
        g.dispose();

        return new DelegatingImage(result);
    }

    private static FontMetrics get_font_metrics(GraphicsConfiguration gc) {
        Image temp_image = gc.createCompatibleImage(10, 10);
        Graphics g = temp_image.getGraphics();
        FontMetrics metrics = g.getFontMetrics();
        g.dispose();
        return metrics;
    }

    private static void background(int width, int height, Graphics2D g) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
    }

    private static void text(String string1, String string2, FontMetrics metrics, int width1, int width2, int width, int baseHeight, Graphics2D g) {
        final RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHints(renderingHints);

        g.setColor(Color.BLACK);
        // Each string is centred by (width - stringWidth) / 2; for a width of 140 and a string
        // width of 80, it starts at 30.
        g.drawString(string1, (width-width1)/2, baseHeight + metrics.getHeight());
        g.drawString(string2, (width-width2)/2, baseHeight + 2*metrics.getHeight());
    }

    private static void border(int width, int height, Graphics2D g) {
        final int border = BORDER_WIDTH;

        g.setStroke(new BasicStroke(border, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(Color.RED);
        // A stroke is centred on its path, so insetting by half the 7-pixel stroke (3) and
        // shrinking by 7 keeps the border almost entirely inside the image.
        g.drawRect(border/2, border/2, width-border, height-border);
    }
}
