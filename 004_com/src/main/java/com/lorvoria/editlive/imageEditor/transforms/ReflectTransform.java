/*
 * Returns the image with a faded mirrored copy added beneath it, made by the SwingX
 * ReflectionRenderer.
 */
package com.lorvoria.editlive.imageEditor.transforms;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

import org.jdesktop.swingx.graphics.ReflectionRenderer;

public class ReflectTransform implements ImageTransform {
    private static final Log log = LogFactory.getLog(ReflectTransform.class);

    private static final float REFLECTION_OPACITY = 0.5f;
    private static final float REFLECTION_LENGTH = 0.4f;

    public ReflectTransform() {}

    public BufferedImage transform(BufferedImage originalImage, JTextPane htmlPane) {
        log.debug("Adding Reflection to image");
        ReflectionRenderer reflector = getRenderer();

        return reflector.appendReflection(originalImage);
    }

    ReflectionRenderer getRenderer() {
        // A new renderer is built on each call, with half opacity, a reflection 0.4 times the
        // image height, and blur turned off by the false argument.
        return new ReflectionRenderer(REFLECTION_OPACITY, REFLECTION_LENGTH, false);
    }
}
