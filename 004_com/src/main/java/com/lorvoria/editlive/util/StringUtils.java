package com.lorvoria.editlive.util;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.tidy.Lexer;

public class StringUtils {

  /**
   * Returns -1 when both are the same reference, both null, or equal in content, and 0 when
   * exactly one is null. Otherwise it returns the first index where they differ, or the shorter
   * length when one is a prefix of the other: "abc" vs "abd" gives 2, and "ab" vs "abc" also gives
   * 2.
   */
  public static int indexOfDifference(String str1, String str2) {
    if(str1 == str2) {
      return -1;
    }
    if(str1 == null || str2 == null) {
      return 0;
    }
    int i;
    for(i = 0; i < str1.length() && i < str2.length() && 
        str1.charAt(i) == str2.charAt(i);
        i++);
    if(i < str2.length() || i < str1.length()) {
      return i;
    } else {
      return -1;
    }
  }

  /**
   * Counts how many times the substring appears in the larger String.
   * <p>
   * A {@code null} or empty ("") String input returns {@code 0}.
   * 
   *<pre>
   *StringUtils.countMatches(null, *)       = 0
   *StringUtils.countMatches("", *)         = 0
   *StringUtils.countMatches("abba", null)  = 0
   *StringUtils.countMatches("abba", "")    = 0
   *StringUtils.countMatches("abba", "a")   = 2
   *StringUtils.countMatches("abba", "ab")  = 1
   *StringUtils.countMatches("abba", "xxx") = 0
   *</pre>
   *
   * @param str  the String to check, may be null
   * @param sub  the substring to count, may be null
   * @return the number of occurrences, 0 if either String is {@code null}
   */
  public static int countMatches(String str, String sub) {
    if(str == null || str.length() == 0 || sub == null
        || sub.length() == 0) {
      return 0;
    }
    int count = 0;
    // Counts matches that do not overlap, because the search resumes after each whole match: "aaa"
    // with "aa" counts 1.
    for(int idx = 0; (idx = str.indexOf(sub, idx)) != -1;
    idx += sub.length()) {
      count++;
    }
    return count;
  }

  /**
   * This replaces all instances of the token with the replacement string.
   */
  public static String replaceAll(String token, String replacement, String text) {
    StringBuffer buffer = new StringBuffer( text );
    int index = buffer.indexOf( token );
    while (index >= 0) {
      buffer.replace( index, index + token.length(), replacement);
      // continue after the inserted replacement so it is not matched again
      index = buffer.indexOf( token, index + replacement.length() );
    }
    return buffer.toString();
  }

  public static String restoreCustomAttributes(String html, EditorCommandHandler edCommand) {
    StringBuffer buf = new StringBuffer();
    for(int pos = 0; pos < html.length();) {
      int newPos = html.indexOf("eljCustomAttribute", pos);
      if(newPos < 0) {
        buf.append(html.substring(pos));
        break;
      }
      // The id runs from the marker to the first "end" after it, matching the
      // "eljCustomAttribute<n>end" form built in insertCustomAttributes.
      int endPos = html.indexOf("end", newPos);
      if(endPos < 0) {
        buf.append(html.substring(pos));
        break;
      }
      endPos += "end".length();
      String id = html.substring(newPos, endPos);
      // An id with no stored tag is copied through unchanged, marker text included.
      if(edCommand.getCustomTagController().getCustomTags().containsKey(id)) {
        buf.append(html.substring(pos, newPos));
        // Stored tags have their angle brackets stripped, so they are added back here.
        buf.append("<");
        buf.append(edCommand.getCustomTagController().getCustomTags().get(id));
        buf.append(">");
      }
      else {
        buf.append(html.substring(pos, endPos));
      }
      pos = endPos;
    }
    return buf.toString();
  }

  public static String insertCustomAttributes(String html, EditorCommandHandler edCommand) {
    StringBuffer buf = new StringBuffer();
    for(int pos = 0; pos < html.length();) {
      int newPos = html.indexOf("<", pos);
      if(newPos < 0) {
        buf.append(html.substring(pos));
        break;
      }
      int endPos = html.indexOf(">", newPos);
      if(endPos < 0) {
        buf.append(html.substring(pos));
        break;
      }
      endPos += ">".length();
      // The tag text without its enclosing '<' and '>'.
      String tag = html.substring(newPos + 1, endPos - 1);
      String attributeId =
          new StringBuffer().append("eljCustomAttribute").append(Lexer.nextCustomID).append("end").
          toString();
      // A shared counter, so ids stay unique across calls and across documents that share the same
      // custom tag map.
      Lexer.nextCustomID++;
      buf.append(html.substring(pos, newPos));
      buf.append(attributeId);
      edCommand.getCustomTagController().getCustomTags().put(attributeId, tag);
      pos = endPos;
    }
    return buf.toString();
  }
}
