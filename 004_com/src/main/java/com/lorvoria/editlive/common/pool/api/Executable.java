package com.lorvoria.editlive.common.pool.api;

/**
 * A Runnable-like task that returns a result and declares no checked exceptions.
 */
public interface Executable {

    /**
     * Perform the operation and returns a result
     * @return the result
     */
    Object run();
}
