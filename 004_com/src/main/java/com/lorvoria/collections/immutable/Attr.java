/*
 * Fixes KeyValue to an Object key and an Object value.
 */
package com.lorvoria.collections.immutable;

public interface Attr extends KeyValue<Object, Object> {}
