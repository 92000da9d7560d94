package com.lorvoria.editlive.java2.editor.attributes.builder;

import javax.swing.text.AttributeSet;

/**
 * <p>An immutable wrapper for the mutable methods <code>MutableAttributeSet.addAttributes</code> and
 * <code>MutableAttributeSet.removeAttributes</code>.<p>
 */
public interface Attributer {

  /** @see javax.swing.text.MutableAttributeSet#addAttributes */
  AttributeSet addAttributes(AttributeSet old, AttributeSet attrs);

  /** @see javax.swing.text.MutableAttributeSet#removeAttributes */
  AttributeSet removeAttributes(AttributeSet old, AttributeSet attrs);
}
