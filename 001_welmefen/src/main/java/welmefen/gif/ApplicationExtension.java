package welmefen.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An application extension block: an 8-character identifier, a 3-character authentication
 * code, and the data in sub-blocks of at most 255 bytes.
 */
class ApplicationExtension
{
  /** @param data identifier, authentication code and the data itself */
  void Write(OutputStream out, String[] data) throws IOException
  {
    out.write(0x21);
    out.write(0xFF);
    out.write(11);
    BitUtils.WriteString(out, fit(data[0], 8));
    BitUtils.WriteString(out, fit(data[1], 3));
    byte[] bytes = data[2] == null ? new byte[0] : data[2].getBytes("UTF-8");
    for (int i = 0; i < bytes.length; i += 255) {
      int n = Math.min(255, bytes.length - i);
      out.write(n);
      out.write(bytes, i, n);
    }
    out.write(0);
  }

  private static String fit(String s, int length)
  {
    s = s == null ? "" : s;
    while (s.length() < length)
      s += " ";
    return s.substring(0, length);
  }
}
