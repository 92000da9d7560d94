package com.lorvoria.h.c.a;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a functional list from its head. The list cannot be changed through it.
 */
final class FListIterator<A> implements Iterator<A> {
  private FList<A> rest;

  FListIterator(final FList<A> list) {
    this.rest = list;
  }

  public boolean hasNext() {
    return !rest.isEmpty();
  }

  public A next() {
    if (rest.isEmpty()) {
      throw new NoSuchElementException();
    }
    final A a = rest.head();
    rest = rest.tail();
    return a;
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }
}
