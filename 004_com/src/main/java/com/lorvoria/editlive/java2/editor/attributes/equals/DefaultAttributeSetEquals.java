/*
 * Decides equality of two attribute sets by their own entries: the counts of enumerated names must
 * match, then each name of the first must give equal values in both sets.
 */
package com.lorvoria.editlive.java2.editor.attributes.equals;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.contents.AttributeSetContents;
import com.lorvoria.editlive.java2.editor.attributes.contents.DefaultAttributeSetContents;

import javax.swing.text.AttributeSet;

final public class DefaultAttributeSetEquals implements AttributeSetEquals {

  public DefaultAttributeSetEquals() {
  }

  private final AttributeSetContents contents = new DefaultAttributeSetContents();


  /** @see AttributeSetEquals#eq */
  public boolean eq(final AttributeSet first, final AttributeSet second) {
   return equals(first, second);
  }

  private boolean equals(final AttributeSet first, final AttributeSet second) {

    final Attr[] firstAttrs = contents.shallow(first);
    final Attr[] secondAttrs = contents.shallow(second);
    // Different counts end the check early, e.g. two entries against three gives false.
    if (firstAttrs.length != secondAttrs.length) {
      return false;
    }
    for (final Attr attr : firstAttrs) {
      if (!equals(attr, first, second)) {
        return false;
      }
    }
    return true;
  }

  private boolean equals(final Attr attr, final AttributeSet first, final AttributeSet second) {

    final Object key = attr.k();
    final Object v1 = first.getAttribute(key);
    final Object v2 = second.getAttribute(key);
    // With first {a=1,b=2} and second {a=1,c=2} the counts match, but b yields null in the second
    // when it cannot resolve b, so the result is false.
    return v1.equals(v2);
  }

}
