package welmefen.editor;

import java.awt.Color;

/**
 * The window (dialog, frame or applet) that holds an equation editor panel.
 */
public interface EditTopWindow
{
  public Color getSchemeColor();
  public Color getSchemeColorDark();
  public void processCommandID(int id);
}
