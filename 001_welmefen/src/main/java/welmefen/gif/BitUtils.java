package welmefen.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Small writers for the GIF format: little-endian words, ASCII strings, bit counts.
 */
class BitUtils
{
  /** @return the fewest bits (at least 1) that can count n values */
  static byte BitsNeeded(int n)
  {
    byte bits = 1;
    while ((1 << bits) < n)
      bits++;
    return bits;
  }

  static void WriteWord(OutputStream out, short w) throws IOException
  {
    out.write(w & 0xff);
    out.write((w >> 8) & 0xff);
  }

  static void WriteString(OutputStream out, String s) throws IOException
  {
    for (int i = 0; i < s.length(); i++)
      out.write((byte) s.charAt(i));
  }
}
