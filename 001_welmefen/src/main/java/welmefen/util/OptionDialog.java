/*
 * Shows a modal message with an OK button and a check box. The message becomes HTML, with each
 * newline turned into a line break. Both constructors build the check box before initUI lays out
 * the window, sizes it with pack and centres it on its owner. Because the dialog is modal, showing
 * it blocks until OK hides it; the caller then reads the choice with isOptionSelected.
 */
package welmefen.util;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import welmefen.constants.UIConstants;

/**
 * A modal message with an OK button and one check box option, such as
 * "Don't show this dialog again".
 */
public class OptionDialog extends JDialog implements ActionListener
{
  private final JCheckBox option;
  private final JButton ok = new FixedSizeButton("OK");

  public OptionDialog(Frame owner, String title, String message, String optionLabel, boolean selected)
  {
    super(owner, title, true);
    option = new JCheckBox(optionLabel, selected);
    initUI(message);
  }

  public OptionDialog(Dialog owner, String title, String message, String optionLabel, boolean selected)
  {
    super(owner, title, true);
    option = new JCheckBox(optionLabel, selected);
    initUI(message);
  }

  private void initUI(String message)
  {
    setFont(UIConstants.DIALOG_FONT);
    JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    south.add(option);
    south.add(ok);
    ok.addActionListener(this);
    getContentPane().add(new JLabel("<html>" + message.replace("\n", "<br>") + "</html>"), BorderLayout.CENTER);
    getContentPane().add(south, BorderLayout.SOUTH);
    pack();
    // Runs after pack, so the dialog is centred using its final size.
    setLocationRelativeTo(getOwner());
  }

  public boolean isOptionSelected()
  {
    return option.isSelected();
  }

  public void actionPerformed(ActionEvent e)
  {
    // Hiding rather than disposing keeps the check box state readable once the modal show returns.
    hide();
  }
}
