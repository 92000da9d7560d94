package welmefen.editor;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;

/**
 * The bar that shows the element names from the top of the equation down to the cursor.
 */
public class AncestryPanel extends JPanel
{
  private final StyleEditorPanel editorPanel;
  private final JLabel label = new JLabel(" ");

  public AncestryPanel(StyleEditorPanel panel, Color background)
  {
    editorPanel = panel;
    setLayout(new FlowLayout(FlowLayout.LEFT, 4, 1));
    setBackground(background);
    label.setFont(UIConstants.FRAME_FONT);
    add(label);
  }

  public AncestryPanel getAncestry()
  {
    return this;
  }

  /** Shows the chain of elements that holds the box. */
  public void setAncestry(Box box)
  {
    StringBuffer b = new StringBuffer();
    for (Box x = box; x != null; x = x.getParent())
      b.insert(0, b.length() == 0 ? x.tag : x.tag + " > ");
    label.setText(b.length() == 0 ? " " : b.toString());
  }

  public void highlightAncestor(Box box)
  {
    if (box != null)
      label.setToolTipText(box.tag);
  }

  public void clearRightDots()
  {
    label.setToolTipText(null);
  }
    public Object port;
}
