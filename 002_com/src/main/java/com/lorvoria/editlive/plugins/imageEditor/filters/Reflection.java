/*
 * Adds a mirrored reflection to an image as a filter that takes an image and the editor pane; the
 * pane is not used.
 */
package com.lorvoria.editlive.plugins.imageEditor.filters;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.functional.function.BiFunction;

import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

import org.jdesktop.swingx.graphics.ReflectionRenderer;

/**
 * Adds a reflection effect to an Image.
 *
 */
public final class Reflection {
    private static final Log log = LogFactory.getLog(Reflection.class);

    private Reflection() {
    }

    public static final BiFunction<BufferedImage, JTextPane, BufferedImage> reflectionFilter = new BiFunction<BufferedImage, JTextPane, BufferedImage>() {
        @Override
        public BufferedImage apply(BufferedImage image, JTextPane pane) {
            log.debug("Adding Reflection to image");
            // A new ReflectionRenderer is built on every call rather than shared across calls.
            ReflectionRenderer reflector = createReflector();
            // appendReflection returns a new, taller image holding the original plus its
            // reflection.
            return reflector.appendReflection(image);
        }
    };

    /**
     * Builds the renderer with an opacity of 0.5. Package access lets other code here get a
     * renderer with the same setting.
     */
    static ReflectionRenderer createReflector() {
        return new ReflectionRenderer(0.5f);
    }
}
