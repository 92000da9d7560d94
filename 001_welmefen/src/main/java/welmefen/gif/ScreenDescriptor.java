package welmefen.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The logical screen descriptor of a GIF: size, and a global colour table of numColors
 * entries that follows it.
 */
class ScreenDescriptor
{
  private final short width;
  private final short height;
  private final int numColors;

  ScreenDescriptor(short width, short height, int numColors)
  {
    this.width = width;
    this.height = height;
    this.numColors = numColors;
  }

  void Write(OutputStream out) throws IOException
  {
    BitUtils.WriteWord(out, width);
    BitUtils.WriteWord(out, height);
    int size = BitUtils.BitsNeeded(numColors) - 1;
    // global colour table present, 8 bits per primary, table size
    out.write(0x80 | (7 << 4) | size);
    out.write(0); // background colour index
    out.write(0); // no aspect ratio
  }
}
