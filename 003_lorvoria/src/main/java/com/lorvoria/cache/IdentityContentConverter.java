package com.lorvoria.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ContentConverter that gives the content back as a stream of the same bytes. The bytes are read
 * into memory, so the result stays readable after the source stream is closed; the charset does
 * not matter.
 */
public class IdentityContentConverter implements ContentConverter<InputStream> {

  private static final long serialVersionUID = 1L;

  public InputStream convert(InputStream data) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = data.read(buf)) > 0;) {
      out.write(buf, 0, n);
    }
    return new ByteArrayInputStream(out.toByteArray());
  }

  public void setCharset(String charset) {
  }
}
