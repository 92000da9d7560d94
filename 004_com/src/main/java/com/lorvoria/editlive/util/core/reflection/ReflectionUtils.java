package com.lorvoria.editlive.util.core.reflection;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.closures.F;
import com.lorvoria.functional.factory.Effects;

import java.awt.Window;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

public class ReflectionUtils {

    private static final Log log = LogFactory.getLog(ReflectionUtils.class);

    /**
     * Names of fields that are never cleared by cleanupClassVariables.
     */
    private static final List<String> allowedFieldNames =
            Arrays.asList("loadingSync", "this$0", "cleanupStrategy");

    /**
     * A field qualifies only if it is a non-primitive, non-final field whose name is not listed
     * above. Static fields qualify too.
     */
    public static boolean isCanditateForCleanup(Field field) {
        String fieldName = field.getName();
        return !field.getType().isPrimitive()
                && !isFinal(field)
                && !allowedFieldNames.contains(fieldName);
    }

    private static boolean isFinal(Field field) {
        return Modifier.isFinal(field.getModifiers());
    }


    /**
     * Uses reflection to retrieve the declared method in the supplied class.
     * The method declared can be private and it's accessibility will be set.
     * @param className     the name of the class to obtain the method for
     * @param methodName    the name of the method to retrieve
     * @param parameterTypes  the array of parameter types expected for a matching method
     * @return the method declared in the supplied class
     * @throws ClassNotFoundException if the class cannot be found
     * @throws NoSuchMethodException if the method cannot be found
     */
    public static Method getDeclaredMethod(String className, String methodName, Class<?>[] parameterTypes)
        throws ClassNotFoundException, NoSuchMethodException {

        // Class.forName uses the caller's class loader and runs the class's static initialisers.
        return getDeclaredMethod(Class.forName(className), methodName, parameterTypes);

    }

