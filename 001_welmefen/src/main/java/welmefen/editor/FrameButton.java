package welmefen.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import welmefen.app.EditorPanel;

/**
 * A symbol palette button: shows one character entity and inserts it into the equation.
 * The entity type is the element the character goes in (mi, mo or mn).
 */
public class FrameButton extends JButton implements ActionListener
{
  private final EditorPanel editorPanel;
  private final String entityName;
  private final String entityType;

  public FrameButton(EditorPanel panel, String entityName, String entityType)
  {
    super("&" + entityName + ";");
    this.editorPanel = panel;
    this.entityName = entityName;
    this.entityType = entityType == null || entityType.length() == 0 ? "mo" : entityType;
    setToolTipText(entityName);
    addActionListener(this);
  }

  public void actionPerformed(ActionEvent e)
  {
    String ch = welmefen.util.CharFilter.filterEntityIn("&" + entityName + ";");
    editorPanel.insertMathMLAtCursor("<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><" + entityType + ">"
        + ch + "</" + entityType + "></math>");
    editorPanel.renewFocus();
  }
}
