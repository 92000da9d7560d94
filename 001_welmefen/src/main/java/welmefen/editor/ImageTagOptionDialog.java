/*
 * Edits the width, height and URL used for the image tag export. The fields are filled from the
 * exporter's getters, where the flag picks stored values or defaults. OK sends the trimmed text
 * back through setImageTagOptions. Cancel refills the stored values so discarded edits do not show
 * the next time, and Restore Defaults only refills the fields until OK is pressed.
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
 * The options of the image tag export: width, height and image URL.
 */
public class ImageTagOptionDialog extends JDialog implements ActionListener
{
  private final EditImageExporter editorWindow;
  private final JTextField width = new JTextField(6);
  private final JTextField height = new JTextField(6);
  private final JTextField url = new JTextField(24);
  private final JButton okButton = new FixedSizeButton("OK");
  private final JButton cancelButton = new FixedSizeButton("Cancel");
  private final JButton defaultsButton = new FixedSizeButton("Restore Defaults");

  /** The parent must be an EditImageExporter. */
  public ImageTagOptionDialog(Frame parent)
  {
    // Not modal: the two-argument JDialog constructor leaves modality off.
    super(parent, "Image Tag Preferences");
    // The cast fails with a ClassCastException when the parent window does not implement
    // EditImageExporter.
    editorWindow = (EditImageExporter) parent;
    setFont(UIConstants.DIALOG_FONT);
    JPanel fields = new JPanel(new GridLayout(3, 2, 4, 4));
    fields.add(new JLabel("Width:"));
    fields.add(width);
    fields.add(new JLabel("Height:"));
    fields.add(height);
    fields.add(new JLabel("Image URL:"));
    fields.add(url);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(cancelButton);
    buttons.add(defaultsButton);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    defaultsButton.addActionListener(this);
    getContentPane().add(fields, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Runs after the cast because it reads from editorWindow.
    setValues(false);
    pack();
  }

  /**
   * true reads the exporter's default values and false its current ones; nothing is saved here.
   */
  private void setValues(boolean defaults)
  {
    width.setText(editorWindow.getImageWidth(defaults));
    height.setText(editorWindow.getImageHeight(defaults));
    url.setText(editorWindow.getImageURL(defaults));
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == okButton) {
      editorWindow.setImageTagOptions(width.getText().trim(), height.getText().trim(), url.getText().trim());
      hide();
    } else if (e.getSource() == cancelButton) {
      setValues(false);
      hide();
    } else if (e.getSource() == defaultsButton) {
      setValues(true);
    }
  }
}
