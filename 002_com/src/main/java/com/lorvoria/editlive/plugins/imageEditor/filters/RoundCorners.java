/*
 * Gives an image rounded corners by drawing it into a new ARGB image through a rounded-rectangle
 * mask, so the corners stay transparent; the pane is not used.
 */
package com.lorvoria.editlive.plugins.imageEditor.filters;

import com.lorvoria.editlive.graphics.GraphicsUtil;
import com.lorvoria.editlive.plugins.imageEditor.util.ImageUtils;
import com.lorvoria.functional.function.BiFunction;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

/**
 * Rounds the corners of an image.
 *
 */
public final class RoundCorners {

    public static final BiFunction<BufferedImage, JTextPane, BufferedImage> roundCornersFilter = new BiFunction<BufferedImage, JTextPane, BufferedImage>() {
        @Override
        public BufferedImage apply(BufferedImage image, JTextPane pane) {
            BufferedImage original = image;
            float cornerRadius = 16.0F;
            int width = original.getWidth();
            int height = original.getHeight();
            GeneralPath clip =
                    new GeneralPath();
            // Each corner is a quadratic curve whose control point is the corner itself, starting
            // and ending 16 pixels along the two edges that meet there.
            clip.moveTo(0, cornerRadius);
            clip.quadTo(0, 0, cornerRadius, 0);
            clip.lineTo(width - cornerRadius, 0);
            clip.quadTo(width, 0, width, cornerRadius);
            clip.lineTo(width, height - cornerRadius);
            clip.quadTo(width, height, width - cornerRadius, height);
            clip.lineTo(cornerRadius, height);
            clip.quadTo(0, height, 0, height - cornerRadius);
            clip.closePath();
            BufferedImage result =
                    ImageUtils.createImage(width, height, BufferedImage.TRANSLUCENT);
            // Clear the image to transparent, then fill the rounded shape and draw the original into it
            Graphics2D g2 = result.createGraphics();
            // Clear wipes every pixel to transparent. Src then fills the antialiased shape, so
            // pixels along the curves keep partial alpha.
            g2.setComposite(AlphaComposite.Clear);
            GraphicsUtil.fillRect(g2, 0, 0, width, height);
            g2.setComposite(AlphaComposite.Src);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.WHITE);
            g2.fill(clip);
            // SrcAtop keeps the destination's alpha and takes colour from the original. The white
            // fill becomes the image inside the shape, and pixels outside it stay transparent.
            g2.setComposite(AlphaComposite.SrcAtop);
            g2.drawImage(original, 0, 0, null);
            g2.dispose();
            return result;
        }
    };
}
