/*
 * Gives an image rounded corners by painting a rounded white mask onto a transparent canvas, then
 * drawing the image only where the mask has alpha.
 */
package com.lorvoria.editlive.imageEditor.transforms;

import com.lorvoria.editlive.java2.editor.image.ImageUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

public class RoundCornersTransform implements ImageTransform {

    public RoundCornersTransform() {
    }

    public BufferedImage transform(BufferedImage originalImage, JTextPane htmlPane) {
        final int w = originalImage.getWidth();
        final int h = originalImage.getHeight();
        final Shape clipShape = createClipShape(w, h);

        BufferedImage roundedImage = ImageUtils.createNewImage(htmlPane, w, h, Transparency.TRANSLUCENT);

        Graphics2D g2 = roundedImage.createGraphics();
        // The canvas is first cleared to fully transparent, and Src then makes the mask replace
        // pixels instead of blending with them.
        g2.setComposite(AlphaComposite.Clear);
        g2.fillRect(0, 0, w, h);
        g2.setComposite(AlphaComposite.Src);

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(Color.WHITE);
        g2.fill(clipShape);

        // SrcAtop keeps the mask's alpha and takes colour from the image, so the corners stay
        // transparent and the antialiased edge pixels are partly transparent.
        g2.setComposite(AlphaComposite.SrcAtop);
        g2.drawImage(originalImage, 0, 0, null);
        g2.dispose();

        return roundedImage;
    }

    private Shape createClipShape(int w, int h) {
        float offset = 0;
        // Each corner is a quadratic curve reaching 16 pixels along each side, with its control
        // point at the image corner.
        float curve = 16;

        GeneralPath p = new GeneralPath();
        p.moveTo(offset, curve);
        p.quadTo(offset, offset, curve, offset);
        p.lineTo(w - curve, offset);
        p.quadTo(w, offset, w, curve);
        p.lineTo(w, h - curve);
        p.quadTo(w, h, w - curve, h);
        p.lineTo(curve, h);
        p.quadTo(offset, h, offset, h - curve);
        p.closePath();
        return p;
    }
}
