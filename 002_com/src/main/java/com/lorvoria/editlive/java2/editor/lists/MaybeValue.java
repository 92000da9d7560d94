/*
 * Optional value wrapped in an Either: left carries the value and right carries Unit for absence.
 * fold calls just or none to match.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.either.Either;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;

public final class MaybeValue<A> {

  private final Either<A, Unit> v;

  private MaybeValue(Either<A, Unit> v) {
    this.v = v;
  }

  public <T> T fold(Function<A, T> just, Function<Unit, T> none) {
    return v.fold(just, none);
  }

  public static <A> MaybeValue<A> just(A a) {
    return new MaybeValue<A>(Either.<A, Unit>left(a));
  }

  public static <A> MaybeValue<A> none() {
    return new MaybeValue<A>(Either.<A, Unit>right(Unit.unit));
  }

  /**
   * Equal only to another MaybeValue whose Either matches under equalsEither.
   */
  @Override public boolean equals(Object o) {
    if (o instanceof MaybeValue) {
      MaybeValue other = (MaybeValue)o;
      if (v.equalsEither(other.v)) return true;
    }
    return false;
  }
  
}
