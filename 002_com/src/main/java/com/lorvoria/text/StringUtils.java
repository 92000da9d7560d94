/*
 * String helpers for removing affixes, shortening, blank and whitespace tests, finding the first
 * difference, literal replacement and counting. removePrefix and removeSuffix share the strip
 * guard, which handles identical, empty and too-long affixes, then hands matching and cutting to
 * an Affix callback built by each caller.
 */
package com.lorvoria.text;

public final class StringUtils {

  public static String repeat(final String s, final int times) {
    // A negative times gives a negative capacity, which StringBuilder rejects with
    // NegativeArraySizeException.
    final StringBuilder result = new StringBuilder(s.length() * times);
    for (int i = 0; i < times; i++) {
      result.append(s);
    }
    return result.toString();
  }

  public static String removePrefix(final String s, final String prefix) {
    return strip(s, prefix, new Affix() {
      @Override
      public boolean matches() {
        return s.startsWith(prefix);
      }

      @Override
      public String strip() {
        return s.substring(prefix.length());
      }
    });
  }

  public static String removeSuffix(final String s, final String suffix) {
    return strip(s, suffix, new Affix() {
      @Override
      public boolean matches() {
        return s.endsWith(suffix);
      }

      @Override
      public String strip() {
        return s.substring(0, s.length() - suffix.length());
      }
    });
  }

  public static String removeSurrounding(final String s, final String prefix, final String suffix) {
    // Both ends are checked before either is removed, so "[a" with "[" and "]" comes back
    // unchanged.
    if (s.startsWith(prefix) && s.endsWith(suffix))
      return removeSuffix(removePrefix(s, prefix), suffix);
    else
      return s;
  }

  public static String appendIfMissing(final String in, final String suffix) {
    return in.endsWith(suffix) ? in : in + suffix;
  }

  public static String abbreviateEllipsis(final String s, final int maxWidth) {
    return abbreviateWith(s, maxWidth, "\u2026");
  }

  public static String abbreviate(final String s) {
    return abbreviateWith(s, 50, "...");
  }

  private static String abbreviateWith(final String s, final int maxWidth, final String ellipsis) {
    final int ellipsisLen = ellipsis.length();
    // Example: a 60-character string with maxWidth 50 and "..." keeps 47 characters and appends
    // the ellipsis, giving 50; a maxWidth shorter than the ellipsis returns the string unchanged.
    if (maxWidth >= ellipsisLen && s.length() > maxWidth) {
      final int subLen = maxWidth - ellipsisLen;
      return s.substring(0, subLen) + ellipsis;
    } else {
      return s;
    }
  }

  public static boolean isNullOrEmpty(final String string) {
    return string == null || isEmptyString(string);
  }

  public static boolean isBlank(final String string) {
    // trim removes only characters at or below U+0020, so a string of non-breaking spaces is not
    // blank.
    return string == null || isEmptyString(string.trim());
  }

  public static boolean isSpaceOrNbsp(final char c) {
    return c == ' ' || isNbsp(c);
  }

  public static boolean isWhitespaceOrNbsp(final char c) {
    // Character.isWhitespace excludes U+00A0, so the non-breaking space needs its own test.
    return Character.isWhitespace(c) || isNbsp(c);
  }

  private static boolean isNbsp(final char c) {
    return c == '\u00A0';
  }

  private static String strip(final String s, final String affix, final Affix first) {
    // The same String object as both arguments yields an empty string without any matching; equal
    // but distinct strings go on to the normal test.
    if (s == affix)
      return "";
    // An empty affix leaves s unchanged, and an affix longer than s cannot occur in it.
    if (affix.length() > s.length() || "".equals(affix))
      return s;
    if (first.matches())
      return first.strip();
    else
      return s;
  }

  public static int indexOfDifference(final String s1, final String s2) {
    if (s1 == s2) {
      return -1;
    }

    final char[] chars1 = s1.toCharArray();
    final char[] chars2 = s2.toCharArray();
    int length = Math.min(chars1.length, chars2.length);
    for (int i = 0; i < length; i++) {
      if (chars1[i] != chars2[i]) {
        return i;
      }
    }

    // Examples: "abc" and "abd" give 2, "ab" and "abc" give 2 (the shorter length), and equal
    // content gives -1.
    if (chars1.length == chars2.length) {
      return -1;
    }

    return length;
  }

  public static String replaceAll(final String target, final String searchString, final String newString) {
    if (isEmptyString(searchString)) {
      return target;
    }
    
    final StringBuilder sb = new StringBuilder(target);
    int start = 0;
    // Searching resumes after the inserted text, so a replacement that contains the search text is
    // not scanned again: replacing "a" with "ba" in "aa" gives "baba".
    while (sb.indexOf(searchString, start) >= 0) {
      final int pos = sb.indexOf(searchString, start);
      sb.replace(pos, pos + searchString.length(), newString);
      start = pos + newString.length();
    }
    
    return sb.toString();
  }

  public static int countMatches(final String target, final String searchString) {
    if (isEmptyString(searchString) || isEmptyString(target)) {
      return 0;
    }
    int subLength = searchString.length();
    int count = 0;
    // Overlapping matches all count: "aa" in "aaa" counts 2. When the search string is longer than
    // the target, the loop bound is at most zero and 0 is returned.
    for (int i = 0; i < target.length() - subLength + 1; i++) {
      if (target.substring(i, i + subLength).equals(searchString)) {
        count++;
      }
    }

    return count;
  }

  public static boolean isEmptyString(final String string) {
    // The argument must not be null; isNullOrEmpty and isBlank test for null before calling this.
    return string.length() == 0;
  }

  /**
   * strip calls matches first and calls strip only when it returned true, so each strip
   * implementation can assume the affix is present.
   */
  interface Affix {

    boolean matches();

    String strip();
  }

  public static int indexOfIgnoreCase(final String substr, final String str, final int startAt) {
    for (int i = startAt; i < str.length(); i++) {
      // regionMatches returns false when the region would run past the end, so positions near the
      // end are safe to try; an empty substr matches at startAt if startAt is inside str.
      if (str.regionMatches(true, i, substr, 0, substr.length())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Where part first occurs in s at or after from, or -1.
   */
  public static int indexOf(final String part, final String s, final int from) {
    // Arguments are in the reverse order of String.indexOf: the text searched for comes first.
    return s.indexOf(part, from);
  }

}
