/*
 * Renders a string into a translucent image sized from the graphics context's font metrics. It
 * fills a background rectangle in the given colour, then draws the text in black with the default
 * label font.
 */
package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.util.core.VersionUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Transparency;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

public class ImageTextCreator {

    public BufferedImage createImageFromText(Graphics2D g2, String theText,
            GraphicsConfiguration gc, Color textBackColour) {

        // The text layout engine.
        TextLayout textLayout = new TextLayout(theText, new JLabel().getFont(),
                g2.getFontRenderContext());

        // Text bounds.
        Rectangle2D bounds = g2.getFontMetrics().getStringBounds(
                theText, g2);
        int textWidth = (int) bounds.getWidth();
        int textHeight = (int) bounds.getHeight();
        double textAscentX = Math.abs(bounds.getX());
        // The string bounds put the baseline at y 0, so Y is minus the ascent; its absolute value
        // is how far down the baseline must sit.
        double textAscentY = Math.abs(bounds.getY());

        // TODO Clean this hack.
        if (VersionUtils.isJava4()) {
            textAscentY += (double) 1; // Magic number.
            textHeight--; // Magic number.
        }

        BufferedImage bufImage = gc.createCompatibleImage(textWidth,
                textHeight + 3, Transparency.TRANSLUCENT);

        Graphics2D buffg2 = bufImage.createGraphics();

        // Move upper left corner.
        buffg2.translate(textAscentX, textAscentY);

        buffg2.setColor(textBackColour);

        // After the translate, negative offsets map back to pixel 0,0: with an ascent of 12, the
        // fill starts at -12, which is image row 0.
        buffg2.fillRect((int) -textAscentX, (int) -textAscentY, textWidth, textHeight);

        buffg2.setColor(Color.black);

        // The origin is now the baseline's left end, so drawing at 0,0 places the text fully
        // inside the image.
        textLayout.draw(buffg2, 0, 0);

        buffg2.dispose();

        return bufImage;
    }
}
