package com.lorvoria.editlive.plugins.imageEditor.util;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.image.DelegatingImage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

/**
 * Useful image utilities.
 *
 */
public final class ImageUtils {

    private static final Log log = LogFactory.getLog(ImageUtils.class);

    private ImageUtils() {
    }

    /**
     * <p>Converts an Image to a BufferedImage, re-rendering it if necessary.</p>
     *
     * @param img    The image to convert; either BufferedImage, DelegatingImage or straight Image.
     * @param c      The ImageObserver used to update the image as required.
     * @param format The format of the image the return type will be.
     * @return The BufferedImage.
     */
    public static BufferedImage toBufferedImage(Image img, Container c, String format) {
        // A BufferedImage is returned as is; format is ignored in that case.
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }
        // Blocks until img has loaded so that its width and height are known.
        waitForImage(img);
        int width = img.getWidth(c);
        int height = img.getHeight(c);
        // A negative size means the size is still unknown, and the caller gets null.
        if (width < 0 || height < 0)
            return null;
        BufferedImage result = createImageForFormat(width, height, format);
        Graphics2D g2d = result.createGraphics();
        // For a DelegatingImage, the image returned by getImage is drawn instead.
        g2d.drawImage(img instanceof DelegatingImage ? ((DelegatingImage) img).getImage() : img, 0, 0, c);

        g2d.dispose();

        return result;
    }

    /**
     * Waits until the image has loaded.
     */
    private static MediaTracker waitForImage(Image img) {
        MediaTracker mt = null;
        if (img != null) {
            // MediaTracker needs a Component, and an empty anonymous one is enough. A null img
            // skips the wait. An interrupt is logged and ends the wait early.
            Component c = new Component() {
            };
            mt = new MediaTracker(c);
            mt.addImage(img, 0);
            try {
                mt.waitForID(0);
            } catch (InterruptedException e) {
                log.error("Error while waiting for image to load", e);
            }
        }
        return mt;
    }

    /**
     * Returns Transparency.OPAQUE, BITMASK or TRANSLUCENT.
     */
    public static int getTransparency(BufferedImage result) {
        return result.getColorModel().getTransparency();
    }

    public static BufferedImage createImageForFormat(int width, int height, String format) {
        boolean isCommonNonTranslucentImageFormat = false;
        // format must be non-null. The match ignores case, so "JPG" and "Jpeg" count as opaque,
        // while png, gif and every other format get an alpha channel.
        format = format.toLowerCase();

        if ("jpg".equals(format) || "jpeg".equals(format)) {
            isCommonNonTranslucentImageFormat = true;
        }

        int transparency = isCommonNonTranslucentImageFormat ? BufferedImage.OPAQUE : BufferedImage.TRANSLUCENT;

        return createImage(width, height, transparency);
    }

    public static BufferedImage createImage(int width, int height, int transparency) {
        // Only TRANSLUCENT gives ARGB; OPAQUE and BITMASK both give RGB with no alpha.
        final int type = transparency == BufferedImage.TRANSLUCENT ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        return new BufferedImage(width, height, type);
    }
}
