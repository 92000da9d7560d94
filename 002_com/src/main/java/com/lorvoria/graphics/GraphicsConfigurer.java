/*
 * Turns on bilinear interpolation, quality rendering and antialiasing so that images scaled while
 * drawing look smooth.
 */
package com.lorvoria.graphics;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Sets the graphics up for scaling images smoothly.
 */
public final class GraphicsConfigurer {

    private GraphicsConfigurer() {
    }

    public static void configure(final Graphics g) {
        // A plain Graphics has no rendering hints, so it is left unchanged.
        if(g instanceof Graphics2D) {
            final Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
    }
}
