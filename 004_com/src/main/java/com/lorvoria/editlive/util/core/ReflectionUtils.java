/*
 * Releases an object's references by nulling its reference fields so the objects behind them can
 * be collected. cleanupClassVariables walks from the runtime class up through its superclasses,
 * stopping at the first class whose name contains javax.swing or JFCTestCase. It hands each class
 * to clearClassVariables, which picks fields with isCanditateForCleanup and disposes any Window it
 * finds before nulling the field.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectionUtils {
    private static final Log LOG = LogFactory.getLog(ReflectionUtils.class);

    /**
     * Primitives are skipped because they cannot hold null, as are static final constants and the
     * two fields named loadingSync and this$0.
     */
    public static boolean isCanditateForCleanup(Field field) {
        return !field.getType().isPrimitive()
                && !isFinalStatic(field)
                && !field.getName().equals("loadingSync")
                && !field.getName().equals("this$0");
    }

    private static boolean isFinalStatic(Field field) {
        return Modifier.isFinal(field.getModifiers()) && Modifier.isStatic(field.getModifiers());
    }

    public void cleanupClassVariables(Object classInstance) {
        Class clazz = classInstance.getClass();
        // The walk ends at the first excluded class, so that class's superclasses are never
        // visited even if they would pass canClear.
        while (clazz != null && canClear(clazz)) {
            clearClassVariables(clazz, classInstance);
            clazz = clazz.getSuperclass();
        }
    }

    private static boolean canClear(Class instanceClass) {
        // contains matches anywhere in the fully qualified name, not only at the package prefix.
        return !instanceClass.getName().contains("javax.swing")
                && !instanceClass.getName().contains("JFCTestCase");
    }

    private void clearClassVariables(Class instanceClass, Object classInstance) {
        Field[] variables = instanceClass.getDeclaredFields();

        for (Field variable : variables) {

            if (isCanditateForCleanup(variable)) {
                // Final instance fields pass the candidate check but cannot be assigned, so they
                // are only reported; a subclass can override logVariableFinalButNotStatic to
                // change how.
                if (Modifier.isFinal(variable.getModifiers())) {
                    String errorMessage = new StringBuffer()
                            .append("Cannot clear variable ").append(variable.getName())
                            .append(" of class ").append(instanceClass)
                            .append(": declared final but not static")
                            .toString();
                    logVariableFinalButNotStatic(errorMessage);
                } else {
                    try {
                        variable.setAccessible(true);
                        Object instance = variable.get(classInstance);
                        // The Window is disposed first, because once the field is nulled the
                        // reference is no longer reachable here.
                        if (instance instanceof Window) {
                            ((Window) instance).dispose();
                        }
                        // Static non-final fields also pass the check, and set ignores
                        // classInstance for them, so the shared static value is cleared.
                        variable.set(classInstance, null);
                    } catch (IllegalAccessException e) {
                        LOG.debug(new StringBuffer()
                                .append("Cannot clear variable ").append(variable.getName())
                                .append(" of class ").append(variable.getDeclaringClass().getName())
                                .append(", access denied")
                                .toString());
                    }
                }
            }
        }
    }

    protected void logVariableFinalButNotStatic(String errorMessage) {
        LOG.error(errorMessage);
    }
}
