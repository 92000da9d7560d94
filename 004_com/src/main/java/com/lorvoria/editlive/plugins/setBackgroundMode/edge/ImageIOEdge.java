/*
 * Wraps the static ImageIO.write call in an instance that can be held as a field, turning its
 * checked IOException into an unchecked RuntimeException.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode.edge;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** edge to ImageIO static methods */
public final class ImageIOEdge {

  public void write(RenderedImage img, String format, OutputStream outputStream) {
    try	{
      ImageIO.write(img, format, outputStream);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
