/*
 * Two segmented toolbar styles, each paired with a fixed string kept in styleName.
 */
package com.lorvoria.editlive.java2.editor.toolbar2;

public enum ToolbarStyle {
  SEGMENTED_CAPSULE("segmentedCapsule"),
  SEGMENTED_TEXTURED("segmentedTextured");

  public final String styleName;

  ToolbarStyle(final String styleName) {
    this.styleName = styleName;
  }
}
