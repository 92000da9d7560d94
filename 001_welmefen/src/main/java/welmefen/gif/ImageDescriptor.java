package welmefen.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An image descriptor (separator ','), placed at the top left and using the global colour
 * table; with the separator ';' it is the GIF trailer, which is that byte alone.
 */
class ImageDescriptor
{
  private final short width;
  private final short height;
  private final char separator;

  ImageDescriptor(short width, short height, char separator)
  {
    this.width = width;
    this.height = height;
    this.separator = separator;
  }

  void Write(OutputStream out) throws IOException
  {
    out.write(separator);
    if (separator == ';')
      return;
    BitUtils.WriteWord(out, (short) 0);
    BitUtils.WriteWord(out, (short) 0);
    BitUtils.WriteWord(out, width);
    BitUtils.WriteWord(out, height);
    out.write(0); // no local colour table, not interlaced
  }
}
