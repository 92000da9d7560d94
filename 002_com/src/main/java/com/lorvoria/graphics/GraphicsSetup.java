/*
 * Turns on shape and text antialiasing; unlike GraphicsConfigurer it sets no interpolation and
 * needs no type check.
 */
package com.lorvoria.graphics;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Turns on smooth drawing of shapes and text.
 */
public final class GraphicsSetup {

    private GraphicsSetup() {
    }

    public static void prepare(final Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }
}
