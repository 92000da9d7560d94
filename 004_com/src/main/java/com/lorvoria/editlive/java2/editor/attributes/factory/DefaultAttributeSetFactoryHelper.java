/*
 * Small helpers over a private factory for building single-entry ordered sets and name-free
 * clones.
 */
package com.lorvoria.editlive.java2.editor.attributes.factory;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

final public class DefaultAttributeSetFactoryHelper implements AttributeSetFactoryHelper {

  private final AttributeSetFactory factory = new DefaultAttributeSetFactory();

  public MutableAttributeSet ordered(final Object k, final Object v) {
    final MutableAttributeSet r = factory.ordered();
    r.addAttribute(k, v);
    return r;
  }

  public MutableAttributeSet cloneWithNoNames(final AttributeSet original) {
      
    final MutableAttributeSet cloned = factory.clone(original);
    // Only the clone loses StyleConstants.NameAttribute; the original keeps it, and the clone is
    // the same kind as the original.
    cloned.removeAttribute(StyleConstants.NameAttribute);
    return cloned;
  }
}
