package com.lorvoria.editlive.java2.editor.image;

import static org.junit.Assert.assertEquals;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Pair;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Text drawn into an image (the tab watermark): the image is the text's bounds grown by the
 * insets, filled with the background, with the border on its outermost pixels.
 */
public class TextImageRendererTest {

    @Test
    public void theImageIsTheTextGrownByTheInsetsWithTheBorderOnTheEdge() {
        Font font = new Font(Font.DIALOG, Font.PLAIN, 20);
        ImmutableInsets insets = ImmutableInsets.intern(3, 4, 5, 6);
        BufferedImage plain = TextImageRenderer.createTextImage("Draft", Color.black, Color.white, font, insets,
                Maybe.<Pair<Color, BasicStroke>>nothing());

        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontRenderContext frc = probe.createGraphics().getFontRenderContext();
        Rectangle text = font.getStringBounds("Draft", frc).getBounds();
        // The renderer measures with the screen's render context; the sizes agree within a pixel.
        assertEquals(text.width + 4 + 6, plain.getWidth(), 1.0);
        assertEquals(text.height + 3 + 5, plain.getHeight(), 1.0);
        assertEquals(Color.white.getRGB(), plain.getRGB(0, 0));

        BufferedImage bordered = TextImageRenderer.createTextImage("Draft", Color.black, Color.white, font, insets,
                Maybe.just(Pair.of(Color.red, new BasicStroke(1f))));
        assertEquals(Color.red.getRGB(), bordered.getRGB(0, 0));
        assertEquals(Color.red.getRGB(), bordered.getRGB(bordered.getWidth() - 1, bordered.getHeight() - 1));
        assertEquals(Color.white.getRGB(), bordered.getRGB(1, 1));
    }
}
