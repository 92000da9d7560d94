package welmefen.editor;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * An empty gap of a given width between toolbar buttons.
 */
public class ToolbarSeparator extends JComponent
{
  private final int width;
  private final Container toolbar;

  public ToolbarSeparator(int width, Container toolbar)
  {
    this.width = width;
    this.toolbar = toolbar;
  }

  public Dimension getPreferredSize()
  {
    return new Dimension(width, toolbar.getHeight() > 0 ? toolbar.getHeight() : 1);
  }
}
