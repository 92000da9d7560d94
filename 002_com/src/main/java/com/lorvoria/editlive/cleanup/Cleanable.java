package com.lorvoria.editlive.cleanup;

/**
 * Components that need to be cleaned when the framework is,
 * say, shutting down, should implement this interface.
 */
public interface Cleanable {

    /**
     * Cleanup this instance's attributes.
     */
    public void cleanup();
}
