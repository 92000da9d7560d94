package com.lorvoria.editlive.util.core.reflect;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.reflect.Reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers that log failed lookups and return null.
 */
public final class ReflectionUtil {

  /**
   * Every lookup method here logs at debug and trace on failure and returns null, so callers must
   * check for null.
   */
  private static final Log log = LogFactory.getLog(ReflectionUtil.class);

  private ReflectionUtil() {
  }

  /**
   * Find a method. This is just a delegate to the Reflection class.
   *
   * @param classObj
   * The class to search.
   *
   * @param methodName
   * The name of the class method.
   *
   * @param paramTypes
   * An array of classes representing the param types that the method takes.
   *
   * @return
   * Null if cant find method. The method if we can.
   */
  public static Method findMethod(final Class<?> classObj,
                                  final String methodName,
                                  final Class<?> ... paramTypes) {
    try {
      // Missing methods come back as null. Other exceptions from the lookup are not caught.
      return Reflection.getMethod(classObj, methodName, paramTypes);
    } catch (NoSuchMethodException e) {
      log.debug("Failed to find matching declared method " + methodName + " in class " + classObj.getName() + ", " + e.getMessage());
      log.trace(e);
      return null;
    }
  }

  /**
   * Find a field. This is just a delegate to the Reflection class.
   *
   * @param classObj
   * Our class to find the field in.
   *
   * @param fieldName
   * The name of the field we are grabbing.
   *
   * @return
   * Null if cant find field. The Field if we can.
   */
  public static Field findField(final Class<?> classObj,
                                final String fieldName) {
    try {
      return Reflection.getField(classObj, fieldName);
    } catch (NoSuchFieldException e) {
      log.debug("Failed to find declared field '" + fieldName + "' in class " + classObj.getName() + ", " + e.getMessage());
      log.trace(e);
      return null;
    }
  }

  /**
   * Find a class constructor.  This method will also setAccessible(true)
   * on the constructor when it is found.
   *
   * @param className
   * The name of the class to find the constructor in.
   *
   * @param paramTypes
   * An array of classes representing the param types that the constructor takes.
   *
   * @return
   * Null if cant find constructor. The Constructor if we can.
   */
  public static Constructor<?> findConstructor(final String className,
                                               final Class<?> ... paramTypes) {
    try {
      // getConstructor only finds public constructors. Class.forName also initialises the class,
      // and errors raised by its static initialiser are not caught.
      final Constructor<?> con = Class.forName(className).getConstructor(paramTypes);
      // Set so the constructor can be invoked even if its class is not public.
      con.setAccessible(true);
      return con;
    } catch (ClassNotFoundException e) {
      log.debug("Unable to find class: " + className + ", " + e.getMessage());
      log.trace(e);
    } catch (NoSuchMethodException e) {
      log.debug("Unable to find matching constructor for class: " + className + ", " + e.getMessage());
      log.trace(e);
    }
    return null;
  }

  /**
   * Find a method. This will take a string as the class name and try to load
   * the class object first.
   *
   * @param className
   * The name of the class.
   *
   * @param methodName
   * The name of the class method.
   *
   * @param paramTypes
   * An array of classes consituting the param types that the method
   * takes.
   *
   * @return
   * Null if cant find method. The method if we can.
   */
  public static Method findMethodByName(final String className,
                                        final String methodName,
                                        final Class<?> ... paramTypes) {
    try {
      final Class<?> classObj = Class.forName(className);
      // A missing method is logged and turned into null by findMethod. Only a missing class is
      // handled here.
      return findMethod(classObj, methodName, paramTypes);
    } catch (ClassNotFoundException e) {
      log.debug("Unable to find class: " + className + ", " + e.getMessage());
      log.trace(e);
      return null;
    }
  }

  /**
   * Invokes a method and automatically wraps any checked exceptions in a runtime
   * one.
   *
   * @param o the object to invoke on
   * @param m the method to invoke
   * @param args the arguments to pass. may be empty or null
   * @return the result of the method invocation
   */
  public static Object invoke(final Object o, final Method m, final Object ...args) {
    try {
      // o may be null for a static method. IllegalArgumentException passes through unwrapped. For
      // InvocationTargetException, the target's own exception is the cause two levels down.
      return m.invoke(o, args);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }
}
