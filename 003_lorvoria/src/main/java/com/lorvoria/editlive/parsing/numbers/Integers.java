package com.lorvoria.editlive.parsing.numbers;

import com.lorvoria.h.c.a.Maybe;

/**
 * Reads whole numbers from text.
 */
public final class Integers {
  private Integers() {
  }

  /**
   * The number the trimmed text holds, or nothing when it is no int.
   */
  public static Maybe<Integer> parse(final String text) {
    if (text == null) {
      return Maybe.nothing();
    }
    try {
      return Maybe.just(Integer.valueOf(Integer.parseInt(text.trim())));
    } catch (NumberFormatException e) {
      return Maybe.nothing();
    }
  }
}
