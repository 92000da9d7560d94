/*
 * Static drawing helpers that set a colour on the given Graphics and then draw or fill, place
 * icons and images, switch antialiasing, or change a colour's alpha. The colour, the stroke set by
 * drawOutlinedText and the antialiasing hints all stay set on the Graphics after each call.
 */
package com.lorvoria.editlive.paint;

import com.lorvoria.editlive.java2.editor.css.ColorAttributes;
import com.lorvoria.editlive.util.view.ViewUtils;
import com.lorvoria.geometry.layout.Alignment;
import com.lorvoria.geometry.layout.Sizes;
import com.lorvoria.geometry.shape.Bounds;
import com.lorvoria.geometry.shape.Position;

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

public final class PaintUtils {

  /**
   * Every component, alpha included, is zero, so this colour is fully transparent.
   */
  public static final Color TRANSPARENT = new Color(0, true);

  public static void drawRect(Graphics g, Bounds r, Color co) {
    g.setColor(co);
    g.drawRect(r.x(), r.y(), r.width(), r.height());
  }

  public static void drawRect(Graphics g, int x, int y, int width, int height, Color co) {
    g.setColor(co);
    g.drawRect(x, y, width, height);
  }

  public static void fillRect(Graphics g, int x, int y, int width, int height) {
    g.fillRect(x, y, width, height);
  }

  public static void fillRect(Graphics g, Bounds r, Color co) {
    g.setColor(co);
    g.fillRect(r.x(), r.y(), r.width(), r.height());
  }

  public static void fillRect(Graphics g, Rectangle r, Color co) {
    g.setColor(co);
    g.fillRect(r.x, r.y, r.width, r.height);
  }

  public static void fillRect(Graphics g, int x, int y, int width, int height, Color col) {
    g.setColor(col);
    fillRect(g, x, y, width, height);
  }

  /**
   * Fills first and outlines second, so the border sits on top; both start at a fixed 3,3 offset
   * from the origin.
   */
  public static void drawShadowedRect(Graphics g, int w, int h, Color borderColor, Color fillColor) {
    fillRect(g, 3, 3, w, h, fillColor);
    drawRect(g, 3, 3, w, h, borderColor);
  }

  public static void paintIcon(Component c, Graphics g, Icon i, Position b) {
    i.paintIcon(c, g, b.x(), b.y());
  }

  public static void paintIcon(Component c, Graphics g, Icon i, Shape b) {
    // The shape's bounding rectangle and the icon's size go to Alignment.centre, and the icon is
    // painted at the top-left corner it returns.
    paintIcon(c, g, i, Alignment.centre(Bounds.of(ViewUtils.toRectangle(b)), Sizes.ofIcon(i)).topLeft());
  }

  /**
   * Despite the name, no text is drawn: the colour string goes through ColorAttributes.parseColor
   * and the bounds are outlined with a stroke of the given width.
   */
  public static void drawOutlinedText(Graphics2D g, Bounds b, String color, int stroke) {
    g.setStroke(new BasicStroke(stroke));
    drawRect(g, b, ColorAttributes.parseColor(color));
  }

  public static void enableAntialiasing(Graphics g) {
    // The cast throws ClassCastException for a Graphics that is not a Graphics2D.
    final Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
  }

  public static void disableAntialiasing(Graphics g) {
    final Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
  }

  /**
   * Only the top-left of the bounds is used; the image is drawn at its own size.
   */
  public static void drawImage(Graphics g, Image img, Bounds r, ImageObserver o) {
    g.drawImage(img, r.x(), r.y(), o);
  }

  public static Color withAlpha(int rgb, float alpha) {
    // new Color(int) reads only the low 24 bits and makes the colour opaque, so any alpha in rgb
    // is ignored; for example 0xFF0000 with 0.5 gives red at half opacity.
    return withAlpha(new Color(rgb), alpha);
  }

  private static Color withAlpha(Color c, float alpha) {
    float[] comps = c.getRGBColorComponents(null);
    // alpha must lie between 0 and 1, or the Color constructor throws IllegalArgumentException.
    return new Color(comps[0], comps[1], comps[2], alpha);
  }

  public static void clearBackground(Component c) {
    // Keeps the background's colour but sets its alpha to zero.
    c.setBackground(withAlpha(c.getBackground(), 0.0f));
  }
}
