/*
 * Mirrors an image top to bottom or left to right into a new image of the same size and
 * transparency, by drawing it with a source rectangle whose corners are reversed on one axis.
 */
package com.lorvoria.editlive.imageEditor.transforms;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.imageEditor.util.ImageEditingUtils;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

public class FlipTransform implements ImageTransform {
    private static final Log log = LogFactory.getLog(FlipTransform.class);

    //the direction that the image will be flipped
    private final int direction;
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    /**
     * @param direction what flip direction we want
     */
    public FlipTransform(int direction) {
        this.direction = direction;
    }

    public BufferedImage transform(BufferedImage originalImage, JTextPane htmlPane) {
        log.debug("Flipping Image");
        Point start;
        Point end;

        final int imgWidth = originalImage.getWidth();
        final int imgHeight = originalImage.getHeight();

        // A reversed source coordinate makes drawImage read that axis backwards: for a 100 pixel
        // tall image the source y runs from 100 to 0, so the top row of the result comes from the
        // bottom row. Any direction other than VERTICAL, not only HORIZONTAL, takes the left-right
        // branch.
        if(direction == VERTICAL) {
            start = new Point(0, imgHeight);
            end = new Point(imgWidth, 0);
        } else {
            start = new Point(imgWidth, 0);
            end = new Point(0, imgHeight);
        }

        final int transparency = ImageEditingUtils.getTransparency(originalImage);
        BufferedImage flippedImage = ImageUtils.createNewImage(htmlPane, originalImage.getWidth(), originalImage.getHeight(), transparency);

        Graphics2D g = flippedImage.createGraphics();
        g.drawImage(originalImage, 0, 0, imgWidth, imgHeight, start.x, start.y, end.x, end.y, null);
        g.dispose();
        return flippedImage;
    }
}
