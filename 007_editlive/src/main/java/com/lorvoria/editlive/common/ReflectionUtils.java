/*
 * Looks up methods and fields by name through reflection, starting at the given class and walking
 * up its superclass chain until a declared member matches, then marks that member accessible.
 * invokeMethod derives the parameter signature from the runtime classes of its arguments and
 * passes it to findMethod, so only methods declared with exactly those types are found.
 */
package com.lorvoria.editlive.common;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Various methods to run java reflection methods.
 *
 */
public class ReflectionUtils {


    /**
     * Invoke the method via reflection.
     */
    public static Object invokeMethod(Object caller,
                                      String method,
                                      Object[] arguments)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Null arguments leave signature null, which getDeclaredMethod treats as an empty
        // parameter list.
        Class[] signature = null;
        if (null != arguments) {
            signature = new Class[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                if (null != arguments[i]) {
                    // getDeclaredMethod matches types exactly, so passing an Integer finds a
                    // method declared with an Integer parameter but not one taking int or Number.
                    signature[i] = arguments[i].getClass();
                }
            }
        }
        Method callMethod = findMethod(caller, method, signature);
        return callMethod.invoke(caller, arguments);
    }


    /**
     * Find the method on the object and make it accessible.
     */
    public static Method findMethod(Object caller, String method, Class[] signature)
            throws NoSuchMethodException {
        Method toRet;
        toRet = findMethod(caller.getClass(), method, signature);
        toRet.setAccessible(true);
        return toRet;
    }


    public static Field findField(Class cls, String fieldName) throws NoSuchFieldException {
        // The recursion passes getSuperclass of Object, which is null, so reaching here means no
        // class in the chain declares the field.
        if (null == cls) throw new NoSuchFieldException("Invalid field : " + fieldName);
        Field ret;
        try {
            ret = cls.getDeclaredField(fieldName);
            if (null != ret) ret.setAccessible(true);
        } catch(NoSuchFieldException ex) {
            // Not declared on this class, so retry on its superclass; the most derived declaration
            // wins and hides same-named fields higher up.
            ret = findField(cls.getSuperclass(), fieldName);
        }
        return ret;
    }




    public static Method findMethod(Class cls, String mehod, Class[] signature) throws NoSuchMethodException {
        // Ends the upward search with NoSuchMethodException once the chain runs out.
        if (null == cls) throw new NoSuchMethodException("Invalid method : " + mehod);
        Method ret;
        try {
            ret = cls.getDeclaredMethod(mehod, signature);
            ret.setAccessible(true);
        } catch(NoSuchMethodException ex) {
            // Private methods of superclasses are found this way as well, since getDeclaredMethod
            // sees every access level.
            ret = findMethod(cls.getSuperclass(), mehod, signature);
        }
        return ret;
    }


}
