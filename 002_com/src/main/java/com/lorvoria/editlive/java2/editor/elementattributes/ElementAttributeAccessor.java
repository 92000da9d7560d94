/*
 * Reaches the store behind an element's attributes. resolve swaps an AbstractElement for the set
 * in its attributes field, read by reflection. getAttributeList expects the resolved set to be an
 * ImmutableAttributeSource and returns its AttributeSetList.
 */
package com.lorvoria.editlive.java2.editor.elementattributes;

import com.lorvoria.editlive.java2.editor.attributelist.AttributeSetList;
import com.lorvoria.editlive.java2.editor.attributes.adapters.ImmutableAttributeSource;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.Functions;
import com.lorvoria.reflect.Reflection;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;

public final class ElementAttributeAccessor {

  // reads the private "attributes" field of an element, or passes the set through if the field is unavailable
  private static final Function<AttributeSet, AttributeSet> attributesAccessor =
          Reflection.findField(AbstractDocument.AbstractElement.class, "attributes").mapOr(FieldAttributeGetter::new, Functions.<AttributeSet>identity());

  public static AttributeSet resolve(AttributeSet fallback) {
    // Sets that are not elements are returned unchanged. If the field was not found when the class
    // loaded, the identity function returns the element itself.
    return (fallback instanceof AbstractDocument.AbstractElement) 
        ? attributesAccessor.apply(fallback) : fallback;
  }

  public static AttributeSetList getAttributeList(AttributeSet as) {
    as = resolve(as);

    if (!(as instanceof ImmutableAttributeSource)) {
      throw new IllegalStateException(
          "Expected an ASL " + as.getClass());
    }

    return ((ImmutableAttributeSource) as).getStore();
  }
}
