/*
 * Looks up declared methods, fields and constructors and calls setAccessible(true) on each before
 * returning it, so private members can be used. The get methods let lookup exceptions propagate,
 * while findMethod and findField call getMethod and getField and turn only the not-found exception
 * into an empty Option2. Lookups use getDeclared calls, so only members declared on the given
 * class itself are found, not inherited ones.
 */
package com.lorvoria.reflect;

import com.lorvoria.either.Option2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class Reflection {

  public static Method getMethod(final Class<?> clazz, final String methodName, final Class<?>... parameterTypes)
          throws NoSuchMethodException {
    // Parameter types must match the declaration exactly: passing Object.class does not find a
    // method declared with a String parameter.
    final Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
    // Exceptions thrown by setAccessible are not checked exceptions, and findMethod and findField
    // do not catch them.
    method.setAccessible(true);
    return method;
  }

  public static Field getField(final Class<?> clazz, final String fieldName) throws NoSuchFieldException {
    final Field field = clazz.getDeclaredField(fieldName);
    field.setAccessible(true);
    return field;
  }

  public static Constructor<?> getConstructor(final String className, final Class<?>... parameterTypes)
          throws ClassNotFoundException, NoSuchMethodException {
    // Class.forName loads the class and runs its static initializer if that has not happened yet.
    final Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(parameterTypes);
    constructor.setAccessible(true);
    return constructor;
  }

  public static Method getMethodByClassName(final String className, final String methodName,
                                            final Class<?>... parameterTypes)
          throws ClassNotFoundException, NoSuchMethodException {
    return getMethod(Class.forName(className), methodName, parameterTypes);
  }

  public static Option2<Method> findMethod(final Class<?> clazz, final String methodName, final Class<?>... parameterTypes) {
    try {
      return Option2.some(getMethod(clazz, methodName, parameterTypes));
    } catch (final NoSuchMethodException e) {
      return Option2.none();
    }
  }

  public static Option2<Field> findField(final Class<?> clazz, final String fieldName) {
    try {
      return Option2.some(getField(clazz, fieldName));
    } catch (final NoSuchFieldException e) {
      return Option2.none();
    }
  }
}
