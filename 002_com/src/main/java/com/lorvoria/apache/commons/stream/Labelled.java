package com.lorvoria.apache.commons.stream;

/**
 * Marker interface.
 */
public interface Labelled {
}
