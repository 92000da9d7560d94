package com.lorvoria.editlive.util.core.reflect;

import com.lorvoria.reflect.Reflection;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Unchecked forms of the lookups in {@link Reflection}, for callers that reach private Swing
 * members from static initialisers.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * A declared field made accessible; a missing field is a programming error here.
     */
    public static Field getField(final Class<?> clazz, final String fieldName) {
        try {
            return Reflection.getField(clazz, fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("No field " + fieldName + " in " + clazz.getName(), e);
        }
    }

    /**
     * Invokes the method on the target; what the method throws is rethrown unchecked.
     */
    public static Object invoke(final Object target, final Method method, final Object... args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot access " + method, e);
        } catch (InvocationTargetException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
