package com.lorvoria.editlive.java2.editor.css;

import java.awt.Color;

/**
 * A custom color type for W3C named colours.
 */
public final class NamedColor {

  /** The name. */
  private final String name;

  /** The underlying color. */
  private final Color color;

  /**
   * Construct a named colour.
   */
  private NamedColor(String n, Color c) {
    name = n;
    color = c;
  }
  
  public static NamedColor create(String n, Color c) {
    return new NamedColor(n, c);    
  }

  /**
   * Equality comparison.
   */
  @Override
  public final boolean equals(Object o) {
    boolean result = false;
    if (o instanceof NamedColor) {
      NamedColor nc = (NamedColor) o;
      result = name.equals(nc.name) && color.equals(nc.color);
    }
    return result;
  }

  /**
   * To string.
   */
  @Override
  public final String toString() {
    return name;
  }
}
