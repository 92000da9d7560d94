package welmefen.util;

import java.awt.Color;

/**
 * Collects error messages and shows them together in a message box.
 */
public class ErrorHandler implements ErrorHandlerInterface
{
  private final StringBuffer messages = new StringBuffer();
  private final Color background;
  private boolean error;

  public ErrorHandler(Color background)
  {
    this.background = background;
  }

  public void print(String message)
  {
    messages.append(message).append('\n');
    error = true;
    System.err.println(message);
  }

  public void reset()
  {
    messages.setLength(0);
    error = false;
  }

  public boolean errorOccurred()
  {
    return error;
  }

  public void clearError()
  {
    error = false;
  }

  /** Shows the collected messages unless there is no display. */
  public void show()
  {
    if (!GraphicsUtilities.isHeadless()) {
      javax.swing.JOptionPane pane = new javax.swing.JOptionPane(messages.toString(),
          javax.swing.JOptionPane.ERROR_MESSAGE);
      pane.setBackground(background);
      pane.createDialog(null, "Error").setVisible(true);
    }
  }
}
