/*
 * Builds a mirror filter that resamples the image through an affine transform. Type 0 flips it top
 * to bottom, and any other value flips it left to right.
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
 * Performs a flip operation on an Image.
 *
 */
public final class Flip {
    static final Log log = LogFactory.getLog(Flip.class);

    private Flip() { }

    public static BiFunction<BufferedImage, JTextPane, BufferedImage> flipFilter(final int type) {
        return new BiFunction<BufferedImage, JTextPane, BufferedImage>() {
            @Override
            public BufferedImage apply(final BufferedImage image, JTextPane pane) {
                log.debug("Flipping Image");
                final AffineTransform transform;
                if(type == 0) {
                    transform = new AffineTransform();
                    // setToScale replaces the transform, and the translate after it is applied to
                    // points first. So (x, y) becomes (x, y - h) and then (x, h - y), which sends
                    // y = 0 to the bottom edge.
                    transform.setToScale(1.0, -1.0);
                    transform.translate(0, -image.getHeight());
                } else {
                    transform = new AffineTransform();
                    transform.setToScale(-1.0, 1);
                    transform.translate(-image.getWidth(), 0);
                }

                AffineTransformOp op = new AffineTransformOp(transform,
                        AffineTransformOp.TYPE_BILINEAR);
                // Passing null makes the op create the destination image, so the input image is
                // not drawn into.
                return op.filter(image, null);
            }
        };
    }
}
