package welmefen.util;

import java.awt.Color;

/**
 * Collects error messages and shows them together in an alert box.
 */
public class ErrorHandler implements ErrorHandlerInterface
{
  private final StringBuffer messages = new StringBuffer();
  private final Color background;

  public ErrorHandler(Color background)
  {
    this.background = background;
  }

  public void print(String message)
  {
    messages.append(message).append('\n');
    System.err.println(message);
  }

  /** Shows the collected messages unless there is no display. */
  public void show()
  {
    if (!GraphicsUtilities.isHeadless())
      javax.swing.JOptionPane.showMessageDialog(null, messages.toString(), "Error",
          javax.swing.JOptionPane.ERROR_MESSAGE);
  }
}
