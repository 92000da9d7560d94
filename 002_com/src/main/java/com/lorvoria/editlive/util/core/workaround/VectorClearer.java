/*
 * Consumer that replaces the given reflected field on each passed object with a new empty Vector,
 * logging any access failure through DocumentLeakFix's log.
 */
package com.lorvoria.editlive.util.core.workaround;

import com.lorvoria.functional.function.Consumer;

import java.lang.reflect.Field;
import java.util.Vector;

final class VectorClearer extends Consumer<Object> {
  private Field field;

  VectorClearer(Field field) {
    this.field = field;
  }

  public final void perform(Object at) {
    try {
      field.set(at, new Vector<>());
    } catch (IllegalAccessException e) {
      DocumentLeakFix.log.debug("Unable to clear memory leak in Document", e);
    }
  }
}
