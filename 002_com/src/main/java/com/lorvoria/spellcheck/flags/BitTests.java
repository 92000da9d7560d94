package com.lorvoria.spellcheck.flags;

/**
 * The spell checker publishes information back to the client via bit flags, this class provides some utilities
 * for querying those flags.
 */
public final class BitTests {

  /**
   * Arguments are masks, not bit positions: 16 tests the value 16, so flags of 17 pass here and in
   * hasBit1.
   */
  public static boolean hasBit16(int flags) {
    return hasBit(flags, 16);
  }

  public static boolean hasBit2(int flags) {
    return hasBit(flags, 2);
  }

  public static boolean hasBit1(int flags) {
    return hasBit(flags, 1);
  }

  private static boolean hasBit(int flags, int mask) {
    return (flags & mask) != 0;
  }
}
