/*
 * Enum with two constants, Boxed and Bare, and no members.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

public enum RendererStyle {
  Boxed, Bare
}
