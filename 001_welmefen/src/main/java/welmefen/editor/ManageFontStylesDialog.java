/*
 * Shows the font labels known to StylesManager in a list and edits that shared registry through
 * it. Add registers a label with its family, weight and style, and Remove drops the selected
 * label. After either, the list is rebuilt from the manager, so it shows the registry rather than
 * local edits. The dialog is modal, and Close only hides it.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import welmefen.app.StructureEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.fonts.StylesManager;
import welmefen.util.FixedSizeButton;

/**
 * Lists the named font styles and lets the user add and remove them.
 */
public class ManageFontStylesDialog extends JDialog implements ActionListener
{
  private final StructureEditorPanel editorPanel;
  /**
   * Holds the label strings read from StylesManager; the JList shows them through this model.
   */
  private final DefaultListModel labels = new DefaultListModel();
  private final JList list = new JList(labels);
  private final JTextField label = new JTextField(12);
  private final JTextField family = new JTextField(12);
  /**
   * Weight and style start as normal, and selectAddNew leaves them as they are.
   */
  private final JTextField weight = new JTextField("normal", 6);
  private final JTextField style = new JTextField("normal", 6);
  private final JButton add = new FixedSizeButton("Add");
  private final JButton remove = new FixedSizeButton("Remove");
  private final JButton close = new FixedSizeButton("Close");

  public ManageFontStylesDialog(StructureEditorPanel panel, Dialog owner)
  {
    super(owner, "Manage Font Styles", true);
    editorPanel = panel;
    setFont(UIConstants.DIALOG_FONT);
    JPanel fields = new JPanel(new GridLayout(4, 2, 4, 4));
    fields.add(new JLabel("Label:"));
    fields.add(label);
    fields.add(new JLabel("Font family:"));
    fields.add(family);
    fields.add(new JLabel("Weight:"));
    fields.add(weight);
    fields.add(new JLabel("Style:"));
    fields.add(style);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(add);
    buttons.add(remove);
    buttons.add(close);
    add.addActionListener(this);
    remove.addActionListener(this);
    close.addActionListener(this);
    getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
    getContentPane().add(fields, BorderLayout.EAST);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // The list is filled before pack so that the scroll pane is sized with the entries present.
    reload();
    pack();
  }

  private void reload()
  {
    // Cleared first so that labels are not listed twice after a rebuild.
    labels.clear();
    for (Iterator it = StylesManager.getFontLabels(); it.hasNext();)
      labels.addElement(it.next());
  }

  /** Clears the fields for a new style. */
  public void selectAddNew()
  {
    // With the selection dropped, Remove does nothing until the user picks a label again.
    list.clearSelection();
    label.setText("");
    family.setText("");
    label.requestFocusInWindow();
  }

  public void actionPerformed(ActionEvent e)
  {
    // A label that is blank after trimming is ignored with no message; the other fields are
    // trimmed too and may be empty.
    if (e.getSource() == add && label.getText().trim().length() > 0) {
      StylesManager.registerFontLabel(label.getText().trim(), family.getText().trim(),
          weight.getText().trim(), style.getText().trim());
      reload();
    } else if (e.getSource() == remove && list.getSelectedValue() != null) {
      StylesManager.removeFontStyle((String) list.getSelectedValue());
      reload();
    } else if (e.getSource() == close) {
      hide();
    }
  }
}
