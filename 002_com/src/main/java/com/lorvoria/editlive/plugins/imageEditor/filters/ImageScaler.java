/*
 * Resizes an image to a fixed target size, wrapped as a filter that takes an image and the editor
 * pane. Enlarging reaches the target in one draw. Shrinking halves both sides repeatedly, never
 * going below the target, so each bicubic draw covers at most a factor of two and the last step
 * lands on the exact size. Every step draws into a fresh image whose pixel type comes from the
 * format name.
 */
package com.lorvoria.editlive.plugins.imageEditor.filters;

import com.lorvoria.editlive.plugins.imageEditor.util.ImageUtils;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.graphics.GraphicsConfigurer;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

/**
 * Scales an Image to a given width and height.
 *
 */
public final class ImageScaler {

    private final int minWidth;
    private final int minHeight;
    private final String format;

    private ImageScaler(int minWidth, int minHeight, String format) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.format = format;
    }

    /**
     * Creates a filter that scales an Image to the provided minWidth and minHeight
     */
    public static BiFunction<BufferedImage, JTextPane, BufferedImage> scaleFilter(int minWidth, int minHeight, String format) {
        final ImageScaler scaler = new ImageScaler(minWidth, minHeight, format);
        return new BiFunction<BufferedImage, JTextPane, BufferedImage>() {
            @Override
            public BufferedImage apply(BufferedImage image, JTextPane pane) {
                return scaler.scale(image, pane);
            }
        };
    }

    /**
     * The main logic to apply the above method
     */
    public final BufferedImage scale(BufferedImage original, JTextPane pane) {
        int currentWidth = original.getWidth();
        int currentHeight = original.getHeight();
        BufferedImage current = original;
        // If either side is below its target, both sides are drawn straight to the target, even
        // when the other side shrinks.
        if (currentWidth < minWidth || currentHeight < minHeight) {
            // Scale directly to the target size
            current = scaleTo(current, minWidth, minHeight, pane, format);
        } else {
            //  Do halving loops to allow mipmapping, but finish by scaling to actual size
            do {
                // For example, scaling 1000x800 to 300x150 gives 500x400, then 300x200 (250 is
                // clamped up to 300), then 300x150, where both sides match and the loop stops. An
                // image already at the target is still redrawn once.
                currentWidth = Math.max(currentWidth / 2, minWidth);
                currentHeight = Math.max(currentHeight / 2, minHeight);
                BufferedImage temp = scaleTo(current, currentWidth, currentHeight, pane, format);
                current = temp;
            } while (currentWidth != minWidth || currentHeight != minHeight);
        }
        return current;
    }

    /**
     * The format decides the pixel type: jpg or jpeg gives an opaque RGB image, and anything else
     * gives ARGB. The container acts as image observer for the draw.
     */
    private static BufferedImage scaleTo(BufferedImage src, int x, int y, Container c, String format) {
        BufferedImage result = ImageUtils.createImageForFormat(x, y, format);
        Graphics2D g = (Graphics2D) result.getGraphics();
        GraphicsConfigurer.configure(g);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(src, 0, 0, x, y, c);
        g.dispose();
        return result;
    }
}
