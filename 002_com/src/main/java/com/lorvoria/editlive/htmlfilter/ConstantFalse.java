/*
 * Function that ignores its argument and always returns Boolean false.
 */
package com.lorvoria.editlive.htmlfilter;

import com.lorvoria.functional.function.Function;

final class ConstantFalse implements Function {
  @Override
  public final Object apply(final Object ignored) {
    return false;
  }
}
