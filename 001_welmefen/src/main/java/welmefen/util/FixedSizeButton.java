package welmefen.util;

import java.awt.Dimension;

import javax.swing.JButton;

import welmefen.constants.UIConstants;

/**
 * A dialog button at least as wide as "Cancel", so that a row of buttons lines up.
 */
public class FixedSizeButton extends JButton
{
  public FixedSizeButton(String label)
  {
    super(label);
    setFont(UIConstants.DIALOG_FONT);
  }

  public Dimension getPreferredSize()
  {
    Dimension d = super.getPreferredSize();
    return new Dimension(Math.max(d.width, 85), d.height);
  }
}
