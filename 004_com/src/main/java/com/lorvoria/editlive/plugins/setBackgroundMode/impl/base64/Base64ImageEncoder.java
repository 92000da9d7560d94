/*
 * Turns an image into a text string using the named image format.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode.impl.base64;

import java.awt.image.RenderedImage;

public interface Base64ImageEncoder {

  String make(RenderedImage capture, String format);

}
