/*
 * A single shared value standing in for no meaningful result.
 */
package com.lorvoria.functional.data;

public final class Unit {
  private Unit() {

  }

  public static final Unit unit = new Unit();
}
