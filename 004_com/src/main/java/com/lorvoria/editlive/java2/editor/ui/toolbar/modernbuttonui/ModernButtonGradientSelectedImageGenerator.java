/*
 * Paints the strip for a pressed or selected button: a border pixel in the first and last rows,
 * with a dark-to-light gradient between them. For height 20 the gradient fills rows 1 to 18.
 */
package com.lorvoria.editlive.java2.editor.ui.toolbar.modernbuttonui;

import java.awt.Color;
import java.awt.Graphics2D;

public class ModernButtonGradientSelectedImageGenerator extends ModernButtonGradientImageGenerator {

    private static final Color BORDER_COLOR = new Color(0x838383);
    private static final Color GRADIENT_START_COLOR = new Color(0x999999);
    private static final Color GRADIENT_END_COLOR = new Color(0xEEEEEE);


    public ModernButtonGradientSelectedImageGenerator() {
    }


    protected void paintImage(Graphics2D graphics, int height) {
        putPixel(graphics, BORDER_COLOR, 0);

        // With a height of 2 or less the gradient range is empty, and only the border pixels are
        // drawn.
        putGradient(graphics, 1, height - 2, GRADIENT_START_COLOR, GRADIENT_END_COLOR);

        putPixel(graphics, BORDER_COLOR, height - 1);
    }
}
