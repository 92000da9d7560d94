package welmefen.util;

import java.awt.Color;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Helpers for the values of MathML attributes (lengths with units, named spaces),
 * the editor's working resolution, the function names recognized while typing, and
 * the font styles by label.
 */
public class BoxUtilities
{
  /** The editor works at this resolution; screen sizes are scaled to it. */
  public static final int INTERNAL_DPI = 72;

  public static final String[] DEFAULT_FUNCTION_NAMES = {
    "arccos", "arcsin", "arctan", "arg", "cos", "cosh", "cot", "coth", "csc", "deg", "det", "dim",
    "exp", "gcd", "hom", "inf", "ker", "lg", "lim", "liminf", "limsup", "ln", "log", "max", "min",
    "Pr", "sec", "sin", "sinh", "sup", "tan", "tanh" };

  private static final String[] NAMED_SPACES = {
    "veryverythinmathspace", "verythinmathspace", "thinmathspace", "mediummathspace",
    "thickmathspace", "verythickmathspace", "veryverythickmathspace",
    "negativeveryverythinmathspace", "negativeverythinmathspace", "negativethinmathspace",
    "negativemediummathspace", "negativethickmathspace", "negativeverythickmathspace",
    "negativeveryverythickmathspace" };

  private static final String[] UNITS = { "em", "ex", "px", "in", "cm", "mm", "pt", "pc", "%" };

  private static String[] autoFunctionNames = DEFAULT_FUNCTION_NAMES;
  private static final Hashtable fontSpecs = new Hashtable();

  /** Scales a screen resolution to the internal one (96 dpi screens give 72). */
  public static int screenToInternalDPI(int dpi)
  {
    return dpi * INTERNAL_DPI / 96;
  }

  public static int internalToScreenDPI(int dpi)
  {
    return dpi * 96 / INTERNAL_DPI;
  }

  /** Combining diacritical marks (U+0300 to U+036F and U+20D0 to U+20FF). */
  public static boolean isCombining(char c)
  {
    return (c >= '\u0300' && c <= '\u036F') || (c >= '\u20D0' && c <= '\u20FF');
  }

  public static void setAutoFunctionNameList(String[] names)
  {
    autoFunctionNames = names;
  }

  public static void setFontSpecByStyleLabel(String label, String[] spec)
  {
    fontSpecs.put(label, spec);
  }

  public static boolean isNamedSpace(String s)
  {
    for (int i = 0; i < NAMED_SPACES.length; i++)
      if (NAMED_SPACES[i].equals(s))
        return true;
    return false;
  }

  /** @return the unit at the end of a length, or "" when there is none */
  private static String unitOf(String s)
  {
    for (int i = 0; i < UNITS.length; i++)
      if (s.endsWith(UNITS[i]))
        return UNITS[i];
    return "";
  }

  private static boolean isNumber(String s)
  {
    if (s.length() == 0)
      return false;
    try {
      Float.parseFloat(s);
      return !s.endsWith("f") && !s.endsWith("d");
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /** A number followed by a unit, such as 1.5em or 12pt. */
  public static boolean isNumberWithUnit(String s)
  {
    s = s.trim();
    String unit = unitOf(s);
    return unit.length() > 0 && isNumber(s.substring(0, s.length() - unit.length()).trim());
  }

  /** A number, with or without a unit. */
  public static boolean isNumberWithOptionalUnit(String s)
  {
    return isNumberWithUnit(s) || isNumber(s.trim());
  }

  /** @return the number of a length, or 0 when it is none */
  public static float getNumberWithUnit(String s)
  {
    s = s.trim();
    String n = s.substring(0, s.length() - unitOf(s).length()).trim();
    return isNumber(n) ? Float.parseFloat(n) : 0f;
  }

  /**
   * Tidies a space-separated list of lengths: "1.5 em" becomes "1.5em", and a leading "."
   * gets a 0. The key names the attribute the list is for.
   */
  public static String fixNumbersWithUnitList(String list, short key)
  {
    StringBuffer out = new StringBuffer();
    StringTokenizer st = new StringTokenizer(list.trim());
    String prev = null;
    while (st.hasMoreTokens()) {
      String t = st.nextToken();
      if (t.startsWith("."))
        t = "0" + t;
      else if (t.startsWith("-."))
        t = "-0" + t.substring(1);
      if (prev != null && isNumber(prev) && unitOf(t).equals(t)) {
        prev = prev + t;
        continue;
      }
      if (prev != null)
        out.append(out.length() > 0 ? " " : "").append(prev);
      prev = t;
    }
    if (prev != null)
      out.append(out.length() > 0 ? " " : "").append(prev);
    return out.toString();
  }

  /** Makes the typed text of a token box its only data again. */
  public static void resetUdata(welmefen.schema.Box box)
  {
    String text = box.getAData();
    box.setAData("");
    box.setUData("");
    box.addData(text);
  }

  /** @return the foreground, or black or white when it is too close to the background */
  public static Color pickGoodColor(Color fg, Color bg)
  {
    int d = Math.abs(fg.getRed() - bg.getRed()) + Math.abs(fg.getGreen() - bg.getGreen())
        + Math.abs(fg.getBlue() - bg.getBlue());
    if (d > 150)
      return fg;
    int lum = bg.getRed() * 299 + bg.getGreen() * 587 + bg.getBlue() * 114;
    return lum > 128000 ? Color.black : Color.white;
  }
}
