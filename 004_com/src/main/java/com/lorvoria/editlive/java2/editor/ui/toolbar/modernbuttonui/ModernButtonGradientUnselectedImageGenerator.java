/*
 * Paints the strip for a button in its normal state. Row 0 is the border, rows 1 and 2 are white,
 * and rows 3 to height-4 hold a light-to-darker gradient. The last three rows are an inner line, a
 * bottom line and the border. For height 20 the gradient covers rows 3 to 16.
 */
package com.lorvoria.editlive.java2.editor.ui.toolbar.modernbuttonui;

import java.awt.Color;
import java.awt.Graphics2D;

public class ModernButtonGradientUnselectedImageGenerator extends ModernButtonGradientImageGenerator {

    private static final Color INSIDE_TOP_COLOR = Color.white;
    private static final Color BORDER_COLOR = new Color(0x838383);
    private static final Color INNER_BOTTOM_LINE_COLOR = new Color(0xCDCDCD);
    private static final Color BOTTOM_LINE_COLOR = new Color(0xAFAFAF);
    private static final Color GRADIENT_START_COLOR = new Color(0xFCFCFC);
    private static final Color GRADIENT_END_COLOR = new Color(0xDBDBDB);

    
    public ModernButtonGradientUnselectedImageGenerator() {
    }


    protected void paintImage(Graphics2D graphics, int height) {
        putPixel(graphics, BORDER_COLOR, 0);

        putPixel(graphics, INSIDE_TOP_COLOR, 1);
        putPixel(graphics, INSIDE_TOP_COLOR, 2);

        // The calls run top to bottom, so for heights under 7 the bottom pixels overwrite rows
        // already painted above. An empty gradient range draws nothing.
        putGradient(graphics, 3, height - 4, GRADIENT_START_COLOR, GRADIENT_END_COLOR);

        putPixel(graphics, INNER_BOTTOM_LINE_COLOR, height - 3);
        putPixel(graphics, BOTTOM_LINE_COLOR, height - 2);
        putPixel(graphics, BORDER_COLOR, height - 1);
    }
    
}
