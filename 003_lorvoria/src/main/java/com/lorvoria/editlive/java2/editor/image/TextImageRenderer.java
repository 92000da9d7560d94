package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.paint.PaintUtils;
import com.lorvoria.editlive.util.view.ViewUtils;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Pair;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

/**
 * Renders a string into a translucent image with padding and an optional one-pixel border.
 */
public final class TextImageRenderer {

    /**
     * Resolved when the class loads. In a headless environment this throws, so the class cannot be
     * used.
     */
    private static final GraphicsConfiguration defaultConfig = GraphicsEnvironment.
            getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();


    public static BufferedImage createTextImage(final String text, final Color textColor, final Color bg, final Font font,
                                                final ImmutableInsets insets,
                                                final Maybe<Pair<Color, BasicStroke>> border) {
        // A throwaway 1x1 compatible image supplies the render context, so measuring and drawing
        // use the same context.
        final Graphics2D probeGraphics = createImage(1, 1).createGraphics();
        final FontRenderContext fontRenderContext = probeGraphics.getFontRenderContext();
        probeGraphics.dispose();

        // TextLayout rejects an empty string with IllegalArgumentException.
        final Pair<TextLayout, Rectangle> textLayoutAndBounds = Pair.of(
                new TextLayout(text, font,
                        fontRenderContext
                ),

                ViewUtils.toRectangle(
                        font.getStringBounds(text, fontRenderContext)
                )
        );

        // Bounds are relative to the baseline, so y is normally negative (the ascent).
        final Rectangle pixelBounds = textLayoutAndBounds.second;

        // Problem: the font pixel bounds x/y values can be negative and the glyphs will faade
        // outside the image if this is true. If we simple set the insets left and top to be absolute
        // values and then translated the text with an insets x/y, the glyphs would not faade off the image
        // but would not account for the fact that the insets have been added to the real pixelBounds so
        // it is difficult to calulate relative positioning.
        // Solution: make the insets left and top bigger by the real pixelBounds additional
        // width/height, then we know (relative positioning) that the glyphs are equal distance
        // around the text.
        final int newImgWidth = pixelBounds.width + insets.left + insets.right;
        final int newImgHeight = pixelBounds.height + insets.top + insets.bottom;

        // Moves the baseline into the image. For bounds y=-12 and height 15 with top and bottom
        // insets of 2, the image is 19 high and the baseline sits at y=14.
        final double glyphXTranslation = Math.abs(pixelBounds.x) + insets.left;
        final double glyphYTranslation = Math.abs(pixelBounds.y) + insets.top;

        final BufferedImage finalImg = createImage(newImgWidth, newImgHeight);
        final Graphics2D finalImgGraphics = finalImg.createGraphics();

        PaintUtils.fillRect(finalImgGraphics, 0, 0, newImgWidth, newImgHeight, bg);
        finalImgGraphics.translate(glyphXTranslation, glyphYTranslation);
        finalImgGraphics.setColor(textColor);
        finalImgGraphics.setFont(font);
        textLayoutAndBounds.first.draw(finalImgGraphics, 0, 0);
        // Undo the translation so the border is drawn in image coordinates.
        finalImgGraphics.translate(-glyphXTranslation, -glyphYTranslation);


        // Add a border to the text image.
        for (Pair<Color, BasicStroke> strokeAndBorder : border) { // should only loop once if one is available
            finalImgGraphics.setColor(strokeAndBorder.first);
            finalImgGraphics.setStroke(strokeAndBorder.second);
            // drawRect covers width+1 by height+1 pixels, so the -1 keeps the right and bottom
            // edges inside the image.
            finalImgGraphics.drawRect(0, 0, newImgWidth - 1, newImgHeight - 1);
        }
        finalImgGraphics.dispose();
        return finalImg;
    }

    private static BufferedImage createImage(int width, int height) {
        // TRANSLUCENT keeps any alpha in the background colour.
        return defaultConfig.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
    }
}
