/*
 * Immutable form of AWT insets with public final sides. Every factory goes through intern, which
 * builds a candidate and returns whatever the shared Interner gives back for it. fromInsets and
 * fromContainer read the four sides of an existing Insets, and toInsets turns the value back into
 * a mutable AWT object. Equality and hash code use all four sides.
 */
package com.lorvoria.collections.immutable;

import java.awt.Container;
import java.awt.Insets;

import com.lorvoria.collections.cache.Interner;

public final class ImmutableInsets {
  /**
   * Must be declared above ZERO: static fields initialize in textual order, and ZERO's intern call
   * needs cache to be set already.
   */
  private static final Interner<ImmutableInsets> cache = new Interner<ImmutableInsets>();

  public static final ImmutableInsets ZERO = intern(0, 0, 0, 0);
  public final int top;
  public final int left;
  public final int bottom;
  public final int right;

  private ImmutableInsets(int top, int left, int bottom, int right) {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }

  public Insets toInsets() {
    // A new Insets is made on each call, so callers can change it without touching this value.
    return new Insets(top, left, bottom, right);
  }

  public static ImmutableInsets intern(int top, int left, int bottom, int right) {
    return cache.intern(new ImmutableInsets(top, left, bottom, right));
  }

  public static ImmutableInsets fromInsets(Insets insets) {
    return intern(insets.top, insets.left, insets.bottom, insets.right);
  }

  public static ImmutableInsets fromContainer(Container container) {
    return fromInsets(container.getInsets());
  }

  // /CLOVER:OFF
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof ImmutableInsets))
      return false;

    ImmutableInsets that = (ImmutableInsets) o;

    return bottom == that.bottom && left == that.left && right == that.right && top == that.top;
  }

  @Override
  public int hashCode() {
    // Example: top 1, left 2, bottom 3, right 4 hash as 1, then 33, then 1026, then 31810.
    int result = top;
    result = 31 * result + left;
    result = 31 * result + bottom;
    result = 31 * result + right;
    return result;
  }

  @Override
  public String toString() {
    return "ImmutableInsets {" +
           "top=" + top +
           ", left=" + left +
           ", bottom=" + bottom +
           ", right=" + right +
           '}';
  }
  // /CLOVER:ON
}
