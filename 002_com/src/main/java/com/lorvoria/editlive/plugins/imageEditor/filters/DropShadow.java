package com.lorvoria.editlive.plugins.imageEditor.filters;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.plugins.imageEditor.util.ImageUtils;
import com.lorvoria.functional.function.BiFunction;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

import org.jdesktop.swingx.graphics.ShadowRenderer;

/**
 * Applies a drop shadow to an image.
 */
public final class DropShadow {

    private static final Log log = LogFactory.getLog(DropShadow.class);

    private DropShadow() {
    }

    /**
     * Shared filter instance; each call builds its own ShadowRenderer.
     */
    public static final BiFunction<BufferedImage, JTextPane, BufferedImage> dropShadow = new BiFunction<BufferedImage, JTextPane, BufferedImage>() {
        @Override
        public BufferedImage apply(BufferedImage image, JTextPane pane) {
            BufferedImage result;

            log.debug("Adding Drop Shadow to image");
            ShadowRenderer shadowFilter = new ShadowRenderer();

            // Copy the image into a translucent image before rendering the shadow.
            BufferedImage withBackground = image;

            // The source must have a full alpha channel, so an opaque or bitmask image is first
            // copied into a new ARGB image of the same size. An image that is already translucent
            // is used as it is.
            if (ImageUtils.getTransparency(image) != BufferedImage.TRANSLUCENT) {
                withBackground = ImageUtils.createImage(image.getWidth(), image.getHeight(), BufferedImage.TRANSLUCENT);
                Graphics g = withBackground.getGraphics();
                g.drawImage(image, 0, 0, null);
                g.dispose();
            }

            // Now the shadow, with the image drawn over it
            result = shadowFilter.createShadow(withBackground);
            // The unchanged image is drawn at 0,0 over the output of createShadow.
            Graphics2D g2d = result.createGraphics();
            g2d.drawImage(withBackground, 0, 0, null);
            withBackground.flush();
            g2d.dispose();

            return result;
        }
    };
}
