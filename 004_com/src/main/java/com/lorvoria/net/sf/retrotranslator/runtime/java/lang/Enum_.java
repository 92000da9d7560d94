/*
 * Gives hand-written enumeration constants a name and an ordinal, and records each one in a shared
 * class-to-name table as it is built, so valueOf can find it later. The constructor writes to that
 * table and valueOf reads it, both under a lock on the table. Ordering uses the ordinal only.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The base of enumerations written for Java 1.4: each constant has a name and an ordinal, and
 * valueOf finds a constant of a class by its name.
 */
public abstract class Enum_<E extends Enum_<E>> implements Comparable<E>, Serializable {

    /** class to (name to constant) */
    private static final Map<Class<?>, Map<String, Enum_<?>>> CONSTANTS = new HashMap<Class<?>, Map<String, Enum_<?>>>();

    private final String name;
    private final int ordinal;

    protected Enum_(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
        // A constant whose class is a subclass of the enum class is filed under that enum class,
        // so valueOf(EnumClass, name) still finds it.
        Class<?> type = getClass().getSuperclass() == Enum_.class ? getClass() : getClass().getSuperclass();
        synchronized (CONSTANTS) {
            Map<String, Enum_<?>> byName = CONSTANTS.get(type);
            if (byName == null) {
                byName = new HashMap<String, Enum_<?>>();
                CONSTANTS.put(type, byName);
            }
            // A second constant with the same name in the same class replaces the first.
            byName.put(name, this);
        }
    }

    public final String name() {
        return name;
    }

    public final int ordinal() {
        return ordinal;
    }

    public String toString() {
        return name;
    }

    public final int compareTo(E other) {
        // For example, ordinals 2 and 5 give -3, so the first constant sorts before the second.
        return ordinal - ((Enum_<?>) other).ordinal;
    }

    public static <T extends Enum_<T>> T valueOf(Class<T> enumType, String name) {
        Enum_<?> constant;
        synchronized (CONSTANTS) {
            // Only constants whose constructors have already run are in the table.
            Map<String, Enum_<?>> byName = CONSTANTS.get(enumType);
            constant = byName != null ? byName.get(name) : null;
        }
        // An unknown class or name throws instead of returning null.
        if (constant == null) {
            throw new IllegalArgumentException("No constant " + enumType.getName() + "." + name);
        }
        return enumType.cast(constant);
    }
}
