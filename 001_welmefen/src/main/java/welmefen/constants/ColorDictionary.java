package welmefen.constants;

import java.awt.Color;
import java.util.Hashtable;

/**
 * The color keywords of MathML and HTML, and the #rgb and #rrggbb forms.
 */
public class ColorDictionary
{
  private static final String[] NAMES = {
    "black", "silver", "gray", "white", "maroon", "red", "purple", "fuchsia",
    "green", "lime", "olive", "yellow", "navy", "blue", "teal", "aqua" };
  private static final int[] VALUES = {
    0x000000, 0xC0C0C0, 0x808080, 0xFFFFFF, 0x800000, 0xFF0000, 0x800080, 0xFF00FF,
    0x008000, 0x00FF00, 0x808000, 0xFFFF00, 0x000080, 0x0000FF, 0x008080, 0x00FFFF };
  private static final Hashtable colors = new Hashtable();
  static {
    for (int i = 0; i < NAMES.length; i++)
      colors.put(NAMES[i], new Color(VALUES[i]));
  }

  /**
   * @return the color of a keyword, #rgb or #rrggbb, or null when the string names none
   */
  public static Color resolveColor(String s)
  {
    if (s == null)
      return null;
    s = s.trim().toLowerCase();
    Color c = (Color) colors.get(s);
    if (c != null || !s.startsWith("#"))
      return c;
    String hex = s.substring(1);
    if (hex.length() == 3)
      hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
    if (hex.length() != 6)
      return null;
    try {
      return new Color(Integer.parseInt(hex, 16));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * @return the keyword of a color, or its #rrggbb form when it has none
   */
  public static String getKeyword(Color c)
  {
    int rgb = c.getRGB() & 0xFFFFFF;
    for (int i = 0; i < VALUES.length; i++)
      if (VALUES[i] == rgb)
        return NAMES[i];
    String hex = Integer.toHexString(rgb);
    while (hex.length() < 6)
      hex = "0" + hex;
    return "#" + hex;
  }
}
