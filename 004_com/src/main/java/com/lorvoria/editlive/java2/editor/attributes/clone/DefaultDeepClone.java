/*
 * Deep-copies an attribute set: the copy starts as an empty set of the same kind as the source and
 * is filled from the source's flattened contents, and any value that is itself an attribute set is
 * copied recursively.
 */
package com.lorvoria.editlive.java2.editor.attributes.clone;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.contents.AttributeSetContents;
import com.lorvoria.editlive.java2.editor.attributes.contents.DefaultAttributeSetContents;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

final public class DefaultDeepClone implements DeepClone {

  private final AttributeSetFactory asf = new DefaultAttributeSetFactory();
  private final AttributeSetContents contents = new DefaultAttributeSetContents();

  /** @see DeepClone#clone */
  public MutableAttributeSet clone(final AttributeSet set) {

    final MutableAttributeSet r = asf.empty(set);
    final Attr[] attrs = contents.deep(set);
    for (final Attr attr : attrs) {
      add(r, attr);
    }
    return r;
  }

  private void add(final MutableAttributeSet r, final Attr attr) {

    final Object k = attr.k();
    final Object v = attr.v();
    // Other values such as strings are put in as they stand; an attribute-set value becomes its
    // own new copy, e.g. a nested ordered set yields a new ordered set.
    final Object cv = clone(v);
    r.addAttribute(k, cv);
  }

  private static Class attributeSetClass;

  private Object clone(final Object v) { 
    // The AttributeSet class is found once through a zero-length array's component type and kept
    // in a static field.
    final Class type = attributeSetClass != null ? attributeSetClass : (attributeSetClass = new AttributeSet[0].getClass().getComponentType());
    return
      type.isAssignableFrom(v.getClass()) ?
        clone((AttributeSet) v) :
        v;
  }

}
