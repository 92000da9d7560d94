/*
 * Tests attribute pairs and sets by the runtime type of their values. tag accepts a pair whose key
 * is an HTML tag and whose value is an attribute set, and set fetches a nested set.
 */
package com.lorvoria.editlive.java2.editor.attributes.type;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class DefaultAttributeTypes implements AttributeTypes {

  public boolean tag(Attr attr) {
    return attr.k() instanceof HTML.Tag && attr.v() instanceof AttributeSet;
  }

  public MutableAttributeSet set(AttributeSet a, Object k) {
    // isDefined looks only at this set and not at its resolve parent; a defined value that is not
    // mutable fails the cast.
    if (a.isDefined(k)) return (MutableAttributeSet) a.getAttribute(k);
    else throw new IllegalStateException("Value for key " + k + " in attribute set is NOT an  attribute set.");
  }

}
