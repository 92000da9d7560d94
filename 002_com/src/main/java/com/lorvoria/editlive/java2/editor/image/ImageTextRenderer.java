package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.editlive.graphics.GraphicsUtil;
import com.lorvoria.editlive.util.view.ViewGeometry;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

/**
 * Renders text to an image.
 */
public final class ImageTextRenderer {

  /**
   * A conveniently cached graphics configuration
   */
  private static final GraphicsConfiguration defaultConfig;

  static {
    // Runs at class load. In a headless environment getDefaultScreenDevice throws
    // HeadlessException and the class fails to initialize.
    GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice defaultScreenDevice = localGraphicsEnvironment.getDefaultScreenDevice();
    defaultConfig = defaultScreenDevice.getDefaultConfiguration();
  }

  public static BufferedImage renderText(String text, Color textColor,
                                         Color backgroundColor, Font font, ImmutableInsets padding,
                                         Option2<Pair<Color, BasicStroke>> borders) {


    // Send a dummy image into the method since we just need a graphics instance. 
    BufferedImage anyImage = createImage(1, 1);
    // Only the font render context is needed. It comes from an image of the same configuration as
    // the result, so measuring and drawing agree.
    Graphics2D anyGraphics = anyImage.createGraphics();
    FontRenderContext fontContext = anyGraphics.getFontRenderContext();

    Pair<TextLayout, Rectangle> layoutAndSize = Pair.of(new TextLayout(text, font, fontContext),
                                                        ViewGeometry.toRectangle(font.getStringBounds(text, fontContext)));
    anyGraphics.dispose();


    // Fix some bounds info which isn't necessarily positive. No idea why the (x,y) coordinates can be negative
    Rectangle bounds = layoutAndSize.second;
    // Padding is added on both sides of the integer text bounds.
    int width = bounds.width + padding.left + padding.right;
    int height = bounds.height + padding.top + padding.bottom;
    double xOffset = Math.abs(bounds.x) + padding.left;
    // String bounds are relative to the baseline, so y is negative by the ascent. Its absolute
    // value moves the baseline down into the image. With y = -12 and top padding 2, the text is
    // drawn at baseline 14.
    double yOffset = Math.abs(bounds.y) + padding.top;

    BufferedImage resultImage = createImage(width, height);

    Graphics2D textGraphics = resultImage.createGraphics();
    GraphicsUtil.fillColoredRect(textGraphics, 0, 0, width, height, backgroundColor);
    textGraphics.translate(xOffset, yOffset);
    textGraphics.setColor(textColor);
    textGraphics.setFont(font);
    layoutAndSize.first.draw(textGraphics, 0, 0);

    // reset
    textGraphics.translate(-xOffset, -yOffset);

    for (Pair<Color, BasicStroke> border : borders) {
      textGraphics.setColor(border.first);
      textGraphics.setStroke(border.second);
      // Inset by one so a 1-pixel outline stays inside the image. For width 50 it spans x 0 to
      // 49.
      textGraphics.drawRect(0, 0, width - 1, height - 1);
    }
    textGraphics.dispose();
    return resultImage;
  }

  /**
   * @see GraphicsConfiguration#createCompatibleImage(int, int, int) for details on the output image.
   */
  private static BufferedImage createImage(int width, int height) {
    return defaultConfig.createCompatibleImage(width, height,
                                               Transparency.TRANSLUCENT /* Since we want the background to show, we must use alpha. */);
  }
}
