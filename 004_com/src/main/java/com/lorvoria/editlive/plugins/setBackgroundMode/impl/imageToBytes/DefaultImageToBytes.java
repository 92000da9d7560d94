/*
 * Writes an image through ImageIO into an in-memory stream and returns the stream's contents, so
 * the bytes form the whole encoded file in the given format; write failures arrive as
 * RuntimeException.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode.impl.imageToBytes;

import com.lorvoria.editlive.plugins.setBackgroundMode.edge.ImageIOEdge;

import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;

public final class DefaultImageToBytes implements ImageToBytes {

  private final ImageIOEdge imageIO = new ImageIOEdge();

  public byte[] convert(RenderedImage img, String format) {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    imageIO.write(img, format, outputStream);
    return outputStream.toByteArray();
  }
}
