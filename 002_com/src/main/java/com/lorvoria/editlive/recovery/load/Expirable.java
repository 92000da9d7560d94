package com.lorvoria.editlive.recovery.load;

/**
 * Something that can go dead; once dead it is no longer in a valid state to access.
 */
public interface Expirable {

    /**
     * True once the object has expired and must no longer be accessed.
     */
    boolean isDead();
}
