/*
 * Passes the bytes to Base64Coder and wraps the character array it returns in a new String.
 */
package com.lorvoria.editlive.plugins.setBackgroundMode.impl.base64;

import com.lorvoria.editlive.plugins.setBackgroundMode.impl.base64.thirdparty.Base64Coder;

public final class ThirdPartyBase64Encoder implements ImageEncoder {

  public String encode(byte[] bytes) {
    char[] encodedBytes = Base64Coder.encode(bytes);
    return new String(encodedBytes);
  }
}
