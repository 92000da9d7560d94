package com.lorvoria.editlive.imageEditor.transforms;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

import org.jdesktop.swingx.graphics.ShadowRenderer;

public class DropShadowTransform implements ImageTransform {
    private static final Log log = LogFactory.getLog(DropShadowTransform.class);

    public DropShadowTransform() {}

    public BufferedImage transform(BufferedImage originalImage, JTextPane htmlPane) {
        log.debug("Adding Drop Shadow to image");
        ShadowRenderer shadowRenderer = new ShadowRenderer();

        // A fresh renderer with its default settings is made on each call. The shadow is made
        // around the image's shape, and the image is drawn over its top left.
        BufferedImage shadowed = shadowRenderer.createShadow(originalImage);
        java.awt.Graphics2D g = shadowed.createGraphics();
        g.drawImage(originalImage, 0, 0, null);
        g.dispose();
        return shadowed;
    }
}
