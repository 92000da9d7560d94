/*
 * Builds an mmultiscripts element of empty none placeholders from two spinner counts and gives it
 * to the editor panel for insertion. OK and Cancel both close the dialog and return focus to the
 * panel; only OK inserts.
 */
package welmefen.editor;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.util.FixedSizeButton;

/**
 * Asks for the number of post- and prescript pairs and inserts an empty mmultiscripts element.
 */
public class InsertMMultiscriptsDialog extends JDialog implements ActionListener
{
  private final StyleEditorPanel editorPanel;
  /**
   * At least one postscript pair and at most 50; the prescript spinner below allows 0, which
   * leaves the prescripts out.
   */
  private final JSpinner first = new JSpinner(new SpinnerNumberModel(2, 1, 50, 1));
  private final JSpinner second = new JSpinner(new SpinnerNumberModel(0, 0, 50, 1));
  private final JButton ok = new FixedSizeButton("OK");
  private final JButton cancel = new FixedSizeButton("Cancel");

  public InsertMMultiscriptsDialog(StyleEditorPanel panel, Frame parent)
  {
    super(parent, "Insert Multiscripts", true);
    editorPanel = panel;
    initUI();
  }

  public InsertMMultiscriptsDialog(StyleEditorPanel panel, Dialog parent)
  {
    super(parent, "Insert Multiscripts", true);
    editorPanel = panel;
    initUI();
  }

  private void initUI()
  {
    setFont(UIConstants.DIALOG_FONT);
    JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
    fields.add(new JLabel("Postscript pairs:"));
    fields.add(first);
    fields.add(new JLabel("Prescript pairs:"));
    fields.add(second);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    ok.addActionListener(this);
    cancel.addActionListener(this);
    getContentPane().add(fields, "Center");
    getContentPane().add(buttons, "South");
    pack();
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == ok)
      editorPanel.insertBoxFromToolbar(makeBox(((Integer) first.getValue()).intValue(),
          ((Integer) second.getValue()).intValue()));
    hide();
    editorPanel.renewFocus();
  }

  private Box makeBox(int a, int b)
  {
    // The document root is given as the parent of each new element; placing the element in the
    // equation is left to insertBoxFromToolbar.
    Box top = editorPanel.getMathMLDocument().root;
    Box ms = new Box(top);
    ms.tag = "mmultiscripts";
    // The first child is the base, also left as none.
    ms.addChild(empty(ms));
    // Each pair is a subscript and a superscript, so a pairs add 2*a children; with a=2 and b=1
    // the element gets 1 + 4 children, then mprescripts and 2 more, 8 in all.
    for (int i = 0; i < 2 * a; i++)
      ms.addChild(empty(ms));
    // With no prescript pairs the mprescripts separator is left out as well.
    if (b > 0) {
      Box pre = new Box(ms);
      pre.tag = "mprescripts";
      ms.addChild(pre);
      for (int i = 0; i < 2 * b; i++)
        ms.addChild(empty(ms));
    }
    return ms;
  }

  /**
   * Returns a childless none element under the given parent.
   */
  private static Box empty(Box parent)
  {
    Box none = new Box(parent);
    none.tag = "none";
    return none;
  }
}