    /**
     * Uses reflection to retrieve the declared method in the supplied class.
     * The method declared can be private and it's accessibility will be set.
     * @param clazz the class to obtain the method for
     * @param methodName    the name of the method to retrieve
     * @param parameterTypes    the array of parameter types expected for a matching method
     * @return the method declared in the supplied class
     * @throws NoSuchMethodException if the method cannot be found
     */
    public static Method getDeclaredMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes)
        throws NoSuchMethodException {   

        // Finds only methods declared on clazz itself, private ones included, not inherited ones.
        Method m = clazz.getDeclaredMethod(methodName, parameterTypes);
        m.setAccessible(true);
        return m;

    }

    /**
     * Uses reflection to retrieve a constructor in the supplied class.
     * The constructor can be private and it's accessibility will be set.
     * @param className     the name of the class to obtain the constructor for
     * @param parameterTypes  the array of parameter types expected for a matching constructor
     * @return the constructor declared in the supplied class
     * @throws ClassNotFoundException if the class cannot be found
     * @throws NoSuchMethodException if the method cannot be found
     */
    public static Constructor<?> getConstructor(String className, Class<?>[] parameterTypes)
        throws ClassNotFoundException, NoSuchMethodException {
        
        Class<?> clazz = Class.forName(className);
        // getConstructor finds only public constructors, unlike getDeclaredConstructor below.
        Constructor<?> m = clazz.getConstructor(parameterTypes);
        m.setAccessible(true);
        return m;
    }

    /**
     * Only the two lookup failures become none. Errors from class initialisation or setAccessible
     * still propagate.
     */
    public static Optional<Constructor<?>> getConstructorOpt(String className, Class<?>[] parameterTypes) {

        try
        {
            return Optional.some(getConstructor(className, parameterTypes));
        }
        catch (ClassNotFoundException ex)
        {
            return Optional.none();
        }
        catch (NoSuchMethodException ex)
        {
            return Optional.none();
        }
    }

    public static Optional<Object> newInstanceOpt(String className)
    {
        // The empty parameter array selects the public no-argument constructor. Any exception from
        // newInstance, including one thrown by the constructor itself, becomes none.
        return getConstructorOpt(className, new Class[0]).bind(new F<Constructor<?>, Optional<Object>>() {
            public Optional<Object> apply(Constructor<?> constructor) {
                try {
                    return Optional.some(constructor.newInstance());
                } catch (Exception e) {
                    return Optional.none();
                }
            }
        }) ;
    }

    /**
     * Uses reflection to retrieve a declared constructor in the supplied class.
     * The constructor can be private and it's accessibility will be set.
     * @param className     the name of the class to obtain the constructor for
     * @param parameterTypes    the array of parameter types expected for a matching constructor
     * @return the constructor declared in the supplied class
     * @throws ClassNotFoundException if the class cannot be found
     * @throws NoSuchMethodException if the method cannot be found
     */
    public static Constructor<?> getDeclaredConstructor(String className, Class<?>[] parameterTypes)
        throws ClassNotFoundException, NoSuchMethodException {
        
        Class<?> clazz = Class.forName(className);
        Constructor<?> m = clazz.getDeclaredConstructor(parameterTypes);
        m.setAccessible(true);
        return m;
    }

    /**
     * Retrieves a declared method in a class using the className, method name and parameter types.
     * On failure to find the method, the failure is logged and null is returned.
     *
     * @param className         the name of the class to uses as the source of the method
     * @param methodName        the name of the method to locate
     * @param parameterTypes        the array of parameter types in the method signature to locate
     * @return the method if found or null
     */
    public static Method getDeclaredMethodOrNullAndLog(String className, String methodName, Class<?>[] parameterTypes) {

        // Only the class lookup fails here. A missing method is logged and turned into null by the
        // overload.
        try {
            Class<?> aClass = Class.forName(className);
            return getDeclaredMethodOrNullAndLog(aClass, methodName, parameterTypes);
        }
        catch (ClassNotFoundException e) {
            log.debug("Unable to find class: " + className + ", " + e.getMessage());
            log.trace(e);
        }
        return null;

    }

    public static Method getDeclaredMethodOrNullAndLog(Class<?> aClass, String methodName, Class<?>[] parameterTypes) {

        try
        {
            return getDeclaredMethod(aClass, methodName, parameterTypes);
        }
        catch (NoSuchMethodException e)
        {
            log.debug("Unable to find matching method "+ methodName +" in class " + aClass.getName() +
                ", " + e.getMessage());
            log.trace(e);
        }
        return null;
    }

    public static Constructor<?> getConstructorOrNullAndLog(String className, Class<?>[] parameterTypes) {

        try {
            return getConstructor(className, parameterTypes);
        }
        catch (ClassNotFoundException e) {
            log.debug("Unable to find class: " + className + ", " + e.getMessage());
            log.trace(e);
        }
        catch (NoSuchMethodException e) {
            log.debug("Unable to find matching constructor for class: " + className + ", " + e.getMessage());
            log.trace(e);
        }
        return null;
    }

    public static Field getDeclaredFieldOrNullAndLog(Class<?> aClass, String fieldName) {
        try
        {
            Field field = aClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        }
        catch (NoSuchFieldException e)
        {
            log.debug("Failed to retrieve " + fieldName + " field from class " + aClass.getName() +
                ", " + e.getMessage());
            log.trace(e);
        }
        return null;
    }

    /**
     * Unlike the OrNullAndLog variants, a missing field gives none with no logging.
     */
    public static Optional<Field> getDeclaredField(Class<?> clazz, String fieldName) {
        try {
            Field f = clazz.getDeclaredField(fieldName);
            f.setAccessible(true);
            return Optional.some(f);
        } catch (NoSuchFieldException e) {
            return Optional.none();
        }
    }

    /**
     * Walks from the runtime class up through its superclasses. It stops at the first class whose
     * name contains javax.swing or JFCTestCase, and nothing above that class is cleared. For
     * example, for a subclass of JPanel, only the subclass's own fields are cleared.
     */
    public void cleanupClassVariables(Object classInstance) {
        Class<?> declaredClass = classInstance.getClass();

        while(declaredClass != null && canClear(declaredClass)) {
            clearClassVariables(declaredClass, classInstance);
            declaredClass = declaredClass.getSuperclass();
        }
    }

    private static boolean canClear(Class<?> instanceClass) {
        String className = instanceClass.getName();
        // This is a substring match, not a package check, so any name containing either text stops
        // the walk.
        return !className.contains("javax.swing")
                && !className.contains("JFCTestCase");
    }

    private void clearClassVariables(Class<?> instanceClass, Object classInstance) {

        Field[] variables = instanceClass.getDeclaredFields();

        for ( Field variable : variables ) {
            if (isCanditateForCleanup(variable)) {
                if (isFinal(variable)) {
                    String errorMessage = "Cannot clear variable "+variable.getName()+" of class " +
                            instanceClass +": declared final but not static";

                    logVariableFinalButNotStatic(errorMessage);
                }
                else {
                    try {
                        // make private fields accessible
                        variable.setAccessible(true);
                        // The value is read before the field is nulled, so a Window is disposed
                        // while it can still be reached.
                        Object instance = variable.get(classInstance);
                        if (instance instanceof Window) {
                            Window window = (Window) instance;
                            window.dispose();
                        }
                        // For a static field this clears the value for every instance, not only
                        // classInstance.
                        variable.set(classInstance, null);
                    }
                    catch (IllegalAccessException e) {
                        // Only IllegalAccessException is caught. Any other exception ends the walk
                        // and leaves the remaining fields uncleared.
                        log.debug("Cannot clear variable "+variable.getName()+"of class "
                                + variable.getDeclaringClass().getName() +
                                ", access denied");
                    }
                }
            }
        }
    }

    /**
     * Protected, so a subclass can change how these messages are reported.
     */
    protected void logVariableFinalButNotStatic(String errorMessage) {
        log.error(errorMessage);
    }

    /**
     * The field is looked up on each apply, only in objectClass itself. A null value, or one that
     * is not a fieldClass, gives none.
     */
    public static <A, B> F<A, Optional<B>> getDeclaredFieldAccessor(final Class<A> objectClass, final String fieldName, final Class<B> fieldClass) {
        return new F<A, Optional<B>>() {
            public Optional<B> apply(final A a) {
                return getDeclaredField(objectClass, fieldName).bind(new F<Field, Optional<B>>() {
                    public Optional<B> apply(Field field) {
                        try {
                            return Caster.asInstanceOf(field.get(a), fieldClass);
                        } catch (IllegalAccessException e1) {
                            return Optional.none();
                        }
                    }
                });
            }
        };
    }

    /**
     * Runs the Effect stored in the field. A missing field, a null value or a non-Effect value
     * does nothing.
     */
    public static <T> void reflectEffect(T object, Class<T> objectClass, String fieldName) {
        getDeclaredFieldAccessor(objectClass, fieldName, Effect.class).apply(object).forEach(Effects.performF);
    }

    /**
     * The field is read when perform runs, not now, so each call uses its value at that moment.
     */
    public static <T> Effect reflectEffectF(final T object, final Class<T> objectClass, final String fieldName) {
        return new Effect() {
            public void perform() {
                reflectEffect(object, objectClass, fieldName);
            }
        };
    }
}
