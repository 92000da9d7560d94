/*
 * Offers the three ways of saving the equation in a modal dialog and hands the choice to the owner
 * window, which it casts to the exporter interface of the pressed button; Cancel only closes the
 * dialog.
 */
package welmefen.editor;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;

/**
 * Asks how to save the equation: as MathML, as an applet tag or as an image.
 * The owner must export all three.
 */
public class EqSaveDialog extends JDialog implements ActionListener
{
  /**
   * Kept as a Frame and cast only on a click, so an owner that lacks one of the exporter
   * interfaces fails with a ClassCastException when that button is pressed.
   */
  private final Frame owner;
  private final JButton mathml = new FixedSizeButton("MathML");
  private final JButton applet = new FixedSizeButton("Applet");
  private final JButton image = new FixedSizeButton("Image");
  private final JButton cancel = new FixedSizeButton("Cancel");

  public EqSaveDialog(Frame owner)
  {
    super(owner, "Save Equation As", true);
    this.owner = owner;
    setFont(UIConstants.DIALOG_FONT);
    getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER));
    JButton[] all = { mathml, applet, image, cancel };
    for (int i = 0; i < all.length; i++) {
      getContentPane().add(all[i]);
      all[i].addActionListener(this);
    }
    pack();
  }

  public void actionPerformed(ActionEvent e)
  {
    // The dialog is closed before any export runs, for every button including Cancel.
    hide();
    if (e.getSource() == mathml)
      ((EditMathMLExporter) owner).eqSaveAsMathML();
    else if (e.getSource() == applet)
      ((EditAppletExporter) owner).eqSaveAsApplet();
    else if (e.getSource() == image)
      ((EditImageExporter) owner).eqSaveAsImage();
  }
}
