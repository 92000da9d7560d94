/*
 * Viewport for the editor scroll pane that adjusts scroll targets for text panes with top insets
 * or margins. When the handler's license reports unlicensed, it also paints a rotated translucent
 * text watermark along its right edge. The watermark image is cached and rebuilt only when the
 * visible height changes. The viewport reports its view's background as its own and accepts only
 * JComponent views, since paint casts the view to JComponent.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.textpane.inset.InsetTextPane;
import com.lorvoria.editlive.paint.PaintUtils;
import com.lorvoria.editlive.textpane.CodeTextPane;
import com.lorvoria.g.FontHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.text.JTextComponent;

public final class WatermarkViewport extends JViewport {

  private final EditorCommandHandler handler;
  private BufferedImage watermarkImage;
  /**
   * Translucent blue: alpha 50 out of 255.
   */
  private static final Color watermarkColor = new Color(100, 100, 255, 50);
  private static final String watermarkText = Languages.getString(1404);

  private WatermarkViewport(EditorCommandHandler handler) {
    this.handler = handler;
  }

  @Override
  public final void scrollRectToVisible(Rectangle aRect) {
    // getBounds returns a copy, so the adjustments below never modify the rectangle the caller
    // passed in.
    aRect = aRect.getBounds();
    Component view = getView();

    // where the focus is on a component that is taller than the viewport
    // try to make the top of the component visible
    if (view instanceof InsetTextPane) {
      short topInset = ((InsetTextPane) view).getMetrics().getTopInset();
      Rectangle visibleRect = offsetRectangle(topInset, aRect.getBounds());
      aRect = visibleRect.getBounds();
      // When the target is taller than the viewport, y is pinned to the view's top margin minus
      // the inset so that the start of the target is shown.
      if (aRect.height > getHeight()) {
        aRect.y = ((JTextComponent) getView()).getMargin().top - topInset;
      }
    } else if (view instanceof CodeTextPane) {
      aRect = offsetRectangle(((JTextComponent) view).getMargin().top, aRect.getBounds());
    }
    super.scrollRectToVisible(aRect);
  }

  /**
   * Keeps r.y when its position in the viewport (r.y plus the view's y) is at least offset;
   * otherwise shifts it up by offset. For example, view.y -200, r.y 210 and offset 20 give 10,
   * which is below 20, so r.y becomes 190 and the area above the target is revealed.
   */
  private Rectangle offsetRectangle(int offset, Rectangle r) {
    Rectangle view = getView().getBounds();
    r.y = r.y + view.y >= offset ? r.y : r.y - offset;
    return r;
  }

  @Override
  public final void paint(Graphics g) {
    super.paint(g);
    if (handler != null && getView() != null && handler.getLicense() != null) {
      // Opacity of the view is switched according to license state on every paint, so it follows
      // license changes.
      if (handler.getLicense().isUnlicensed()) {
        ((JComponent) getView()).setOpaque(false);

        Graphics2D g2 = (Graphics2D) g;
        Rectangle visible = getVisibleRect();
        final int width = visible.width;
        final int height = visible.height;

        // The image is rebuilt when none exists or the visible height changed; a width change
        // alone reuses the cached image.
        if (watermarkImage == null || watermarkImage.getHeight() != height) {
          final TextLayout layout = new TextLayout(watermarkText, FontHelper.getLargeFont(), g2.getFontRenderContext());

          // find scaling factor
          double txtWidth = layout.getBounds().getWidth();
          // The scale stretches the text length to the visible height. For example, height 600 and
          // text width 1200 give 0.5.
          double scale = height / txtWidth;
          // rotated, so swap width and height
          final int imageHeight = (int) (layout.getBounds().getHeight() * scale);
          final int imageWidth = (int) (txtWidth * scale);

          // The text is rotated a quarter turn, so the image width is the scaled text height and
          // the image height is the scaled text width.
          watermarkImage = getGraphicsConfiguration().createCompatibleImage(imageHeight, imageWidth, Transparency.TRANSLUCENT);

          Graphics2D gr2d = watermarkImage.createGraphics();

          gr2d.scale(scale, scale);
          gr2d.rotate(Math.PI / 2.0);

          PaintUtils.fillRect(gr2d, 0, 0, imageHeight, imageWidth, PaintUtils.TRANSPARENT);
          gr2d.setColor(watermarkColor);
          layout.draw(gr2d, 0, 0);
        }

        // The image is drawn flush against the right edge of the visible area, shifted one pixel
        // right, and starts at its top.
        g2.drawImage(watermarkImage, null, width - watermarkImage.getWidth() + 1, visible.y);
      } else {
        ((JComponent) getView()).setOpaque(true);
      }
    }
  }

  @Override
  public final void setView(Component view) {
    // Non-JComponent views are rejected because paint casts the view to JComponent.
    if (view instanceof JComponent) {
      super.setView(view);
    } else {
      throw new UnsupportedOperationException("This viewport only supports JComponent, not " + view.getClass().getName());
    }
  }

  @Override
  public final Color getBackground() {
    // Uses the view's background so that any area not covered by the view matches the editor's
    // colour.
    return getView() == null ? super.getBackground() : getView().getBackground();
  }

  public static WatermarkViewport create(EditorCommandHandler handler) {
    return new WatermarkViewport(handler);
  }
}
