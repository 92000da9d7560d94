/*
 * Modal Save Changes dialog. show resets the answer to Cancel and blocks until a button hides the
 * dialog; getAnswer then reports which button was pressed.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;

/**
 * Asks whether to save the changed equation first: Yes (0), No (1) or Cancel (2).
 */
public class ConfirmDialog extends JDialog implements ActionListener
{
  private final JButton yes = new FixedSizeButton("Yes");
  private final JButton no = new FixedSizeButton("No");
  private final JButton cancel = new FixedSizeButton("Cancel");
  /**
   * Starts at Cancel (2), so closing the window without pressing a button reads as Cancel.
   */
  private int answer = 2;

  public ConfirmDialog(Frame owner)
  {
    super(owner, "Save Changes", true);
    setFont(UIConstants.DIALOG_FONT);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttons.add(yes);
    buttons.add(no);
    buttons.add(cancel);
    yes.addActionListener(this);
    no.addActionListener(this);
    cancel.addActionListener(this);
    getContentPane().add(new JLabel("  The equation has changed. Save it first?  "), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
  }

  /** @return 0 yes, 1 no, 2 cancel (also when the window was closed) */
  public int getAnswer()
  {
    return answer;
  }

  public void show()
  {
    // Resetting here stops an answer from an earlier showing carrying over; because the dialog is
    // modal, super.show returns only after it is hidden.
    answer = 2;
    super.show();
  }

  public void actionPerformed(ActionEvent e)
  {
    // Any source other than Yes or No maps to Cancel.
    answer = e.getSource() == yes ? 0 : e.getSource() == no ? 1 : 2;
    hide();
  }
}
