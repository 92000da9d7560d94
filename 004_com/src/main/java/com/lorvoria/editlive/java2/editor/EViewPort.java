/*
 * Viewport that, for a watermark license, paints a rotated translucent caption down the right edge
 * over its view. paint first draws the view normally. It then makes the view non-opaque for
 * watermark licenses, or opaque otherwise, and overlays the cached watermark image. The view must
 * be a JComponent for those opacity calls, which setView enforces.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JViewport;

public class EViewPort extends JViewport {
  private final EditorCommandHandler _edCommand;
  /**
   * Rebuilt only when the visible height changes, so a change in width alone reuses it.
   */
  private BufferedImage _watermarkImage;

  public EViewPort(EditorCommandHandler edCommand) {
    _edCommand = edCommand;
  }

  public void paint(Graphics g) {
    super.paint(g);
    if (_edCommand != null && getView() != null && _edCommand.getLicense() != null) {
      if (_edCommand.getLicense().isWatermarkLicense()) {
        ((JComponent)getView()).setOpaque(false);
        paintWatermark(g);
      } else {
        ((JComponent)getView()).setOpaque(true);
      }
    }
  }

  private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

  private static final Color WATERMARK = new Color(100, 100, 255, 50);

  private static final Font WATERMARK_FONT = new Font("Sans Serif", Font.PLAIN, 256);

  private static final String WATERMARK_TEXT = Languages.getString(1404);

  private void paintWatermark(final Graphics g) {
    final Graphics2D graphics2D = (Graphics2D)g;

    final Rectangle visibleRect = getVisibleRect();
    final int width = visibleRect.width;
    final int height = visibleRect.height;

    if (_watermarkImage == null || _watermarkImage.getHeight() != height) {
      final TextLayout textLayout = new TextLayout(WATERMARK_TEXT, WATERMARK_FONT, graphics2D.getFontRenderContext());

      final double layoutWidth = textLayout.getBounds().getWidth();
      // Scales the text so that its length, once turned upright, matches the visible height. For
      // text 1024 wide and 200 tall in a 512-high view, the scale is 0.5, giving an image 100 wide
      // and 512 high.
      final double scale = height / layoutWidth;

      final int textWidth = (int)(textLayout.getBounds().getHeight() * scale);
      final int textHeight = (int)(layoutWidth * scale);
      _watermarkImage = getGraphicsConfiguration().createCompatibleImage(textWidth, textHeight, BufferedImage.TRANSLUCENT);

      final Graphics2D buffg2 = _watermarkImage.createGraphics();
      buffg2.scale(scale, scale);
      // A quarter turn makes the text run down the image instead of across it.
      buffg2.rotate(Math.PI / 2.0);
      buffg2.setColor(TRANSPARENT);
      buffg2.fillRect(0, 0, textWidth, textHeight);

      buffg2.setColor(WATERMARK);
      textLayout.draw(buffg2, 0, 0);
    }

    // Aligned to the right of the visible area and placed at its top, so it stays in view while
    // scrolling.
    graphics2D.drawImage(_watermarkImage, null, width - _watermarkImage.getWidth() + 1, visibleRect.y);
  }

  public void setView(final Component view) {
    if (view == null || view instanceof JComponent) {
      super.setView(view);
    } else {
      throw new UnsupportedOperationException("This viewport only supports JComponent, not " + view.getClass().getName());
    }
  }

  public Color getBackground() {
    // Reports the view's colour when a view is set, so the viewport matches the content it shows.
    return getView() == null ? super.getBackground() : getView().getBackground();
  }
}
