/*
 * Adapts a Supplier to PrivilegedAction so AccessController.doPrivileged can run it and return its
 * value.
 */
package com.lorvoria.o.deferred.ops;

import com.lorvoria.functional.function.Supplier;

import java.security.PrivilegedAction;

final class PrivilegedGetter<T> implements PrivilegedAction<T> {

  private Supplier<T> supplier;

  PrivilegedGetter(Supplier<T> supplier) {
    this.supplier = supplier;
  }

  public T run() {
    return supplier.get();
  }

}
