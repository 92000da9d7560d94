package com.lorvoria.h.a;

/**
 * A function of three arguments.
 */
public abstract class TernaryFunction<A, B, C, D> {
  public abstract D apply(A a, B b, C c);
}
