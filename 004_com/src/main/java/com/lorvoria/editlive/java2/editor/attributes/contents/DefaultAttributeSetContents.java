/*
 * Lists an attribute set's entries as key-value pairs. shallow reads only the names the set
 * enumerates itself; deep first peels wrappers, recursing into a leaf element's unwrapped
 * attributes or an accessor's inner set, then uses the list view for list-backed sets and falls
 * back to the shallow listing otherwise.
 */
package com.lorvoria.editlive.java2.editor.attributes.contents;

import com.lorvoria.editlive.java2.editor.attributes.adapter.AslAccessor;
import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.attribute.DefaultAttr;
import com.lorvoria.editlive.java2.editor.attributes.immutable.AsAccessor;
import com.lorvoria.editlive.java2.editor.attributes.list.AttributeSetList;
import com.lorvoria.editlive.java2.editor.attributes.list.AttributeSetListFactory;
import com.lorvoria.editlive.java2.editor.attributes.list.DefaultAttributeSetListFactory;
import com.lorvoria.editlive.java2.editor.attributes.sunhack.DefaultLeafElementUnwrapper;
import com.lorvoria.editlive.java2.editor.attributes.sunhack.LeafElementUnwrapper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;

final public class DefaultAttributeSetContents implements AttributeSetContents {

  private final AttributeSetListFactory factory = new DefaultAttributeSetListFactory();
  private final LeafElementUnwrapper unwrapper = new DefaultLeafElementUnwrapper();

  /** @see AttributeSetContents#shallow */
  public Attr[] shallow(final AttributeSet set) {

    final Enumeration names = set.getAttributeNames();
    final List r = new ArrayList();
    while (names.hasMoreElements()) {
      final Object n = names.nextElement();
      // The value comes from the set's own getAttribute lookup for each name it lists.
      final Object v = set.getAttribute(n);
      final Attr a = new DefaultAttr(n, v);
      r.add(a);
    }
    // Pairs come out in the set's enumeration order; an empty set gives an empty array.
    return (Attr[]) r.toArray(new Attr[r.size()]);
  }

  private static Class abstractElementClass;
  private static Class asAccessorClass;

  /** @see AttributeSetContents#deep */
  public Attr[] deep(final AttributeSet set) {

    // The element and accessor checks come before the list and shallow cases, so a wrapper is
    // listed by what it wraps, not by its own names; each class is looked up once and cached in a
    // static field.
    final Class elementClass = abstractElementClass != null ? abstractElementClass : (abstractElementClass = new AbstractDocument.AbstractElement[0].getClass().getComponentType());
    if (elementClass.isAssignableFrom(set.getClass())) {
      final AttributeSet u = unwrapper.unwrap(set);
      return deep(u);
    }
    final Class accessorClass = asAccessorClass != null ? asAccessorClass : (asAccessorClass = new AsAccessor[0].getClass().getComponentType());
    if (accessorClass.isAssignableFrom(set.getClass())) {
      final AsAccessor aa = (AsAccessor) set;
      final AttributeSet u = aa.as();
      return deep(u);
    }
    if (
      set instanceof AslAccessor) {
      // List-backed sets are listed through the list factory rather than by name enumeration.
      final AttributeSetList asl = factory.asl(set);
      return asl.contents();
    } else {
      return shallow(set);
    }
  }
}
