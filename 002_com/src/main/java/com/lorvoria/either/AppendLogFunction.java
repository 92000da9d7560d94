/*
 * Log transformer that returns the incoming log followed by whatever the supplier gives, read
 * again on each apply; LoggedValue.appendLog uses it through mapLog, so appending [y] to [x]
 * yields [x, y].
 */
package com.lorvoria.either;

import com.lorvoria.fn.Concatenation;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

import java.util.List;

final class AppendLogFunction implements Function<List<String>, List<String>> {
  private Supplier<List<String>> listSupplier;

  AppendLogFunction(final Supplier<List<String>> listSupplier) {
    this.listSupplier = listSupplier;
  }

  public List<String> apply(final List<String> list) {
    return Concatenation.concat(list, listSupplier.get());
  }
}
