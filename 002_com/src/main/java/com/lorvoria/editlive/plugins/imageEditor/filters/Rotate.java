/*
 * Builds a filter that turns an image a quarter turn by resampling it through an affine transform
 * into a new image. Direction 0 turns it clockwise on screen, and any other value turns it
 * counter-clockwise.
 */
package com.lorvoria.editlive.plugins.imageEditor.filters;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.functional.function.BiFunction;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

/**
 * Rotates an Image in a direction.
 *
 */
public final class Rotate {
    static final Log log = LogFactory.getLog(Rotate.class);
    private Rotate() {}

    public static BiFunction<BufferedImage, JTextPane, BufferedImage> rotateFilter(final int direction) {
        return new BiFunction<BufferedImage, JTextPane, BufferedImage>() {
            @Override
            public BufferedImage apply(final BufferedImage image, JTextPane pane) {
                log.debug("Rotating image");
                final AffineTransform transform = direction == 0 ?
                        rotationTransform(image, 1) :
                        rotationTransform(image, -1);

                AffineTransformOp op = new AffineTransformOp(transform,
                        AffineTransformOp.TYPE_BILINEAR);
                return op.filter(image, null);
            }
        };
    }

    /**
     * Turns the image about its centre and re-centres it with width and height swapped. For a
     * 200x100 image, centreX is 50 and centreY is 100. translate(-100, -50) moves the centre to
     * the origin, the quarter turn follows, and translate(50, 100) puts the centre in the middle
     * of a 100-wide, 200-tall result.
     */
    static AffineTransform rotationTransform(final BufferedImage image, int quadrant) {
        AffineTransform transform;
        transform = new AffineTransform();
        double centreX = image.getHeight() / 2.0;
        double centreY = image.getWidth() / 2.0;
        transform.translate(centreX, centreY);
        transform.quadrantRotate(quadrant);
        transform.translate(-centreY, -centreX);
        return transform;
    }
}
