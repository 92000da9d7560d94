package com.lorvoria.editlive.java2.editor.attributes.equals;

import javax.swing.text.AttributeSet;

/**
 * Equality of contents, so sets of different classes can compare equal.
 */
public interface AttributeSetEquals {

  /** Whether both attribute sets are equal. */
  boolean eq(AttributeSet first, AttributeSet second);
}
