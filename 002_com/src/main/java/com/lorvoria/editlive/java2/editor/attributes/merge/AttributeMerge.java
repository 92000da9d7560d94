/*
 * Builds a new set holding second's attributes and, when includeFirst is true, the attributes of a
 * clone of first with NameAttribute removed.
 */
package com.lorvoria.editlive.java2.editor.attributes.merge;

import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

public final class AttributeMerge {
  public static AttributeSet merge(AttributeSet first, AttributeSet second, boolean includeFirst) {
    final MutableAttributeSet firstMutable = DefaultAttributeSetFactory.instance().clone(first);

    final MutableAttributeSet result = DefaultAttributeSetFactory.instance().asla();

    // The removal happens on the clone, so the caller's first set is untouched and first's element
    // name is never added to result.
    firstMutable.removeAttribute(StyleConstants.NameAttribute);

    result.addAttributes(second);
    // first's attributes are added after second's.
    if (includeFirst) result.addAttributes(firstMutable);
    return result;
  }
}
