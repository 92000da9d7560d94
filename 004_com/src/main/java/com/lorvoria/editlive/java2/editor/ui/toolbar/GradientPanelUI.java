/*
 * Paints a component's background as a vertical gradient between two colours and passes every
 * other PanelUI call to the wrapped UI. The gradient is drawn once into a 2-pixel-wide image as
 * tall as the component, kept, and rebuilt only when the height changes. Each paint stretches that
 * image across the component's width plus 10 pixels.
 */
package com.lorvoria.editlive.java2.editor.ui.toolbar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.plaf.PanelUI;

public class GradientPanelUI extends PanelUI {
  final Color startColor;
  final Color endColor;

  private final PanelUI panelUI;
  /**
   * Null until the first paint, then it holds the 2-pixel-wide gradient column for the last height
   * painted.
   */
  BufferedImage cachedGradientImage;


  public GradientPanelUI(PanelUI sourceUI, Color startColor, Color endColor) {
    this.panelUI = sourceUI;
    this.startColor = startColor;
    this.endColor = endColor;
  }

  public void paint(Graphics g, JComponent c) {
    // Assumes the graphics object is a Graphics2D.
    Graphics2D g2d = (Graphics2D) g;
    int width = c.getWidth() ;
    int height = c.getHeight();
    performPaint(g2d, width, height);
  }

  void performPaint(Graphics2D graphics, int width, int height) {
    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    //paint 10 pixels beyond the component width
    paintGradient(graphics, width + 10, height);
    // Disposes the Graphics passed in by paint once the gradient is drawn.
    graphics.dispose();
  }

  void paintGradient(Graphics2D graphics, int width, int height) {
    // Example: a first paint at height 30 builds a 2×30 image, later paints at height 30 reuse it,
    // and a resize to 40 rebuilds it; changing only the width never rebuilds it.
    if (cachedGradientImage == null || cachedGradientImage.getHeight() != height) {
      createBufferedGradientImage(height);
    }
    // drawImage scales the 2-pixel column out to the given width, so each row of pixels keeps one
    // colour across the whole width.
    graphics.drawImage(cachedGradientImage, 0, 0, width, height, null);
  }

  void createBufferedGradientImage(int height) {
    cachedGradientImage = createBufferedImage(height);
    final Graphics2D cacheGraphics = cachedGradientImage.createGraphics();
    // Both end points share x = 0 and run from y = 0 to y = height, so the colour changes only
    // from top to bottom.
    final GradientPaint paint = new GradientPaint(0.0f, 0.0f, startColor, (float) 0.0, (float) height, endColor);
    cacheGraphics.setPaint(paint);
    cacheGraphics.fillRect(0, 0, 2, height);
    cacheGraphics.dispose();
  }

  BufferedImage createBufferedImage(int height) {
    // TYPE_INT_RGB has no alpha channel, so every pixel of the cached gradient is opaque.
    return new BufferedImage(2, height, BufferedImage.TYPE_INT_RGB);
  }

  //proxy methods, all other behaviour comes from the wrapped UI; only paint is our own
  public void uninstallUI(JComponent c) {
    panelUI.uninstallUI(c);
  }

  public boolean contains(JComponent c, int x, int y) {
    return panelUI.contains(c, x, y);
  }

  public Accessible getAccessibleChild(JComponent c, int i) {
    return panelUI.getAccessibleChild(c, i);
  }

  public int getAccessibleChildrenCount(JComponent c) {
    return panelUI.getAccessibleChildrenCount(c);
  }

  public Dimension getMaximumSize(JComponent c) {
    return panelUI.getMaximumSize(c);
  }

  public Dimension getMinimumSize(JComponent c) {
    return panelUI.getMinimumSize(c);
  }

  public Dimension getPreferredSize(JComponent c) {
    return panelUI.getPreferredSize(c);
  }

  public void installUI(JComponent c) {
    panelUI.installUI(c);
  }
}
