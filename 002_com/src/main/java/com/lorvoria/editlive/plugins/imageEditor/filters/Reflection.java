package com.lorvoria.editlive.plugins.imageEditor.filters;

import b.a.a.a.b_2;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.functional.function.BiFunction;

import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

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
            // A new b_2 is built on every call rather than shared across calls.
            b_2 reflector = createReflector();
            return reflector.a(image);
        }
    };

    /**
     * Package-private so other code in this package can build the same instance the filter uses.
     */
    static b_2 createReflector() {
        return new b_2(0.5f);
    }
}
