package com.lorvoria.editlive.util.core.reflect;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

/**
 * A class that clears some of the leaked fields on a swing component in the
 * hope of preventing memory leak issues.
 *
 */
public final class FieldClearer {
  private static final Log log = LogFactory.getLog(FieldClearer.class);

  private static List<String> skippedNames = Collections.singletonList("this$0");

  private FieldClearer() {

  }

  /**
   * Clears the variables of the given object's class and its superclasses up to
   * the first swing class, disposing of any windows held in them
   *
   * @param component the component to clear the variables of
   */
  public static void clearFields(final Object component) {
    // Walks from the runtime class up through its superclasses. It stops at the first class whose
    // name contains "javax.swing" or "JFCTestCase", whose fields and those above it are left as
    // they are. A null argument throws NullPointerException here.
    Class currentClass = component.getClass();
    while (currentClass != null) {
      final String className = currentClass.getName();
      if (className.contains("javax.swing") || className.contains("JFCTestCase"))
        return;

      // getDeclaredFields also returns static fields. Static fields are shared by every instance,
      // so they are left untouched.
      Field[] fields = currentClass.getDeclaredFields();
      for (Field field : fields) {
        String fieldName = field.getName();

        // Primitive fields, static fields, final fields and any field named "this$0" are left untouched.
        if (!field.getType().isPrimitive()
                && !Modifier.isStatic(field.getModifiers())
                && !Modifier.isFinal(field.getModifiers())
                && !skippedNames.contains(fieldName)) {
          if (Modifier.isFinal(field.getModifiers())) {
            log.error("Cannot clear variable " + field.getName() + " of class " + currentClass + ": declared final but not static");
          } else {
            try {
              field.setAccessible(true);
              Object fieldValue = field.get(component);
              // A Window held in a field is disposed before the reference is dropped.
              if (fieldValue instanceof Window) {
                ((Window) fieldValue).dispose();
              }
              field.set(component, null);
            } catch (IllegalAccessException e) {
              log.debug("Cannot clear variable " + field.getName() + "of class " + field.getClass().getName() + ", access denied" );
            }
          }
        }
      }
      currentClass = currentClass.getSuperclass();
    }
  }
}
