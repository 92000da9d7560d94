/*
 * Static helpers for AWT and Swing painting: outlining and filling rectangles given as IntRect,
 * Rectangle or plain coordinates, centring icons, toggling antialiasing and deriving colours with
 * a chosen alpha. Most helpers set the colour, stroke or rendering hint on the Graphics and leave
 * it set after returning, so later painting with the same Graphics inherits that state.
 */
package com.lorvoria.editlive.graphics;

import com.lorvoria.editlive.java2.editor.css.CssColors;
import com.lorvoria.editlive.util.view.ViewGeometry;
import com.lorvoria.geom.IntPoint;
import com.lorvoria.geom.IntRect;
import com.lorvoria.geom.layout.IconSizes;
import com.lorvoria.geom.layout.RectCenter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.ImageObserver;

import javax.swing.Icon;

public final class GraphicsUtil {

    public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    /**
     * Draws the outline of the given bounds in the given colour.
     *
     * @param g
     *            <code>Graphics</code> object to render with.
     * @param bounds
     *            A <code>{@link IntRect}</code> object describing the bounds of
     *            the thing to draw.
     * @param borderColor
     *            <code>Color</code> of the outline.
     */
    public static void drawBounds(Graphics g, IntRect bounds, Color borderColor) {
        // Graphics.drawRect puts the right and bottom edges at x + width and y + height, so this
        // outline covers one pixel more in each direction than fillBounds with the same bounds.
        g.setColor(borderColor);
        g.drawRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }

    public static void drawRect(Graphics g, int x, int y, int width, int height, Color borderColor) {
        g.setColor(borderColor);
        g.drawRect(x, y, width, height);
    }

    /**
     * Paints with whatever colour g already holds.
     */
    public static void fillRect(Graphics g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public static void fillBounds(Graphics g, IntRect bounds, Color borderColor){
        g.setColor(borderColor);
        g.fillRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }
    
    public static void fillRectangle(Graphics g, Rectangle bounds, Color color){
      g.setColor(color);
      g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public static void fillColoredRect(Graphics g, int x, int y, int width,
                                       int height, Color color) {
        g.setColor(color);
        fillRect(g, x, y, width, height);
    }

    public static void drawShadowBox(Graphics g, int width, int height, Color boxColour, Color shadowColour) {
        // Shadow fill and outline share the offset (3, 3) and size; the outline is drawn second so
        // it lies on top.
        GraphicsUtil.fillColoredRect(g, 3, 3, width, height, shadowColour);
        GraphicsUtil.drawRect(g, 3, 3, width, height, boxColour);
    }

    public static void paintIconAt(Component c, Graphics g, Icon i, IntPoint point) {
        i.paintIcon(c,g,point.getX(), point.getY());
    }

    public static void paintIconInShape(Component c, Graphics g, Icon i, Shape s) {
        final Rectangle bounds = ViewGeometry.getBounds(s);
        // The icon is placed at the origin of the rectangle RectCenter computes from the shape's
        // bounds and the icon's size.
        final IntPoint iconLocation = RectCenter.centerWithin(
                IntRect.fromRectangle(bounds), IconSizes.getSize(i)).getOrigin();
        paintIconAt(c,g,i,iconLocation);
    }

    // Outlines the bounds with the given stroke width, in the colour parsed from the string.
    public static void drawStrokedText(final Graphics2D g, final IntRect bounds, final String text, final int strokeWidth) {
        // The new stroke stays on g after this returns.
        g.setStroke(new BasicStroke(strokeWidth));
        GraphicsUtil.drawBounds(g, bounds, CssColors.parseColor(text));
    }

    /**
     * g must be a Graphics2D or the cast throws ClassCastException.
     */
    public static void enableAntialiasing(Graphics g) {
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    public static void disableAntialiasing(Graphics g) {
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }


    public static void drawImageAt(final Graphics g, final Image image, final IntRect bounds, final ImageObserver observer) {
        // Only the origin of bounds is used; the image is drawn at its own size.
        g.drawImage(image, bounds.getX(), bounds.getY(), observer);
    }

    public static Color colorWithAlpha(int rgb, float alpha) {
        // new Color(int) ignores the top byte of rgb; for 0xFF0000 and 0.5f the result is red at
        // half opacity, and alpha outside 0 to 1 throws IllegalArgumentException.
        return withAlpha(new Color(rgb), alpha);
    }

    private static Color withAlpha(Color color, float alpha) {
        float[] floats = color.getRGBColorComponents(null);
        return new Color(floats[0], floats[1], floats[2], alpha);
    }

    public static void makeTransparent(Component component) {
        // Keeps the current background's RGB and sets alpha to zero.
        component.setBackground(withAlpha(component.getBackground(), 0));
    }
}
