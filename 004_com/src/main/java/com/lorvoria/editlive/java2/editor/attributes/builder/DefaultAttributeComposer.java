/*
 * Builds a composed attribute set for a child in its parent context: the result is a fresh
 * list-backed set from the factory, holding the next attributes and, only when nesting is allowed,
 * the current attributes with their element name stripped.
 */
package com.lorvoria.editlive.java2.editor.attributes.builder;

import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactoryHelper;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactoryHelper;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

final public class DefaultAttributeComposer implements AttributeComposer {

  private final AttributeSetFactory asf = new DefaultAttributeSetFactory();
  private final AttributeSetFactoryHelper asfHelper = new DefaultAttributeSetFactoryHelper();

  /** @see AttributeComposer#compose */
  public AttributeSet compose(final AttributeSet current, final AttributeSet next, final boolean nestable) {

    // A new set is made on each call, and current is cloned before use, so neither argument is
    // changed here.
    final MutableAttributeSet r = asf.asla();
    final AttributeSet noNames = asfHelper.cloneWithNoNames(current);

    compose(r, noNames, next, nestable);
    return r;
  }

  private void compose(final MutableAttributeSet to, final AttributeSet current, final AttributeSet next, final boolean nestable) {
    // Next goes in before current; on a key present in both, the list-backed set decides which
    // value is kept.
    to.addAttributes(next);
    if (nestable) {
      to.addAttributes(current);
    }
  }
   

}
