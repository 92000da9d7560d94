package com.lorvoria.editlive.java2.editor.attributes.builder;

import javax.swing.text.AttributeSet;

/**
 * Used by the attribute builder to build composed attribute sets.
 */
public interface AttributeComposer {

  /**
   * @param current Current attributes for <code>next</code>.
   * @param next The attributes to compose.
   * @param nestable Whether <code>next</code> is nestable in <code>current</code>.
   */
  AttributeSet compose(AttributeSet current, AttributeSet next, boolean nestable);
}
