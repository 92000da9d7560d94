/*
 * Builds one-pixel-wide vertical strip images used as button backgrounds and caches one per
 * height. Subclasses implement paintImage and use putPixel and putGradient to colour the strip row
 * by row. getImage looks in the cache first. On a miss it calls createImage, which makes a
 * 1×height RGB image, lets paintImage draw on it, and then disposes the graphics.
 */
package com.lorvoria.editlive.java2.editor.ui.toolbar.modernbuttonui;


import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public abstract class ModernButtonGradientImageGenerator {

    /**
     * Maps an Integer height to the finished image; entries are never removed, so there is one
     * image per distinct height requested.
     */
    private final Map _cache;


    public ModernButtonGradientImageGenerator() {
        this._cache = new HashMap();
    }


    /**
     * Synchronized because the HashMap is not thread-safe and the lookup-then-put must not
     * interleave.
     */
    public synchronized BufferedImage getImage(int height) {
        BufferedImage image = (BufferedImage) _cache.get(Integer.valueOf(height));
        if (image == null) {
            image = createImage(height);
            _cache.put(Integer.valueOf(height), image);
        }
        return image;
    }


    protected void putGradient(Graphics2D graphics, int top, int bottom, Color gradientStartColor, Color gradientEndColor) {
        Paint gradientPainter = new GradientPaint(0, top, gradientStartColor, 0, bottom, gradientEndColor);

        graphics.setPaint(gradientPainter);

        // Adds one so that both the top and bottom rows are filled; top 3 and bottom 16 give 14
        // rows. When bottom is below top, the height is zero or negative and nothing is filled.
        int fillHeight = bottom - top + 1;
        graphics.fillRect(0, top, 1, fillHeight);
    }


    protected void putPixel(Graphics graphics, Color color, int y) {
        graphics.setColor(color);
        // A line whose two endpoints are equal sets the single pixel at column 0, row y.
        graphics.drawLine(0, y, 0, y);
    }


    protected BufferedImage createImage(int height) {
        BufferedImage image = new BufferedImage(1, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();

        try {
            paintImage(graphics, height);
        } finally {
            graphics.dispose();
        }

        return image;
    }


    protected abstract void paintImage(Graphics2D graphics, int height);

}
