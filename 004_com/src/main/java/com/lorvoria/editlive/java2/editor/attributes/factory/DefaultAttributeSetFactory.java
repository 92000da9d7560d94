/*
 * Creates the editor's mutable attribute sets and copies of existing ones. Copies keep the
 * source's kind: empty unwraps a leaf element to its underlying attributes, then picks a
 * list-backed set for a list adapter, an unmergable set for an unmergable source, and an ordered
 * set for anything else; clone fills that empty set with the source's attributes.
 */
package com.lorvoria.editlive.java2.editor.attributes.factory;

import com.lorvoria.editlive.java2.editor.attributes.adapter.AttributeSetListAdapter;
import com.lorvoria.editlive.java2.editor.attributes.adapter.DefaultAttributeSetListAdapter;
import com.lorvoria.editlive.java2.editor.attributes.impl.ordered.OrderedAttributeSet;
import com.lorvoria.editlive.java2.editor.attributes.impl.ordered.UnmergableAttributeSet;
import com.lorvoria.editlive.java2.editor.attributes.list.AttributeSetList;
import com.lorvoria.editlive.java2.editor.attributes.list.DefaultAttributeSetList;
import com.lorvoria.editlive.java2.editor.attributes.sunhack.DefaultLeafElementUnwrapper;
import com.lorvoria.editlive.java2.editor.attributes.sunhack.LeafElementUnwrapper;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

final public class DefaultAttributeSetFactory implements AttributeSetFactory {

  private static final DefaultAttributeSetFactory INSTANCE = new DefaultAttributeSetFactory();

  /**
   * The factory shared by callers that keep no factory of their own; it holds no state.
   */
  public static DefaultAttributeSetFactory instance() {
    return INSTANCE;
  }

  public MutableAttributeSet ordered() {
    return new OrderedAttributeSet();
  }

  public MutableAttributeSet unmergable() {
    return new UnmergableAttributeSet();
  }

  public MutableAttributeSet asla() {
    final AttributeSetList list = new DefaultAttributeSetList();
    return new DefaultAttributeSetListAdapter(list);
  } 

  /** @see AttributeSetFactory#clone */
  public MutableAttributeSet clone(final AttributeSet set) {

    final MutableAttributeSet r = empty(set);
    // The copy is made by adding the source's attributes to the new empty set in one call;
    // DeepClone instead rebuilds nested attribute-set values one by one.
    r.addAttributes(set);
    return r;
  }

  public MutableAttributeSet empty(final AttributeSet set) {

    // Unwrapping first means an element is copied as the kind of set it wraps rather than by its
    // own class.
    final LeafElementUnwrapper unwrapper =  new DefaultLeafElementUnwrapper();
    return this.getEmptyOfType(unwrapper.unwrap(set));
  }

  private static Class listAdapterClass;
  private static Class unmergableClass;

  private MutableAttributeSet getEmptyOfType(final AttributeSet set) {

    // The list adapter check runs before the unmergable one; subclasses match too, since the test
    // is isAssignableFrom, and every other type becomes an ordered set.
    final Class listAdapterType = listAdapterClass != null ? listAdapterClass : (listAdapterClass = new AttributeSetListAdapter[0].getClass().getComponentType());
    MutableAttributeSet r;
    if (listAdapterType.isAssignableFrom(set.getClass()))  {
      r = asla();
    } else {
      Class unmergableType =  unmergableClass != null ? unmergableClass : (unmergableClass = new UnmergableAttributeSet[0].getClass().getComponentType());
      r = unmergableType.isAssignableFrom(set.getClass()) ?
        unmergable() :
        ordered();
    }
    return r;
  } 
}
