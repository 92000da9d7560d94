/*
 * Builds a filter that cuts an image down to the crop rectangle held by a CropTracker. The filter
 * takes an image and the editor pane and returns an image. The tracker is read on every apply, so
 * one filter follows later selection changes.
 */
package com.lorvoria.editlive.plugins.imageEditor.filters;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.imageEditor.crop.CropTracker;
import com.lorvoria.functional.function.BiFunction;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;
import javax.swing.text.html.HTML;

/**
 * Applies the current Crop Selection in a {@link CropTracker} to an Image.
 *
 */
public final class CropFilters {

    static final Log log = LogFactory.getLog(CropFilters.class);

    private CropFilters() {
    }

    public static BiFunction<BufferedImage, JTextPane, BufferedImage> cropFilter(final CropTracker c) {
        return new BiFunction<BufferedImage, JTextPane, BufferedImage>() {
            @Override
            public BufferedImage apply(final BufferedImage image, JTextPane pane) {
                BufferedImage result = image;
                // Only elements with a src attribute are cropped; for any other element the input
                // image is returned unchanged.
                if (c.getSelectedElement().getAttributes().isDefined(HTML.Attribute.SRC)) {
                    log.debug("Cropping image to new size");
                    Rectangle cs = c.getSelection();
                    Rectangle originalSize = c.getImageBounds();
                    // Selection and image bounds share one coordinate space, so subtracting the
                    // bounds origin gives offsets into the image. With bounds at (10,20) and a
                    // selection at (30,50), the crop starts at (20,30). Width and height are
                    // capped at the image bounds' size.
                    result = image.getSubimage(
                            cs.x - originalSize.x,
                            cs.y - originalSize.y,
                            Math.min(cs.width, originalSize.width),
                            Math.min(cs.height, originalSize.height));
                }
                return result;
            }
        };
    }
}
