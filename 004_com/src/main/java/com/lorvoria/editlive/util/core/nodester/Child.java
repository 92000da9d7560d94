package com.lorvoria.editlive.util.core.nodester;

import com.lorvoria.collections.immutable.Optional;

/**
 * A box that may have a parent box.
 *
 * @param <A> The child type.
 */
public interface Child<A> extends Box<A> {

    /**
     * Get the parent of the current box, if it exists
     * @return Some parent; None if no parent
     */
    Optional<Child<A>> getParent();

}
