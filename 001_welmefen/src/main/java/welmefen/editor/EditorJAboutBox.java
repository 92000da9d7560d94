package welmefen.editor;

import java.awt.Window;

import welmefen.util.JAboutBox;

/**
 * The about box of the standalone equation editor (no logo image ships with it).
 */
public class EditorJAboutBox extends JAboutBox
{
  public EditorJAboutBox(Window owner)
  {
    super(owner);
  }
}
