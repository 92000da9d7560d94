package com.lorvoria.functional.order;

import com.lorvoria.h.k.Ordering;

/**
 * A total order on values of a type.
 */
public abstract class Order<A> {
    public abstract Ordering compare(A a, A b);

    /**
     * Integers in their natural order.
     */
    public static final Order<Integer> intOrder = new Order<Integer>() {
        public Ordering compare(Integer a, Integer b) {
            return Ordering.compare(a, b);
        }
    };
}
