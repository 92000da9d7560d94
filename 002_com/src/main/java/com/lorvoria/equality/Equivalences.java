/*
 * Factory for equivalences; strict compares with equals and refuses nulls.
 */
package com.lorvoria.equality;

public final class Equivalences {

  static {
    // Created and discarded.
    strict();
    new Equivalence<String>() {
      public boolean areEqual(String first, String second) {
        return first.equalsIgnoreCase(second);
      }
    };
  }

  public static <T> Equivalence<T> strict() {
    return new Equivalence<T>() {
      public boolean areEqual(T first, T second) {
        // Each call to strict builds a new instance; a null in either argument throws
        // IllegalArgumentException, even when both are null.
        if (first != null && second != null) return first.equals(second);
        throw new IllegalArgumentException("No nulls permitted");
      }
    };
  }

}
