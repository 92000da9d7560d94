/*
 * One-argument F specialised to a boxed Boolean result, adding no methods.
 */
package com.lorvoria.functional.closures;

public interface Predicate<A>
        extends F<A, Boolean> {

}
