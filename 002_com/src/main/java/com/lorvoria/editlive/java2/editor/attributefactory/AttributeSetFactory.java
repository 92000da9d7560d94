/*
 * Builds a mutable attribute set from any given attribute set.
 */
package com.lorvoria.editlive.java2.editor.attributefactory;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public interface AttributeSetFactory {
  MutableAttributeSet create(AttributeSet attributes);
}
