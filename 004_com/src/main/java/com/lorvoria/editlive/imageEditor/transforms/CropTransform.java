/*
 * Crops the image selected in the editor to the rectangle the user marked, using a crop tracker
 * that supplies the chosen element, the selection and the on-screen image bounds. transform checks
 * that the element carries a SRC attribute, then maps the on-screen selection into the original
 * image's pixels and copies that region into a new image with the same transparency.
 */
package com.lorvoria.editlive.imageEditor.transforms;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.imageEditor.crop.CropTracker;
import com.lorvoria.editlive.imageEditor.util.ImageEditingUtils;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class CropTransform implements ImageTransform {
    private static final Log log = LogFactory.getLog(CropTransform.class);

    private final CropTracker _tracker;

    public CropTransform(CropTracker tracker) {
        _tracker = tracker;
    }

    public BufferedImage transform(BufferedImage originalImage, JTextPane htmlPane) {
        // The element is read only to test for SRC; without that attribute the input image is
        // returned as is and no new image is made.
        Element imageElement = _tracker.getSelectedElement();
        AttributeSet imageAttributes = imageElement.getAttributes();

        if(! imageAttributes.isDefined(HTML.Attribute.SRC)) {
            return originalImage;
        }

        log.debug("Cropping image to new size");
        return createNewImageFromCropSelection(htmlPane, _tracker, originalImage);
    }

    private static BufferedImage createNewImageFromCropSelection(Component component, CropTracker cropTracker, BufferedImage originalImage) {
        Rectangle selection = cropTracker.getSelection();
        Rectangle imageBounds = cropTracker.getImageBounds();
        // The selection and image bounds share one coordinate space, so subtracting the image
        // origin gives the offset inside the displayed image. For example, selection x 50 with image x 20
        // starts the crop at column 30 on screen. The result is scaled to the image's natural pixel size.
        final double scaleX = (double) originalImage.getWidth() / imageBounds.width;
        final double scaleY = (double) originalImage.getHeight() / imageBounds.height;
        final double xInFullSize = (selection.x - imageBounds.x) * scaleX;
        final double yInFullSize = (selection.y - imageBounds.y) * scaleY;
        final double widthInFullSize = selection.width * scaleX;
        final double heightInFullSize = selection.height * scaleY;

        final int transparency = ImageEditingUtils.getTransparency(originalImage);
        // The int casts truncate the scaled values, so a width of 150.7 becomes 150.
        BufferedImage croppedImage = ImageUtils.createNewImage(component, (int) widthInFullSize, (int) heightInFullSize, transparency);
        Graphics2D g2 = croppedImage.createGraphics();

        // The source rectangle from (x, y) to (x + width, y + height) is copied onto the whole new
        // image at the same size.
        g2.drawImage(originalImage, 0, 0, (int)widthInFullSize, (int)heightInFullSize,
            (int)xInFullSize, (int)yInFullSize, (int)(xInFullSize + widthInFullSize), (int)(yInFullSize + heightInFullSize), null);
        g2.dispose();

        return croppedImage;
    }
}
