package welmefen.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * The non-MathML attributes that the structure editor keeps on MathML elements, one name a
 * line in ForeignAttributes.opt in the preference directory.
 */
public class ForeignAttributes
{
  private static final Vector allowed = new Vector();

  public static void readAllowedAttributes()
  {
    allowed.removeAllElements();
    if (ApplicationInfo.getPrefDir().length() == 0)
      return;
    try {
      BufferedReader in = new BufferedReader(new FileReader(ApplicationInfo.getPrefDir() + "ForeignAttributes.opt"));
      for (String line = in.readLine(); line != null; line = in.readLine())
        if (line.trim().length() > 0)
          allowed.addElement(line.trim());
      in.close();
    } catch (IOException e) {
      // no file: no foreign attributes are allowed
    }
  }
}
