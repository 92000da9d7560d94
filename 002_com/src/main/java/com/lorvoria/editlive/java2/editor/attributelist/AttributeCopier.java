/*
 * Copies each key/value pair that AttributePairs.resolvePairs yields from a source set into a
 * destination set through addAttribute, in the order the pairs are returned.
 */
package com.lorvoria.editlive.java2.editor.attributelist;

import com.lorvoria.collections.immutable.AttributePair;
import com.lorvoria.editlive.java2.editor.attributes.css.AttributePairs;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class AttributeCopier {
  public static void copyAttributes(MutableAttributeSet dest, AttributeSet source) {
    for (final AttributePair pair : AttributePairs.resolvePairs(source)) {
      dest.addAttribute(pair.getKey(), pair.getValue());
    }
  }
}
