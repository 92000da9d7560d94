package welmefen.editor;

import welmefen.license.ExpiredFrame;
import welmefen.license.Key;
import welmefen.util.DSIProductInfo;
import welmefen.util.GraphicsUtilities;

/**
 * Starts the standalone equation editor: the licence key in the user's home directory is
 * checked first (the key dialog asks for one when it is missing or invalid), then the
 * editor window opens.
 */
public class Editor
{
  /** The local port that a controlling process may listen on for editor notifications. */
  public static int port = 8779;

  public static void main(String[] args)
  {
    DSIProductInfo.setVersionInfo(1, 0);
    if (GraphicsUtilities.isHeadless()) {
      System.err.println("The equation editor needs a display.");
      System.exit(1);
    }
    if (new Key().getLicenseStatus() != Key.LICENSE_OK) {
      new ExpiredFrame().setVisible(true);
      return;
    }
    new EditorFrame(args).setVisible(true);
  }
}
