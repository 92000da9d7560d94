/*
 * String wrapper whose only factory rejects null and the empty string, so every instance holds a
 * non-empty string; equality and hashing follow the wrapped string.
 */
package com.lorvoria.either;

import com.lorvoria.equality.Equivalence;
import com.lorvoria.functional.function.Function;

public final class NonBlankString {
  public static Option2<NonBlankString> of(final String value) {
    // Only these two cases are rejected: a string of spaces such as " " is accepted and wrapped.
    return value == null || value.equals("")
      ? Option2.<NonBlankString>none()
      : Option2.some(new NonBlankString(value));
  }

  /**
   * Function form of of, for passing to mapping methods that take a Function.
   */
  public static final Function<String, Option2<NonBlankString>> PARSER = new Function<String, Option2<NonBlankString>>() {
    @Override
    public Option2<NonBlankString> apply(String a) {
      return NonBlankString.of(a);
    }
  };

  private final String value;

  private NonBlankString(final String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return value;
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public boolean equals(final Object that) {
    return that instanceof NonBlankString
      && NonBlankString.EQUALITY.areEqual(NonBlankString.this, (NonBlankString) that);
  }

  private static Equivalence<NonBlankString> EQUALITY = new Equivalence<NonBlankString>() {
    @Override
    public boolean areEqual(
      final NonBlankString a,
      final NonBlankString b) {
      return a.value.equals(b.value);
    }
  };
}
