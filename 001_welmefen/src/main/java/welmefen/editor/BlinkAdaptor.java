package welmefen.editor;

import welmefen.app.EditorPanel;

/**
 * Makes the cursor of an editor panel blink.
 */
public interface BlinkAdaptor {
  public void setOwner(EditorPanel ep);
  public void destroy();
}
