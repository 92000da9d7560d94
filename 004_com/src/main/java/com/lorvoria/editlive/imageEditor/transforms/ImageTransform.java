package com.lorvoria.editlive.imageEditor.transforms;

import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

/**
 * Some implementations use the pane to create an image compatible with it.
 */
public interface ImageTransform {
    /**
     * Returns the modified image
     * @param originalImage the image to act on
     * @return the modified image
     */
    public BufferedImage transform(BufferedImage originalImage, JTextPane htmlPane);
}
