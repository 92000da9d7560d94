/*
 * Copies an attribute set into a fresh MapAttributeSet after flattening it into key/value pairs. A
 * pair keyed by an HTML tag whose value is itself an attribute set is not stored as a plain value.
 * Instead, a nested set is initialized for that tag on the target, and the tag's attributes are
 * added into it. Every other pair is added directly.
 */
package com.lorvoria.editlive.java2.editor.attributefactory;

import com.lorvoria.collections.immutable.AttributePair;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.java2.editor.model.init.NestedTagInitializer;
import com.lorvoria.editlive.java2.editor.attribute.nested.NestedAttributes;
import com.lorvoria.editlive.java2.editor.attributes.css.AttributePairs;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class DefaultAttributeSetFactory implements AttributeSetFactory {
  private static final NestedAttributes styleHelper = new NestedAttributes();

  @Override
  public final MutableAttributeSet create(AttributeSet attributes) {
    final AttributePair[] attrs = AttributePairs.resolvePairs(attributes);

    final MutableAttributeSet answer = new MapAttributeSet();

    for (AttributePair attribute : attrs) {
      if (attribute.getKey() instanceof HTML.Tag && attribute.getValue() instanceof AttributeSet) {
        // The cast holds because answer was created as a MapAttributeSet just above.
        final MapAttributeSet target = (MapAttributeSet) answer;
        final Object tag = attribute.getKey();
        final AttributeSet tagAttributes = (AttributeSet) attribute.getValue();
        NestedTagInitializer.initialize(target, tag);
        NestedAttributes.getNestedAttributes(target, tag).addAttributes(tagAttributes);
      } else {
        answer.addAttribute(attribute.getKey(), attribute.getValue());
      }
    }

    return answer;
  }
}
