/*
 * Encodes an image in two steps: first into bytes of the requested format, then those bytes into
 * text, by default through Base64Coder. Both steps can be injected.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode.impl.base64;

import com.lorvoria.editlive.plugins.setBackgroundMode.impl.imageToBytes.DefaultImageToBytes;
import com.lorvoria.editlive.plugins.setBackgroundMode.impl.imageToBytes.ImageToBytes;

import java.awt.image.RenderedImage;

public final class DefaultBase64ImageEncoder implements Base64ImageEncoder {

  private final ImageToBytes imageToBytes;
  private final ImageEncoder encoder;

  public DefaultBase64ImageEncoder(ImageToBytes imageToBytes, ImageEncoder encoder) {
    this.imageToBytes = imageToBytes;
    this.encoder = encoder;
  }

  public DefaultBase64ImageEncoder() {
    this(new DefaultImageToBytes(), new ThirdPartyBase64Encoder());
  }

  public String make(RenderedImage image, String format) {
    // With the default converter, an image write failure surfaces here as a RuntimeException
    // before any encoding starts.
    byte[] bytes = imageToBytes.convert(image, format);
    return encoder.encode(bytes);
  }
}
