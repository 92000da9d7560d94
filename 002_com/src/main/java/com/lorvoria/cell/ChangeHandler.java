/*
 * Callback that receives a value's old and new states; noOp returns a handler that ignores both.
 */
package com.lorvoria.cell;

public abstract class ChangeHandler<A> {
  
  public abstract void onChange(A oldValue, A newValue);

  public static <T> ChangeHandler<T> noOp() {
    return new ChangeHandler<T>() { public void onChange(T oldValue, T newValue) { /* Do nothing */ }};
  }

}
