package welmefen.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Put on each dialog that has a Help button: the dialog's window is released when it closes.
 */
public class JavaHelpWindowAdapter extends WindowAdapter
{
  public void windowClosing(WindowEvent e)
  {
    e.getWindow().dispose();
  }
}
