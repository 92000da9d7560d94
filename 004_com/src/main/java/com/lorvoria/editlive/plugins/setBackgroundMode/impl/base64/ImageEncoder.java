/*
 * Converts a byte array into its string form.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode.impl.base64;

public interface ImageEncoder {
  String encode(byte[] bytes);
}
