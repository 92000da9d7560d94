/*
 * Subclasses supply the two end colours, and createTexture blends them row by row into a column
 * one pixel wide. That column is kept and returned until a different height is asked for.
 */
package com.lorvoria.editlive.java2.editor.button.segment;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Paints the background of a segment as a vertical gradient, made once per height as a tile one
 * pixel wide.
 */
abstract class SegmentPainter {

    /**
     * Holds only the last height made, so asking for two heights in turn rebuilds the tile each
     * time.
     */
    private BufferedImage cached;

    protected abstract Color topColor();

    protected abstract Color bottomColor();

    /**
     * Synchronized because callers share the cached tile. Every caller of one height gets the same
     * image back.
     */
    final synchronized BufferedImage createTexture(int height) {
        // A height of zero or less becomes 1, so an image can always be made.
        final int h = Math.max(1, height);
        if (cached == null || cached.getHeight() != h) {
            final BufferedImage tile = new BufferedImage(1, h, BufferedImage.TYPE_INT_ARGB);
            final Color top = topColor();
            final Color bottom = bottomColor();
            for (int y = 0; y < h; y++) {
                // t runs from 0 on the top row to 1 on the bottom row, so a height of 3 gives 0,
                // 0.5 and 1. A one-row tile takes the top colour.
                final float t = h == 1 ? 0f : y / (float) (h - 1);
                tile.setRGB(0, y, new Color(
                        mix(top.getRed(), bottom.getRed(), t),
                        mix(top.getGreen(), bottom.getGreen(), t),
                        mix(top.getBlue(), bottom.getBlue(), t)).getRGB());
            }
            cached = tile;
        }
        return cached;
    }

    private static int mix(int from, int to, float t) {
        // Rounds the blend: from 253 to 227 at t = 0.5 gives 240.
        return Math.round(from + (to - from) * t);
    }
}
