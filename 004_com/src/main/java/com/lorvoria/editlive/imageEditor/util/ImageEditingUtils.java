/*
 * Turns any AWT Image into a BufferedImage whose transparency suits the target file format. An
 * image that is not already buffered is waited on until it has loaded, then drawn onto a new image
 * sized from its reported dimensions. JPEG targets get an opaque image and every other extension
 * gets a translucent one.
 */
package com.lorvoria.editlive.imageEditor.util;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

public class ImageEditingUtils {
    private static final Log log = LogFactory.getLog(ImageEditingUtils.class);

    private ImageEditingUtils() {
    }


    /**
     * A BufferedImage input is returned as is, with no copy and no format change. Otherwise width
     * and height read -1 while still unknown, so a negative size after the wait means the image
     * could not be measured, and null is returned.
     */
    public static BufferedImage renderToBufferedImage(Image image, Container container, String imageExtension) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        } else {
            waitForImageToLoad(image);
            int width = image.getWidth(container);
            int height = image.getHeight(container);
            if (width >= 0 && height >= 0) {
                BufferedImage bufferedImage = createBufferedImage(container, width, height, imageExtension);
                Graphics2D graphics = bufferedImage.createGraphics();
                // Drawing at 0,0 copies the pixels into the new image, and the graphics context is
                // disposed right after to release its resources.
                graphics.drawImage(image, 0, 0, container);
                graphics.dispose();
                return bufferedImage;
            } else {
                return null;
            }
        }
    }

    /**
     * Blocks until the image has finished loading or failed. MediaTracker needs a component, so an
     * empty one is made here. An interrupt is logged, ends the wait early and is kept on the
     * thread. A null image returns a null tracker.
     */
    public static MediaTracker waitForImageToLoad(Image img) {
        MediaTracker mediaTracker = null;
        if (img != null) {
            Component c = new Component() {
            };
            mediaTracker = new MediaTracker(c);
            int id = 0;
            mediaTracker.addImage(img, id);
            try {
                mediaTracker.waitForID(id);
            } catch (InterruptedException e) {
                log.error("Error while waiting for image to load", e);
                Thread.currentThread().interrupt();
            }
        }
        return mediaTracker;
    }

    public static int getTransparency(BufferedImage originalImage) {
        return originalImage.getColorModel().getTransparency();
    }

    public static BufferedImage createBufferedImage(Container container, int width, int height, String imageExtension) {
        // Example: "JPG" lower-cases to "jpg", which gives OPAQUE, while "png" gives TRANSLUCENT.
        int transparency = supportsTransparency(imageExtension) ? Transparency.TRANSLUCENT : Transparency.OPAQUE;
        return ImageUtils.createNewImage(container, width, height, transparency);
    }

    /**
     * The comparison ignores case, and a null extension throws NullPointerException.
     */
    static boolean supportsTransparency(String imageExtension) {
        String imgExt = imageExtension.toLowerCase();
        return !"jpg".equals(imgExt) && !"jpeg".equals(imgExt);
    }
}
