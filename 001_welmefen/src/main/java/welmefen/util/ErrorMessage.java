package welmefen.util;

import javax.swing.JOptionPane;

/**
 * Shows an error message: in a message box, or on the error stream without a display.
 */
public class ErrorMessage
{
  public static void doErrMessage(String message)
  {
    if (GraphicsUtilities.isHeadless())
      System.err.println(message);
    else
      JOptionPane.showMessageDialog(null, message, "MathFlow Error", JOptionPane.ERROR_MESSAGE);
  }
}
