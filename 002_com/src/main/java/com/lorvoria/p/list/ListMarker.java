/*
 * Classifies the marker text of one list paragraph into a list type and start number. Bullet
 * characters are tried first, then an optionally parenthesised run of digits or letters, whose
 * roman and alphabetic readings are decided partly by the previous marker.
 */
package com.lorvoria.p.list;

import com.lorvoria.numbering.NumberParser;
import com.lorvoria.text.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ListMarker {

//    Ordered lists don't necessarily begin at 1. for instance:
//
//    i, ii, iii, iv, ...
//    D, E, F, G, ...

  private static final Pattern bulletPattern = Pattern.compile("([\u00b7\u00a7\u2022\u2043\u25a1o-]|\u00d8|&middot;|<img[^>]*>)");
  private static final Pattern upperAlphaPattern = Pattern.compile("[A-Z]+");
  private static final Pattern lowerAlphaPattern = Pattern.compile("[a-z]+");
  private static final Pattern upperRomanPattern = Pattern.compile("X?(?:IX|IV|V?I{0,3})");
  private static final Pattern lowerRomanPattern = Pattern.compile("x?(?:ix|iv|v?i{0,3})");
  /*package private*/ ListType2 type;
  /*package private*/ int start;
  /**
   * Sentinel with NO_TYPE and start 0, returned by MarkerStack.peek on an empty stack and passed
   * as the previous marker when there is none.
   */
  public static final ListMarker NONE = new ListMarker();

  private ListMarker() {
    type = ListType2.NO_TYPE;
  }

  /*package private*/ ListMarker(String str, ListMarker lastMarker) {
    Matcher matcher = bulletPattern.matcher(str);
    if (matcher.find()) {
      String bulletVal = matcher.group(1);
      // One specific bullet character maps to SQUARE and a letter o to CIRCLE; every other bullet
      // is UNORDERED, and start stays 0 for all three.
      type = bulletVal.equals("\u00a7") ? ListType2.SQUARE : (bulletVal.equals("o") ? ListType2.CIRCLE : ListType2.UNORDERED);
      return;
    }
    // Examples: "(iv)" gives group 1 "iv", "12." gives "12", "B)" gives "B"; text with no such run
    // leaves the marker UNORDERED.
    Matcher markerMatcher = Pattern.compile("\\(?(\\d+|[a-zA-Z]+)(?:\\)|\\.)?").matcher(str);
    if (markerMatcher.find()) {
      String s = markerMatcher.group(1);
      // a letter continuing an alphabetic list stays alphabetic even if it looks like a roman numeral
      if ((lastMarker.type == ListType2.LOWER_ALPHA || lastMarker.type == ListType2.UPPER_ALPHA) && (upperAlphaPattern.matcher(s).find() || lowerAlphaPattern.matcher(s).find()) && NumberParser.parseAlpha(s) == lastMarker.start + 1) {
          type = upperAlphaPattern.matcher(s).find() ? ListType2.UPPER_ALPHA : ListType2.LOWER_ALPHA;
          start = NumberParser.parseAlpha(s);
        return;
      }
      Matcher lowerRomanMatcher = lowerRomanPattern.matcher(s);
      // The pattern can match an empty string and find stops at the first position, so only text
      // starting with x, i or v counts: "v" becomes LOWER_ROMAN, while "c" yields an empty match
      // and falls through to the alphabetic checks.
      if (lowerRomanMatcher.find() && !StringUtils.isEmptyString(lowerRomanMatcher.group(0))) {
        type = ListType2.LOWER_ROMAN;
        start = NumberParser.parseRoman(s);
        return;
      }
      Matcher upperRomanMatcher = upperRomanPattern.matcher(s);
      if (upperRomanMatcher.find() && !StringUtils.isEmptyString(upperRomanMatcher.group(0))) {
        type = ListType2.UPPER_ROMAN;
        start = NumberParser.parseRoman(s);
        return;
      }
      if (lowerAlphaPattern.matcher(s).find()) {
          type = ListType2.LOWER_ALPHA;
          start = NumberParser.parseAlpha(s);
        return;
      }
      if (upperAlphaPattern.matcher(s).find()) {
          type = ListType2.UPPER_ALPHA;
          start = NumberParser.parseAlpha(s);
        return;
      }
      type = ListType2.NUMERIC;
      start = Integer.parseInt(s);
    } else {
      type = ListType2.UNORDERED;
    }
  }

}
