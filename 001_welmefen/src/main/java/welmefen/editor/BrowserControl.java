package welmefen.editor;

import java.awt.Image;

/**
 * What an editor applet offers to the scripts of its web page: the equation in its
 * different MathML forms, its image and size.
 */
public interface BrowserControl
{
  public String getMathML();
  public String getPackedMathML();
  public String getContentMathML();
  public String getURLEncodedMathML();
  public boolean isEquationEmpty();
  public void clearEquation();
  public Image getEquationImage();
  public int getAppletHeight();
}
