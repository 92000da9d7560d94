/*
 * Runtime type checks that return Optional instead of throwing ClassCastException. The other
 * methods delegate to asInstanceOf and unpack the Optional differently: running an effect, failing
 * with a message, giving a default, or returning it from a function.
 */
package com.lorvoria.editlive.util.core.reflection;

import com.lorvoria.collections.immutable.Optional;
import com.lorvoria.functional.closures.Effect1;
import com.lorvoria.functional.closures.F;

public class Caster {
    private Caster() {
    }

    public static <T> void effectIfInstanceOf(Object o, Class<T> klass, Effect1<T> effect1) {
        asInstanceOf(o, klass).forEach(effect1);
    }

    public static <T> T asInstanceOfOrDie(Object o, Class<T> klass, String message) {
        return asInstanceOf(o, klass).someOrDieWithMessage(message);
    }

    public static <I, O> F<I, Optional<O>> asInstanceOfF(final Class<O> klass) {
        return new F<I, Optional<O>>() {
            public Optional<O> apply(I o) {
                return asInstanceOf(o, klass);
            }
        };
    }

    public static <T> Optional<T> asInstanceOf(Object o, Class<T> klass) {
        // Null never matches, so asInstanceOfOrNull(null, String.class) returns null and
        // effectIfInstanceOf does nothing. isAssignableFrom accepts subclasses, so a JButton
        // checked against Component.class matches.
        if(o != null && klass.isAssignableFrom(o.getClass())) {
            return Optional.some(klass.cast(o));
        } else {
            return Optional.none();
        }
    }

    public static <T> T asInstanceOfOrNull(Object o, Class<T> klass) {
        return asInstanceOfOr(o, klass, null);
    }

    public static <T> T asInstanceOfOr(Object o, Class<T> klass, T t) {
        return asInstanceOf(o, klass).someOr(t);
    }
}
