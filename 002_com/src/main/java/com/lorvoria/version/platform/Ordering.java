/*
 * Three-way comparison result returned by version comparisons, with predicates for the checks
 * callers need.
 */
package com.lorvoria.version.platform;

public enum Ordering {
  LT, EQ, GT;

  public final boolean isLess() {
    return this == LT;
  }

  public final boolean isEqual() {
    return this == EQ;
  }

  public final boolean isGreaterOrEqual() {
    return this == GT || isEqual();
  }


  /**
   * Alias of isGreaterOrEqual.
   */
  public final boolean isAtLeast() {
    return isGreaterOrEqual();
  }

  public final boolean isNewer() {
    return this == GT;
  }

}
