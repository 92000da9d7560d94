/*
 * Gives copy-on-write versions of adding and removing attributes: the incoming attributes first
 * pass through the CSS filter, then the change is applied to a clone of the old set of the same
 * kind, and that clone is returned as a new set.
 */
package com.lorvoria.editlive.java2.editor.attributes.builder;

import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.filter.core.AttributeSetFilter;
import com.lorvoria.editlive.java2.editor.attributes.filter.factory.CssAttributeSetFilter;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/** @see Attributer */
final public class DefaultAttributer implements Attributer {

  final AttributeSetFilter css = new CssAttributeSetFilter();
  final AttributeSetFactory asf = new DefaultAttributeSetFactory();

  /** @see MutableAttributeSet#addAttributes */
  public AttributeSet addAttributes(final AttributeSet old, final AttributeSet attrs) {

    final AttributeSet morphed = css.filter(attrs); 
    final MutableAttributeSet r = asf.clone(old);
    r.addAttributes(morphed);
    return r;
  }

  /** @see MutableAttributeSet#removeAttributes */
  public AttributeSet removeAttributes(final AttributeSet old, final AttributeSet attrs) {
    
    final AttributeSet morphed = css.filter(attrs); 
    final MutableAttributeSet r = asf.clone(old);
    // Removal is applied with the filtered attributes as well, not the raw argument.
    r.removeAttributes(morphed);
    return r;
  }
}
