/*
 * Rotates an image a quarter turn into a new image whose width and height are swapped, keeping the
 * source transparency.
 */
package com.lorvoria.editlive.imageEditor.transforms;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.imageEditor.util.ImageEditingUtils;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

public class RotateTransform implements ImageTransform {
    private static final Log log = LogFactory.getLog(RotateTransform.class);

    public static final int CLOCKWISE = 0;
    public static final int COUNTER_CLOCKWISE = 1;

    private final int direction;

    /**
     * @param direction the direction the image is to be rotated
     */
    public RotateTransform(int direction) {
        this.direction = direction;
    }

    public BufferedImage transform(BufferedImage originalImage, JTextPane htmlPane) {
        log.debug("Rotating image");
        int degrees;
        int drawImgX;
        int drawImgY;

        // Only CLOCKWISE turns 90 degrees; any other value turns 270.
        if(direction == CLOCKWISE) {
            degrees = 90;
            drawImgX = 0;
            // The rotation turns about the origin, so the draw point shifts the image back onto
            // the canvas. For a 200x100 image rotated 90 degrees, drawing at (0, -100) places it
            // inside the 100x200 result. The 270 case shifts by the width instead.
            drawImgY = originalImage.getHeight() * -1;
        } else {
            degrees = 270;
            drawImgX = originalImage.getWidth() * -1;
            drawImgY = 0;
        }

        final int transparency = ImageEditingUtils.getTransparency(originalImage);
        BufferedImage rotatedImage = ImageUtils.createNewImage(htmlPane, originalImage.getHeight(), originalImage.getWidth(), transparency);
        Graphics2D g = rotatedImage.createGraphics();

        // The rotation is set on the graphics before drawing so that the drawImage call uses it.
        g.rotate(Math.toRadians(degrees));
        g.drawImage(originalImage, drawImgX, drawImgY, null);
        g.dispose();
        return rotatedImage;
    }
}
