/*
 * Converts text to an int, turning non-numeric or negative input into 0.
 */
package com.lorvoria.version.util;

public final class IntParsing {

  public static int parseIntOrZero(String s) {
    try {
      int result = Integer.parseInt(s);
      return result >= 0 ? result : 0;
    } catch (NumberFormatException e) {
      return 0;
    }
  }

}
