/*
 * Log transformer that returns the supplier's list followed by the incoming log, read again on
 * each apply; LoggedValue.prependLog uses it, so prepending [y] to [x] yields [y, x].
 */
package com.lorvoria.either;

import com.lorvoria.fn.Concatenation;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

import java.util.List;

final class PrependLogFunction implements Function<List<String>, List<String>> {
  private Supplier<List<String>> listSupplier;

  PrependLogFunction(final Supplier<List<String>> listSupplier) {
    this.listSupplier = listSupplier;
  }

  public List<String> apply(final List<String> list) {
    return Concatenation.concat(listSupplier.get(), list);
  }
}
