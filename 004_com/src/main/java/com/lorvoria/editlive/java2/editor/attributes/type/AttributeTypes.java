package com.lorvoria.editlive.java2.editor.attributes.type;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * Allows you to check the values in an attribute set for types without bothering about the object.
 */
public interface AttributeTypes {

  /**
   * @return true If the set is an HTML tag type.
   */
  public boolean tag(Attr attr);

  /**
   * @return The value for key cast to a MutableAttributeSet; throws IllegalStateException if key is not defined.
   */
  public MutableAttributeSet set(AttributeSet a, Object key);

}
