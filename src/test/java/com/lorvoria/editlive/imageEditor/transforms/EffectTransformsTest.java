/*
 * Applies DropShadowTransform and ReflectTransform to a solid red 20 x 20 image. The shadowed
 * result must be larger both ways and still red at the original corners (0,0) and (19,19). The
 * reflected result must keep the width of 20, grow taller and stay red at (10,10).
 */
package com.lorvoria.editlive.imageEditor.transforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The image editor's effects keep the picture and add to it: a shadow around it, a reflection
 * below it.
 */
public class EffectTransformsTest {

    /**
     * Builds a fully opaque ARGB square, so any pixel that is still red belongs to the untouched
     * picture.
     */
    private static BufferedImage redSquare() {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 20, 20);
        g.dispose();
        return image;
    }

    @Test
    public void dropShadowAndReflectionAddToThePicture() {
        BufferedImage shadowed = new DropShadowTransform().transform(redSquare(), null);
        assertTrue(shadowed.getWidth() > 20 && shadowed.getHeight() > 20);
        assertEquals(Color.RED.getRGB(), shadowed.getRGB(0, 0));
        assertEquals(Color.RED.getRGB(), shadowed.getRGB(19, 19));

        BufferedImage reflected = new ReflectTransform().transform(redSquare(), null);
        assertEquals(20, reflected.getWidth());
        assertTrue(reflected.getHeight() > 20);
        assertEquals(Color.RED.getRGB(), reflected.getRGB(10, 10));
    }
}
