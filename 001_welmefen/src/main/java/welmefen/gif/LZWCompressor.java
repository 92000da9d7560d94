/*
 * Encodes palette indices with GIF's LZW scheme. A dictionary maps a prefix code plus one next
 * byte to a new code, and codes grow from codeSize+1 bits up to 12 bits. BlockWriter packs the
 * codes into bytes and writes them as length-prefixed sub-blocks of at most 255 bytes.
 */
package welmefen.gif;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * The variable-length-code LZW compression of GIF image data, written in sub-blocks.
 */
class LZWCompressor
{
  private static final int MAX_CODE = 4095;

  static void LZWCompress(OutputStream out, byte codeSize, byte[] pixels) throws IOException
  {
    BlockWriter bits = new BlockWriter(out);
    // For codeSize 8: clear is 256, end is 257, codes start at 9 bits and the first new entry is
    // 258.
    int clear = 1 << codeSize;
    int end = clear + 1;
    int width = codeSize + 1;
    int next = end + 1;
    HashMap table = new HashMap();
    bits.write(clear, width);
    if (pixels.length > 0) {
      int prefix = pixels[0] & 0xff;
      for (int i = 1; i < pixels.length; i++) {
        int k = pixels[i] & 0xff;
        // The key packs the current prefix code and the next byte; prefix codes fit in 12 bits.
        Integer key = new Integer((prefix << 8) | k);
        Integer code = (Integer) table.get(key);
        if (code != null) {
          prefix = code.intValue();
          continue;
        }
        bits.write(prefix, width);
        if (next <= MAX_CODE) {
          table.put(key, new Integer(next));
          // Once the code just added equals 1<<width, later codes need one more bit: adding 512 at
          // width 9 switches to 10 bits.
          if (next == (1 << width) && width < 12)
            width++;
          next++;
        } else {
          bits.write(clear, width);
          table.clear();
          width = codeSize + 1;
          next = end + 1;
        }
        prefix = k;
      }
      bits.write(prefix, width);
    }
    bits.write(end, width);
    bits.flush();
  }

  /** Packs codes into bytes, low bits first, and writes them in sub-blocks. */
  private static class BlockWriter
  {
    private final OutputStream out;
    private final ByteArrayOutputStream block = new ByteArrayOutputStream();
    private int buffer;
    private int count;

    BlockWriter(OutputStream out)
    {
      this.out = out;
    }

    void write(int code, int width) throws IOException
    {
      // Codes are packed least significant bit first, after the count bits already buffered.
      buffer |= code << count;
      count += width;
      while (count >= 8) {
        put(buffer & 0xff);
        buffer >>>= 8;
        count -= 8;
      }
    }

    private void put(int b) throws IOException
    {
      block.write(b);
      if (block.size() == 255)
        emit();
    }

    private void emit() throws IOException
    {
      out.write(block.size());
      block.writeTo(out);
      block.reset();
    }

    void flush() throws IOException
    {
      if (count > 0)
        put(buffer & 0xff);
      buffer = 0;
      count = 0;
      if (block.size() > 0)
        emit();
    }
  }
}
