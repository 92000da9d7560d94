/*
 * Paints commented content as a translucent fill plus a 3-pixel outline, in the color the
 * CommentingStore reports for the view's element. setPropertiesFromAttributes picks up that color
 * and paint uses it afterwards, so the color must be set before painting. A null color leaves the
 * view unpainted.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.plugins.viewannotations.AbstractViewAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.text.View;

/**
 * Highlights the text background color if required.
 *
 */
public class CommentHighlighter extends AbstractViewAnnotation {

  private final CommentingStore manager; // set upon construction
  private Color color; // set within setPropertiesFromAttributes

  /**
   * The argument is the CommentingStore passed to registerViewAnnotation. Any other type throws
   * ClassCastException.
   */
  public CommentHighlighter(Object arg) {
    this.manager = (CommentingStore) arg;
  }

  @Override
  public void paint(final Graphics g, final Shape allocation) {
    if (this.color != null) {
      // A shape that is not a Rectangle is reduced to its bounding box before filling and
      // outlining.
      final Rectangle rect = allocation == null ? null : allocation instanceof Rectangle ? (Rectangle)allocation : allocation.getBounds();
      final Graphics2D g2 = (Graphics2D)g;
      // Reuses the comment color's RGB with alpha 50 out of 255, so the content underneath stays
      // visible through the fill.
      g2.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 50));
      g2.fill(rect);
      g2.setColor(this.color);
      final Stroke oldStroke = g2.getStroke();
      try {
        final float width = 3;
        g2.setStroke(new BasicStroke(width));
        g2.draw(rect);
      } finally {
        // Restores the caller's stroke even if drawing throws, so later painting with the same
        // Graphics is unaffected.
        g2.setStroke(oldStroke);
      }
    }
  }

  @Override
  public void setPropertiesFromAttributes(final View view) {
    this.color = manager.getCommentColor(view.getElement());
  }
}
