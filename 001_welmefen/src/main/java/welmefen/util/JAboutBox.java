package welmefen.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;

import welmefen.constants.UIConstants;

/**
 * An about box: the product logo with the product name and version painted over it.
 * A click closes it. Subclasses load their logo and may paint more text.
 */
public class JAboutBox extends JDialog
{
  protected Image logoImage;

  public JAboutBox(Window owner)
  {
    super(owner);
    setTitle("About " + VersionInfo.getProduct());
    loadImage();
    JComponent face = new JComponent() {
      protected void paintComponent(Graphics g)
      {
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (logoImage != null)
          g.drawImage(logoImage, 0, 0, this);
        g.setColor(Color.black);
        g.setFont(UIConstants.DIALOG_FONT);
        g.drawString(VersionInfo.getProductAndVersion(), 20, 30);
        paintCustomText(g);
      }

      public Dimension getPreferredSize()
      {
        if (logoImage != null && logoImage.getWidth(null) > 0)
          return new Dimension(logoImage.getWidth(null), logoImage.getHeight(null));
        return new Dimension(360, 200);
      }
    };
    face.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e)
      {
        windowHide();
      }
    });
    getContentPane().add(face);
    pack();
  }

  /** Sets logoImage; the box has no logo unless a subclass loads one. */
  protected void loadImage()
  {
  }

  protected void paintCustomText(Graphics g)
  {
  }

  /** Breaks a line of text into rows of at most 60 characters, at spaces. */
  protected String wrapto(String s)
  {
    StringBuffer out = new StringBuffer();
    int col = 0;
    java.util.StringTokenizer words = new java.util.StringTokenizer(s, " ", true);
    while (words.hasMoreTokens()) {
      String w = words.nextToken();
      if (col + w.length() > 60 && col > 0 && !w.equals(" ")) {
        out.append('\n');
        col = 0;
      }
      if (col == 0 && w.equals(" "))
        continue;
      out.append(w);
      col += w.length();
    }
    return out.toString();
  }

  void windowShow()
  {
    show();
  }

  void windowHide()
  {
    hide();
  }
}
