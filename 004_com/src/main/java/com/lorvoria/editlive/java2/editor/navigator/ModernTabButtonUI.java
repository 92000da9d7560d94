/*
 * Paints each path button as a vertical gradient with a pointed edge, then lets BasicButtonUI draw
 * the label on top. paint reads the last-button client property and the component orientation
 * once, fills the background shape, strokes two slanted border lines at the pointed edge, and
 * calls the base paint last. Ordinary buttons fill their full rectangle; the last button fills a
 * six-point outline that is flat on one side and pointed on the other. In right-to-left
 * orientation the point sits at the left edge, and paintText shifts the text right by BUMP.
 */
package com.lorvoria.editlive.java2.editor.navigator;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Button UI for the navigator tabs. Paints a gradient background with an
 * arrow shaped edge; the last button in the path is filled as a diamond.
 */
public class ModernTabButtonUI extends BasicButtonUI {

    /**
     * Horizontal depth in pixels of the pointed edge; the border lines, the last-button fill shape
     * and the right-to-left text shift all use it.
     */
    static final int BUMP = 4 ;

    static final Color BORDER_COLOR = new Color(0x7a7a7a);

    static final Color GRADIENT_START_COLOR = Color.WHITE;
    static final Color GRADIENT_END_COLOR = new Color(0xD9D9D9);


    /* (non-Javadoc)
     * @see javax.swing.plaf.ComponentUI#paint(java.awt.Graphics, javax.swing.JComponent)
     */
    public void paint(Graphics g, JComponent c) {
        Graphics2D graphics2d = (Graphics2D)g;
        boolean isLastTabButton = isLastTabButton(c);
        boolean isLTR = isLTR(c);

        paintGradientBackground(graphics2d, c, isLastTabButton, isLTR);

        drawBorders(graphics2d, c, isLTR);

        // Runs after the background and borders so the text is painted over them.
        superPaint(g, c);
    }

    private boolean isLTR(JComponent c) {
        return c.getComponentOrientation().isLeftToRight();
    }

    void drawBorders(Graphics2D graphics, JComponent component, boolean isLTR) {

        // Example: a 60 by 24 button gives maxX 59 and maxY 23, so left-to-right lines run from
        // (55,0) to (59,11) to (55,23).
        int maxX = component.getWidth() - 1;
        int maxY = component.getHeight() - 1;

        int farRightPointOfTopLine = maxX - BUMP;

        // Antialiasing is on only for the slanted lines, then set back to the default value rather
        // than to whatever the Graphics held before.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(BORDER_COLOR);
        if(isLTR) {
            graphics.drawLine(farRightPointOfTopLine, 0, maxX, maxY / 2);
            graphics.drawLine(maxX, maxY / 2, farRightPointOfTopLine, maxY);
        } else {
            graphics.drawLine(BUMP, 0, 0, maxY / 2);
            graphics.drawLine(0, maxY / 2, BUMP, maxY);
        }

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
    }

    boolean isLastTabButton(JComponent c) {
        // An absent property is null, which compares false.
        return Boolean.TRUE.equals(c.getClientProperty(ModernTabButton.IS_LAST_BUTTON));
    }

    void superPaint(Graphics g, JComponent c) {
        super.paint(g, c);
    }

    Shape getFillShape(Component button, boolean isLastButton, boolean isLeftToRight) {
        return isLastButton ?
            createDiamondDFillShape(button.getWidth(), button.getHeight(), isLeftToRight) :
            new Rectangle(0, 0, button.getWidth(), button.getHeight());
    }

    private Shape createDiamondDFillShape(int width, int height, boolean isLTR) {
        int maxX;
        int farRightPointOfTopLine;
        int farLeftPointOfTopLine;
        // Example for width 60: left-to-right runs the top line from 0 to 55 with the point at x
        // 59; right-to-left runs it from 4 to 60 with the point at x 0.
        if(isLTR) {
            maxX = width - 1;
            farRightPointOfTopLine = maxX - BUMP;
            farLeftPointOfTopLine = 0;
        } else {
            maxX = width;
            farRightPointOfTopLine = maxX;
            farLeftPointOfTopLine = BUMP;
        }

        GeneralPath borderShape = new GeneralPath();
        borderShape.moveTo(farRightPointOfTopLine, 0);
        borderShape.lineTo(farLeftPointOfTopLine, 0);
        borderShape.lineTo(0, height / 2f);
        borderShape.lineTo(farLeftPointOfTopLine, height);
        borderShape.lineTo(farRightPointOfTopLine, height);
        // Closes the outline through the mid-height point opposite x 0, which is the point itself
        // for left-to-right and a flat edge for right-to-left.
        borderShape.lineTo(maxX, height / 2f);
        borderShape.lineTo(farRightPointOfTopLine, 0);

        return borderShape;
    }

    public void paintGradientBackground(
        Graphics2D graphics2d,
        Component component,
        boolean isLastButton,
        boolean isLTR) {
        Paint gradientPaint = getGradientPaint(component);
        graphics2d.setPaint(gradientPaint);
        graphics2d.fill(getFillShape(component, isLastButton, isLTR));
    }

    private GradientPaint getGradientPaint(Component button) {
        // Start and end x are both 0, so colour changes only with y, from white at the top row to
        // light grey at row height - 1.
        float startWidth = 0;
        float startHeight = 0;
        float endWidth = 0;
        float endHeight = button.getHeight() - 1;


        GradientPaint gradientPaint =
             new GradientPaint(
                             startWidth,
                             startHeight,
                             GRADIENT_START_COLOR,
                             endWidth,
                             endHeight,
                             GRADIENT_END_COLOR);
        return gradientPaint;
    }

    protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
        // Only x moves; the width is kept, so the rectangle is offset rather than shrunk.
        if(!isLTR(b)) {
           textRect = new Rectangle(textRect.x + BUMP, textRect.y, textRect.width, textRect.height);
       }
        superPaintText(g, b, textRect, text);
    }

    void superPaintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
        super.paintText(g, b, textRect, text);
    }
}
