/*
 * Holds the three lists of an allocation result and compares them field by field.
 */
package com.lorvoria.editlive.java2.editor.toolbar2;

import java.util.List;

/**
 * Result of an allocation.
 *
 * Includes the items that were included (in the allocation),
 * excluded and the remaining items.
 */
public final class Partition<A, B> {

  /**
   * Stores the given lists as they are, so later changes to them show through this object.
   */
  public static <A, B> Partition<A, B> of(final List<A> included, final List<B> excluded, final List<B> remaining) {
    return new Partition<A, B>(included, excluded, remaining);
  }

  public final List<A> included;
  public final List<B> excluded;
  public final List<B> remaining;

  private Partition(final List<A> included, final List<B> excluded, final List<B> remaining) {
    this.included = included;
    this.excluded = excluded;
    this.remaining = remaining;
  }

  /**
   * Equality ignores the type arguments: two partitions with equal lists are equal whatever A and
   * B are.
   */
  @Override public boolean equals(final Object o) {
    if (o instanceof Partition) {
      final Partition c = (Partition) o;
      return included.equals(c.included) && excluded.equals(c.excluded) && remaining.equals(c.remaining);
    } else return false;
  }

  @Override public String toString() {
    return new StringBuilder()
        .append("Alloc{")
        .append("included=").append(included)
        .append(", excluded=").append(excluded)
        .append(", remaining=").append(remaining)
        .append('}').toString();
  }
}
