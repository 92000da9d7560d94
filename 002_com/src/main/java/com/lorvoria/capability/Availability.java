package com.lorvoria.capability;

/**
 * A service may be available for a variety of different reasons. Callers should always use the service only when available.
 */
public interface Availability {

    /* A service can be available for a number of reasons -- typically we use reflection to probe for a library to allow us to dynamically detect
       additional functionality at runtime. It is required that callers always check for availability prior to using the service. */
    boolean isAvailable();
}
