/*
 * A three-valued setting (true, false or hidden) whose labels are the strings read from
 * configuration.
 */
package com.lorvoria.editlive.plugins.accessibility.config;

import com.lorvoria.enums.Labeled;

public enum TriState implements Labeled {
  True("true"),
  False("false"),
  Hidden("hidden");

  private final String value;

  private TriState(String value) {
    this.value = value;
  }

  public static TriState of(Boolean b) {
    return b ? True : False;
  }

  /**
   * Returns whichever of the three arguments matches this constant.
   */
  public <T> T select(T t, T f, T h) {
    switch(this) {
      case True: return t;
      case False: return f;
      case Hidden: return h;
    }

    throw new Error();
  }

  @Override
  public String getLabel() {
    return value;
  }
}
