/*
 * Dialog for the applet export options of an EditAppletExporter window. It fills its four fields
 * from the window's current values, writes them back on OK, restores them on Cancel and loads the
 * window's defaults on Restore Defaults. The owning window is also where the options are kept, so
 * the dialog holds no option values of its own.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;

/**
 * The options of the applet tag export: point size, codebase and colours.
 */
public class AppletOptionDialog extends JDialog implements ActionListener
{
  private final EditAppletExporter editorWindow;
  private final JTextField pointSize = new JTextField(6);
  private final JTextField codebase = new JTextField(24);
  private final JTextField background = new JTextField(10);
  private final JTextField foreground = new JTextField(10);
  private final JButton okButton = new FixedSizeButton("OK");
  private final JButton cancelButton = new FixedSizeButton("Cancel");
  private final JButton defaultsButton = new FixedSizeButton("Restore Defaults");

  /** The parent must be an EditAppletExporter. */
  public AppletOptionDialog(Frame parent)
  {
    super(parent, "Applet Export Preferences");
    // The cast throws ClassCastException when the owning frame does not implement
    // EditAppletExporter.
    editorWindow = (EditAppletExporter) parent;
    setFont(UIConstants.DIALOG_FONT);
    JPanel fields = new JPanel(new GridLayout(4, 2, 4, 4));
    fields.add(new JLabel("Point size:"));
    fields.add(pointSize);
    fields.add(new JLabel("Codebase URL:"));
    fields.add(codebase);
    fields.add(new JLabel("Background color:"));
    fields.add(background);
    fields.add(new JLabel("Foreground color:"));
    fields.add(foreground);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(cancelButton);
    buttons.add(defaultsButton);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    defaultsButton.addActionListener(this);
    getContentPane().add(fields, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // The dialog opens with the current options, not the defaults.
    setValues(false);
    pack();
  }

  /**
   * With defaults true the fields show the exporter's default values, otherwise its current
   * options; the point size is shown as decimal text.
   */
  private void setValues(boolean defaults)
  {
    pointSize.setText("" + editorWindow.getAppletPtSize(defaults));
    codebase.setText(editorWindow.getCodebaseURL(defaults));
    background.setText(editorWindow.getBackgroundColor(defaults));
    foreground.setText(editorWindow.getForegroundColor(defaults));
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == okButton) {
      int size;
      try {
        // A point size that is not a plain integer, such as "12pt", keeps the dialog open with
        // focus on that field, and none of the four options is stored.
        size = Integer.parseInt(pointSize.getText().trim());
      } catch (NumberFormatException nfe) {
        pointSize.requestFocusInWindow();
        return;
      }
      editorWindow.setAppletOptions(size, codebase.getText().trim(), background.getText().trim(),
          foreground.getText().trim());
      hide();
    } else if (e.getSource() == cancelButton) {
      // Cancel reloads the current options, so edits or restored defaults left in the fields are
      // dropped before the dialog hides.
      setValues(false);
      hide();
    } else if (e.getSource() == defaultsButton) {
      // Restored defaults only fill the fields; nothing reaches the exporter until OK.
      setValues(true);
    }
  }
}
