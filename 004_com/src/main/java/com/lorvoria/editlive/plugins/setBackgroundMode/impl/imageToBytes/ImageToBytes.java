/*
 * Serializes an image into bytes of the named image format.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode.impl.imageToBytes;

import java.awt.image.RenderedImage;

public interface ImageToBytes {
  byte[] convert(RenderedImage img, String format);
}
