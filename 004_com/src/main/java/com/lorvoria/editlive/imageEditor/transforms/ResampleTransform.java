/*
 * Resizes an image to a fixed width and height using bicubic, quality-oriented rendering hints.
 * transform chooses between a single draw and a chain of halving draws. Each draw goes through
 * renderNewImage, which creates the target buffer through ImageEditingUtils with the stored
 * extension.
 */
package com.lorvoria.editlive.imageEditor.transforms;

import com.lorvoria.editlive.imageEditor.util.ImageEditingUtils;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

public class ResampleTransform implements ImageTransform {
    private final int _newWidth;
    private final int _newHeight;
    private final String _imageExtension;

    public ResampleTransform(int newWidth, int newHeight, String imageExtension) {
        _newWidth = newWidth;
        _newHeight = newHeight;
        _imageExtension = imageExtension;
    }

    public BufferedImage transform(BufferedImage originalImage, JTextPane htmlPane) {
        int resizeWidth = originalImage.getWidth();
        int resizeHeight = originalImage.getHeight();

        BufferedImage newImage = originalImage;

        /**
         * If we're only making it smaller we use an iterative approach using bicubic
         * interpolation, halving the size each step.  If we're scaling up then this only
         * needs to occur once.
         */
        if(resizeWidth < _newWidth || resizeHeight < _newHeight) {
            newImage = renderNewImage(newImage, _newWidth, _newHeight, htmlPane, _imageExtension);
        } else {
            do {
                // Each pass halves both sides but never goes below the target, so the loop ends
                // once both sides reach it. Resizing 1000x800 to 300x300 gives 500x400, then
                // 300x300. An image already at the target size still gets one pass, which yields a
                // redrawn copy.
                resizeWidth = Math.max(resizeWidth / 2, _newWidth);
                resizeHeight = Math.max(resizeHeight / 2, _newHeight);

                newImage = renderNewImage(newImage, resizeWidth, resizeHeight, htmlPane, _imageExtension);
            } while(resizeWidth != _newWidth || resizeHeight != _newHeight);
        }

        return newImage;
    }

    private BufferedImage renderNewImage(BufferedImage newImage,
                                         int resizeWidth, int resizeHeight,
                                         Container container, String imageExtension) {
        BufferedImage interim = ImageEditingUtils.createBufferedImage(container,
                resizeWidth, resizeHeight, imageExtension);

        // The hints are set before drawing because they only affect later drawImage calls.
        Graphics2D graphics = (Graphics2D) interim.getGraphics();

        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        graphics.drawImage(newImage, 0, 0, resizeWidth, resizeHeight, container);
        graphics.dispose();

        return interim;
    }
}
