package com.lorvoria.h.e;

/**
 * Decides whether two values are equal.
 */
public interface Equalizer<A> {
  boolean isEqual(A a1, A a2);
}
