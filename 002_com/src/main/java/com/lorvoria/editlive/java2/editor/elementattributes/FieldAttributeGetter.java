/*
 * Reads an attribute set held in a reflected field of the given object, returning the object
 * itself when the read throws IllegalAccessException.
 */
package com.lorvoria.editlive.java2.editor.elementattributes;

import com.lorvoria.functional.function.Function;

import java.lang.reflect.Field;

import javax.swing.text.AttributeSet;

final class FieldAttributeGetter implements Function<AttributeSet, AttributeSet> {
  private Field field;

  FieldAttributeGetter(Field field) {
    this.field = field;
  }

  private AttributeSet read(AttributeSet as) {
    try {
      return (AttributeSet) field.get(as);
    } catch (IllegalAccessException ex) { 
      return as;
    }
  }

  @Override
  public AttributeSet apply(AttributeSet as) {
    return read(as);
  }
}
