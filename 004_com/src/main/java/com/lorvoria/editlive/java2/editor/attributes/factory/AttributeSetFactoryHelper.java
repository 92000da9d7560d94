/*
 * Shortcuts for a one-entry ordered set and for a clone without its name attribute.
 */
package com.lorvoria.editlive.java2.editor.attributes.factory;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public interface AttributeSetFactoryHelper {

  MutableAttributeSet ordered(Object k, Object v);
  
  MutableAttributeSet cloneWithNoNames(AttributeSet original);
}
