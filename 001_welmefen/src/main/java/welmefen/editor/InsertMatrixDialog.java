/*
 * Builds an empty mtable from a row count and a column count chosen in a modal dialog and gives it
 * to the editor panel for insertion. Both buttons close the dialog and return focus to the panel;
 * only OK inserts.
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
 * Asks for the number of rows and columns and inserts an empty matrix (mtable).
 */
public class InsertMatrixDialog extends JDialog implements ActionListener
{
  private final StyleEditorPanel editorPanel;
  /**
   * Rows and columns both range from 1 to 50, so the table is never empty and the Integer casts in
   * actionPerformed hold for the int-valued models.
   */
  private final JSpinner first = new JSpinner(new SpinnerNumberModel(2, 1, 50, 1));
  private final JSpinner second = new JSpinner(new SpinnerNumberModel(2, 1, 50, 1));
  private final JButton ok = new FixedSizeButton("OK");
  private final JButton cancel = new FixedSizeButton("Cancel");

  public InsertMatrixDialog(StyleEditorPanel panel, Frame parent)
  {
    super(parent, "Insert Matrix", true);
    editorPanel = panel;
    initUI();
  }

  public InsertMatrixDialog(StyleEditorPanel panel, Dialog parent)
  {
    super(parent, "Insert Matrix", true);
    editorPanel = panel;
    initUI();
  }

  private void initUI()
  {
    setFont(UIConstants.DIALOG_FONT);
    JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
    fields.add(new JLabel("Rows:"));
    fields.add(first);
    fields.add(new JLabel("Columns:"));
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
    // The first spinner gives the row count and the second the column count.
    if (e.getSource() == ok)
      editorPanel.insertBoxFromToolbar(makeBox(((Integer) first.getValue()).intValue(),
          ((Integer) second.getValue()).intValue()));
    hide();
    editorPanel.renewFocus();
  }

  /**
   * Makes a rows of b columns: each of the a mtr elements gets b empty mtd cells, so 2 by 3 gives
   * two rows of three cells, six cells in all.
   */
  private Box makeBox(int a, int b)
  {
    // The root serves only as the table's parent; the panel places the table in the equation.
    Box top = editorPanel.getMathMLDocument().root;
    Box table = new Box(top);
    table.tag = "mtable";
    for (int r = 0; r < a; r++) {
      Box row = new Box(table);
      row.tag = "mtr";
      for (int c = 0; c < b; c++) {
        Box cell = new Box(row);
        cell.tag = "mtd";
        row.addChild(cell);
      }
      table.addChild(row);
    }
    return table;
  }
}
