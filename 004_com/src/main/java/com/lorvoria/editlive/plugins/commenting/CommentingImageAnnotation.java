/*
 * Paints a highlight over views that carry a comment. setPropertiesFromAttributes looks up the
 * element's comment colour in the store. paint then fills the view's bounds with a translucent
 * wash of that colour and outlines them with a 3-pixel border. Until a colour has been found,
 * paint draws nothing.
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
 * Annotation to highlight comments.
 */
public class CommentingImageAnnotation extends AbstractViewAnnotation {

  private final CommentingStore commentingStore;

  Color commentColor;

  public CommentingImageAnnotation(Object commentingStore) {
    this.commentingStore = (CommentingStore) commentingStore;
  }

  public void paint(Graphics graphics, Shape shape) {
    if (commentColor != null) {
      Graphics2D g2d = (Graphics2D) graphics;
      final Rectangle rect = convertToRectangle(shape);
      paintWash(g2d, rect);
      paintBorder(g2d, rect);
    }
  }

  private Rectangle convertToRectangle(Shape shape) {
    return shape != null ? shape instanceof Rectangle ? (Rectangle) shape : shape.getBounds() : null;
  }

  private void paintWash(Graphics2D g2d, Rectangle rect) {
    // Alpha 50 out of 255 keeps the wash mostly transparent; for example, a red of (255,0,0) is
    // filled as (255,0,0,50).
    g2d.setColor(new Color(commentColor.getRed(), commentColor.getGreen(), commentColor.getBlue(), 50));
    g2d.fill(rect);
  }

  private void paintBorder(Graphics2D g2d, Rectangle rect) {
    g2d.setColor(commentColor);
    final Stroke stroke = g2d.getStroke();
    try {
      g2d.setStroke(new BasicStroke(3f));
      g2d.draw(rect);
    } finally {
      // The caller's stroke is restored even if drawing throws, so later painting on the shared
      // Graphics is not drawn at 3 pixels.
      g2d.setStroke(stroke);
    }
  }

  public void setPropertiesFromAttributes(View view) {
    commentColor = commentingStore.getCommentColor(view.getElement());
  }
}
