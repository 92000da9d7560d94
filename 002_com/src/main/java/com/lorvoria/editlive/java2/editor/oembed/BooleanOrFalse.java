/*
 * Unwraps an Option2 of Boolean to its held value, or to false when it holds none.
 */
package com.lorvoria.editlive.java2.editor.oembed;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

final class BooleanOrFalse implements Function<Option2<Boolean>, Boolean> {
  public Boolean apply(final Option2<Boolean> arg) {
    return arg.orValue(false);
  }
}
