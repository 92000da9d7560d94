/*
 * Immutable name plus indentation depth; toString returns the name, and CellIconRenderer uses the
 * depth to pick icons and left padding.
 */
package com.lorvoria.editlive.java2.webdav;

public class ComboItem {
  private final String name;
  private final int indent;

  public ComboItem(String name, int indent) {
    this.name = name;
    this.indent = indent;
  }

  public String toString() {
    return name;
  }

  public int getIndent() {
    return indent;
  }

  public String getName() {
    return name;
  }

}
