/*
 * Contract for copying an attribute set together with nested attribute-set values.
 */
package com.lorvoria.editlive.java2.editor.attributes.clone;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public interface DeepClone {

  MutableAttributeSet clone(AttributeSet attrs);

}
