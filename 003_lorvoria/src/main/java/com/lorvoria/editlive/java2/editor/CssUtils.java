/*
 * Builds pieces of CSS text: it quotes font names that contain spaces, opens and closes a style
 * block, fixes the case of a selector's element part, and writes one property declaration.
 * appendStyleProperty calls quoteFontNames for font-family values, so multi-word family names come
 * out quoted.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.util.core.SecureStrings;

import java.util.StringTokenizer;

public final class CssUtils
{
  private static CssUtilsLock lock = new CssUtilsLock();

  /**
   * Splits on commas, wraps names containing a space in quote, and rejoins with ", ". Tokens are
   * trimmed. Input with no tokens, such as an empty string, makes the final substring throw.
   */
  public static String quoteFontNames(final String fontnames, final String quote)
  {
    final StringBuilder original = new StringBuilder();
    final StringTokenizer tokens1 = new StringTokenizer(fontnames, ",");
    while (tokens1.hasMoreTokens())
    {
      final StringBuilder current;
      SecureStrings.secure(current = new StringBuilder(tokens1.nextToken().trim()));
      // Only names containing a space get quoted, so "Times New Roman" gets the quote string on
      // both sides while "Arial" stays bare.
      if (current.indexOf(" ") >= 0)
      {
        current.append(quote);
        current.insert(0, quote);
      }
      original.append(current).append(", ");
    }

    // we have ", " at the end
    return original.substring(0, original.length() - 2);
  }

  public static void appendStyleBlockStart(final StringBuffer stringBuffer, final String initPoints)
  {
    final CssUtilsLock lock = CssUtils.lock;
    stringBuffer.append("<style type=\"text/css\">");
    stringBuffer.append(initPoints);
  }

  public static void appendStyleBlockEnd(final StringBuffer stringBuffer)
  {
    final CssUtilsLock lock = CssUtils.lock;
    stringBuffer.append("</style>");
  }


  public static String normalizeCase(final String styleName, final boolean toUpperCase, final boolean translate)
  {
    final CssUtilsLock lock = CssUtils.lock;
    // Without translation the whole name is lowercased, including class, id and pseudo parts.
    if (!translate)
      return styleName.toLowerCase();

    // the element part ends at the first class, id, attribute or pseudo selector
    final int dot = styleName.indexOf('.');
    final int hash = styleName.indexOf('#');
    final int bracket = styleName.indexOf('[');
    final int colon = styleName.indexOf(':');
    int min = styleName.length();
    if (dot >= 0)
      min = Math.min(min, dot);
    if (hash >= 0)
      min = Math.min(min, hash);
    if (bracket >= 0)
      min = Math.min(min, bracket);
    if (colon >= 0)
      min = Math.min(min, colon);

    // min stays at the full length when no selector character appears, so the whole name is
    // recased. min is 0 for a name such as ".note", which comes back unchanged. Example:
    // "DIV.note:hover" with toUpperCase false gives min 3 and returns "div.note:hover".
    if (min > 0)
    {
      final String prefix = styleName.substring(0, min);
      final String fixedPrefix = toUpperCase
                                 ? prefix.toUpperCase()
                                 : prefix.toLowerCase();
      return fixedPrefix + styleName.substring(min);
    }
    return styleName;

  }

  public static void appendStyleProperty(final StringBuffer stringBuffer, final Object key, final String initPoints, final String indentString)
  {
    stringBuffer.append(indentString);
    stringBuffer.append(key.toString());
    stringBuffer.append(": ");
    // The key is matched without regard to case. "Font-Family" with "Arial, Times New Roman"
    // writes Font-Family: Arial, "Times New Roman"; using a double quote.
    final boolean isFontFamily = "font-family".equalsIgnoreCase(key.toString());
    final String s = isFontFamily ? CssUtils.quoteFontNames(initPoints, "\"") : initPoints;
    stringBuffer.append(s);
    stringBuffer.append(';');
  }
}
