/*
 * Lifecycle: INITIAL, LOADING after load, then LOADED or FAILED.
 */
package com.lorvoria.o.cache;

public enum LoadState {

    INITIAL,
    LOADING,
    LOADED,
    FAILED;

}
