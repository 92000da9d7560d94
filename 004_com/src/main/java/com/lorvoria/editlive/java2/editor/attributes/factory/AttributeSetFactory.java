package com.lorvoria.editlive.java2.editor.attributes.factory;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * Only clone and empty take their kind of set from an argument; the rest always give a fixed kind.
 */
public interface AttributeSetFactory {

  /** A mutable implementation that preserves order. */
  MutableAttributeSet ordered();

  /** A mutable unmergable implementation. */
  MutableAttributeSet unmergable();

  /** A mutable implementation that supports list operations. */
  MutableAttributeSet asla();

  /** To create a mutable clone of the contents of the specified set. */
  MutableAttributeSet clone(AttributeSet original);

  /** To create a new empty mutable set of the same kind as the specified set. */
  MutableAttributeSet empty(AttributeSet model);

  /** A new ordered set holding only the given attribute. */
  static MutableAttributeSet singleAttribute(Object key, Object value) {
    final MutableAttributeSet attributes = DefaultAttributeSetFactory.instance().ordered();
    attributes.addAttribute(key, value);
    return attributes;
  }
}
