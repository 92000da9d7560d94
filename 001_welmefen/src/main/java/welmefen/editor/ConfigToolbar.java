package welmefen.editor;

import java.awt.Color;
import java.awt.Window;

import javax.swing.JToolBar;

import welmefen.app.StyleEditorPanel;

/**
 * The toolbar built from a toolbar definition by ConfigToolbarParser.
 */
public class ConfigToolbar extends JToolBar
{
  private final StyleEditorPanel editorPanel;
  private final Window window;
  private String configuration = "";

  public ConfigToolbar(StyleEditorPanel panel, Window window, Color background)
  {
    this.editorPanel = panel;
    this.window = window;
    setFloatable(false);
    setBackground(background);
  }

  public StyleEditorPanel getEditorPanel() { return editorPanel; }

  public ConfigButton addButton(String label)
  {
    ConfigButton b = new ConfigButton(this, null, label);
    add(b);
    return b;
  }

  /** Renders the MathML faces of all buttons. */
  public void makeImages()
  {
    for (int i = 0; i < getComponentCount(); i++)
      if (getComponent(i) instanceof ConfigButton)
        ((ConfigButton) getComponent(i)).makeImage();
  }

  public void pack()
  {
    revalidate();
  }

  /** The definition the toolbar was built from. */
  public void setConfiguration(String def) { configuration = def; }
  public String getConfiguration() { return configuration; }
}
