package welmefen.util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Graphics helpers that also work without a display.
 */
public class GraphicsUtilities
{
  public static boolean isHeadless()
  {
    return GraphicsEnvironment.isHeadless();
  }

  /**
   * Makes an offscreen image, through the component when it is displayable.
   */
  public static Image createImage(int width, int height, Component c)
  {
    Image img = (c != null && c.isDisplayable() && !isHeadless()) ? c.createImage(width, height) : null;
    return img != null ? img : new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
  }
}
