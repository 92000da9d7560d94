package welmefen.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The graphic control extension that makes colour index 0 transparent.
 */
class PictureModifier
{
  void Write(OutputStream out) throws IOException
  {
    out.write(0x21);
    out.write(0xF9);
    out.write(4);
    out.write(0x01); // transparent colour given
    BitUtils.WriteWord(out, (short) 0); // no delay
    out.write(0); // transparent index
    out.write(0);
  }
}
