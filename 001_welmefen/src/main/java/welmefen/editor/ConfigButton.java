package welmefen.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

import welmefen.app.StyleEditorPanel;
import welmefen.schema.Box;

/**
 * A toolbar button that inserts MathML, or opens a row of sub-buttons.
 */
public class ConfigButton extends JButton implements ActionListener
{
  private final ConfigToolbar toolbar;
  private final ConfigButton parentButton;
  private final Vector buttons = new Vector();
  private String displayMathML = "";
  private String insertMathML = "";
  private String type = "";
  private String cue = "";
  private int columns = 1;
  private int width = 28;
  private int height = 25;
  private int inset = 2;

  public ConfigButton(ConfigToolbar toolbar, ConfigButton parent, String label)
  {
    super(label);
    this.toolbar = toolbar;
    this.parentButton = parent;
    addActionListener(this);
  }

  public ConfigButton getParentButton() { return parentButton; }

  /** Adds a sub-button, shown in this button's popup. */
  public ConfigButton addButton(String label)
  {
    ConfigButton b = new ConfigButton(toolbar, this, label);
    buttons.addElement(b);
    return b;
  }

  /** Adds a button next to this one. */
  public ConfigButton addSibling(String label)
  {
    return parentButton == null ? toolbar.addButton(label) : parentButton.addButton(label);
  }

  public void setDisplayMathML(String s) { displayMathML = s; }
  public void setInsertMathML(String s) { insertMathML = s; }
  public void setNumberColumns(int n) { columns = n; }
  public void setHeight(int h) { height = h; }
  public void setWidth(int w) { width = w; }
  public void setInset(int i) { inset = i; }
  public void setType(String t) { type = t; }

  /** The cue is shown as the button's tool tip. */
  public void setCue(String c)
  {
    cue = c;
    setToolTipText(c);
  }

  /**
   * @return false when the label is FORMAT or REDO, which only the source view toolbar may use
   */
  public boolean determineCommandID()
  {
    String l = getText() == null ? "" : getText().trim();
    return !(l.equals("FORMAT") || l.equals("REDO"));
  }

  /** Shows the MathML of the button as its face. */
  void makeImage()
  {
    if (displayMathML.length() > 0) {
      java.awt.Image img = new welmefen.app.ImageWriter().getImage(displayMathML);
      if (img != null) {
        setIcon(new javax.swing.ImageIcon(img));
        setText(null);
      }
    }
    setPreferredSize(new java.awt.Dimension(width + 2 * inset, height));
    for (int i = 0; i < buttons.size(); i++)
      ((ConfigButton) buttons.elementAt(i)).makeImage();
  }

  public void actionPerformed(ActionEvent e)
  {
    if (!buttons.isEmpty()) {
      JPopupMenu popup = new JPopupMenu();
      popup.setLayout(new java.awt.GridLayout(0, Math.max(1, columns)));
      for (int i = 0; i < buttons.size(); i++)
        popup.add((ConfigButton) buttons.elementAt(i));
      popup.show(this, 0, getHeight());
      return;
    }
    if (insertMathML.length() == 0)
      return;
    StyleEditorPanel panel = toolbar.getEditorPanel();
    try {
      Box math = panel.getMathMLDocument().parseBox(insertMathML);
      while (math.getNumChildren() > 0)
        panel.insertBoxFromToolbar(math.removeChildAt(0));
    } catch (Exception ex) {
      System.err.println("Toolbar button has invalid MathML: " + ex.getMessage());
    }
  }
}
