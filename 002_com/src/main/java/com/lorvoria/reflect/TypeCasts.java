/*
 * Checks and performs runtime casts that give an Option2 or null on a mismatch instead of throwing
 * ClassCastException. Each cast first passes through isInstance, so a null object never casts.
 */
package com.lorvoria.reflect;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

public final class TypeCasts {

  public static <T> boolean isInstance(final Object obj, final Class<T> clazz) {
    // Tests the runtime class, so subtypes match: a String passes for CharSequence.class.
    return obj != null && clazz.isAssignableFrom(obj.getClass());
  }

  /**
   * Lets the optional cast be passed where a Function is expected, for example to map over a
   * sequence of objects.
   */
  public static <I, O> Function<I, Option2<O>> castFunction(final Class<O> clazz) {
    return new Function<I, Option2<O>>() {
      @Override
      public Option2<O> apply(final I thing) {
        return optionalCast(thing, clazz);
      }
    };
  }

  public static <T> Option2<T> optionalCast(final Object obj, final Class<T> clazz) {
    if (isInstance(obj, clazz)) {
      return Option2.some(clazz.cast(obj));
    } else {
      return Option2.none();
    }
  }

  public static <T> T castOrNull(final Object obj, final Class<T> clazz) {
    return isInstance(obj, clazz) ? clazz.cast(obj) : null;
  }
}
