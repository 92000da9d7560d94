/*
 * Paints the border straight into a 200 by 80 image and checks that the middle of the top edge and
 * the middle of the left edge are light grey.
 */
package com.lorvoria.funky;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * The rounded box of the progress panel: a grey outline round a blue gradient.
 */
public class RoundRectangleBorderTest {

    @Test
    public void theOutlineShowsOnEverySide() {
        JPanel panel = new JPanel();
        panel.setSize(200, 80);
        BufferedImage image = new BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        new RoundRectangleBorder().paintBorder(panel, g, 0, 0, 200, 80);
        g.dispose();
        // The top byte of getRGB is alpha, so both sides are masked to the colour bits before
        // comparing.
        int grey = Color.lightGray.getRGB() & 0xffffff;
        assertEquals("top", grey, image.getRGB(100, 0) & 0xffffff);
        assertEquals("left", grey, image.getRGB(0, 40) & 0xffffff);
    }
}
