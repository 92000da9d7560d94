/*
 * Modal dialog that edits the actiontype attribute of one box. updateProperties loads the
 * attribute into a text field and disables Apply. apply writes the field back with undo support
 * and then repaints the equation.
 */
package welmefen.editor;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;

/**
 * Edits the action type of an maction element.
 */
public class ActionPropDialog extends PropertiesDialog
{
  private final JTextField field = new JTextField(16);
  private Box box;

  public ActionPropDialog(StyleEditorPanel panel, Frame parent)
  {
    super(panel, parent);
    initUI();
  }

  public ActionPropDialog(StyleEditorPanel panel, Dialog parent)
  {
    super(panel, parent);
    initUI();
  }

  private void initUI()
  {
    setModal(true);
    setTitle("Action Properties");
    setFont(UIConstants.DIALOG_FONT);
    JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT));
    fields.add(new JLabel("actiontype:"));
    fields.add(field);
    field.addKeyListener(this);
    buttonPanel.add(okButton);
    buttonPanel.add(applyButton);
    buttonPanel.add(cancelButton);
    buttonPanel.add(helpButton);
    getContentPane().add(fields, "Center");
    getContentPane().add(buttonPanel, "South");
    firstFocusable = field;
    pack();
  }

  /**
   * The base class handles the selection first; then the top box of the selection becomes the box
   * this dialog edits.
   */
  public void updateProperties(SelectionAttributes attribs)
  {
    super.updateProperties(attribs);
    updateProperties(attribs.top);
  }

  public void updateProperties(Box b)
  {
    box = b;
    // A missing box or a missing attribute shows as an empty field.
    String v = b == null ? null : (String) b.attributes.get("actiontype");
    field.setText(v == null ? "" : v);
    applyButton.setEnabled(false);
  }

  protected void apply()
  {
    // With no box loaded, apply marks the dialog invalid and changes nothing.
    valid = box != null;
    if (!valid)
      return;
    // Undo information is stored before the attribute changes, so the edit can be undone as one
    // step.
    equation.storeUndoInfo();
    // Blank or whitespace-only text removes the attribute rather than storing an empty value; any
    // other text is stored trimmed.
    if (field.getText().trim().length() == 0)
      box.attributes.remove("actiontype");
    else
      box.attributes.put("actiontype", field.getText().trim());
    editorPanel.repaintEquation();
    applyButton.setEnabled(false);
  }
}
