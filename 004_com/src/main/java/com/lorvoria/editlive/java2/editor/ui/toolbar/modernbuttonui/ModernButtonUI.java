/*
 * Swing UI delegate that paints rounded, segmented toolbar buttons. paint turns on antialiasing,
 * and doPaint reads the pressed, rollover and selected states from the model. paintButton then
 * reads the segment style from a client property and sets a TexturePaint from the cached gradient
 * strip. It fills the body shape, draws the border and dividing line, and finally lets
 * BasicButtonUI paint the text and icon on top. Focus painting is suppressed, and disabled icons
 * are drawn at 0.8 alpha.
 */
package com.lorvoria.editlive.java2.editor.ui.toolbar.modernbuttonui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

public class ModernButtonUI extends BasicButtonUI {

    /**
     * Half-grey at 35% alpha, used for the line between adjacent segments.
     */
    static final Color INNER_BORDER_COLOR = new Color(0.5f, 0.5f, 0.5f, 0.35f);
    static final float ARC = 5.0f; 
    static final Color BORDER_COLOR = new Color(0x838383);


    private final ModernButtonGradientImageGenerator _gradientUnselectedGenerator = new ModernButtonGradientUnselectedImageGenerator();
    private final ModernButtonGradientImageGenerator _gradientSelectedGenerator = new ModernButtonGradientSelectedImageGenerator();
    private final ModernButtonPathFactory _pathFactory = new ModernButtonPathFactory(ARC);

    /**
     * createUI returns this single instance, so the generators and their caches are shared by
     * every button it paints, and no per-button state may be kept in fields.
     */
    static final ModernButtonUI INSTANCE = new ModernButtonUI();

    public static ComponentUI createUI() {
        return INSTANCE;
    }

    ModernButtonUI() {
    }

    public void paint(Graphics graphics, JComponent component) {
        Graphics2D graphics2d = (Graphics2D) graphics;
        graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        doPaint(graphics2d, component);
        graphics2d.dispose();
    }

    void doPaint(Graphics2D graphics, JComponent component) {
        AbstractButton button = (AbstractButton) component;
        ButtonModel buttonModel = button.getModel();

        int w = component.getWidth();
        int h = component.getHeight();

        int x = 0;
        int y = 0;

        // A press counts only while the button is also armed, so the selected gradient is used
        // only while the button is actually being pressed.
        boolean isPressed = buttonModel.isArmed() && buttonModel.isPressed();
        boolean isRollover = buttonModel.isRollover();
        boolean isSelected = buttonModel.isSelected();

        paintButton(graphics, button, w, h, x, y, isPressed, isRollover, isSelected);
    }

    void paintButton(Graphics2D graphics, AbstractButton button, int w, int h, int x, int y, boolean isPressed, boolean isRollover, boolean isSelected) {
        // May be null. Then both shape lookups return null, no body or border is painted, and only
        // the text and icon appear.
        String style = getSegmentPosition(button);
        
        // The paint must be set before the body is filled. The border and line drawing later
        // replace it with solid colours.
        setGradientPaint(graphics, x, y, h, isPressed, isSelected);

        paintButtonBody(graphics, button, x, y, w, h, isPressed, isRollover, isSelected, style);

        paintButtonBorderHighlightAndDividingLines(graphics, x, y, w, h, isPressed, isRollover, isSelected, style);

        // Called last so that the text and icon are drawn over the filled body.
        superDotPaint(graphics, button);
    }


    void superDotPaint(Graphics2D graphics, JComponent component) {
        super.paint(graphics, component);
    }

    private String getSegmentPosition(AbstractButton button) {
        return (String) button.getClientProperty("JButton.segmentPosition");
    }


    private void paintButtonBody(Graphics2D graphics, AbstractButton button, int x, int y, int w, int h, boolean isPressed, boolean isRollover, boolean isSelected, String style) {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Shape rectangle = _pathFactory.getClipShape(x, y, w, h, style);

        fillIfNotNull(graphics, rectangle);
    }

    private void setGradientPaint(Graphics2D graphics, int x, int y, int h, boolean isPressed, boolean isSelected) {
        BufferedImage image = ((isPressed || isSelected) ? _gradientSelectedGenerator.getImage(h) : _gradientUnselectedGenerator.getImage(h));
        // Anchored at (x, y) with width 1 and height h, the strip tiles horizontally, so every
        // column of the button gets the same vertical gradient.
        Paint gradientPaint = new TexturePaint(image, new Rectangle(x, y, 1, h));

        graphics.setPaint(gradientPaint);
    }

    void paintButtonBorderHighlightAndDividingLines(Graphics2D graphics, int x, int y, int w, int h, boolean isPressed, boolean isRollover, boolean isSelected, String style) {
        Shape borderBounds = _pathFactory.getBorderBounds(x, y, w, h, style);

        drawBorderIfNotNull(graphics, borderBounds);

        drawDividingLine(graphics, x, y, w, h, style);
    }

    void fillIfNotNull(Graphics2D graphics, Shape shape) {
        if (shape != null) {
            graphics.fill(shape);
        }
    }

    void drawBorderIfNotNull(Graphics2D graphics, Shape shape) {
        if (shape != null) {
            graphics.setColor(BORDER_COLOR);
            graphics.setStroke(new BasicStroke(1.0f));
            graphics.draw(shape);
        }
    }

    void drawDividingLine(Graphics2D graphics, int x, int y, int w, int h, String style) {
        // Only last and middle segments get this line, which is drawn in their left column from
        // y+1 to y+h-1.
        if (ModernButtonPathFactory.BUTTONSTYLE_TOOLBAR_RIGHT.equals(style) ||
            ModernButtonPathFactory.BUTTONSTYLE_TOOLBAR_CENTER.equals(style)) {

            graphics.setColor(INNER_BORDER_COLOR);
            graphics.setStroke(new BasicStroke(1.0f));
            graphics.drawLine(x, y + 1, x, y + h - 1);
        }
    }

    /**
     * Left empty so that no focus indicator is painted.
     */
    protected void paintFocus(Graphics graphics, AbstractButton button, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
    }

    protected void paintIcon(Graphics graphics, JComponent component, Rectangle iconRect) {
        AbstractButton button = (AbstractButton) component;
        Graphics2D graphics2d = (Graphics2D) graphics;

        // Saved so the composite can be restored after a disabled icon has been drawn
        // translucently.
        Composite composite = graphics2d.getComposite();

        if (!button.isEnabled()) {
            // draw disabled icons partly transparent
            graphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
        }

        superPaintIcon(graphics, component, iconRect);
        
        // Restores the composite only when it was changed above.
        if (!button.isEnabled()) {
            graphics2d.setComposite(composite);
        }
    }

    void superPaintIcon(Graphics graphics, JComponent component, Rectangle iconRect) {
        super.paintIcon(graphics, component, iconRect);
    }
}
